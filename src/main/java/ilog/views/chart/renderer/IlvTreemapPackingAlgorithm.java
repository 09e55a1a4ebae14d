package ilog.views.chart.renderer;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;

/**
 * Base class of the algorithms that place the children of a treemap node in
 * its rectangle, each with a rectangle proportional to its area. Rectangles
 * are given in data coordinates, y going up.
 */
public abstract class IlvTreemapPackingAlgorithm {

    private final IlvTreemapChartRenderer renderer;

    /** Creates an algorithm for a renderer. */
    public IlvTreemapPackingAlgorithm(IlvTreemapChartRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Places the children of a node in a rectangle, with
     * {@link #setGeometry}.
     * @param parentObject The node.
     * @param area The area object of the node.
     */
    public abstract void arrangeChildren(Object parentObject, IlvTreemapAreaObject area,
                                         double outer_xmin, double outer_xmax,
                                         double outer_ymin, double outer_ymax);

    /** Returns the renderer. */
    public IlvTreemapChartRenderer getRenderer() {
        return renderer;
    }

    /** Returns the model of the renderer. */
    protected IlvTreeListModel getModel() {
        return renderer.getModel();
    }

    /** Returns the area object of a node. */
    protected IlvTreemapAreaObject getAreaObject(Object node) {
        return renderer.getAreaObject(node);
    }

    /**
     * Returns the width on screen of a data unit along x divided by that of a
     * data unit along y.
     */
    protected double getAspectRatio() {
        return renderer.getAspectRatio();
    }

    /** Gives a node its rectangle, and places its children in it. */
    protected void setGeometry(Object node, double xmin, double xmax, double ymin, double ymax) {
        renderer.setGeometry(node, xmin, xmax, ymin, ymax);
    }
}
