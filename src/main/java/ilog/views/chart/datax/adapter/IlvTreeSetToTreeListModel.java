package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.event.IlvEventType;
import ilog.views.util.internal.IlvInternalError;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * This class enables the usage of an {@link IlvTreeSetModel} to
 * act as an {@link IlvTreeListModel}.
 * <p>
 * It implements every method using an {@link IlvTreeSetModel} 
 * and converts the tree set model events into the corresponding
 * {@link TreeListModelEvent}s.
 * 
 * <p>
 * An appropriate conversion requires that the list of children of the
 * tree set model's nodes is already sorted. That's why a link to the models
 * {@link Comparator} must be stored.
 * 
 * <p>
 * In order to deal with this, a cache is used that contains 
 * list of children where the same ordering as in the tree list model is supposed.
 */
public class IlvTreeSetToTreeListModel extends IlvAbstractTreeListModel {

    /**
     * The supported events mask, pruned to the events this adapter forwards.
     */
    private final int eventsMask;
    
    /** The required, underlying model.*/
    private IlvTreeSetModel treeSetModel;
    
    /** 
     * The comparator used by the model.
     * It is needed for converting tree set model events
     * into tree list model events. 
     */
    private Comparator comparator;
    
    /** 
     * A cache for children lists (see <code>
     * IlvTreeSetToTreeListModel#getChildren</code>). 
     */
    private Map<Object, IlvHashTreeList> childListCache; 

    private static Object[] emptyObjects = new Object[0];
    
    /**
     * A not exported implementation of a tree set model event listener. 
     * <p>Is used for updating the cache and forwarding an event. 
     */
    private TreeSetModelListener treeSetListener;
    
    /**
     * Returns the root object of the hierarchy.
     * Simply delegates to tree set model.
     */
    @Override
    public Object getRoot() {
        return treeSetModel.getRoot();
    }

    /**
     * Returns the list of children of node. 
     * <p>When a tree set model returns a set of children,
     * a list will be computed if there is no entry for this object
     * in the cache.
     * @param node The parent node.
     * @return List The sorted list of children.
     */
    @Override
    public List getChildren(Object node) {
        IlvHashTreeList list = childListCache.get(node);
        if (list == null) {
            Object[] objects = treeSetModel.getChildren(node).toArray();
            Arrays.sort(objects, comparator);
            list = new IlvHashTreeList(objects);
            childListCache.put(node, list);
        }
        return list;
    }
    
    /**
     * Returns the tree path corresponding to an object in the tree.
     * Simply delegates to tree set model.
     * @see ilog.views.chart.datax.tree.list.IlvTreeListModel#getPath(java.lang.Object) 
     */
    @Override
    public TreePath getPath(Object object) {
        return treeSetModel.getPath(object);
    }
    
    /**
     * Returns the number of data columns supported by the model.
     * Simply delegates to tree set model.
     */
    @Override
    public int getColumnCount() {
        return treeSetModel.getColumnCount();
    }
    
    /**
     * Returns the value of the data located at <code>(object, column)</code>.
     * Simply delegates to tree set model.
     */
    @Override
    public Object getValueAt(Object object, int column) {
        return treeSetModel.getValueAt(object, column);
    }
    
    /**
     * Sets the value of the data located at <code>(object, column)</code>.
     * Simply delegates to tree set model.
     */
    @Override
    public void setValueAt(Object value, Object object, int column) {
        treeSetModel.setValueAt(value, object, column);
    }
    
    /**
     * Returns the double value of the data located at
     * <code>(object, column)</code>.
     * Simply delegates to tree set model.
     */
    @Override
    public double getDoubleAt(Object object, int column) {
        return treeSetModel.getDoubleAt(object, column);
    }
    
    /**
     * Sets the double value of the data located at
     * <code>(object, column)</code>.
     * Simply delegates to tree set model.
     */
    @Override
    public void setDoubleAt(double d, Object object, int column) {
        treeSetModel.setDoubleAt(d, object, column);
    }
    
    /**
     * Returns the properties of a column.
     * Simply delegates to tree set model.
     */
    @Override
    public IlvDataColumnInfo getColumn(int column) {
        return treeSetModel.getColumn(column);
    }

    /**
     * Returns the mask containing the events supported by this model.
     * 
     * @see ilog.views.chart.datax.tree.list.IlvTreeListModel#getSupportedEventsMask()
     */
    @Override
    public int getSupportedEventsMask() {
        return eventsMask;
    }

    // create the listener used for events forwarding
    private void createStructureListener() {
        treeSetListener = new TreeSetModelListener() {
            
            @Override
            public void eventSeriesBegin() {
                startBatch(); 
            }
 
            @Override
            public void eventSeriesEnd() {
                endBatch();
            }
            
            @Override
            public void dataChanged(TreeSetModelEvent evt) {
                fireDataChanged(evt.getObject(), evt.getObjectPath(), 
                                evt.isRecursive(), evt.getColumn());
            }
            
            @Override
            public void beforeDataChange(TreeSetModelEvent evt) {
                fireBeforeDataChange(evt.getObject(), evt.getObjectPath(), 
                                     evt.isRecursive(), evt.getColumn());
            }
            
            @Override
            public void objectsAdded(TreeSetModelEvent evt) {
                fireObjectsAdded(evt.getParent(), evt.getParentPath(), 
                                 evt.getObjects());
            }
            
            @Override
            public void objectsRemoved(TreeSetModelEvent evt) {
                fireObjectsRemoved(evt.getParent(), evt.getParentPath(), 
                                   evt.getObjects());
            }
            
            @Override
            public void beforeObjectsRemoved(TreeSetModelEvent evt) {
                fireBeforeObjectsRemoved(evt.getParent(), evt.getParentPath(), 
                                         evt.getObjects());
            }
            
            @Override
            public void duringObjectsRemoved(TreeSetModelEvent evt) {
                fireDuringObjectsRemoved(evt.getParent(), evt.getParentPath(), 
                                         evt.getObjects());
            }
            
            @Override
            public void columnAdded(TreeSetModelEvent evt) {
                fireColumnAdded(evt.getColumn(), evt.getColumnInfo());
            }
            
            @Override
            public void columnRemoved(TreeSetModelEvent evt) {
                fireColumnRemoved(evt.getColumn(), evt.getColumnInfo());
            }
            
            @Override
            public void beforeColumnRemoved(TreeSetModelEvent evt) {
                fireBeforeColumnRemoved(evt.getColumn(), evt.getColumnInfo());
            }
            
            @Override
            public void columnPropertyChanged(TreeSetModelEvent evt) {
                fireColumnPropertyChanged(evt.getType(), evt.getColumn(), 
                                          evt.getOldValue(), evt.getNewValue());
            }
            
        };
    }
    
    // ----------------- Events conversions -----------------    
    
    void fireDataChanged(Object object, TreePath objectPath, 
                         boolean recursive, int column) {
        TreePath parentPath = objectPath.getParentPath();
        if (parentPath == null) {
            fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                        .Type.DATA_CHANGED, object, objectPath, recursive, column));
        }
        else {
            Object parent = parentPath.getLastPathComponent();
            IlvHashTreeList list = childListCache.get(parent);
            if (list != null) {
                int index = list.indexOf(object);
                assert(index >= 0);
                // find whether element has been moved
                if (index > 0 && ((comparator != null)
                        ? comparator.compare(list.get(index-1), object)
                        : ((Comparable)list.get(index-1)).compareTo(object)) > 0) {
                    // move has occurred, need to compute indices :-(
                    // first determine the index of its insertion point (if it had not been moved)
                    int insertionIndex = list.limitedBinarySearch(object, comparator, 0, index-2);
                    if (insertionIndex < 0)
                        insertionIndex = -1 - insertionIndex;
                    assert(insertionIndex < index);
                    // now generate the remove and add events
                    startBatch();
                    try {
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        list.remove(index);
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        list.add(insertionIndex, object);
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, emptyObjects, new Object[] {object}, insertionIndex));
                    } finally {
                        endBatch();
                    } 
                }
                else if (index < list.size()-1 && ((comparator != null)
                        ? comparator.compare(list.get(index+1), object)
                                : ((Comparable)list.get(index+1)).compareTo(object)) < 0) {
                    // move has occurred, need to compute indices :-(
                    // first determine the index of its insertion point (if it had not been moved)
                    int insertionIndex = list.limitedBinarySearch(object, comparator, index+2, list.size()-1);
                    if (insertionIndex < 0)
                        insertionIndex = -1 - insertionIndex;
                    assert(insertionIndex > index+1);
                    // now generate the remove and add events
                    startBatch();
                    try {
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        list.remove(index);
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, new Object[] {object}, emptyObjects, index));
                        list.add(insertionIndex-1, object);
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, emptyObjects, new Object[] {object}, insertionIndex-1));
                    } finally {
                        endBatch();
                    } 
                } 
                else
                    fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                                    .Type.DATA_CHANGED, object, objectPath, recursive, column));
            }
        }
    }
    
    void fireBeforeDataChange(Object object, TreePath objectPath, 
                              boolean recursive, int column) {
        if ((getSupportedEventsMask() & 1) != 0) {
            TreePath parentPath = objectPath.getParentPath();
            if (parentPath == null) {
                fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                            .Type.BEFORE_DATA_CHANGE, object, objectPath, recursive, column));
            }
            else {
                Object parent = parentPath.getLastPathComponent();
                IlvHashTreeList list = childListCache.get(parent);
                if (list != null) {
                    int index = list.indexOf(object);
                    assert(index >= 0);
                    // fire only if the element is still in sorted position
                    if ((index <= 0 || ((comparator != null)
                            ? comparator.compare(list.get(index-1), object)
                                    : ((Comparable)list.get(index-1)).compareTo(object)) <= 0) &&
                            (index >= list.size()-1 || ((comparator != null)
                                    ? comparator.compare(list.get(index+1), object)
                                            : ((Comparable)list.get(index+1)).compareTo(object)) >= 0)) {
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                                    .Type.BEFORE_DATA_CHANGE, object, objectPath, recursive, column));
                    }
                }
            }
        }
    }
    
    void fireObjectsAdded(Object parent, TreePath parentPath, Object[] objects) {
        int arrayLength = objects.length;
        if (arrayLength > 0) {
            if (parent == null) {
                if (arrayLength == 1) {
                    // a single object gets added -> simple
                    fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, emptyObjects, objects, 0));
                }
                else {
                    // bad event: multiple objects added without their parent being known
                    throw new IllegalArgumentException("invalid event: " + arrayLength + " objects with no parent");
                }
            }
            else {
                IlvHashTreeList list = childListCache.get(parent);
                if (list != null) {
                    if (arrayLength == 1) {
                        // a single object gets added -> simple
                        Object object = objects[0];
                        // find position where to insert
                        int index = list.binarySearch(object, comparator);
                        if(index<0) index = -1-index;
                        assert(index==0 || 
                                ((comparator!=null) ? comparator.compare(list.get(index-1), object) :
                                    ((Comparable) list.get(index-1)).compareTo(object)) <= 0);
                        assert(index==list.size() || 
                                ((comparator!=null) ? comparator.compare(list.get(index), object) :
                                    ((Comparable) list.get(index)).compareTo(object)) >= 0);
                        // add in list
                        list.add(index, object);
                        // fire event
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, emptyObjects, objects, index));
                    }
                    else {
                        // multiple objects added to the same child node :-(
                        // first need to find valid insertion indices:
                        Object[] sortedObjects = new Object[arrayLength];
                        System.arraycopy(objects, 0, sortedObjects, 0, arrayLength);
                        Arrays.sort(sortedObjects, comparator);
                        // find position where to insert
                        int[] insertionIndices = new int[arrayLength];
                        for (int i=0; i<arrayLength; i++) {
                            insertionIndices[i] = list.binarySearch(sortedObjects[i], comparator);
                            if (insertionIndices[i] < 0)
                                insertionIndices[i] = -1 - insertionIndices[i];
                        }
                        // check validity of indices
                        for (int i=1; i<arrayLength; i++)
                            if (insertionIndices[i-1] > insertionIndices[i])
                                throw new IlvInternalError("insertion indices of sorted list is no longer sorted!");
                        // now really do something: this could be batched
                        startBatch();
                        try {
                            // fire a partial add event for equal insertion indices (beware of offsets, too!):
                            int delta = 0; 
                            for (int i=0; i<arrayLength; ) {
                                int j=i+1;
                                for (; j<arrayLength && insertionIndices[j] == insertionIndices[j-1]; j++) {
                                    //ignore
                                }
                                Object[] addedObjects = new Object[j-i];
                                System.arraycopy(sortedObjects, i, addedObjects, 0, j-i);
                                // add objects
                                for (int k=i; k<j; k++)
                                    list.add(insertionIndices[i]+delta+(k-i), sortedObjects[k]);
                                // fire single, valid event:
                                fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, emptyObjects, addedObjects, insertionIndices[i]+delta));
                                delta += j-i;
                                i = j;
                            }
                        } finally {
                            endBatch();
                        } 
                    }
                }
            }
        }
    }
    
    private void removeObjectsFromParent(Object parent, TreePath parentPath, Object[] objects, boolean before, boolean during) {
        int arrayLength = objects.length;
        if (arrayLength > 0) {
            if (parent == null) {
                if (arrayLength == 1) {
                    // a single object gets removed -> simple
                    // fire before event
                    if (before)
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, objects, emptyObjects, 0));
                    // fire during event
                    if (during)
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, objects, emptyObjects, 0));
                    // remove children of removed object
                    removeNodes(objects[0]);
                    // fire event
                    fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, objects, emptyObjects, 0));
                }
                else {
                    // bad event: multiple objects removed without their parent being known
                    throw new IllegalArgumentException("invalid event: " + arrayLength + " objects with no parent");
                }
            }
            else {
                IlvHashTreeList list = childListCache.get(parent);
                if (list != null) {
                    for (int i=0; i<arrayLength; i++)
                        removeNodes(objects[i]);
                    if (arrayLength == 1) {
                        // a single object gets removed -> simple
                        // find the index of the removed element
                        int index = list.indexOf(objects[0]);
                        if(index<0) throw new IllegalArgumentException("invalid event: object " + objects[0] + " not contained in model");
                        Object[] oldObjects = new Object[] {list.get(index)};
                        // fire before event
                        if (before)
                            fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, oldObjects, emptyObjects, index));
                        // fire during event
                        if (during)
                            fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, oldObjects, emptyObjects, index));
                        // remove from list
                        list.remove(index);
                        // fire event
                        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, oldObjects, emptyObjects, index));
                    }
                    else {
                        // multiple objects removed at once :-( first need to find valid indices:
                        int[] indices = new int[arrayLength];
                        for (int i=0; i<arrayLength; i++) {
                            indices[i] = list.indexOf(objects[i]);
                            if(indices[i]<0) throw new IllegalArgumentException("invalid event: object " + objects[i] + " not contained in model");
                        }
                        // sort indices
                        Arrays.sort(indices);
                        // determine whether valid:
                        for (int i=1; i<arrayLength; i++)
                            if (indices[i-1] == indices[i])
                                throw new IllegalArgumentException("invalid event: duplicate objects");
                        // now really do something: this could be batched
                        startBatch();
                        try {
                            // fire a partial remove event for adjacent index ranges (beware of offsets, too!):
                            int delta = 0; 
                            for (int i=0; i<arrayLength; ) {
                                int j=i+1;
                                for (; j<arrayLength && indices[j] == indices[j-1]+1; j++) {
                                    //ignore
                                }
                                Object[] oldObjects = new Object[j-i];
                                for (int k=i; k<j; k++)
                                    oldObjects[k-i] = list.get(indices[k]-delta);
                                // fire before event
                                if (before)
                                    fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, oldObjects, emptyObjects, indices[i]-delta));
                                // fire during event
                                if (during)
                                    fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, oldObjects, emptyObjects, indices[i]-delta));
                                // remove objects from list
                                for (int k=i; k<j; k++)
                                    list.remove(indices[i]-delta);
                                // fire single, valid event:
                                fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentPath, oldObjects, emptyObjects, indices[i]-delta));
                                delta += j-i;
                                i = j;
                            }
                        } finally {
                            endBatch();
                        } 
                    }
                }
            }
        }
    }

    private void removeNodes(Object object) {
        IlvHashTreeList list = childListCache.get(object);
        if (list != null) {
            for (Object child: list) {
                removeNodes(child);
            }
            childListCache.remove(object);
        }
    }
    
    void fireObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        if ((getSupportedEventsMask() & 6) == 0) {
            removeObjectsFromParent(parent, parentPath, objects, false, false);
        }
    }
    
    void fireBeforeObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        if ((getSupportedEventsMask() & 2) != 0) {
            removeObjectsFromParent(parent, parentPath, objects, true, true);
        }
    }
    
    void fireDuringObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        if ((getSupportedEventsMask() & 4) != 0 &&
                (getSupportedEventsMask() & 2) == 0) {
            removeObjectsFromParent(parent, parentPath, objects, false, true);
        }
    }

    void fireColumnAdded(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                    .Type.COLUMN_ADDED, column, columnInfo));
    }

    void fireColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                    .Type.COLUMN_REMOVED, column, columnInfo));
    }

    void fireBeforeColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        if ((getSupportedEventsMask() & 8) != 0) {
            fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent
                        .Type.BEFORE_COLUMN_REMOVED, column, columnInfo));
        }
    }
    
    void fireColumnPropertyChanged(TreeSetModelEvent.Type treeSetModelEventType, int column, Object oldValue, Object newValue) {
        TreeListModelEvent.Type treeListModelEventType;

        if (treeSetModelEventType == TreeSetModelEvent.Type.EMPTY_VALUE_CHANGED) {
            treeListModelEventType = TreeListModelEvent.Type.EMPTY_VALUE_CHANGED;
        } else if (treeSetModelEventType == TreeSetModelEvent.Type.ENUMERATED_CHANGED) {
            treeListModelEventType = TreeListModelEvent.Type.ENUMERATED_CHANGED;
        } else if (treeSetModelEventType == TreeSetModelEvent.Type.ENUM_VALUES_CHANGED) {
            treeListModelEventType = TreeListModelEvent.Type.ENUM_VALUES_CHANGED;
        } else if (treeSetModelEventType == TreeSetModelEvent.Type.MIN_VALUE_CHANGED) {
            treeListModelEventType = TreeListModelEvent.Type.MIN_VALUE_CHANGED;
        } else if (treeSetModelEventType == TreeSetModelEvent.Type.MAX_VALUE_CHANGED) {
            treeListModelEventType = TreeListModelEvent.Type.MAX_VALUE_CHANGED;
        } else {
            treeListModelEventType = new TreeListModelEvent.Type.ColumnPropertyChangeType(((IlvEventType)treeSetModelEventType).getName(), ((TreeSetModelEvent.Type.ColumnPropertyChangeType)treeSetModelEventType).getPropertyName());
        }
        fireModelEvent(new TreeListModelEvent(this, treeListModelEventType,
                column, oldValue, newValue));
    }

    /** Reset the state of this model. */
    private void resetState() {
        childListCache = new HashMap<Object, IlvHashTreeList>();
        createStructureListener();
        // register a structure listener for automatic updates
        treeSetModel.addTreeSetModelListener(treeSetListener);
    }
    
    /** 
     * Creates a tree list model using a tree set model. 
     * @param treeSetModel An existing tree set model.
     * @param comparator The comparator used to construct the tree set.
     */  
    public IlvTreeSetToTreeListModel(IlvTreeSetModel treeSetModel,
                                     Comparator comparator) {
        this(treeSetModel, comparator, 15);
    }
    
    /**
     * Creates a tree list model using a tree set model.
     * @param treeSetModel An existing tree set model.
     * @param comparator The comparator used to construct the tree set.
     * @param eventsMask Parameter for specifying the supported event types.
     */
    public IlvTreeSetToTreeListModel(IlvTreeSetModel treeSetModel,
                                     Comparator comparator,
                                     int eventsMask) {
        int mask = (treeSetModel != null) ? treeSetModel.getSupportedEventsMask() & eventsMask : 0;
        // only the four lowest event bits are supported
        mask &= 0xf;
        this.eventsMask = mask;

        this.treeSetModel = treeSetModel;
        this.comparator = comparator;
        resetState();
    }
    
    /** 
     * Disposes the resources used by this model and removes the listener
     * from the tree set model. 
     */
    public void dispose() {
        if (treeSetModel != null) {
            childListCache = null;
            treeSetModel.removeTreeSetModelListener(treeSetListener);
            treeSetModel = null;
            comparator = null;
            treeSetListener = null;
        }
    }
    
    /**
     * Removes the listener from the underlying tree set model.
     */
    public void disconnect() {
        treeSetModel.removeTreeSetModelListener(treeSetListener);
    }

    @Override
    public Object clone() {
        IlvTreeSetToTreeListModel clone = (IlvTreeSetToTreeListModel) super.clone();
        clone.treeSetModel = treeSetModel;
        clone.comparator = comparator;
        clone.resetState();
        return clone;
    }
}
