package ilog.views.chart.renderer;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;

/**
 * An abstract class extending {@link ilog.views.chart.renderer.IlvMinMaxAvgNormalizedValueColorScheme}
 * which calculates the variance of the values handled by the object tree of the data source
 * model in addition to the average.
 * <p>
 * In this subclass, the distribution created by the
 * {@link ilog.views.chart.renderer.IlvMinMaxAvgNormalizedValueColorScheme#createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double)}
 * method calculates the variance of the values handled by the data source model.
 * Then it calls the new {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double, double) createContinuousDistribution(...)}
 * method with the average and variance values.
 */
public abstract class IlvMinMaxAvgVarNormalizedValueColorScheme
    extends IlvMinMaxAvgNormalizedValueColorScheme {
    /**
     * Creates a distribution based on the (initially user defined) minimum,
     * maximum, mean and variance values. The variance and mean values are
     * calculated by the {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double)}
     * method.
     *
     * @param model The data source model underlying the tree, which is
     * non-null and and already initialized.
     * @param evaluator The Evaluator, which is already initialized. This
     * evaluator instance can be used as cache for values and
     * other objects.
     * @param normalizer The normalizer which converts the fixed range parameter to
     * normalized values between 0 and 1.
     *
     * @param minValue The minimum value of the distribution.
     * @param maxValue The maximum value of the distribution.
     * @param mean The average value of the distribution. The value of average is in [0,1]
     * after normalization.
     * @param variance The variance value of the distribution. This variance is calculated
     * after the average and the minimum and the maximum values are normalized.
     * @return The newly created distribution to be mapped to values returned
     * by the Evaluator.
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(IlvTreeListModel model,
                                                                                IlvNormalizedValueColorScheme.Evaluator evaluator,
                                                                                IlvValueNormalizer normalizer,
                                                                                double minValue,
                                                                                double maxValue,
                                                                                double mean,
                                                                                double variance);
    private void accumulate(Object node, IlvTreeListModel model, Evaluator evaluator,
                            IlvValueNormalizer normalizer,
                            IlvMinMaxAvgNormalizedValueColorScheme.AvgAccumulator avg) {
        double v = evaluator.evaluate(node);
        if(!Double.isNaN(v)) {
            if(normalizer != null)
                v = normalizer.normalize(v);
            double diff = (v - avg.center);
            // squared deviation from the average
            diff = diff * diff;
            avg.sum += diff;
            ++avg.count;
        }
        Object[] children = model.getChildren(node).toArray();
        for(int i = 0; i < children.length; i++) {
            accumulate(children[i], model, evaluator, normalizer, avg);
        }
    }

    /**
     * Calculates the average and the variance values of the values with the
     * underlaying color distribution.
     * Then call the abstract {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double, double) createContinuousDistribution(...)}
     * method with the average and variance values.
     *
     * @param model The data source model underlying the tree, which is
     * non-null and and already initialized.
     * @param evaluator The Evaluator, which is already initialized. This
     * evaluator instance can be used as cache for values and
     * other objects.
     * @param normalizer The normalizer which converts the fixed range parameter to
     * normalized values between 0 and 1.
     *
     * @param minValue The minimum value of the distribution.
     * @param maxValue The maximum value of the distribution.
     * @param average The average of the values in the object tree nodes.
     * @return The newly created distribution to be mapped to values returned
     * by the Evaluator.
     */
    public IlvContinuousColorDistribution
        createContinuousDistribution(IlvTreeListModel model,
                                     Evaluator evaluator,
                                     IlvValueNormalizer normalizer,
                                     double minValue,
                                     double maxValue,
                                     double average) {
        IlvMinMaxAvgNormalizedValueColorScheme.AvgAccumulator variance =
            new IlvMinMaxAvgNormalizedValueColorScheme.AvgAccumulator();
        variance.center = average;
        Object root = model.getRoot();
        if(root != null) {
            accumulate(root, model, evaluator, normalizer, variance);
        }
        if(variance.count > 0) {
            variance.sum /= variance.count;
        }
        return createContinuousDistribution(model,
                                            evaluator,
                                            normalizer,
                                            minValue,
                                            maxValue,
                                            average,
                                            variance.sum);
    }

    protected IlvMinMaxAvgVarNormalizedValueColorScheme() {
    }
}
