package ilog.views.chart.interactor;

import ilog.views.chart.accessibility.IlvChartAreaAccessible;
import ilog.views.chart.accessibility.IlvChartAreaAccessibleHierarchy;

/**
 * An interface describing methods that have to be implemented by a mode used
 * for navigating among Chart Areas.
 */
public interface IlvChartAreaNavigationMode {

    /**
     * Returns the next selectable Chart Area in this mode.
     * @param hierarchy The Chart Area Hierarchy.
     * @param repetitive if <code>true</code>, the returned Chart Area may be <code>null</code>
     * when the end of the navigation is reached.
     * @param current The Chart Area's node currently selected.
     * @return The Chart Area's node to be selected.
     */
    IlvChartAreaAccessible goForward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
            IlvChartAreaAccessible current);

    /**
     * Returns the previous selectable Chart Area in this mode.
     * @param hierarchy The Chart Area Hierarchy.
     * @param repetitive if <code>true</code>, the returned Chart Area may be <code>null</code>
     * when the end of the navigation is reached.
     * @param current The Chart Area's node currently selected.
     * @return The Chart Area's node to be selected.
     */
    IlvChartAreaAccessible goBackward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
            IlvChartAreaAccessible current);

    /**
     * Returns the down Chart Area in this mode.
     * @param hierarchy The Chart Area Hierarchy.
     * @param repetitive if <code>true</code>, the returned Chart Area may be <code>null</code>
     * when the end of the navigation is reached.
     * @param current The Chart Area's node currently selected.
     * @return The Chart Area's node to be selected.
     */
    IlvChartAreaAccessible goDown(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
            IlvChartAreaAccessible current);

    /**
     * Returns the up Chart Area in this mode.
     * @param hierarchy The Chart Area Hierarchy.
     * @param repetitive if <code>true</code>, the returned Chart Area may be <code>null</code>
     * when the end of the navigation is reached.
     * @param current The Chart Area's node currently selected.
     * @return The Chart Area's node to be selected.
     */
    IlvChartAreaAccessible goUp(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
            IlvChartAreaAccessible current);
}
