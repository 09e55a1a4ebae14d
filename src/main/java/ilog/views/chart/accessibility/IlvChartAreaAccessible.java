package ilog.views.chart.accessibility;

import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;

/**
 * An IlvChartAreaAccessible provides access to an object on the chart.
 */
public interface IlvChartAreaAccessible {
    /**
     * Returns whether this element is currently viewable.
     * @return <code>true</code> if this accessible object element is currently
     * viewable; <code>false</code> otherwise.
     */
    boolean isViewable();

    /**
     * Draws selection handles around the graphical representation of this
     * selectable element for the specified selection handles style.
     * @param g the graphics context for drawing operations
     * @param style the IlvHandlesSelectionStyle instance that holds graphics
     * attributes used to draw the selection handles
     */
    void drawSelectionHandles(Graphics g,
                              IlvHandlesSelectionStyle style);
}
