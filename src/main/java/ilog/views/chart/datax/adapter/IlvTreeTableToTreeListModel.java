/*
 * Adapts a Swing TreeModel that also has tree-table style column accessors into a tree list model
 * whose structure cannot be edited, reaching those accessors by reflection because the parameter
 * is typed only as TreeModel. Column metadata and cell reads and writes go through the reflective
 * _model_ methods, while tree structure is mirrored lazily in a map of per-node data that getRoot
 * and getChildren fill on demand. A TreeModelListener turns the source tree's insert, remove,
 * change and structure events into tree list events, updating the mirrored structure first. Events
 * raised while handling one source event are queued in a counted batch and dispatched together
 * once the outermost batch ends.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.IlvBasicTreeListModel;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.util.internal.IlvInternalError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * This class adapts a TreeTableModel to a tree list model.
 */
public class IlvTreeTableToTreeListModel extends IlvDefaultTreeListModel
{
    /**
     * Requested event mask narrowed once by computeEventsMask at construction and returned
     * unchanged by getSupportedEventsMask.
     */
    private final int eventsMask;
    private TreeModel treeModel;
    
    /**
     * Reflective handles to the source model's column accessors, resolved once by lookupMethods
     * and shared with clones.
     */
    private Method columnCountMethod;
    private Method columnNameMethod;
    private Method columnClassMethod;
    private Method valueAtMethod;
    private Method setValueAtMethod;

    /**
     * Mirror of the source tree keyed by node object (a HashMap, so by equals and hashCode); an
     * entry exists for the root once getRoot has run and for each child of a node whose children
     * were loaded, and getChildren, getPath and getParent reject objects without an entry.
     */
    private HashMap<Object,TreeNodeData> nodeDataMap = new HashMap<Object,TreeNodeData>();
    /**
     * Current root as last reported by the source model; replaced by the listener on root
     * insertion or structure change and cleared on root removal.
     */
    private Object root;
    private static final Object[] EMPTY_OBJECTS = {};

    // List of queued events, if batching is active.
    private ArrayList<TreeListModelEvent> pendingEvents = new ArrayList<TreeListModelEvent>();
    /**
     * Nesting count of open batches, guarded by this; events are dispatched directly only while it
     * is zero.
     */
    private int batchDepth = 0;
    /**
     * Typed empty array passed to toArray so the flushed events come back as a TreeListModelEvent
     * array.
     */
    private static final TreeListModelEvent[] EMPTY_EVENTS = {};
    

    /**
     * Resolves the five column accessors on the runtime class of treeModel by exact name and
     * parameter types, so treeModel must be set before this runs. A missing accessor, a declared
     * throws clause or a non-public accessor becomes an IllegalArgumentException, which aborts the
     * constructor.
     */
    private void lookupMethods () {
        Class modelClass = treeModel.getClass ();
        try {
            columnCountMethod = modelClass.getMethod ("getColumnCount");
            columnNameMethod = modelClass.getMethod ("getColumnName",int.class);
            columnClassMethod = modelClass.getMethod
                ("getColumnClass",int.class);
            valueAtMethod = modelClass.getMethod
                ("getValueAt",new Class[] {Object.class,int.class});
            setValueAtMethod = modelClass.getMethod
                ("setValueAt",new Class[] {Object.class,Object.class, int.class});
        }
        catch (java.lang.NoSuchMethodException e) {
            throw new IllegalArgumentException
                ("invalid model "+treeModel+": not a TreeTableModel");
        }
        catch (java.lang.SecurityException e) {
            throw new IllegalArgumentException
                ("invalid model "+treeModel+": some TreeTableModel methods are not accessible");
        }

        // Any declared throws clause on any of the five, checked or not, rejects the model.
        if (columnCountMethod.getExceptionTypes ().length > 0 ||
            columnNameMethod.getExceptionTypes ().length > 0 ||
            columnClassMethod.getExceptionTypes ().length > 0 ||
            valueAtMethod.getExceptionTypes ().length > 0 ||
            setValueAtMethod.getExceptionTypes ().length > 0) {
            throw new IllegalArgumentException
                ("invalid model "+treeModel+": some TreeTableModel methods throw exceptions");
        }
        if (!(Modifier.isPublic (columnCountMethod.getModifiers ()) &&
              Modifier.isPublic (columnNameMethod.getModifiers ()) &&
              Modifier.isPublic (columnClassMethod.getModifiers ()) &&
              Modifier.isPublic (valueAtMethod.getModifiers ()) &&
              Modifier.isPublic (setValueAtMethod.getModifiers ()))) {
            throw new IllegalArgumentException
                ("invalid model "+treeModel+": some TreeTableModel methods are not public");
        }
    }


    /**
     * Calls the accessor reflectively and unboxes the Integer; a failure inside the source model
     * arrives as InvocationTargetException and is rethrown wrapped in RuntimeException, as in each
     * _model_ method below.
     */
    public int _model_getColumnCount () {
        try {
            return ((Integer) columnCountMethod.invoke
                    (treeModel,EMPTY_OBJECTS)).intValue ();
        }
        catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException (e);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Boxes the column index because Method.invoke takes Object arguments; the result is cast to
     * String without conversion.
     */
    public String _model_getColumnName (int column) {
        try {
            return (String) columnNameMethod.invoke
                (treeModel,new Object[] {new Integer (column)});
        }
        catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException (e);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException (e);
        }
    }

    public Class _model_getColumnClass (int column) {
        try {
            return (Class) columnClassMethod.invoke
                (treeModel,new Object[] {new Integer (column)});
        }
        catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException (e);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Passes the node object and column straight to the source model's getValueAt; no check is
     * made that the node is in nodeDataMap.
     */
    public Object _model_getValueAt (Object obj,int column) {
        try {
            return valueAtMethod.invoke
                (treeModel,new Object[] {obj,new Integer (column)});
        }
        catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException (e);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException (e);
        }
    }

    /**
     * Argument order value, node, column matches the setValueAt signature looked up in
     * lookupMethods.
     */
    public void _model_setValueAt (Object value,Object obj,int column) {
        try {
            setValueAtMethod.invoke
                (treeModel,new Object[] {value,obj,new Integer (column)});
        }
        catch (java.lang.IllegalAccessException e) {
            throw new RuntimeException (e);
        }
        catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException (e);
        }
    }
    
    /**
     * Starts (or nests) a batch: events are queued until the batch ends.
     */
    void beginBatch() {
        // Counted rather than boolean so nested begin/end pairs work: two beginBatch calls
        // followed by one endBatchAndFlush leave the depth at 1 and keep queuing.
        synchronized (this) {
            batchDepth++;
        }
    }
    
    /**
     * Place the event in the queue if batching is active else forward it.
     * @param event a tree event
     */
    void queueOrFireEvent(TreeListModelEvent event) {
        // Only the depth check and queue append happen under the lock; a direct fire happens after
        // releasing it.
        synchronized (this) {
            // Queue if batch is active.
            if (batchDepth > 0) {
                pendingEvents.add(event);
                return;
            }
        }
        fireModelEvent(event);
    }
    
    /**
     * Ends a batch and forwards all queued events once the outermost batch ends.
     */
    void endBatchAndFlush() {
        TreeListModelEvent[] events;
        synchronized (this) {
            // Each call must pair with an earlier beginBatch.
            batchDepth--;
            if (batchDepth > 0)
                return;
            if (pendingEvents.size() == 0)
                return;
            // Events are copied and the queue cleared while locked, then fired outside the lock so
            // listeners can call back into this model, even opening a new batch, without the queue
            // changing under the loop.
            events = pendingEvents.toArray(EMPTY_EVENTS);
            pendingEvents.clear();
        }

        // When we have finished collecting events we batched, dispatch them.
        for (int i = 0; i < events.length; i++) {
            fireModelEvent(events[i]);
        }
    }
    
    /**
     * Returns the current root, creating its node entry on first use with no parent and a
     * one-element path; callers must go through here before getChildren(root), since getChildren
     * rejects objects without an entry.
     */
    public Object getRoot () {
        Object root = this.root;
        if (root != null && nodeDataMap.get (root) == null) {
            // Create data for root.
            TreeNodeData data = new TreeNodeData ();
            data.setParent (null);
            data.setPath (new TreePath (root));
            nodeDataMap.put (root, data);
        }
        return root;
    }

    /**
     * Loads a node's children from the source model on the first call only, registering each child
     * with its parent and extended path; later calls return the cached list, which the listener
     * keeps in step with source events.
     */
    public List getChildren (Object parent) {
        TreeNodeData data = nodeDataMap.get (parent);
        if (data == null) {
            throw new IllegalArgumentException ("object not provided by this model: "+parent);
        }
        if (!data.childrenLoaded) {
            // Load children's data for this parent.
            int childCount = treeModel.getChildCount (parent);
            if (childCount > 0) {
                TreePath parentPath = data.getPath ();
                
                Object[] children = new Object[childCount];
                for (int i=0;i<childCount;i++) {
                    Object child = treeModel.getChild (parent,i);
                    // A child already present in the map, such as the same object appearing under
                    // two parents, is treated as an internal error rather than aliased.
                    if (nodeDataMap.get (child) != null) {
                        throw new IlvInternalError ("new child already in model: "+child);
                    }
                    
                    TreeNodeData childData = new TreeNodeData ();
                    childData.setParent (parent);
                    childData.setPath (parentPath.pathByAddingChild (child));
                    nodeDataMap.put (child,childData);
                    
                    children[i] = child;
                }
                
                data.insertChildren (children,0);
            }
            // Set even when there are no children, so a leaf is asked once; later insertions under
            // it are then tracked by handleInsert.
            data.childrenLoaded = true;
        }
        return data.getChildren ();
    }

    /**
     * Paths are stored at registration, so this is a lookup, not a walk up the tree.
     */
    public TreePath getPath (Object value) {
        TreeNodeData data = nodeDataMap.get (value);
        if (data == null) {
            throw new IllegalArgumentException ("object not contained in model: "+value);
        }
        return data.getPath ();
    }

    public Object getValueAt (Object obj,int column) {
        return _model_getValueAt (obj,column);
    }

    /**
     * Reads the raw cell from the source model and converts it with the inherited convertToDouble.
     */
    public double getDoubleAt (Object obj,int column) {
        return convertToDouble (_model_getValueAt (obj,column));
    }

    /**
     * Writes only when fireEvents is set and always reports success; a change event comes back
     * only if the source model fires treeNodesChanged, which the listener routes to
     * fireDataChanged.
     */
    protected boolean setValueAtInternal (Object value,Object obj,int column,boolean fireEvents) {
        if (fireEvents) {
            _model_setValueAt (value,obj,column);
        }
        return true;
    }

    /**
     * Boxes the double and takes the same path as setValueAtInternal.
     */
    protected boolean setDoubleAtInternal (double value,Object obj,int column,boolean fireEvents) {
        if (fireEvents) {
            _model_setValueAt (new Double (value),obj,column);
        }
        return true;
    }

    /**
     * Every column is read from the source model, so none is computed locally.
     */
    protected boolean isColumnComputed (int column) {
        return false;
    }

    public int getSupportedEventsMask () {
        return eventsMask;
    }

    /**
     * Returns the parent recorded at registration; null for the root.
     */
    public Object getParent (Object obj) {
        TreeNodeData d = nodeDataMap.get (obj);
        if (d == null) {
            throw new IllegalArgumentException ("object not contained in model: "+obj);
        }
        return d.getParent ();
    }

    // --- write API ---
    // Read-only: modifications are not supported.
    
    public void setRoot (Object root) {
        // Structure comes only from the source tree, so each mutator below rejects the call.
        throw new UnsupportedOperationException ();
    }

    public void setChildren (Object parent,List children) {
        throw new UnsupportedOperationException ();
    }

    public void addChild (Object parent,Object child) {
        throw new UnsupportedOperationException ();
    }

    public void addChild (Object parent,Object[] children,Object inserted) {
        throw new UnsupportedOperationException ();
    }

    public void insertChild (Object parent,Object child,int insertOffset) {
        throw new UnsupportedOperationException ();
    }

    public void insertChild (Object parent,Object[] children,Object inserted,int insertOffset) {
        throw new UnsupportedOperationException ();
    }

    public void insertChildren (Object[] children,Object parent,int insertOffset) {
        throw new UnsupportedOperationException ();
    }

    public void removeChild (Object parent,Object child) {
        throw new UnsupportedOperationException ();
    }

    public void removeChildren (Object[] children,Object parent,int removedOffset) {
        throw new UnsupportedOperationException ();
    }

    public void removeAllChildren (Object parent) {
        throw new UnsupportedOperationException ();
    }

    // No-op : we have no column storage.
    protected void addColumnStorage (int index,int dsIndex) {}

    // No-op : we have no column storage.
    protected void removeColumnStorage (int index,int dsIndex) {}

    // Keeps only the supported event bits of the requested mask.
    private int computeEventsMask (int mask) {
        // Bitwise AND of three masks: with the default request 15 the result is the superclass
        // mask ANDed with 12, since 15 & 0xc is 12. Bits outside 0xc are never kept, whatever is
        // requested.
        return super.getSupportedEventsMask() & 0xc & mask;
    }

    // --------------------------------------------------------------------------
    // Build up the adapter model

    
    private TreeModelListener treeListener;
    
    /**
     * Builds the single listener that feeds source tree events into handleInsert, handleRemove,
     * handleStructureChanged and fireDataChanged; each multi-child event is wrapped in one batch
     * so its tree list events go out together after all bookkeeping.
     */
    private void createListener () {
        treeListener = new TreeModelListener() {
                public void treeNodesChanged(javax.swing.event.TreeModelEvent e) {
                    TreePath path = e.getTreePath ();
                    // Null child indices mean the node at the event path itself changed, as Swing
                    // reports for the root; otherwise each listed child gets its own DATA_CHANGED.
                    if (e.getChildIndices() == null) {
                        fireDataChanged (path);
                    }
                    else {
                        Object[] children = e.getChildren ();
                        beginBatch ();
                        for (int i=0;i<children.length;i++) {
                            fireDataChanged (path.pathByAddingChild (children[i]));
                        }
                        endBatchAndFlush ();
                    }
                }
                
                public void treeNodesInserted(javax.swing.event.TreeModelEvent e) {
                    TreePath path = e.getTreePath ();
                    Object[] children = e.getChildren ();
                    int[] childIndices = e.getChildIndices ();
                    beginBatch ();
                    // Indices are applied in event order, so with ascending indices each insertion
                    // lands where the source model now has it: children at 1 and 3 put the first
                    // at 1, then the second at 3 counting the first.
                    for (int i=0;i<children.length;i++) {
                        TreePath childPath = path.pathByAddingChild (children[i]);
                        handleInsert (childPath,childIndices[i]);
                    }
                    endBatchAndFlush ();
                }
                
                public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) {
                    TreePath path = e.getTreePath ();
                    Object[] children = e.getChildren ();
                    int[] childIndices = e.getChildIndices ();
                    beginBatch ();
                    // Each earlier removal shifts the following indices down by one,
                    // so the index is adjusted by the number of children already removed.
                    for (int i=0;i<children.length;i++) {
                        TreePath childPath = path.pathByAddingChild (children[i]);
                        // With removed indices 2 and 5, the first removal uses 2 and the second
                        // uses 5-1=4.
                        handleRemove (childPath,childIndices[i]-i);
                    }
                    endBatchAndFlush ();
                }
                
                // No batch here; handleStructureChanged emits at most two events itself.
                public void treeStructureChanged(javax.swing.event.TreeModelEvent e) {
                    TreePath eventPath = e.getTreePath ();
                    handleStructureChanged (eventPath);
                }
            };
    }
    
    /**
     * Wraps a cell-change notice for the last node on the path into one DATA_CHANGED event, queued
     * if a batch is open.
     */
    void fireDataChanged (TreePath path) {
        Object target = path.getLastPathComponent ();
        queueOrFireEvent (new TreeListModelEvent 
                             (this,TreeListModelEvent.Type.DATA_CHANGED,target,path,false,-1));
    }
        
    /**
     * Mirrors one source insertion: a child under a parent whose children are loaded is registered
     * and spliced in at index; under a parent never expanded nothing is recorded or fired, since
     * getChildren will read it fresh later. A path with no parent is a new root.
     */
    void handleInsert (TreePath treePath,int index) {
        Object child = treePath.getLastPathComponent ();
        if (treePath.getParentPath () != null) {
            // Gather nodes info.
            Object parent = treePath.getParentPath ().getLastPathComponent ();
            TreeNodeData parentData = nodeDataMap.get (parent);
            // parentData is null when the parent itself was never loaded.
            if (parentData != null && parentData.childrenLoaded) {

                TreeNodeData childData = new TreeNodeData ();
                childData.setParent (parent);
                childData.setPath (parentData.getPath ().pathByAddingChild (child));
                nodeDataMap.put (child,childData);

                // Update model and fire event.
                Object[] objects = new Object[] {child};
                parentData.insertChildren (objects,index);
                queueOrFireEvent (new TreeListModelEvent
                    (this,TreeListModelEvent.Type.OBJECTS_CHANGED,parent,parentData.getPath (),
                     EMPTY_OBJECTS,objects,index));
            }
        }
        else {
            // Root inserted : always replace old root value.
            root = child;
            // The root branch sets root but creates no node entry; getRoot adds it lazily. The
            // constructors use this branch for the initial root.
            queueOrFireEvent (new TreeListModelEvent
                (this,TreeListModelEvent.Type.OBJECTS_CHANGED,null,null,
                 EMPTY_OBJECTS,new Object[] {child},0));
        }
    }
    
    /**
     * Deletes the entry for a node and, depth first, for each loaded descendant; unloaded subtrees
     * have no entries below them, so stopping at childrenLoaded misses nothing. Unknown objects
     * are ignored.
     */
    private void removeNodeData (Object object) {
        TreeNodeData data = nodeDataMap.get (object);
        if (data != null) {
            // Recursively remove all children data.
            if (data.childrenLoaded) {
                for (Object child : data.getChildren ()) {
                    removeNodeData (child);
                }
            }
            nodeDataMap.remove (object);
        }
    }
  
    /**
     * Mirrors one source removal as DURING_OBJECTS_REMOVED, then entry and link removal, then
     * OBJECTS_CHANGED, so the first event is built while the node is still registered. As with
     * insertions, removals under an unloaded parent are ignored.
     */
    void handleRemove (TreePath treePath,int index) {
        Object child = treePath.getLastPathComponent ();
        if (treePath.getParentPath () != null) {
            // Gather nodes info.
            Object parent = treePath.getParentPath ().getLastPathComponent ();
            TreeNodeData parentData = nodeDataMap.get (parent);
            if (parentData != null && parentData.childrenLoaded) {
                Object[] objects = new Object[] {child};
                
                queueOrFireEvent (new TreeListModelEvent 
                    (this,TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                     parent,parentData.getPath (),objects,EMPTY_OBJECTS,index));
                
                // Remove node data.
                removeNodeData (child);
                // index is the already-adjusted position passed in by treeNodesRemoved.
                parentData.removeChildren (objects,index);
                
                queueOrFireEvent (new TreeListModelEvent 
                    (this,TreeListModelEvent.Type.OBJECTS_CHANGED,parent,parentData.getPath (),
                     objects,EMPTY_OBJECTS,index));
            }
        }
        else {
            // Root removed : always remove old root value.
            Object[] objects = new Object[] {child};

            queueOrFireEvent (new TreeListModelEvent 
                (this,TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                 null,null,objects,EMPTY_OBJECTS,0));
            removeNodeData (child);
            // The model has no root until a later insertion or structure change supplies one.
            root = null;
            queueOrFireEvent (new TreeListModelEvent 
                (this,TreeListModelEvent.Type.OBJECTS_CHANGED,
                 null,null,objects,EMPTY_OBJECTS,0));
        }
    }

    /**
     * Handles a source structure change. A parentless path naming an object other than the current
     * root replaces the root and prunes the old root's entries; any other path refreshes that
     * node's children if they were loaded, and is ignored otherwise.
     */
    void handleStructureChanged (TreePath treePath) {
        Object child = treePath.getLastPathComponent ();
        // Compared by reference, so a structure change reported on the existing root object falls
        // through to the child-refresh branch; the getRoot call may also register the root entry.
        if (treePath.getParentPath () == null && child != getRoot ()) {
            // Treat as root node change.
            Object lastRoot = getRoot ();
            if (lastRoot != null) {
                // Prune model.
                queueOrFireEvent (new TreeListModelEvent
                    (this,TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,null,null,
                     new Object[] {lastRoot},EMPTY_OBJECTS,0));
                removeNodeData (lastRoot);
            }
            root = child;
            queueOrFireEvent (new TreeListModelEvent
                (this,TreeListModelEvent.Type.OBJECTS_CHANGED,null,null,
                 lastRoot != null ? new Object[] {lastRoot} : EMPTY_OBJECTS,
                 child != null ? new Object[] {child} : EMPTY_OBJECTS,0));
        }
        else {
            TreeNodeData nodeData = nodeDataMap.get (child);
            if (nodeData != null && nodeData.childrenLoaded) {
                // Prune subtree.
                Object[] lastChildren = nodeData.getChildren ().toArray ();
                queueOrFireEvent (new TreeListModelEvent
                    (this,TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,child,treePath,
                     lastChildren,EMPTY_OBJECTS,0));
                for (int i=0;i<lastChildren.length;i++) {
                    removeNodeData (lastChildren[i]);
                }
                
                // Reload new children data.
                int childCount = treeModel.getChildCount (child);
                Object[] children;
                if (childCount > 0) {
                    children = new Object[childCount];
                    for (int i=0;i<childCount;i++) {
                        Object grandChild = treeModel.getChild (child,i);
                        if (nodeDataMap.get (grandChild) != null) {
                            throw new IlvInternalError ("new child already in model: "+grandChild);
                        }

                        TreeNodeData childData = new TreeNodeData ();
                        childData.setParent (child);
                        childData.setPath (treePath.pathByAddingChild (grandChild));
                        nodeDataMap.put (grandChild,childData);

                        children[i] = grandChild;
                    }
                }
                else {
                    children = EMPTY_OBJECTS;
                }
                // Links are replaced wholesale at offset 0, and the single OBJECTS_CHANGED carries
                // both lists: 3 old and 2 new children give one event with three removed and two
                // added objects.
                nodeData.removeChildren (lastChildren,0);
                nodeData.insertChildren (children,0);
                queueOrFireEvent (new TreeListModelEvent
                    (this,TreeListModelEvent.Type.OBJECTS_CHANGED,child,treePath,
                     lastChildren,children,0));
            }
        }
    }
        
    // --------------------------------------------------------------------------
    
    private static class TreeNodeData extends IlvTreeNodeLinks {
        /**
         * Set once the node's children have been read from the source model; until then the node
         * has no children links or entries and source events under it are ignored.
         */
        boolean childrenLoaded = false;
        
        TreeNodeData () {
            super ();
        }
    }

    /**
     * Called last in each constructor and in clone, after the initial state exists.
     */
    private void attachListener() {
        createListener();
        treeModel.addTreeModelListener(treeListener);
    }

    /**
     * Construct a tree list model.
     * @param tableModel a tree table model
     */
    public IlvTreeTableToTreeListModel (TreeModel tableModel) {
        // The default request 15 is narrowed by computeEventsMask, as in the other constructors.
        this(tableModel, 15);
    }

    /**
     * Construct a tree list model.
     * @param tableModel a tree table model
     * @param supportedEvents the requested event mask
     */
    public IlvTreeTableToTreeListModel (TreeModel tableModel, int supportedEvents) {
        // Column metadata is read from the source model, each column typed by the model's class
        // with "" as empty value; the root is then registered through handleInsert and the
        // listener attached last, so no source event is received before the columns exist.
        eventsMask = computeEventsMask(supportedEvents);
        
        // Get initial values, build the columns, and sync data.
        this.treeModel = tableModel;
        // Must come after treeModel is set and before any _model_ call.
        lookupMethods();
        
        int count = _model_getColumnCount();
        ArrayList<IlvDataColumnInfo> colInfos = new ArrayList<IlvDataColumnInfo>();
        for (int i=0;i<count;i++) {
            String name = _model_getColumnName (i);
            Class type = _model_getColumnClass (i);
            IlvDefaultDataColumnInfo columnInfo = new IlvDefaultDataColumnInfo();
            columnInfo.setName(name);
            columnInfo.setType(type);
            columnInfo.setEmptyValue("");
            colInfos.add(columnInfo);
        }
        setColumns(colInfos);
        
        root = treeModel.getRoot ();
        if (root != null) {
            // Populate initial data.
            handleInsert (new TreePath (root),0);
        }
        
        attachListener();
    }
    
    /**
     * Construct a tree list model.
     * @param tableModel a tree table model
     * @param columns the column descriptions
     */
    public IlvTreeTableToTreeListModel (TreeModel tableModel, IlvDataColumnInfo[] columns) {
        this(tableModel, columns, 15);
    }
    
    /**
     * Construct a tree list model.
     * @param tableModel a tree table model
     * @param columns the column descriptions
     * @param supportedEvents the requested event mask
     */
    public IlvTreeTableToTreeListModel (TreeModel tableModel, IlvDataColumnInfo[] columns, int supportedEvents) {
        // Uses the caller's column descriptions instead of the source's metadata; indices still go
        // as-is to the source model's getValueAt and setValueAt, so they must line up with its
        // columns.
        super(columns);
        
        eventsMask = computeEventsMask(supportedEvents);
        
        // Get initial values and sync data.
        this.treeModel = tableModel;
        lookupMethods();
        
        root = treeModel.getRoot ();
        if (root != null) {
            // Populate initial data.
            handleInsert (new TreePath (root),0);
        }
        
        attachListener();
    }

    /**
     * Detaches from the source model and drops the mirrored tree; the treeModel check makes a
     * second call skip straight to the superclass.
     */
    public void dispose () {
        if (treeModel != null) {
            treeModel.removeTreeModelListener (treeListener);
            if (root != null) {
                removeNodeData(root);
            }
            nodeDataMap = null;
            treeModel = null;
            root = null;
            treeListener = null;
        }
        super.dispose();
    }
    
    /**
     * Stops following source events but keeps the mirrored nodes and the source reference.
     */
    public void disconnect() {
        treeModel.removeTreeModelListener (treeListener);
        super.disconnect();
    }
    
    /**
     * Copies via the superclass, shares the source model and reflective handles, and gives the
     * copy an empty node map, an empty queue and zero depth so its state is independent; node
     * entries are rebuilt on demand through getRoot and getChildren.
     */
    public Object clone () {
        // Share the tree model and methods, reset node data and batching state.
        IlvTreeTableToTreeListModel clonedModel = (IlvTreeTableToTreeListModel) super.clone ();
        clonedModel.treeModel = treeModel;
    
        clonedModel.columnCountMethod = columnCountMethod;
        clonedModel.columnNameMethod  = columnNameMethod;
        clonedModel.columnClassMethod = columnClassMethod;
        clonedModel.valueAtMethod     = valueAtMethod;
        clonedModel.setValueAtMethod  = setValueAtMethod;
        
        clonedModel.nodeDataMap = new HashMap<Object,TreeNodeData>();
        clonedModel.pendingEvents = new ArrayList<TreeListModelEvent>();
        clonedModel.batchDepth = 0;

        // The copy gets its own listener; without it the copy would never see source changes.
        clonedModel.attachListener();

        return clonedModel;
    }        
}
