package ilog.views.chart.accessibility;

import java.io.Serializable;

/**
 * An accessible hierarchy manager for a chart area.
 */
public abstract class IlvChartAreaAccessibleHierarchy
    implements Serializable
{

    protected IlvChartAreaAccessibleHierarchy(){
    }
    
    /**
     * Gets the first selectable of the hierarchy.
     * @param current current selectable.
     * @return the first selectable.
     */
    public abstract IlvChartAreaAccessible getFirstSelectable(IlvChartAreaAccessible current);

    /**
     * Gets the last selectable of the hierarchy.
     * @param current current selectable.
     * @return the last selectable.
     */
    public abstract IlvChartAreaAccessible getLastSelectable(IlvChartAreaAccessible current);
    
    /**
     * Gets the next selectable of the hierarchy.
     * @param current current selectable.
     * @return the next selectable.
     */
    public abstract IlvChartAreaAccessible getNextSelectable(IlvChartAreaAccessible current);

    /**
     * Gets the previous selectable of the hierarchy.
     * @param current current selectable.
     * @return the previous selectable.
     */
    public abstract IlvChartAreaAccessible getPreviousSelectable(IlvChartAreaAccessible current);

    /**
     * Gets the parent row selectable of the current selectable.
     * @param current current selectable.
     * @return the parent row selectable.
     */
    public abstract IlvChartAreaAccessible getParentRowSelectable(IlvChartAreaAccessible current);

    /**
     * Gets the first selectable of the child row of the current selectable.
     * @param current current selectable.
     * @return the first child row selectable.
     */
    public abstract IlvChartAreaAccessible getChildRowFirstSelectable(IlvChartAreaAccessible current);
}
