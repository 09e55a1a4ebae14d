/*
 * Wraps one object from a column model together with the renderer that displays it, so the object
 * can be checked for visibility and outlined with selection handles by delegating to the renderer.
 * The plain constructor leaves the tree path null. The tree constructor also records the path
 * leading to the object. Equality and hashing use only the renderer, model and object, so the path
 * never affects them.
 */
package ilog.views.chart.accessibility;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;

import javax.swing.tree.TreePath;

/**
 * An accessible data object wraps an object of a model with columns, as
 * displayed by a chart renderer.
 * <p>
 * Two instances are equal only if the renderer, the model, and the object
 * are identical respectively.
 */
public class IlvAccessibleDataObject
    implements IlvChartAreaAccessible
{
    /**
     * The object may be null, and in that case hashCode adds 0 for it.
     */
    public IlvAccessibleDataObject
    (IlvChartRenderer renderer,
     IlvObjectModelWithColumns model,
     Object object)
    {
        if (renderer == null) {
            throw new IllegalArgumentException("null renderer");
        }
        if (model == null) {
            throw new IllegalArgumentException("null model");
        }
        this.renderer = renderer;
        this.model = model;
        this.object = object;
    }

    public IlvAccessibleDataObject
    (IlvChartRenderer renderer,
     IlvTreeModelWithColumns model,
     Object object,
     TreePath path)
    {
        if (renderer == null) {
            throw new IllegalArgumentException("null renderer");
        }
        if (model == null) {
            throw new IllegalArgumentException("null model");
        }
        if (path == null) {
            throw new IllegalArgumentException("null path");
        }
        // This is a reference comparison: a path ending in an equal but distinct instance is
        // rejected.
        if (path.getLastPathComponent() != object) {
            throw new IllegalArgumentException(
                "object and path not consistent");
        }

        this.renderer = renderer;
        // The tree model fits this field because it is a subtype of the column model type.
        this.model = model;
        this.object = object;
        this.path = path;
    }

    /**
     * Returns the chart renderer associated with this accessible data object.
     */
    public final IlvChartRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the model associated with this accessible data object.
     */
    public IlvObjectModelWithColumns getModel() {
        return model;
    }

    /**
     * Returns the object associated with this accessible data object.
     */
    public Object getObject() {
        return object;
    }

    /**
     * Returns null when the plain constructor was used.
     */
    public TreePath getPath() {
        return path;
    }

    @Override
    public boolean isViewable() {
        // A renderer not yet attached to a chart is never viewable, whatever its own flag says.
        return renderer.getChart() != null
            && renderer.isViewable();
    }

    @Override
    public void drawSelectionHandles(Graphics g,
                                     IlvHandlesSelectionStyle style) {
        renderer.drawSelectionHandles(g, style, model, object);
    }

    @Override
    public boolean equals(Object obj) {
        // The exact-class test keeps a subclass instance from equaling a base instance, which
        // keeps equals symmetric.
        if (obj instanceof IlvAccessibleDataObject
            && getClass() == obj.getClass()) {
            IlvAccessibleDataObject adp = (IlvAccessibleDataObject) obj;
            return renderer == adp.renderer
                && model == adp.model && object == adp.object;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Scaling by a fraction and then casting truncates: a renderer hash of 100 contributes 82.
        return (int) (renderer.hashCode() * 0.8238423543)
            + model.hashCode()
            + (object == null ? 0 : (int) (object.hashCode() * 0.7912434258));
    }

    @Override
    public String toString() {
        return getClass().getName()
            + "[renderer=" + getRenderer()
            + ",model=" + getModel()
            + ",object=" + getObject()
            + "]";
    }

    private final IlvChartRenderer renderer;
    private final IlvObjectModelWithColumns model;
    private final Object object;
    /**
     * Not final because only the tree constructor assigns it.
     */
    private TreePath path;
}
