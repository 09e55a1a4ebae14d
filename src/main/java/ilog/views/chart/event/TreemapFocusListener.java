package ilog.views.chart.event;

import java.util.EventListener;

/**
 * The listener interface for receiving the focus events of the treemap
 * renderers of a chart.
 */
public interface TreemapFocusListener extends EventListener {

    /**
     * Invoked when the focus of a treemap renderer changed or was deleted
     * from its model.
     * @param event The event describing the change.
     */
    public void focusChanged(TreemapFocusEvent event);
}
