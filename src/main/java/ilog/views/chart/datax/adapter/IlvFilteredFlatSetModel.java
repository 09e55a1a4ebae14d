/*
 * Keeps a read-only filtered view of a wrapped flat set model, holding only the objects the filter
 * accepts in a HashSet. The note methods take the wrapped model's events, keep or drop objects by
 * the filter or by current membership, and re-fire only the part concerning passing objects. A
 * filter change, by event or by setFilter, runs createListener, which re-evaluates every wrapped
 * object inside one batch and fires removals before additions. The notifyRemovals flag, taken from
 * bit 2 of the mask, decides whether a before-removal event is fired ahead of those changes.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.set.IlvFilterFlatSetModel;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

/**
 * An adapter flat set model
 * that applies an <code>IlvFilter</code> on its objects
 * to include only legal objects in its list of
 * chart objects.
 */
public class IlvFilteredFlatSetModel extends IlvFilterFlatSetModel {

    /**
     * Field initializers run after the superclass constructor, so this is the mask given to super
     * limited to bits 1, 2 and 8; the super call skips this class's override, which would return
     * this field while still 0.
     */
    private final int supportedMask = super.getSupportedEventsMask() & 0xb;

    private IlvFilter filter;
    /**
     * Objects of the wrapped model that currently pass the filter; getObjects exposes them only
     * through objectsView.
     */
    private HashSet passedObjects;
    private Collection objectsView;
    private FilterListener filterListener;
    /**
     * True when bit 2 of supportedMask is set; it makes createListener fire a before-removal
     * event.
     */
    private transient boolean notifyRemovals;

    /**
     * Returns the filtered objects from the wrapped model.
     * @return a collection of objects
     */
    @Override
    public Collection getObjects() {
        return objectsView;
    }

    /**
     * Returns the events supported by this model.
     * @return the mask of the supported events
     */
    @Override
    public int getSupportedEventsMask() {
        return supportedMask;
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its DataChanged event.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     */
    @Override
    public void noteDataChanged(Object object, int columnId) {
        // Uses current membership, not the filter, so only objects already in the filtered set are
        // forwarded.
        if (passedObjects.contains(object)) {
            fireDataChanged(object, columnId);
        }
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its PreDataChanged event.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     */
    @Override
    public void noteBeforeDataChange(Object object, int columnId) {
        // Bit 1 of the mask gates before-change events for objects in the filtered set.
        if ((getSupportedEventsMask() & 1) != 0
            && passedObjects.contains(object)) {
            fireBeforeDataChange(object, columnId);
        }
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its ObjectsAdded event.
     * Objects added to the wrapped data model will be added to this model
     * objects list whenever they fill the filtering criteria.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     */
    @Override
    public void noteObjectsAdded(Object[] added) {
        int len = added.length;
        // If every object passes, the incoming array is reused without copying.
        Object[] passedObjects = added;
        for (int i = 0; i < len; i++) {
            if (!filter.evaluate(added[i])) {
                // some object does not pass the filter, create a new array
                Object[] tmp = new Object[len - 1/*at least*/];
                if (i > 0) {
                    System.arraycopy(added, 0, tmp, 0, i);
                }
                int k = i;
                for (int j = i + 1; j < len; j++) {
                    if (filter.evaluate(added[j])) {
                        tmp[k++] = added[j];
                    }
                }
                // When nothing passes, the method returns without touching the set or firing any
                // event.
                if (k <= 0) {
                    // no objects added
                    return;
                }
                passedObjects = new Object[k];
                System.arraycopy(tmp, 0, passedObjects, 0, k);
                break;
            }
        }
        for (int i = 0; i < passedObjects.length; i++) {
            // no need to check whether the object is already in the set
            this.passedObjects.add(passedObjects[i]);
        }
        fireObjectsAdded(passedObjects);
    }

    /**
     * Returns the input array when all elements are in passedObjects (an empty array included), a
     * shorter copy of the contained ones, or null when none is; for [x,y] with only y contained it
     * returns [y].
     */
    private Object[] retainContained(Object[] removed) {
        int len = removed.length;
        for (int i = 0; i < len; i++) {
            if (!passedObjects.contains(removed[i])) {
                Object[] tmp = new Object[len - 1/*at least*/];
                if (i > 0) {
                    System.arraycopy(removed, 0, tmp, 0, i);
                }
                int k = i;
                for (int j = i + 1; j < len; j++) {
                    if (passedObjects.contains(removed[j])) {
                        tmp[k++] = removed[j];
                    }
                }
                if (k > 0) {
                    Object[] result = new Object[k];
                    System.arraycopy(tmp, 0, result, 0, k);
                    return result;
                }
                return null; // nothing to change here
            }
        }
        return removed;
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its ObjectsRemoved event.
     * Objects removed from the wrapped data model will be removed from this model
     * objects list whenever they were present.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     */
    @Override
    public void noteObjectsRemoved(Object[] removed) {
        // Only objects currently in the filtered set are removed and reported; a null result means
        // nothing to do and no event.
        Object[] tmp = retainContained(removed);
        if (tmp != null) {
            for (int i = tmp.length - 1; i >= 0; i--) {
                this.passedObjects.remove(tmp[i]);
            }
            fireObjectsRemoved(tmp);
        }
    }

    /**
     * Fires only when bit 2 of the mask is set, with the same contained subset that
     * noteObjectsRemoved would use, and changes nothing.
     */
    @Override
    public void noteBeforeObjectsRemoved(Object[] removed) {
        if ((getSupportedEventsMask() & 2) != 0) {
            Object[] tmp = retainContained(removed);
            if (tmp != null) {
                fireBeforeObjectsRemoved(tmp);
            }
        }
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its PreColumnRemoved event.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     */
    @Override
    public void noteBeforeColumnRemoved(int index, IlvDataColumnInfo info) {
        // Bit 8 of the mask gates forwarding of the before-column-removed event to the superclass.
        if ((getSupportedEventsMask() & 8) != 0) {
            super.noteBeforeColumnRemoved(index, info);
        }
    }

    // listener creation
    private void initListener() {
        // The anonymous listener refers to this instance, so any change in the filter re-evaluates
        // this model through createListener.
        this.filterListener = new FilterListener() {
                public void filterChanged(FilterEvent event) {
                    createListener();
                }
            };
    }

    // Applies the filter again to all the objects of the wrapped model.
    /*package-private*/ void createListener() {
        // All events of one re-filtering are grouped between startBatch and endBatch; the finally
        // block ends the batch even if the filter or a listener throws.
        startBatch();
        try {
            ArrayList itemsAdded = new ArrayList();
            ArrayList itemsRemoved = new ArrayList();
            // The before-removal event must come before the set is changed, so the objects now
            // failing are collected from the current set first; that same list is then used for
            // the after-removal event.
            if (notifyRemovals) {
                for (Iterator it = this.passedObjects.iterator(); it.hasNext(); ) {
                    Object obj = it.next();
                    if (!filter.evaluate(obj)) {
                        itemsRemoved.add(obj);
                    }
                }
                if (itemsRemoved.size() > 0) {
                    fireBeforeObjectsRemoved(itemsRemoved.toArray());
                }
            }
            // Each wrapped object that passes and is missing is added; each one that fails and is
            // present is removed, its removal recorded here only when it was not collected above.
            for (Iterator it = getFilteredModel().getObjects().iterator(); it.hasNext(); ) {
                Object object = it.next();
                if (filter.evaluate(object)) {
                    if (this.passedObjects.contains(object)) {
                        continue;
                    }
                    itemsAdded.add(object);
                    this.passedObjects.add(object);
                } else if (this.passedObjects.contains(object)) {
                    if (!notifyRemovals) {
                        itemsRemoved.add(object);
                    }
                    this.passedObjects.remove(object);
                }
            }
            // Removals are fired before additions, each only when non-empty.
            if (itemsRemoved.size() > 0) {
                fireObjectsRemoved(itemsRemoved.toArray());
            }

            if (itemsAdded.size() > 0) {
                fireObjectsAdded(itemsAdded.toArray());
            }
        } finally {
            endBatch();
        }
    }

    private void initialize() {
        initListener();

        // Read from the masked supportedMask, which the field initializer has already set by the
        // time the constructor calls this.
        this.notifyRemovals = (supportedMask & 2) != 0;
    }

    /**
     * Creates a new IlvFilteredFlatSetModel.
     * @param filteredModel The set model to act on and filter.
     * @param filter The filter used to select objects to keep.
     */
    public IlvFilteredFlatSetModel(IlvFlatSetModel filteredModel,
                                   IlvFilter filter) {
        // 11 is 0xb, bits 1, 2 and 8, the same bits that supportedMask keeps.
        this(filteredModel, filter, 11);
    }

    /**
     * Creates a new IlvFilteredFlatSetModel.
     * @param filteredModel The set model to act on and filter.
     * @param filter The filter used to select objects to keep.
     * @param supportedMask The set of events to support.
     */
    public IlvFilteredFlatSetModel(IlvFlatSetModel filteredModel,
                                   IlvFilter filter,
                                   int supportedMask) {
        // A null wrapped model gives the superclass a mask of 0, so no event bits are supported.
        super(filteredModel != null ? (filteredModel.getSupportedEventsMask() & supportedMask) : 0);
        // Must run before addFilterListener, which needs the listener that initialize creates.
        initialize();
        this.filter = filter;
        this.passedObjects = new HashSet();
        this.objectsView = Collections.unmodifiableCollection(this.passedObjects);
        // The filter must be non-null, since a listener is added to it here.
        this.filter.addFilterListener(this.filterListener);
        setFilteredModel(filteredModel);
    }

    /**
     * Returns the filter used to select the objects of this model.
     * @return the assigned filter
     */
    public IlvFilter getFilter() {
        return filter;
    }

    /**
     * Changes the filter used to select the objects of this model.
     */
    public void setFilter(IlvFilter filter) {
        // Compared by identity; a different filter takes over the listener and all wrapped objects
        // are re-evaluated at once.
        if (this.filter != filter) {
            this.filter.removeFilterListener(this.filterListener);
            this.filter = filter;
            this.filter.addFilterListener(this.filterListener);

            // redispatch old objects
            createListener();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // After the first dispose filter is null, so a second call only repeats super.dispose().
        if (filter != null) {
            filter.removeFilterListener(filterListener);
            filter        = null;
            passedObjects = null;
            objectsView   = null;
            filterListener= null;
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        filter.removeFilterListener(filterListener);
    }

    @Override
    public Object clone() {
        // The superclass copy shares every field with this instance, so the set is copied and a
        // fresh read-only view is built over the copy.
        IlvFilteredFlatSetModel copy = (IlvFilteredFlatSetModel) super.clone();
        copy.filter        = filter;
        copy.passedObjects = (HashSet) this.passedObjects.clone();
        copy.objectsView   = Collections.unmodifiableCollection(copy.passedObjects);
        // Gives the copy its own listener, because the copied one's anonymous class refers to the
        // original instance, and recomputes notifyRemovals.
        copy.initialize();
        copy.filter.addFilterListener(copy.filterListener);
        return copy;
    }
}
