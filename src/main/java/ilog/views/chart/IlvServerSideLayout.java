package ilog.views.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.Map;

/**
 * A layout that computes the bounds of the components of a container without
 * changing them, as needed to lay out a chart that is not displayed.
 */
public interface IlvServerSideLayout {

    /**
     * Returns the bounds of the components of <code>target</code> when it has
     * the given bounds.
     */
    Map<Component, Rectangle> computeBounds(Container target, Rectangle bounds);
}
