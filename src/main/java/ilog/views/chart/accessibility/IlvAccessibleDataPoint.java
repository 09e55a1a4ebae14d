package ilog.views.chart.accessibility;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;

/**
 * An accessible data point wraps a data point of a data set, as displayed by
 * a chart renderer.
 * <p>
 * Two instances are equal only if their accessible data sets are equal and
 * their indices are identical.
 */
public class IlvAccessibleDataPoint
    implements IlvChartAreaAccessible
{
    /**
     * Creates the accessible data point wrapper for the specified renderer and
     * data point.
     * @param renderer the renderer
     * @param dataPoint the data point
     */
    public IlvAccessibleDataPoint
    (IlvChartRenderer renderer,
     IlvDataSetPoint dataPoint)
    {
        this(renderer, dataPoint.getDataSet(), dataPoint.getIndex());
    }

    /**
     * Creates the accessible data point wrapper for the specified renderer,
     * dataset, and data point index.
     * @param renderer the renderer
     * @param dataset the dataset
     * @param index the data point index
     */
    public IlvAccessibleDataPoint
        (IlvChartRenderer renderer,
         IlvDataSet dataset,
         int index)
    {
        this(new IlvAccessibleDataSet(renderer, dataset), index);
    }

    /**
     * Creates the accessible data point wrapper for the specified accessible
     * dataset and data point index.
     * @param accessibleDataSet the accessible dataset
     * @param index the data point index
     */
    public IlvAccessibleDataPoint
    (IlvAccessibleDataSet accessibleDataSet,
     int index)
    {
        this.accessibleDataSet = accessibleDataSet;
        this.index = index;
    }

    /**
     * Returns the chart renderer associated with this accessible data point.
     */
    public final IlvChartRenderer getRenderer() {
        return accessibleDataSet.getRenderer();
    }

    /**
     * Returns the data set associated with this accessible data point.
     */
    public final IlvDataSet getDataSet() {
        return accessibleDataSet.getDataSet();
    }

    /**
     * Returns the data point index associated with this accessible data point.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Returns the accessible dataset wrapper.
     */
    public IlvAccessibleDataSet getAccessibleDataSet() {
        return accessibleDataSet;
    }

    /**
     * Returns a new instance of the data point corresponding to this
     * accessible data point.
     */
    public IlvDataSetPoint getDataPoint() {
        return new IlvDataSetPoint(accessibleDataSet.getDataSet(), index);
    }

    @Override
    public boolean isViewable() {
        if (accessibleDataSet.isViewable() && index >= 0) {
            IlvDataSet dataSet = getDataSet();
            if (index < dataSet.getDataCount()) {
                double value = dataSet.getYData(index);
                if (!Double.isNaN(value)) {
                    Double undef = dataSet.getUndefValue();
                    if (undef == null || value != undef.doubleValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void drawSelectionHandles(Graphics g,
                                     IlvHandlesSelectionStyle style) {
        getRenderer().drawSelectionHandles(g, style, getDataSet(), index);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IlvAccessibleDataPoint
            && getClass() == obj.getClass()) {
            IlvAccessibleDataPoint adp = (IlvAccessibleDataPoint) obj;
            return accessibleDataSet.equals(adp.accessibleDataSet)
                && index == adp.index;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return accessibleDataSet.hashCode() + 719 * index;
    }

    @Override
    public String toString() {
        return getClass().getName()
            + "[renderer=" + getRenderer()
            + ",dataSet=" + getDataSet()
            + ",index=" + getIndex()
            + "]";
    }

    private final IlvAccessibleDataSet accessibleDataSet;
    private int index;
}
