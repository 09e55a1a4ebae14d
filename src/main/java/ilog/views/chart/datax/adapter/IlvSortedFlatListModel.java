/*
 * Keeps a sorted view of a source flat list model's objects, ordered by a comparator or, when that
 * is null, by their natural Comparable order. Cell values and column metadata are read and written
 * straight through the source, so only the object order is held here, in an IlvHashTreeList built
 * once in the constructor. A listener on the source turns each source event into edits of that
 * list and re-fires events whose indices refer to the sorted order. Multi-step changes are wrapped
 * in startBatch/endBatch. The events mask decides whether before-change and before-removal
 * notifications are forwarded, and also when removals are applied.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvAbstractFlatListModel;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.event.IlvEventType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An object list that translates the arbitrary ordering of objects of an input {@link IlvFlatListModel} into a sorted
 * ordering according to a given {@link Comparator}.
 *
 */
public class IlvSortedFlatListModel extends IlvAbstractFlatListModel {

    /**
     * Fixed at construction as the requested mask ANDed with the source's mask and with 0xb; for
     * example, a requested 11 with a source mask of 3 gives 3.
     */
    private final int eventsMask;

    private IlvFlatListModel sourceModel;
    private Comparator comparator;

    /**
     * Every position in a fired event refers to this list, and getObjects returns this same list
     * object rather than a copy.
     */
    private IlvHashTreeList sortedObjects;

    /**
     * Created by attachListener and removed from the source by dispose or disconnect.
     */
    private FlatListModelListener sourceListener;

    @Override
    public List getObjects() {
        return sortedObjects;
    }

    @Override
    public int getColumnCount() {
        return sourceModel.getColumnCount();
    }

    @Override
    public Object getValueAt(Object object, int column) {
        // Values are not cached, so a value change reaches this model only through the source's
        // dataChanged callback, which may then move the object.
        return sourceModel.getValueAt(object, column);
    }

    @Override
    public void setValueAt(Object object, Object code, int column) {
        // The write goes to the source only; any re-sorting happens when the source calls back
        // through the listener.
        sourceModel.setValueAt(object, code, column);
    }

    @Override
    public double getDoubleAt(Object object, int column) {
        return sourceModel.getDoubleAt(object, column);
    }

    @Override
    public void setDoubleAt(double value, Object object, int column) {
        sourceModel.setDoubleAt(value, object, column);
    }

    @Override
    public IlvDataColumnInfo getColumn(int index) {
        return sourceModel.getColumn(index);
    }

    @Override
    public int getSupportedEventsMask() {
        return eventsMask;
    }

    private void createListener() {
        // Each callback unwraps the event fields and passes them to the matching handler below;
        // series begin and end map to this model's batch, so a source batch stays one batch here.
        sourceListener = new FlatListModelListener() {
            @Override
            public void eventSeriesBegin() {
                IlvSortedFlatListModel.this.startBatch();
            }

            @Override
            public void eventSeriesEnd() {
                IlvSortedFlatListModel.this.endBatch();
            }

            @Override
            public void dataChanged(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onDataChanged(event.getObject(), event.getColumn());
            }

            @Override
            public void beforeDataChange(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onBeforeDataChange(event.getObject(), event.getColumn());
            }

            @Override
            public void objectsAdded(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onObjectsAdded(event.getObjects());
            }

            @Override
            public void objectsRemoved(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onObjectsRemoved(event.getObjects());
            }

            @Override
            public void beforeObjectsRemoved(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onBeforeObjectsRemoved(event.getObjects());
            }

            @Override
            public void columnAdded(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onColumnAdded(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void columnRemoved(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onColumnRemoved(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onBeforeColumnRemoved(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(FlatListModelEvent event) {
                IlvSortedFlatListModel.this.onColumnPropertyChanged(event.getType(), event.getColumn(),
                        event.getOldValue(), event.getNewValue());
            }
        };
    }

    /**
     * Called after a value of the object has changed in the source. Because the rest of the list
     * was sorted before the change, comparing the object with its two immediate neighbours is
     * enough to tell whether it must move backward, move forward, or stay. A move is reported as a
     * removal followed by an addition inside one batch, not as a data change.
     */
    void onDataChanged(Object object, int column) {
        int index;
        index = sortedObjects.indexOf(object);
        assert index >= 0;
        // Backward case: the previous neighbour now compares greater. For example, in [1,3,5,7],
        // if 7 becomes 2, then index is 3 and 5 > 2; the search over 0..1 yields 1, and the result
        // is [1,2,3,5].
        if (index > 0 && (comparator != null ? comparator.compare(sortedObjects.get(index - 1), object)
                : ((Comparable) sortedObjects.get(index - 1)).compareTo(object)) > 0) {
            // move backwards in order.
            int newIndex = sortedObjects.limitedBinarySearch(object, comparator, 0, index - 2);
            // The search starts from index-2 because the neighbour at index-1 is already known to
            // be greater; a miss returns -1-p, so -2 decodes to insertion point 1.
            if (newIndex < 0) {
                newIndex = -1 - newIndex;
            }

            assert newIndex < index;

            // Removing first is harmless here, because newIndex is below index and the positions
            // before index do not shift.
            startBatch();
            try {
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                        new Object[] { object }, index));
                sortedObjects.remove(index);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED,
                        new Object[] { object }, index));

                sortedObjects.add(newIndex, object);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED,
                        new Object[] { object }, newIndex));
            } finally {
                endBatch();
            }
        } else if (index < sortedObjects.size() - 1
                && (comparator != null ? comparator.compare(sortedObjects.get(index + 1), object)
                        : ((Comparable) sortedObjects.get(index + 1)).compareTo(object)) < 0) {
            // move forwards in order.
            int newIndex = sortedObjects.limitedBinarySearch(object, comparator, index + 2, sortedObjects.size() - 1);
            // The search starts at index+2 because the next neighbour is already known to be
            // smaller.
            if (newIndex < 0) {
                newIndex = -1 - newIndex;
            }

            assert newIndex > index + 1;

            startBatch();
            try {
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                        new Object[] { object }, index));
                // For example, in [1,3,5,7], if 1 becomes 6, the search over 2..3 gives point 3;
                // once 6 is removed from index 0, everything left of that point shifts down by
                // one, so the object goes to 2, giving [3,5,6,7].
                sortedObjects.remove(index);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED,
                        new Object[] { object }, index));

                // note: after removing the object, the index is valid and
                // points
                // one after the actual location of the object.
                sortedObjects.add(newIndex - 1, object);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED,
                        new Object[] { object }, newIndex - 1));
            } finally {
                endBatch();
            }
        } else {
            // Neither neighbour is out of order, so the object keeps its position and only a data
            // change is forwarded.
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, object, column));
        }
    }

    /**
     * At the first or last position, the missing neighbour counts as in order; equal neighbours
     * also count as in order.
     */
    void onBeforeDataChange(Object object, int column) {
        if ((getSupportedEventsMask() & 1) != 0) {
            int index;
            // the event is only forwarded while the object is still in its
            // sorted position relative to its neighbours.
            index = sortedObjects.indexOf(object);
            assert index >= 0;
            if ((index <= 0 || (comparator != null ? comparator.compare(sortedObjects.get(index - 1), object)
                    : ((Comparable) sortedObjects.get(index - 1)).compareTo(object)) <= 0)
                    && (index >= sortedObjects.size() - 1
                            || (comparator != null ? comparator.compare(sortedObjects.get(index + 1), object)
                                    : ((Comparable) sortedObjects.get(index + 1)).compareTo(object)) >= 0)) {

                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_DATA_CHANGE, object, column));
            }
        }
    }

    /**
     * New objects are inserted at their binary-search positions; the existing elements are never
     * re-sorted. Several objects are sorted first and then inserted in runs that share one
     * insertion point, so each run produces a single OBJECTS_ADDED event.
     */
    void onObjectsAdded(Object[] objects) {
        int n = objects.length;
        if (n <= 0) {
            return;
        }

        if (n == 1) {
            Object object = objects[0];
            // A hit returns the position of an equal element, and inserting there puts the new
            // object before it; a miss is decoded from -1-p.
            int index = sortedObjects.binarySearch(object, comparator);
            if (index < 0) {
                index = -1 - index;
            }

            // The assertions check that the chosen slot keeps the sorted order with both
            // neighbours.
            assert index == 0 || (comparator != null ? comparator.compare(sortedObjects.get(index - 1), object)
                    : ((Comparable) sortedObjects.get(index - 1)).compareTo(object)) <= 0;
            assert index == sortedObjects.size() || (comparator != null ? comparator.compare(sortedObjects.get(index),
                    object) : ((Comparable) sortedObjects.get(index)).compareTo(object)) >= 0;

            sortedObjects.add(index, object);
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, objects, index));
        } else {
            // This local array shadows the field, so the list itself is reached through
            // this.sortedObjects in this branch.
            Object[] sortedObjects = new Object[n];
            System.arraycopy(objects, 0, sortedObjects, 0, n);
            Arrays.sort(sortedObjects, comparator);

            int[] indices = new int[n];
            for (int i = 0; i < n; i++) {
                // All insertion points are computed against the list before any insertion, and
                // since the new objects are sorted, the points never decrease.
                indices[i] = this.sortedObjects.binarySearch(sortedObjects[i], comparator);
                if (indices[i] < 0) {
                    indices[i] = -1 - indices[i];
                }
            }

            startBatch();
            int offset = 0;
            try {
                int i = 0;
                while (i < n) {
                    // search for sequence.
                    int j = i + 1;
                    // A run is a group of consecutive new objects with the same insertion point.
                    // For example, with list [10,20,30] and new objects [12,15,25], the points are
                    // [1,1,2]; the first run inserts 12 and 15 at 1, and then 25 goes to 2 plus an
                    // offset of 2, giving [10,12,15,20,25,30].
                    while (j < n && indices[j] == indices[j - 1]) {
                        j++;
                    }

                    Object[] ranobjects = new Object[j - i];
                    System.arraycopy(sortedObjects, i, ranobjects, 0, j - i);
                    for (int k = i; k < j; k++) {
                        this.sortedObjects.add(indices[i] + offset + (k - i), sortedObjects[k]);
                    }
                    fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, ranobjects,
                            indices[i] + offset));
                    // The offset counts objects already inserted, which shift every later
                    // insertion point right.
                    offset += j - i;
                    i = j;
                }
            } finally {
                endBatch();
            }
        }
    }

    /**
     * Removes the given objects from the sorted list; when before is true, BEFORE_OBJECTS_REMOVED
     * is fired ahead of each removal. An object missing from the list, or a repeated object,
     * raises IllegalArgumentException.
     */
    private void removeObjects(Object[] objects, boolean before) {
        int n = objects.length;
        if (n <= 0) {
            return;
        }

        if (n == 1) {
            int index = sortedObjects.indexOf(objects[0]);
            if (index < 0) {
                throw new IllegalArgumentException("invalid event: object " + objects[0] + " not contained in model");
            }

            // The event carries the list's own element rather than the event's object.
            Object[] ranobjects = new Object[] { sortedObjects.get(index) };
            if (before) {
                fireModelEvent(
                        new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED, ranobjects, index));
            }

            sortedObjects.remove(index);
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, ranobjects, index));
        } else {
            int[] indices = new int[n];
            for (int i = 0; i < n; i++) {
                indices[i] = sortedObjects.indexOf(objects[i]);
                if (indices[i] < 0) {
                    throw new IllegalArgumentException(
                            "invalid event: object " + objects[i] + " not contained in model");
                }
            }
            // The sorted positions are grouped into runs of consecutive positions, and each run is
            // removed as one block with one pair of events.
            Arrays.sort(indices);

            for (int i = 1; i < n; i++) {
                if (indices[i - 1] == indices[i]) {
                    throw new IllegalArgumentException("invalid event: duplicate objects");
                }
            }

            startBatch();
            // The offset counts objects already removed; it is subtracted because earlier runs
            // shift later positions left. For example, positions [1,2,5] give the run {1,2} at 1
            // and then {5} at 5-2=3.
            int offset = 0;
            try {
                int i = 0;
                while (i < n) {
                    // search for sequence.
                    int j = i + 1;
                    while (j < n && indices[j] == indices[j - 1] + 1) {
                        j++;
                    }

                    Object[] ranobjects = new Object[j - i];
                    for (int k = i; k < j; k++) {
                        // The run's objects are read before it is removed, since the events must
                        // name them.
                        ranobjects[k - i] = sortedObjects.get(indices[k] - offset);
                    }

                    if (before) {
                        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                ranobjects, indices[i] - offset));
                    }

                    for (int k = i; k < j; k++) {
                        // The same position is removed repeatedly because each removal shifts the
                        // next object of the run into it.
                        sortedObjects.remove(indices[i] - offset);
                    }
                    fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, ranobjects,
                            indices[i] - offset));
                    offset += j - i;
                    i = j;
                }
            } finally {
                endBatch();
            }
        }
    }

    /**
     * With bit 2 clear, objects are removed only once the source reports them gone, and no before
     * event is fired. With bit 2 set, this call is ignored because the removal already happened in
     * onBeforeObjectsRemoved.
     */
    void onObjectsRemoved(Object[] objects) {
        if ((getSupportedEventsMask() & 2) == 0) {
            removeObjects(objects, false);
        }
    }

    /**
     * With bit 2 set, the objects are removed as soon as the source announces the removal, and
     * both the before and after events are fired then.
     */
    void onBeforeObjectsRemoved(Object[] objects) {
        if ((getSupportedEventsMask() & 2) != 0) {
            removeObjects(objects, true);
        }
    }

    /**
     * Column indices are forwarded unchanged because sorting reorders objects, not columns.
     */
    void onColumnAdded(int column, IlvDataColumnInfo info) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_ADDED, column, info));
    }

    void onColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    void onBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        // Forwarded only when bit 8 survived the mask narrowing.
        if ((getSupportedEventsMask() & 8) != 0) {
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
        }
    }

    /**
     * The five known column property types are reused as they are; any other type is expected to
     * be a ColumnPropertyChangeType, and it is rebuilt with the same name and property name so the
     * event belongs to this model.
     */
    void onColumnPropertyChanged(FlatListModelEvent.Type type, int column, Object oldValue, Object newValue) {
        FlatListModelEvent.Type newType;
        if (type == FlatListModelEvent.Type.EMPTY_VALUE_CHANGED) {
            newType = FlatListModelEvent.Type.EMPTY_VALUE_CHANGED;
        } else if (type == FlatListModelEvent.Type.ENUMERATED_CHANGED) {
            newType = FlatListModelEvent.Type.ENUMERATED_CHANGED;
        } else if (type == FlatListModelEvent.Type.ENUM_VALUES_CHANGED) {
            newType = FlatListModelEvent.Type.ENUM_VALUES_CHANGED;
        } else if (type == FlatListModelEvent.Type.MIN_VALUE_CHANGED) {
            newType = FlatListModelEvent.Type.MIN_VALUE_CHANGED;
        } else if (type == FlatListModelEvent.Type.MAX_VALUE_CHANGED) {
            newType = FlatListModelEvent.Type.MAX_VALUE_CHANGED;
        } else {
            newType = new FlatListModelEvent.Type.ColumnPropertyChangeType(((IlvEventType) type).getName(),
                    ((FlatListModelEvent.Type.ColumnPropertyChangeType) type).getPropertyName());
        }
        fireModelEvent(new FlatListModelEvent(this, newType, column, oldValue, newValue));
    }

    /**
     * A fresh listener is made on each call, so a clone registers its own listener rather than the
     * original's.
     */
    private void attachListener() {
        createListener();
        sourceModel.addFlatListModelListener(sourceListener);
    }

    /**
     * Creates a sorted flat list model from the input model using the specified comparator.
     *
     * @param sourceModel
     *            the input object list.
     * @param comparator
     *            the comparator. A null value means to compare the objects as comparable objects according to their
     *            {@link Comparable} interface.
     */
    public IlvSortedFlatListModel(IlvFlatListModel sourceModel, Comparator comparator) {
        // The mask 11 sets bits 1, 2 and 8, which are all the kinds this model can propagate.
        this(sourceModel, comparator, 11);
    }

    /**
     * Creates a sorted flat list model from the input model using the specified comparator.
     *
     * @param sourceModel
     *            the input flat list model.
     * @param comparator
     *            the comparator. A null value means to compare the objects as comparable objects according to their
     *            {@link Comparable} interface.
     * @param eventsMask
     *            an event mask specifying which kind of events to propagate from the source model.
     */
    public IlvSortedFlatListModel(IlvFlatListModel sourceModel, Comparator comparator, int eventsMask) {
        // This model cannot forward an event kind that the source does not support, so the
        // requested mask is first intersected with the source's mask.
        eventsMask &= sourceModel != null ? sourceModel.getSupportedEventsMask() : 0;
        // only the bits 1, 2 and 8 are propagated.
        eventsMask &= 0xb;
        this.eventsMask = eventsMask;
        this.sourceModel = sourceModel;
        this.comparator = comparator;

        // Arrays.sort on objects is a stable sort, so objects that compare equal keep their source
        // order; with a null comparator it uses natural ordering and fails with ClassCastException
        // for objects that are not Comparable.
        Object[] objects = this.sourceModel.getObjects().toArray();
        Arrays.sort(objects, this.comparator);
        sortedObjects = new IlvHashTreeList(objects);

        // The listener is attached last, because its callbacks use sortedObjects and the mask.
        attachListener();
    }

    /**
     * Detaches from the source and drops all references; the null check makes a second call do
     * nothing, and afterwards the model can no longer be queried.
     */
    public void dispose() {
        if (sourceModel != null) {
            sourceModel.removeFlatListModelListener(sourceListener);
            sourceModel = null;
            comparator = null;
            sortedObjects = null;
            sourceListener = null;
        }
    }

    /**
     * Disconnects the sorted object list from its input list.
     */
    public void disconnect() {
        // Only the listener is removed: the source and the list are kept, so values are still read
        // from the source, but the order no longer follows changes in the source.
        sourceModel.removeFlatListModelListener(sourceListener);
    }

    @Override
    public Object clone() {
        // The clone gets its own copy of the sorted list and its own listener on the same source,
        // so both models then track the source independently.
        IlvSortedFlatListModel clon = (IlvSortedFlatListModel) super.clone();
        clon.sourceModel = sourceModel;
        clon.comparator = comparator;
        clon.sortedObjects = new IlvHashTreeList(sortedObjects);
        clon.attachListener();
        return clon;
    }
}
