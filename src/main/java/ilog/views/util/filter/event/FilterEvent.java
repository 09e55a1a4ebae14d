package ilog.views.util.filter.event;

import java.util.EventObject;

/**
 * The event sent to the listeners of a filter when the filter changes.
 */
public class FilterEvent extends EventObject {

    /**
     * Creates a filter event.
     * @param source The filter that changed.
     */
    public FilterEvent(Object source) {
        super(source);
    }
}
