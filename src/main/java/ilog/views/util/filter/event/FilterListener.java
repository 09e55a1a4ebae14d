package ilog.views.util.filter.event;

import java.util.EventListener;

/**
 * A listener notified when a filter changes.
 */
public interface FilterListener extends EventListener {

    /**
     * Called when the filter that is the source of the event has changed.
     */
    public void filterChanged(FilterEvent event);
}
