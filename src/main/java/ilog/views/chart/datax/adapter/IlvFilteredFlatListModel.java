/*
 * Keeps a read-only filtered view of a wrapped flat list model: only objects the filter accepts
 * appear, in wrapped order. Two structures move together: passedIndices marks which wrapped
 * positions passed, and filteredObjects holds those objects in the same order. The count of marked
 * positions before a wrapped index is therefore taken as the matching filtered position. The note
 * methods take the wrapped model's events, update both structures and re-fire only the part that
 * concerns passing objects, at filtered positions. A filter change, by event or by setFilter, runs
 * createListener, which re-evaluates every wrapped object and fires merged add and remove runs
 * inside one batch.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFilterFlatListModel;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.util.internal.intset.IlvDynamicIntSet;
import ilog.views.chart.util.internal.intset.IlvIntSet;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An adapter flat list model
 * that applies an <code>IlvFilter</code> on its objects
 * so as to include only legal objects in its list of
 * chart objects.
 */
public class IlvFilteredFlatListModel extends IlvFilterFlatListModel {

    /**
     * Field initializers run after the superclass constructor, so this reads the mask given to
     * super, limited to bits 1, 2 and 8. The explicit super call skips this class's override,
     * which would return this field while it is still 0.
     */
    private final int supportedMask = super.getSupportedEventsMask() & 0xb;

    private IlvFilter filter;
    /**
     * One position per wrapped-model object; a marked position means that object passed the
     * filter, so the number of marks must equal filteredObjects.size().
     */
    private IlvIntSet passedIndices;
    private IlvHashTreeList filteredObjects;
    /**
     * Read-only view over filteredObjects, so callers see every later change but cannot modify the
     * list.
     */
    private List objectsView;
    private FilterListener filterListener;

    // Checks that the filtered objects match the indices of the passed objects.
    private void initListener() {
        // With assertions enabled, checks that the i-th marked wrapped position holds the very
        // same instance (identity, not equals) as filteredObjects[i]; with assertions off only the
        // loop runs.
        int bitCount = passedIndices.getBitCount();
        assert bitCount == filteredObjects.size();
        for (int i = 0; i < bitCount; i++) {
            assert filteredObjects.get(i) ==
                   getFilteredModel()
                   .getObjects()
                   .get(passedIndices.getElementAt(i));
        }
    }

    /**
     * Returns the filtered objects from the wrapped model.
     * @return a List
     */
    @Override
    public List getObjects() {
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
    public void noteDataChanged(Object object, int index) {
        // Uses current membership rather than re-running the filter, and forwards the received
        // index unchanged.
        if (filteredObjects.contains(object)) {
            fireDataChanged(object, index);
        }
    }

    /**
     * Called whenever the wrapped data model used by this instance
     * fires its PreDataChanged event.
     * Whenever overriding this method, do not forget to ensure calling
     * the superclass's corresponding method.
     *
     * @param object an object value.
     * @param columnId an integer.
     */
    @Override
    public void noteBeforeDataChange(Object object, int columnId) {
        // Bit 1 of the mask gates before-change events; objects outside the filtered list never
        // produce one.
        if ((getSupportedEventsMask() & 1) != 0
            && filteredObjects.contains(object)) {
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
    public void noteObjectsAdded(Object[] added, int index) {
        int len = added.length;
        // The added objects form one contiguous wrapped range, so every passing one lands at this
        // single filtered position; the count is read before insert, which only shifts positions
        // from index on.
        int offset = passedIndices.getBitCountBefore(index);
        // Opens len unmarked positions at index so later marks keep their wrapped positions; the
        // loop below marks those that pass.
        passedIndices.insert(index, len);

        // If every object passes, the incoming array is reused as is and no copy is made.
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
                        passedIndices.set(index + j);
                        tmp[k++] = added[j];
                    }
                }
                // Nothing passed: the inserted positions stay unmarked so the bit set remains
                // aligned with the wrapped model, and no event is fired.
                if (k <= 0) {
                    // no objects added
                    initListener();
                    return;
                }
                passedObjects = new Object[k];
                System.arraycopy(tmp, 0, passedObjects, 0, k);
                break;
            }
            passedIndices.set(index + i);
        }

        // Inserting at offset+i keeps the passing objects in wrapped order inside the filtered
        // list.
        for (int i = 0; i < passedObjects.length; i++) {
            // no need to check whether the object is already in the list
            filteredObjects.add(offset + i, passedObjects[i]);
        }
        fireObjectsAdded(passedObjects, offset);
        initListener();
    }

    /**
     * Returns the input array when every element is in filteredObjects (an empty array included),
     * a shorter copy of only the contained ones, or null when none is contained; for [x,y,z] with
     * only z contained it returns [z].
     */
    private Object[] retainContained(Object[] removed) {
        int len = removed.length;
        for (int i = 0; i < len; i++) {
            if (!filteredObjects.contains(removed[i])) {
                Object[] tmp = new Object[len - 1/*at least*/];
                if (i > 0) {
                    System.arraycopy(removed, 0, tmp, 0, i);
                }
                int k = i;
                for (int j = i + 1; j < len; j++) {
                    if (filteredObjects.contains(removed[j])) {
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
    public void noteObjectsRemoved(Object[] removed, int index) {
        // Read before the marks are removed, because the count must describe the positions as they
        // were before removal.
        int offset = passedIndices.getBitCountBefore(index);
        // Closes the removed wrapped range so later marks shift down with the wrapped model.
        passedIndices.remove(index, removed.length);

        Object[] tmp = retainContained(removed);
        if (tmp != null) {
            // The retained objects came from one contiguous wrapped range, so they sit together
            // from offset in the filtered list; removing from the end keeps the lower indices
            // valid, and the assert checks each instance.
            for (int i = tmp.length - 1; i >= 0; i--) {
                Object comp = filteredObjects.remove(offset + i);
                assert comp == tmp[i];
            }
            fireObjectsRemoved(tmp, offset);
        }

        initListener();
    }

    /**
     * Fires only when bit 2 of the mask is set, and changes nothing: it computes the same offset
     * and contained subset as noteObjectsRemoved would.
     */
    @Override
    public void noteBeforeObjectsRemoved(Object[] removed, int index) {
        if ((getSupportedEventsMask() & 2) != 0) {
            int offset = passedIndices.getBitCountBefore(index);
            Object[] tmp = retainContained(removed);
            if (tmp != null) {
                fireBeforeObjectsRemoved(tmp, offset);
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

    private void createFilterListener() {
        // The anonymous listener refers to this instance, so any change in the filter re-evaluates
        // this model through createListener.
        this.filterListener = new FilterListener() {
                public void filterChanged(FilterEvent event) {
                    createListener();
                }
            };
    }

    // Applies the filter again to all the objects of the wrapped model.
    /* package-private */ void createListener() {
        // All events of one re-filtering are grouped between startBatch and endBatch; the finally
        // block ends the batch even if the filter or a listener throws.
        startBatch();
        try {
            ArrayList itemsAdded   = new ArrayList();
            ArrayList itemsRemoved = new ArrayList();
            // indexAdded and indexRemoved hold the filtered-list start of the pending add or
            // removal run, or -1 when none is open; indexRemovedSet and indexRemovedList hold the
            // first and last wrapped positions of the removal run.
            int indexAdded         = -1;
            int indexRemoved       = -1;
            int indexRemovedSet    = -1;
            int indexRemovedList   = -1;
            int mapIndex           = 0;
            int listIndex          = 0;

            // Walks the wrapped objects with mapIndex (wrapped position) and listIndex (filtered
            // position). Example: wrapped [a,b,c,d], filtered [a,b], new filter passing b,c,d: a
            // opens a removal run, b flushes it (removes a, listIndex back to 0), then matches,
            // and c and d form an add run fired as [c,d] at 1.
            for (Iterator it = getFilteredModel().getObjects().iterator(); it.hasNext(); mapIndex++) {
                Object object = it.next();
                if (filter.evaluate(object)) {
                    // A passing object ends any removal run, which must be flushed before
                    // listIndex is compared with the list.
                    if (indexRemoved >= 0) {
                        fireBeforeObjectsRemoved(itemsRemoved.toArray(), indexRemoved);
                        // !!!: Update list index !!!
                        listIndex -= itemsRemoved.size();
                        // Removes at the same index each time, because every removal shifts the
                        // next run member into that place.
                        for (int i = itemsRemoved.size() - 1; i >= 0; i--) {
                            filteredObjects.remove(indexRemoved);
                        }
                        // Removing and reinserting the same length clears every mark in the run's
                        // wrapped range; that range holds only failing objects, so no passing mark
                        // is lost.
                        passedIndices.remove(indexRemovedSet, (indexRemovedList - indexRemovedSet + 1));
                        passedIndices.insert(indexRemovedSet, (indexRemovedList - indexRemovedSet + 1));
                        fireObjectsRemoved(itemsRemoved.toArray(), indexRemoved);
                        itemsRemoved.clear();
                        indexRemoved     = -1;
                        indexRemovedSet  = -1;
                        indexRemovedList = -1;
                    }
                    // Identity with the object at listIndex means the object was already present;
                    // anything else means it is new and is inserted at listIndex.
                    if (listIndex < filteredObjects.size() &&
                        filteredObjects.get(listIndex) == object) {
                        if (indexAdded >= 0) {
                            fireObjectsAdded(itemsAdded.toArray(), indexAdded);
                            itemsAdded.clear();
                            indexAdded = -1;
                        }
                    } else {
                        if (indexAdded < 0) {
                            indexAdded = listIndex;
                        }
                        itemsAdded.add(object);
                        filteredObjects.add(listIndex, object);
                        passedIndices.set(mapIndex);
                    }
                    listIndex++;
                }
                else if (listIndex < filteredObjects.size() &&
                         filteredObjects.get(listIndex) == object) {
                    // The object fails but is currently at listIndex: it starts or extends the
                    // removal run and stays in the list until the flush, so listIndex steps past
                    // it; failing objects not in the list are skipped.
                    if (indexAdded >= 0) {
                        fireObjectsAdded(itemsAdded.toArray(), indexAdded);
                        itemsAdded.clear();
                        indexAdded = -1;
                    }
                    if (indexRemoved < 0) {
                        indexRemoved     = listIndex;
                        indexRemovedSet  = mapIndex;
                    }
                    indexRemovedList = mapIndex;
                    itemsRemoved.add(object);
                    assert filteredObjects.get(listIndex) == object;
                    listIndex++;
                }
            }

            // Flushes runs still open after the last wrapped object, adds first, then removals
            // with their before-event.
            if (indexAdded >= 0) {
                fireObjectsAdded(itemsAdded.toArray(), indexAdded);
            }

            if (indexRemoved >= 0) {
                fireBeforeObjectsRemoved(itemsRemoved.toArray(), indexRemoved);
                // !!!: Update list index !!!
                listIndex -= itemsRemoved.size();
                for (int i = itemsRemoved.size() - 1; i >= 0; i--) {
                    filteredObjects.remove(indexRemoved);
                }
                passedIndices.remove(indexRemovedSet, (indexRemovedList - indexRemovedSet + 1));
                passedIndices.insert(indexRemovedSet, (indexRemovedList - indexRemovedSet + 1));
                fireObjectsRemoved(itemsRemoved.toArray(), indexRemoved);
            }
        }
        finally {
            endBatch();
        }

        // Checks the rebuilt list against the marks once the batch has ended.
        initListener();
    }

    private void initialize() {
        createFilterListener();
    }

    /**
     * Creates a new IlvFilteredFlatListModel.
     * @param filteredModel The list model to act on and filter.
     * @param filter The filter used to select objects to keep.
     */
    public IlvFilteredFlatListModel(IlvFlatListModel filteredModel,
                                         IlvFilter filter) {
        // 11 is 0xb, bits 1, 2 and 8, the same bits that supportedMask keeps.
        this(filteredModel, filter, 11);
    }

    /**
     * Creates a new IlvFilteredFlatListModel.
     * @param filteredModel The list model to act on and filter.
     * @param filter The filter used to select objects to keep.
     * @param supportedMask The set of events to support.
     */
    public IlvFilteredFlatListModel(IlvFlatListModel filteredModel,
                                         IlvFilter filter,
                                         int supportedMask) {
        // A null wrapped model gives the superclass a mask of 0, so no event bits are supported.
        super(filteredModel != null ? (filteredModel.getSupportedEventsMask() & supportedMask) : 0);
        // Must run before addFilterListener, which needs the listener that initialize creates.
        initialize();
        this.filter = filter;
        this.passedIndices = new IlvDynamicIntSet();
        this.filteredObjects = new IlvHashTreeList();
        this.objectsView = Collections.unmodifiableList(this.filteredObjects);
        // The filter must be non-null, since a listener is added to it here.
        this.filter.addFilterListener(this.filterListener);
        setFilteredModel(filteredModel);

        initListener();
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
            passedIndices = null;
            filteredObjects = null;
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
        // The superclass copy shares every field with this instance, so each mutable structure is
        // replaced by a copy and a fresh read-only view over it.
        IlvFilteredFlatListModel copy = (IlvFilteredFlatListModel) super.clone();
        copy.filter        = filter;
        copy.passedIndices = (IlvDynamicIntSet) this.passedIndices.clone();
        copy.filteredObjects = (IlvHashTreeList) this.filteredObjects.clone();
        copy.objectsView   = Collections.unmodifiableList(copy.filteredObjects);
        // A fresh listener is needed because the copied one's anonymous class refers to the
        // original instance and would re-filter it instead of the copy.
        copy.initialize();
        copy.filter.addFilterListener(copy.filterListener);
        return copy;
    }
}
