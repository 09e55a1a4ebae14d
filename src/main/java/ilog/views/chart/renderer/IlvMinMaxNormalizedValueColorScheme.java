package ilog.views.chart.renderer;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

/**
 * Implementation of {@link IlvNormalizedValueColorScheme} which only needs to
 * find the extrema of a value column (treating other values as distributed
 * between them). Several normalization methods (for implementing the {@link
 * IlvValueNormalizer} interface) are built-in to this class, but one can also
 * use non-linear normalizers simply by implementing this interface. Whether the
 * created distribution is color-wise discrete or not is decided by the derived
 * class.
 */
public abstract class IlvMinMaxNormalizedValueColorScheme
    extends IlvNormalizedValueColorScheme {

    /**
     * Constructor for IlvMinMaxNormalizedValueColorScheme.
     */
    protected IlvMinMaxNormalizedValueColorScheme() {
        super();
    }

    /**
     * Creates an {@link IlvValueNormalizer} that is the composition of sub-normalizers and a linear normalizer from (m, M) to (0, 1).
     * If m ≥ M, we take the normalizer that sends every valid value to 0 (and inverts everything to m), in order to avoid degenerate cases.
     * @param normalizer sub-normalizer to be chained (may be null, in which case only the linear normalizer is used)
     * @param m minimum value, used to shift the normalized value
     * @param M maximum value, used to scale the normalized value
     * @return a normalizer that is a composition of linear normalizer from (m, M) to (0, 1) and the sub-normalizer if it is not null
     */
    public static IlvValueNormalizer createLinearNormalizer(
        final IlvValueNormalizer normalizer, final double m,
        final double M)
    {
        if (m == 0.0 && M == 1.0) {
            if (normalizer != null) {
                return normalizer;
            } else {
                return new IlvValueNormalizer() {
                    public double normalize(double value) {
                        return value;
                    }
                    public double normalizeInverse(double value) {
                        return value;
                    }
                };
            }
        } else {
            double dist = M - m;
            if (dist > 0) {
                if (normalizer != null) {
                    return new IlvValueNormalizer() {
                        public double normalize(double value) {
                            return (normalizer.normalize(value) - m) / dist;
                        }
                        public double normalizeInverse(double value) {
                            return normalizer.normalizeInverse(value * dist + m);
                        }
                    };
                } else {
                    return new IlvValueNormalizer() {
                        public double normalize(double value) {
                            return (value - m) / dist;
                        }
                        public double normalizeInverse(double value) {
                            return value * dist + m;
                        }
                    };
                }
            } else {  // we send all values to the unique ordinate
                final double mval = (normalizer != null) ? normalizer.normalizeInverse(m) : m;  // the normalizer may be null
                return new IlvValueNormalizer() {
                    public double normalize(double value) {
                        return Double.isNaN(value) ? value : 0;  // NaN stays NaN
                    }
                    public double normalizeInverse(double value) {
                        return mval;  // all values are reversed to this unique value
                    }
                };
            }
        }
    }

    /**
     * Creates an {@link IlvValueNormalizer} that is the composition of sub-normalizers and a normalizer that converts linearly (m, M) to (0, 1) before applying a power-law function x -> x^(log(.5)/log(p')), where p' = (p - m) / (M - m) is in (0,1) so that the exponent is positive: the point p is sent to 1/2.
     * If m ≥ M or if p' ∉ ]0,1[, we take the linear normalizer, in order to avoid degenerate cases.
     * @param normalizer sub-normalizer to be chained (may be null, in which case only the power and linear normalizers are used)
     * @param m minimum value, used to shift the normalized value
     * @param M maximum value, used to scale the normalized value
     * @param p point (in [m, M]) that will be mapped to .5 in the transformed (0, 1) range
     * @return a non-linear normalizer that is a composition of a linear normalizer from (m, M) to (0, 1), a power function sending p to .5, and the sub-normalizer if it is not null
     */
    public static IlvValueNormalizer createAdjustedNormalizer(
        final IlvValueNormalizer normalizer,
        final double m, final double M, double p)
    {
        double dist = M - m;
        double pp = (p - m) / dist;
        if (dist > 0 && pp > 0 && pp < 1) {
            final double exp = Math.log(.5) / Math.log(pp);
            if (normalizer != null) {
                return new IlvValueNormalizer() {
                    public double normalize(double value) {
                        double x = (normalizer.normalize(value) - m) / dist;  // linear normalization (with potentially a sub-normalizer)
                        return Math.pow(x, exp);
                    }
                    public double normalizeInverse(double value) {
                        double x = Math.pow(value, 1 / exp);
                        return normalizer.normalizeInverse(x * dist + m);  // invert ordinate through inverse exp, then inverse normalize through sub-normalizer
                    }
                };
            } else {
                return new IlvValueNormalizer() {
                    public double normalize(double value) {
                        double x = (value - m) / dist;  // linear normalization
                        return Math.pow(x, exp);
                    }
                    public double normalizeInverse(double value) {
                        double x = Math.pow(value, 1 / exp);  // invert ordinate through inverse exp
                        return x * dist + m;
                    }
                };
            }
        } else {  // degenerate parameters: fall back to the linear normalizer
            return createLinearNormalizer(normalizer, m, M);
        }
    }


    /**
     * Creates a {@link IlvContinuousColorDistribution}.
     * @param model Treelist model of the symbols
     * @param valueEvaluator Value evaluator
     * @param normalizer Normalizer applied to the evaluated values
     * @param m lower bound of the normalized values
     * @param M upper bound of the normalized values
     * @return colormapping and normalization distribution
     * @see IlvContinuousColorDistribution
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, Evaluator valueEvaluator,
        IlvValueNormalizer normalizer, double m, double M);

    /**
     * Creates a {@link IlvContinuousColorDistribution} for values between the
     * given extrema. Infinite extrema are handled by non-linear normalizers
     * mapping the values into (0, 1).
     * @param model Treelist model of the symbols
     * @param valueEvaluator Value evaluator
     * @param m minimum of value column (normalization parameter)
     * @param M maximum of value column (normalization parameter)
     * @return colormapping and normalization distribution
     * @see IlvContinuousColorDistribution
     */
    @Override
    public IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, Evaluator valueEvaluator, double m, double M)
    {
        if (Double.isInfinite(m)) {
            if (Double.isInfinite(M)) {
                // no finite bound: map the whole real line onto (0, 1)
                return createContinuousDistribution(model, valueEvaluator,
                    new IlvValueNormalizer() {
                        public double normalize(double value) {
                            return value > 1E100 ? 1.0
                                : value < -1E100 ? 0.0
                                : 0.5 + 2.0 * value / (1.0 + Math.sqrt(1.0 + 16.0 * value * value));
                        }
                        public double normalizeInverse(double value) {
                            return value <= 0.0 ? Double.NEGATIVE_INFINITY
                                : value >= 1.0 ? Double.POSITIVE_INFINITY
                                : 0.125 * (1.0 / (1.0 - value) - 1.0 / value);
                        }
                    }, 0.0, 1.0);
            }
            // only the maximum is finite
            final double shift = M + 1.0;
            return createContinuousDistribution(model, valueEvaluator,
                new IlvValueNormalizer() {
                    public double normalize(double value) {
                        return 1.0 / (shift - value);
                    }
                    public double normalizeInverse(double value) {
                        return value <= 0.0 ? Double.NEGATIVE_INFINITY : shift - 1.0 / value;
                    }
                }, 0.0, 1.0);
        }
        if (Double.isInfinite(M)) {
            // only the minimum is finite
            final double shift = m - 1.0;
            return createContinuousDistribution(model, valueEvaluator,
                new IlvValueNormalizer() {
                    public double normalize(double value) {
                        return value > 1E100 ? 1.0 : (value - m) / (value - shift);
                    }
                    public double normalizeInverse(double value) {
                        return value >= 1.0 ? Double.POSITIVE_INFINITY : (m - shift * value) / (1.0 - value);
                    }
                }, 0.0, 1.0);
        }
        return createContinuousDistribution(model, valueEvaluator,
            new IlvValueNormalizer() {
                public double normalize(double value) {
                    return value;
                }
                public double normalizeInverse(double value) {
                    return value;
                }
            }, m, M);
    }

    @Override
    public IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, IlvDataColumnInfo valueColumn,
        Evaluator valueEvaluator, IlvDataConverter converter)
    {
        boolean isMinGiven = false,  isMaxGiven = false;  // is the extremum already known?
        MinMaxAccumulator m = new MinMaxAccumulator();
        if (valueColumn.getMinValue() != null) {
            m.minimum = converter.convertToDouble(valueColumn.getMinValue());
            isMinGiven = true;
        }
        if (valueColumn.getMaxValue() != null) {
            m.maximum = converter.convertToDouble(valueColumn.getMaxValue());
            isMaxGiven = true;
        }

        if (!isMinGiven || !isMaxGiven) {
            Object rootTreeNode = model.getRoot();
            if (rootTreeNode != null)
                accumulateExtremes(rootTreeNode, model, valueEvaluator, !isMinGiven, !isMaxGiven, m);  // only look for the extrema that are not given
        }
        return createContinuousDistribution(model, valueEvaluator, m.minimum, m.maximum);
    }

    // Widens the accumulated extrema with the values of the node and all its descendants
    private void accumulateExtremes(
        Object treeNode, IlvTreeListModel model,
        Evaluator evaluator, boolean lookForMin, boolean lookForMax,
        MinMaxAccumulator m)
    {
        double col = evaluator.evaluate(treeNode);  // value of column for this line
        if (lookForMin && m.minimum > col)
            m.minimum = col;
        if (lookForMax && m.maximum < col)
            m.maximum = col;
        // Recursive call for all children of node
        for (Object child : model.getChildren(treeNode))
            this.accumulateExtremes(child, model, evaluator, lookForMin, lookForMax, m);
    }

    // Mutable holder for the extrema found so far
    static class MinMaxAccumulator {
        double minimum = Double.POSITIVE_INFINITY;
        double maximum = Double.NEGATIVE_INFINITY;
    }

}
