/*
 * Presents an unordered flat set model as a list model whose objects stay sorted by a comparator,
 * or by natural order when the comparator is null. The constructor sorts a snapshot of the source
 * objects into an IlvHashTreeList and registers an anonymous listener. That listener forwards each
 * set event to an on* handler, which updates the sorted list and fires the matching list events
 * with positions. When one change produces several list events, the handler wraps them in
 * startBatch/endBatch. The supported events mask decides which "before" events are fired and which
 * removal callback performs the removal.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvAbstractFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.util.collections.IlvHashTreeList;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * An implementation of IlvFlatListModel that is backed by an instance of IlvFlatSetModel <br>
 * It observes a FlatSetModel and propagates its events to its own listener <br>
 * The objects of the set model are kept sorted according to a comparator.
 */
public class IlvFlatSetToFlatListModel extends IlvAbstractFlatListModel
{
    /**
     * Returns the list of objects of this model, as stored internally by the model. The list may be
     * changed and IlvFlatListModelEvent delivered accordingly.
     * 
     * @return the list of objects of this model.
     */
    @Override
    public List getObjects()
    {
        // Returns the live internal list, not a copy; its sorted order is maintained only by the
        // event handlers below.
        return objects;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount()
    {
        // Column and value access goes straight to the wrapped set model; this adapter owns only
        // the ordering of objects.
        return model.getColumnCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(Object object, int column)
    {
        return model.getValueAt(object, column);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setValueAt(Object object, Object value, int column)
    {
        // The write goes to the source model; any reordering happens only when that model reports
        // the change back through the listener.
        model.setValueAt(object, value, column);
    }

    /**
     * Returns the value as a double for the given object and column.
     * {@inheritDoc}
     */
    @Override
    public double getDoubleAt(Object object, int column)
    {
        return model.getDoubleAt(object, column);
    }

    /**
     * Sets the value as a double for the given object and column.
     * {@inheritDoc}
     */
    @Override
    public void setDoubleAt(double value, Object object, int column)
    {
        model.setDoubleAt(value, object, column);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IlvDataColumnInfo getColumn(int column)
    {
        return model.getColumn(column);
    }

    /**
     * Fixed in the constructor as a subset of 0xb: bit 1 enables BEFORE_DATA_CHANGE, bit 2 makes
     * removals run on the before-removal callback, and bit 8 enables BEFORE_COLUMN_REMOVED.
     */
    private final int supportedEventsMask;

    @Override
    public int getSupportedEventsMask()
    {
        return supportedEventsMask;
    }

    /**
     * Source of objects and column data; dispose sets it to null.
     */
    private IlvFlatSetModel model;
    /**
     * Null means the handlers cast objects to Comparable and use compareTo.
     */
    private Comparator comparator;
    /**
     * Every handler relies on this list staying sorted, because positions are found by binary
     * search.
     */
    private IlvHashTreeList objects;
    /**
     * Kept in a field so dispose and disconnect can unregister the same instance that was added.
     */
    private FlatSetModelListener listener;

    private void createListener()
    {
        // Each callback only unpacks the event and delegates; series begin and end bracket the
        // adapter's own batches so downstream listeners see one grouped change.
        listener = new FlatSetModelListener() {
            @Override
            public void eventSeriesBegin()
            {
                startBatch();
            }

            @Override
            public void eventSeriesEnd()
            {
                endBatch();
            }

            @Override
            public void dataChanged(FlatSetModelEvent e)
            {
                onObjectChanged(e.getObject(), e.getColumn());
            }

            @Override
            public void beforeDataChange(FlatSetModelEvent e)
            {
                onBeforeObjectChanged(e.getObject(), e.getColumn());
            }

            @Override
            public void objectsAdded(FlatSetModelEvent e)
            {
                onObjectsAdded(e.getObjects());
            }

            @Override
            public void objectsRemoved(FlatSetModelEvent e)
            {
                onObjectsRemoved(e.getObjects());
            }

            @Override
            public void beforeObjectsRemoved(FlatSetModelEvent e)
            {
                onBeforeObjectsRemoved(e.getObjects());
            }

            @Override
            public void columnAdded(FlatSetModelEvent e)
            {
                onColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void columnRemoved(FlatSetModelEvent e)
            {
                onColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(FlatSetModelEvent e)
            {
                onBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(FlatSetModelEvent e)
            {
                onColumnPropertyChanged(e.getType(), e.getColumn(), e.getOldValue(), e.getNewValue());
            }
        };
    }

    /**
     * Called after a value changed, so the object may now be out of order. If its predecessor is
     * now greater, it must move left; if its successor is now smaller, it must move right;
     * otherwise it stays and only DATA_CHANGED is fired.
     */
    void onObjectChanged(Object object, int column)
    {
        int order = objects.indexOf(object);
        assert order >= 0;
        // Moving left: the predecessor is already known to be greater, so the search range
        // excludes it and ends at order-2.
        if (order > 0 && (comparator != null ? comparator.compare(objects.get(order - 1), object) > 0 : ((Comparable)objects.get(order - 1)).compareTo(object) > 0)) {
            int index = objects.limitedBinarySearch(object, comparator, 0, order-2);
            if (index < 0) {
                // A negative search result encodes the insertion point as -1-index. Example: in
                // [1,3,5,7], the 7 at index 3 becomes 2; the search over indices 0..1 gives
                // insertion point 1, so the list becomes [1,2,3,5].
                index = -1 - index;
            }
            assert index < order;
            // The move is reported as a removal followed by an addition inside one batch, so list
            // listeners see a single grouped change.
            startBatch();
            try {
                // Simulate removing then adding the row at its new location
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED, new Object[] { object }, order));   
                objects.remove(order);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, new Object[] { object }, order));   
                objects.add(index, object);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, new Object[] { object }, index));   
            } finally {
                endBatch();
            }
        } else if (order < objects.size() - 1 && (comparator != null ? comparator.compare(objects.get(order + 1), object) < 0 : ((Comparable)objects.get(order + 1)).compareTo(object) < 0)) {
            // Moving right: the search starts at order+2 because the successor at order+1 is
            // already known to be smaller.
            int index = objects.limitedBinarySearch(object, comparator, order+2, objects.size()-1);
            if (index < 0) {
                index = -1 - index;
            }
            assert index > order+1;
            startBatch();
            try {
                // Simulate removing then adding the row at its new location
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED, new Object[] { object }, order));   
                objects.remove(order);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, new Object[] { object }, order));   
                // The insertion point was computed while the object was still in the list before
                // it, so removing it shifts the target left by one. Example: in [1,3,5,7], the 1
                // at index 0 becomes 6; the search gives 3, and after removal the object is
                // inserted at 2, giving [3,5,6,7].
                objects.add(index-1, object);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, new Object[] { object }, index-1));   
            } finally {
                endBatch();
            }
        } else {
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, object, column));
        }
    }

    /**
     * Fires BEFORE_DATA_CHANGE only when mask bit 1 is set and the object is ordered against both
     * neighbours, with ties allowed. A missing neighbour at either end counts as ordered.
     */
    void onBeforeObjectChanged(Object object, int column)
    {
        if ((getSupportedEventsMask() & 1) != 0) {
            int order = objects.indexOf(object);
            assert order >= 0;
            if ((order <= 0 || (comparator != null ? comparator.compare(objects.get(order - 1), object) <= 0 : ((Comparable)objects.get(order - 1)).compareTo(object) <= 0)) &&
                (order >= objects.size()-1 || (comparator != null ? comparator.compare(objects.get(order + 1), object) >= 0 : ((Comparable)objects.get(order + 1)).compareTo(object) >= 0)))
            {
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_DATA_CHANGE, object, column));
            }
        }
    }

    /**
     * The parameter shadows the field, so the sorted list is always reached through this.objects.
     */
    void onObjectsAdded(Object[] objects)
    {
        int len = objects.length;
        if (len > 0) {
            if (len == 1) {
                Object obj = objects[0];
                // Find insertion index
                int index = this.objects.binarySearch(obj, comparator);
                if (index < 0) {
                    index = -1 - index;
                }
                // Checks that the found slot lies between a predecessor that is not greater and a
                // successor that is not smaller.
                assert index == 0 || (comparator != null ? comparator.compare(this.objects.get(index-1), obj) <= 0 : ((Comparable)this.objects.get(index-1)).compareTo(obj) <= 0);
                assert index == this.objects.size() || (comparator != null ? comparator.compare(this.objects.get(index), obj) >= 0 : ((Comparable)this.objects.get(index)).compareTo(obj) >= 0);
                this.objects.add(index, obj);
                // The single-object event carries the incoming array itself.
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, objects, index));   
            } else {
                // We don't want to send one event per object insertion.
                // Find how many objects are inserted at the same index
                Object[] addedObjects = new Object[len];
                // The incoming array is copied so that sorting never reorders the caller's array.
                System.arraycopy(objects, 0, addedObjects, 0, len);
                Arrays.sort(addedObjects, comparator);
                int[] insertIndexes = new int[len];
                for (int i = 0; i < len; i++) {
                    // Every insertion point is computed against the list before any insertion.
                    // Because the added objects are sorted, these points never decrease.
                    insertIndexes[i] = this.objects.binarySearch(addedObjects[i], comparator);
                    if (insertIndexes[i] < 0) {
                        insertIndexes[i] = -1 - insertIndexes[i];
                    }
                }
                startBatch();
                int last = 0;
                int objNum = 0;
                try {
                    // Objects that share an insertion point are inserted as one block with one
                    // event. objNum counts objects already inserted ahead, which shifts later
                    // points. Example: list [10,20,30], adding {25,5,15,12} sorts to [5,12,15,25]
                    // with points [0,1,1,2]. Blocks go in at 0, 2 and 5, giving
                    // [5,10,12,15,20,25,30] with three events.
                    for (int i = 0; i < len; i = last) {
                        for (last = i + 1; last < len && insertIndexes[last] == insertIndexes[last-1]; last++) {
                        }
                        Object[] added = new Object[last - i];
                        System.arraycopy(addedObjects, i, added, 0, last - i);
                        for (int k = i; k < last; k++) {
                            this.objects.add(insertIndexes[i] + objNum + (k - i), addedObjects[k]);
                        }
                        // Send an event for those objects
                        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, added, insertIndexes[i] + objNum));   
                        objNum += (last - i);
                    }
                } finally {
                    endBatch();
                }
            }
        }
    }

    /**
     * Shared by both removal callbacks; sendBeforeEvent controls whether BEFORE_OBJECTS_REMOVED is
     * fired while the objects are still present.
     */
    private void removeObjects(Object[] objects, boolean sendBeforeEvent)
    {
        int len = objects.length;
        if (len > 0) {
            if (len == 1) {
                int index = this.objects.indexOf(objects[0]);
                if (index < 0) {
                    // An object missing from the list is rejected before anything is changed or
                    // fired.
                    throw new IllegalArgumentException("invalid event: object " + objects[0] + " not contained in model");
                }
                Object[] removed = new Object[] { this.objects.get(index) };
                if (sendBeforeEvent) {
                    fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED, removed, index));   
                }
                this.objects.remove(index);
                fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, removed, index));   
            } else {
                // All indexes are resolved and validated before startBatch, so invalid input
                // throws without opening a batch or changing the list.
                int[] removedIndexes = new int[len];
                for (int i = 0; i < len; i++) {
                    removedIndexes[i] = this.objects.indexOf(objects[i]);
                    if (removedIndexes[i] < 0) {
                        throw new IllegalArgumentException("invalid event: object " + objects[i] + " not contained in model");
                    }
                }
                Arrays.sort(removedIndexes);
                for (int i = 1; i < len; i++) {
                    // After sorting, equal neighbours mean the same object was listed twice.
                    if (removedIndexes[i-1] == removedIndexes[i]) {
                        throw new IllegalArgumentException("invalid event: duplicate objects");
                    }
                }
                startBatch();
                int last = 0;
                int objNum = 0;
                try {
                    // Runs of consecutive indexes are removed as one block. objNum, the count
                    // already removed, shifts later indexes left. Example: indexes [2,3,7] remove
                    // a block of two at 2, then one object at 7-2=5.
                    for (int i = 0; i < len; i = last) {
                        for (last = i + 1; last < len && removedIndexes[last] == removedIndexes[last-1] + 1; last++) {
                        }
                        Object[] removed = new Object[last - i];
                        for (int k = i; k < last; k++) {
                            // The removed objects are collected before the block is removed, so
                            // the events can carry them.
                            removed[k-i] = this.objects.get(removedIndexes[k] - objNum);
                        }
                        if (sendBeforeEvent) {
                            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED, removed, removedIndexes[i] - objNum));   
                        }
                        for (int k = i; k < last; k++) {
                            // Removing at the same position repeatedly works because each removal
                            // slides the next object of the run into that slot.
                            this.objects.remove(removedIndexes[i] - objNum);
                        }
                        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, removed, removedIndexes[i] - objNum));   
                        objNum += (last - i);
                    }
                } finally {
                    endBatch();
                }
            }
        }
    }

    void onObjectsRemoved(Object[] objects)
    {
        // With bit 2 clear, removal happens here without a before event; with it set, this
        // callback is ignored because the objects were already removed on the before-removal
        // callback.
        if ((getSupportedEventsMask() & 2) == 0) {
            removeObjects(objects, false);
        }
    }

    void onBeforeObjectsRemoved(Object[] objects)
    {
        // With bit 2 set, objects are removed here, so the list can fire BEFORE_OBJECTS_REMOVED
        // and OBJECTS_REMOVED while the source still holds them.
        if ((getSupportedEventsMask() & 2) != 0) {
            removeObjects(objects, true);
        }
    }

    void onColumnAdded(int column, IlvDataColumnInfo info)
    {
        // Column changes do not affect object order, so they are forwarded without touching the
        // list.
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_ADDED, column, info));
    }

    void onColumnRemoved(int column, IlvDataColumnInfo info)
    {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    void onBeforeColumnRemoved(int column, IlvDataColumnInfo info)
    {
        // Forwarded only when mask bit 8 is set.
        if ((getSupportedEventsMask() & 8) != 0) {
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
        }
    }

    void onColumnPropertyChanged(FlatSetModelEvent.Type type, int column, Object oldValue, Object newValue)
    {
        FlatListModelEvent.Type listEventType;
        if (type == FlatSetModelEvent.Type.EMPTY_VALUE_CHANGED) {
            listEventType = FlatListModelEvent.Type.EMPTY_VALUE_CHANGED;
        } else if (type == FlatSetModelEvent.Type.ENUMERATED_CHANGED) {
            listEventType = FlatListModelEvent.Type.ENUMERATED_CHANGED;
        } else if (type == FlatSetModelEvent.Type.ENUM_VALUES_CHANGED) {
            listEventType = FlatListModelEvent.Type.ENUM_VALUES_CHANGED;
        } else if (type == FlatSetModelEvent.Type.MIN_VALUE_CHANGED) {
            listEventType = FlatListModelEvent.Type.MIN_VALUE_CHANGED;
        } else if (type == FlatSetModelEvent.Type.MAX_VALUE_CHANGED) {
            listEventType = FlatListModelEvent.Type.MAX_VALUE_CHANGED;
        } else {
            // Any type other than the five listed is cast to the set model's
            // ColumnPropertyChangeType; another type would throw ClassCastException. Its name and
            // property name are carried over into a list event type.
            listEventType = new FlatListModelEvent.Type.ColumnPropertyChangeType(type.getName(), ((FlatSetModelEvent.Type.ColumnPropertyChangeType)type).getPropertyName());
        }
        fireModelEvent(new FlatListModelEvent(this, listEventType, column, oldValue, newValue));
    }

    private void registerListener()
    {
        // A new listener is created on each call, so a clone gets its own instance bound to the
        // clone rather than the copied reference to the original's.
        createListener();
        model.addFlatSetModelListener(listener);
    }

    /**
     * Constructor.
     * All events are propagated
     * @param model The model this adapter wraps. It must not be null.
     * @param comparator The object sort order. It must follow rules for dataSet models, e.g.
     *                   object sort order doesn't change unless an object changes or is
     *                   added/removed. If null, then the model objects are assumed to implement
     *                   the comparable interface.
     */
    public IlvFlatSetToFlatListModel(IlvFlatSetModel model, Comparator comparator)
    {
        // 11 is 0xb, which requests all three supported bits; the constructor still limits them to
        // what the source supports.
        this(model, comparator, 11);
    }

    /**
     * Constructor.
     * @param model The model this adapter wraps. It must not be null.
     * @param comparator The object sort order. It must follow rules for dataSet models, e.g.
     *                   object sort order doesn't change unless an object changes or is
     *                   added/removed. If null, then the model objects are assumed to implement
     *                   the comparable interface.
     * @param supportedEventsMask bit mask of supported event types.
     */
    public IlvFlatSetToFlatListModel(IlvFlatSetModel model, Comparator comparator, int supportedEventsMask)
    {
        // Keeps only the bits requested, supported by the source and within 0xb. Example: source
        // mask 3 with the default 11 gives 3, so BEFORE_COLUMN_REMOVED is not fired.
        this.supportedEventsMask = (model != null ? model.getSupportedEventsMask() & supportedEventsMask : 0) & 0xb;
        this.model = model;
        this.comparator = comparator;
        Object[] array = this.model.getObjects().toArray();
        // The initial order must exist before the listener is registered, because every handler
        // searches the list on the assumption that it is sorted.
        Arrays.sort(array, this.comparator);
        objects = new IlvHashTreeList(array);
        registerListener();
    }

    /**
     * Detaches the model from its underlying source. This model will not receive event notifications
     * anymore.
     */
    public void dispose()
    {
        // Clearing model makes a second call a no-op.
        if (model != null) {
            model.removeFlatSetModelListener(listener);
            model = null;
            comparator = null;
            objects = null;
            listener = null;
        }
    }

    /**
     * Disconnects the model.
     */
    public void disconnect()
    {
        // Only the listener is removed; model, comparator and list remain, so reads still work but
        // the list no longer follows the source.
        model.removeFlatSetModelListener(listener);
    }

    /**
     * Clones the model. The model is connected to the data provider. Backing storage
     * IlvFlatSetModel for objects is shared.
     * {@inheritDoc}
     */
    @Override
    public Object clone()
    {
        // super.clone copies fields shallowly, including the final mask and the original's
        // listener reference.
        IlvFlatSetToFlatListModel clone = (IlvFlatSetToFlatListModel)super.clone();
        clone.model = model;
        clone.comparator = comparator;
        // The list is copied so the clone reorders independently, while the source model stays
        // shared.
        clone.objects = new IlvHashTreeList(this.objects);
        // Registers the clone's own listener, so the source then notifies the original and the
        // clone separately.
        clone.registerListener();
        return clone;
    }
}
