package ilog.views.chart.styling;

import ilog.views.chart.datax.IlvObjectModelWithColumns;

import javax.swing.tree.TreePath;

/**
 * Represents and manages the styling of a data point or an object in an
 * instance of {@link IlvObjectModelWithColumns}.
 * 
 */
public class IlvDataObjectStyle
        extends IlvDataPointStyle {

    IlvObjectModelWithColumns model;
    private Object object;
    private TreePath path;

    /**
     * Creates a new instance of this class for the given object of the given
     * object model.
     * 
     * @param model
     *            the object model.
     * @param object
     *            the object.
     * @param path
     *            the position (tree path) of the object in the object model.
     */
    public IlvDataObjectStyle(IlvObjectModelWithColumns model,
                              Object object,
                              TreePath path) {
        super(null, null);
        this.model = model;
        this.object = object;
        this.path = path;
    }

    /**
     * Returns the object model.
     * 
     * @return the object model.
     */
    public IlvObjectModelWithColumns getModel() {
        return model;
    }

    /**
     * Returns the object.
     * 
     * @return the object.
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns the position (tree path) of the object in the object model that
     * contains the data point formatted by this instance.
     * 
     * @return The position (tree path) of the data point.
     */
    public Object getPath() {
        return path;
    }
}
