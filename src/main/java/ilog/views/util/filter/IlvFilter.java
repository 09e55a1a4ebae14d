package ilog.views.util.filter;

import ilog.views.util.filter.event.FilterListener;

/**
 * A filter: a criterion that accepts or rejects objects. A filter whose criterion changes
 * notifies its listeners, so that the users of the filter can evaluate their objects again.
 */
public interface IlvFilter {

    /**
     * Tells whether the given object is accepted by this filter.
     */
    public boolean evaluate(Object object);

    /**
     * Adds a listener notified when this filter changes.
     */
    public void addFilterListener(FilterListener listener);

    /**
     * Removes a listener added by {@link #addFilterListener}.
     */
    public void removeFilterListener(FilterListener listener);
}
