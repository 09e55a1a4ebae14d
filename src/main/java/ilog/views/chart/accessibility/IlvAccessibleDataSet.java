package ilog.views.chart.accessibility;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;

/**
 * An accessible dataset wraps an IlvDataSet, as displayed by a chart
 * renderer.
 * <p>
 * Two instances are equal only if the renderer and the dataset are
 * identical respectively.
 */
public class IlvAccessibleDataSet implements IlvChartAreaAccessible{

    /**
     * Creates the accessible dataset wrapper for the specified renderer and
     * dataset.
     * @param renderer the renderer
     * @param dataSet the dataset
     */
    public IlvAccessibleDataSet
    (IlvChartRenderer renderer,
     IlvDataSet dataSet)
    {
        if (renderer == null) {
            throw new IllegalArgumentException("null renderer");
        }
        if (dataSet == null) {
            throw new IllegalArgumentException("null data set");
        }
        this.renderer = renderer;
        this.dataSet = dataSet;
    }

    /**
     * Returns the chart renderer associated with this accessible dataset.
     */
    public final IlvChartRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the dataset associated with this accessible data set.
     */
    public final IlvDataSet getDataSet() {
        return dataSet;
    }

    @Override
    public boolean isViewable() {
        return renderer.getChart() != null
            && renderer.isViewable()
            && renderer.getDataSetIndex(dataSet) >= 0;
    }

    @Override
    public void drawSelectionHandles(Graphics g,
                                     IlvHandlesSelectionStyle style) {
        renderer.drawSelectionHandles(g, style, dataSet);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IlvAccessibleDataSet
            && getClass() == obj.getClass()) {
            IlvAccessibleDataSet adp = (IlvAccessibleDataSet) obj;
            return renderer == adp.renderer && dataSet == adp.dataSet;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (int) (renderer.hashCode() * 0.8238423543) + dataSet.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getName()
            + "[renderer=" + getRenderer()
            + ",dataSet=" + getDataSet()
            + "]";
    }

    private final IlvChartRenderer renderer;
    private final IlvDataSet dataSet;

}
