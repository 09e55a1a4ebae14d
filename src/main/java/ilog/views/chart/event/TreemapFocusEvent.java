package ilog.views.chart.event;

import ilog.views.chart.renderer.IlvTreemapChartRenderer;

import java.util.EventObject;

import javax.swing.tree.TreePath;

/**
 * An event that notifies that the focus of a treemap renderer was set
 * (type {@link #FOCUS_CHANGED}) or that the focused node was removed from the
 * renderer's model (type {@link #FOCUS_DELETED}).
 */
public class TreemapFocusEvent extends EventObject {

    /** The type of the event telling that the focus was set. */
    public static final int FOCUS_CHANGED = 61;

    /** The type of the event telling that the focused node left the model. */
    public static final int FOCUS_DELETED = 62;

    private final int type;
    private final TreePath oldFocus;

    /**
     * Creates a new event.
     * @param renderer The renderer whose focus changed.
     * @param type {@link #FOCUS_CHANGED} or {@link #FOCUS_DELETED}.
     * @param oldFocus The focus before the change, or the deleted focus.
     */
    public TreemapFocusEvent(IlvTreemapChartRenderer renderer, int type, TreePath oldFocus) {
        super(renderer);
        this.type = type;
        this.oldFocus = oldFocus;
    }

    /** Returns the type of the event. */
    public int getType() { return type; }

    /** Returns the renderer whose focus changed. */
    public IlvTreemapChartRenderer getRenderer() { return (IlvTreemapChartRenderer) getSource(); }

    /** Returns the focus before the change, or the deleted focus. */
    public TreePath getOldFocus() { return oldFocus; }
}
