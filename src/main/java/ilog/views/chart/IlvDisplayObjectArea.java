package ilog.views.chart;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;

import java.awt.Shape;

import javax.swing.tree.TreePath;

/**
 * A class containing information about a picked point or shape albeit in the
 * original object space.
 * <p>
 * An area point can store the original object model and the picked shape
 * <p>
 * There are two possible model : {@link IlvObjectModelWithColumns} or
 * {@link IlvTreeModelWithColumns}.
 */
public class IlvDisplayObjectArea extends IlvDisplayArea {

    private IlvObjectModelWithColumns model;

    private Object object;

    private TreePath path;

    /**
     * Returns the model.
     *
     * @return The model.
     */
    public IlvObjectModelWithColumns getModel() {
        return model;
    }

    /**
     * Returns the object container in the model.
     *
     * @return The object container in the model.
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns the tree path of the picked node if any as this point may contains
     * a node picked in a tree model.
     *
     * @return The picked path.
     */
    public TreePath getPath() {
        return path;
    }

    /**
     * Creates an empty area point.
     */
    public IlvDisplayObjectArea() {
    }

    /**
     * Creates an area point with the given parameters.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param model The model containing the picked point.
     * @param object The object in the model containing the picked point.
     */
    public IlvDisplayObjectArea(IlvChartRenderer renderer,
                                IlvObjectModelWithColumns model,
                                Object object) {
        super(renderer, null, -1);
        this.model = model;
        this.object = object;

    }

    /**
     * Creates an area point with the given parameters for tree like model.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param model The model containing the picked point.
     * @param object The object in the model containing the picked point.
     * @param path The path in the model containing the object.
     */
    public IlvDisplayObjectArea(IlvChartRenderer renderer,
                                IlvTreeModelWithColumns model,
                                Object object, TreePath path) {
        super(renderer, null, -1);
        this.model = model;
        this.object = object;
        this.path = path;

    }

    /**
     * Creates an object area point with the given parameters.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param model The model containing the picked point.
     * @param object The object in the model containing the picked point.
     * @param shape The picked shape. This parameter is usually set by the
     * renderer.
     */
    public IlvDisplayObjectArea(IlvChartRenderer renderer,
                                IlvObjectModelWithColumns model,
                                Object object, Shape shape) {
        this(renderer, model, object);
        setShape(shape);
    }

    /**
     * Creates an object area point with the given parameters for tree like model.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param model The model containing the picked point.
     * @param object The object in the model containing the picked point.
     * @param path The tree path of the picked node.
     * @param shape The picked shape. This parameter is usually set by the
     * renderer.
     */
    public IlvDisplayObjectArea(IlvChartRenderer renderer,
                                IlvTreeModelWithColumns model,
                                Object object, TreePath path,
                                Shape shape) {
        this(renderer, model, object, path);
        setShape(shape);
    }

    // Compares the area data, the model and the object.
    public boolean equals(Object object) {
        if (object instanceof IlvDisplayObjectArea) {
            if (super.equals(object)) {
                IlvDisplayObjectArea area = (IlvDisplayObjectArea) object;
                // path is not considered in the comparison.
                return (this.model == area.model && this.object == area.object);
            }
        }
        return false;
    }

    /**
     * Returns a string representation of the area.
     *
     * @return A string representation of the area.
     */
    public String toString() {
        return "Area of " + object + (getShape() != null ? " (" + getShape() +
                                 ")" : "");
    }
}
