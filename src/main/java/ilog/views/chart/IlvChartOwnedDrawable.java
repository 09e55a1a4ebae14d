package ilog.views.chart;

/**
 * Abstract class that represents a IlvChartDrawable which can be graphically
 * attached to a chart.
 */
public abstract class IlvChartOwnedDrawable
        implements IlvChartDrawable {

    /**
     * Returns the <code>IlvChart</code> this object is attached to.
     * 
     * If the object is not connected to a <code>IlvChart</code> this method returns null.
     */
    public abstract IlvChart getChart();

    /**
     * Invoked when this component is added or removed from a
     * <code>IlvChart</code>.
     * 
     * @param chart The new chart. <code>null</code> if this component has been removed from a chart.
     * @param oldChart The old chart. <code>null</code> if this object wasn't added to a chart yet.
     */
    protected abstract void chartConnected(IlvChart chart, IlvChart oldChart);

}
