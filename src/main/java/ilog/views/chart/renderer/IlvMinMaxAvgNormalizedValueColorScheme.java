package ilog.views.chart.renderer;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;

/**
 * An abstract class extending {@link ilog.views.chart.renderer.IlvMinMaxNormalizedValueColorScheme}
 * which calculates the average of the values handled by the object tree of the data source model
 * instead of making the assumption that the distribution of the
 * color scheme's color is around the middle of the value interval.
 * <p>
 * In this subclass, the distribution created by the
 * {@link ilog.views.chart.renderer.IlvMinMaxNormalizedValueColorScheme#createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double)
 * createContinuousDistribution}
 * method calculates the average value of the values handled by the data
 * source model.
 * Then it calls the new {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double) createContinuousDistribution}
 * method with the average value.
 */
public abstract class IlvMinMaxAvgNormalizedValueColorScheme
    extends IlvMinMaxNormalizedValueColorScheme {

    /**
     * Creates a distribution based on the (initially user defined) minimum,
     * maximum and average values. The average value has been calculated
     * by the {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double)}
     * method.
     *
     * @param model The data source model underlying the tree, which is
     * non-null and and already initialized.
     * @param evaluator .An Evaluator, which is already initialized. This
     * evaluator instance can be used as cache for values and
     * other objects.
     * @param normalizer The normalizer which converts the average parameter to
     * normalized values between 0 and 1.
     * @param minValue The minimum value of the distribution.
     * @param maxValue The maximum value of the distribution.
     * @param average The average value of the distribution. The value of average is in [0,1]
     * after normalization.
     * @return The newly created distribution to be mapped to values returned
     * by the Evaluator.
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(IlvTreeListModel model,
                                                                                IlvNormalizedValueColorScheme.Evaluator evaluator,
                                                                                IlvValueNormalizer normalizer,
                                                                                double minValue,
                                                                                double maxValue,
                                                                                double average);
    static class AvgAccumulator {
        double center;
        double sum = 0.0;
        double count = 0.0;
    }

    private void accumulate(Object node, IlvTreeListModel model, Evaluator evaluator,
                            IlvValueNormalizer normalizer, AvgAccumulator avg) {
        double v = evaluator.evaluate(node);
        if(!Double.isNaN(v)) {
            if(normalizer != null)
                v = normalizer.normalize(v);
            double diff = (v - avg.center);
            avg.sum += diff;
            avg.count++;
        }
        Object[] children = model.getChildren(node).toArray();
        for(int i = 0; i < children.length; i++) {
            accumulate(children[i], model, evaluator, normalizer, avg);
        }
    }

    /**
     * Calculates the average value of the values which will be underlying the
     * color distribution.
     * Then call the abstract
     * {@link #createContinuousDistribution(IlvTreeListModel, Evaluator, IlvValueNormalizer, double, double, double) createContinuousDistribution}
     * method with the average value.
     *
     * @param model The data source model underlying the tree, which is
     * non-null and and already initialized.
     * @param evaluator An Evaluator, which is already initialized. This
     * evaluator instance can be used as cache for values and
     * other objects.
     * @param normalizer The normalizer which converts the fixed range parameter to
     * normalized values between 0 and 1.
     *
     * @param minValue The minimum value of the distribution.
     * @param maxValue The maximum value of the distribution.
     * @return The newly created distribution to be mapped to values returned
     * by the Evaluator.
     */
    public IlvContinuousColorDistribution
        createContinuousDistribution(IlvTreeListModel model,
                                     Evaluator evaluator,
                                     IlvValueNormalizer normalizer,
                                     double minValue,
                                     double maxValue)
    {
        AvgAccumulator avg = new AvgAccumulator();
        avg.center = ((minValue!=0)&&(maxValue!=0)) ?
            0.5 * (minValue + maxValue) : 0.0;
        Object root = model.getRoot();
        if(root != null) {
            accumulate(root, model, evaluator, normalizer, avg);
        }
        double center;
        if(avg.count > 0) {
            center = avg.center + (avg.sum / avg.count);
        } else
            center = 0.5*(minValue + maxValue);
        if (center < minValue)
            center = minValue;
        else if (center > maxValue)
            center = maxValue;
        return createContinuousDistribution(model, evaluator, normalizer,
                                            minValue, maxValue, center);
    }

    protected IlvMinMaxAvgNormalizedValueColorScheme() {
    }
}
