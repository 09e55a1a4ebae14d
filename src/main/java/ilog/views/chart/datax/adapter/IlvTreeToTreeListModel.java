/*
 * Presents a Swing TreeModel as a tree-list model whose column values are object properties read
 * and written through a property connector, with each column's name used as the property name.
 * Node bookkeeping (parent, path, child list) lives in a map keyed by node object and is built
 * lazily: getRoot creates the root's entry, and getChildren loads one level at a time. A listener
 * on the tree model turns Swing insert, remove, change and structure events into tree-list events,
 * and a property listener turns property changes into DATA_CHANGED events. Events raised while a
 * Swing event is being handled can be queued by beginBatch and released together by
 * endBatchAndFlush. Structure can only change through the wrapped TreeModel, so the mutators
 * inherited for editing children all throw.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.IlvBasicTreeListModel;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.util.internal.IlvInternalError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The {@code IlvTreeToTreeListModel} makes a {@link TreeModel}, for example
 * a JTree's model, appear as a
 * {@link ilog.views.chart.datax.tree.list.TreeListModel}.
 * Column values are read and written through an
 * {@link IlvPropertyConnector}.
 * <p>
 * The {@link javax.swing.tree.TreeModel} provides a tree structure while the
 * {@link ilog.views.chart.datax.tree.list.TreeListModel} model provides a
 * list-like collection of objects, each associated with its path.
 *
 * @see IlvPropertyConnector
 * @see javax.swing.tree.TreeModel
 * @see ilog.views.chart.datax.tree.list.TreeListModel
 */
public class IlvTreeToTreeListModel
    extends IlvDefaultTreeListModel
{
    /**
     * Event bits this model reports, computed once by computeEventsMask from the constructor
     * argument and returned by getSupportedEventsMask.
     */
    private final int supportedEventsMask;
    private TreeModel treeModel;
    private IlvPropertyConnector propertyConnector;
    /**
     * True when the connector can only notify per object, so the property listener must be added
     * to each node as it enters nodeDataMap and removed as it leaves.
     */
    private boolean perObjectListening;
    /**
     * Bookkeeping for every node loaded so far, keyed by the node object itself, so a node object
     * (by equals and hashCode) can appear only once in the loaded tree. A node with no entry is
     * treated as not part of this model by getPath, getParent, getChildren and the listeners.
     */
    private HashMap<Object, TreeNodeData> nodeDataMap = new HashMap<Object, TreeNodeData>();
    /**
     * Current root as seen by this model; set from the tree model at construction and replaced by
     * insertNode, removeNode and reloadStructure when the tree's root changes.
     */
    private Object rootObject;

    /**
     * Opens a batch: while batchDepth is above zero, dispatchEvent queues events instead of firing
     * them. Each call must be matched by one endBatchAndFlush call.
     */
    void beginBatch()
    {
        synchronized (this) {
            batchDepth++;
        }
    }

    /**
     * Fires the event at once unless a batch is open, in which case it is queued in pendingEvents.
     * Only the check and the add hold the lock; firing happens outside it.
     */
    void dispatchEvent(TreeListModelEvent evt)
    {
        synchronized (this) {
            if (batchDepth > 0) {
                pendingEvents.add(evt);
                return;
            }
        }
        fireModelEvent(evt);
    }

    /**
     * Closes one batch level and, only when the outermost batch closes, fires every queued event
     * in the order it was queued. With nested batches (depth 2), the inner close leaves depth 1
     * and fires nothing.
     */
    void endBatchAndFlush()
    {
        TreeListModelEvent[] evts;
        synchronized (this) {
            batchDepth--;
            if (batchDepth > 0)
                return;
            if (pendingEvents.size() == 0)
                return;
            else {
                // The queue is copied and cleared under the lock so listeners run outside it, and
                // events they cause are not mixed into this flush.
                evts = pendingEvents.toArray(NO_EVENTS);
                pendingEvents.clear();
            }
        }
        for (int i = 0; i < evts.length; i++) {
            fireModelEvent(evts[i]);
        }
    }

    /**
     * Events held back while a batch is open; batchDepth counts open batches, so nested beginBatch
     * calls are allowed.
     */
    private ArrayList<TreeListModelEvent> pendingEvents = new ArrayList<TreeListModelEvent>();
    private int batchDepth = 0;
    private static final TreeListModelEvent[] NO_EVENTS = new TreeListModelEvent[0];

    /**
     * Per-node record: the inherited links hold the parent, the TreePath and the child list, and
     * childrenLoaded tells whether the child list has been read from the tree model yet.
     */
    private static class TreeNodeData extends IlvTreeNodeLinks
    {
        /**
         * Stays false until getChildren or reloadStructure has filled the child list; insert,
         * remove and reload events for a node whose children were never loaded are ignored, as no
         * client can have seen them.
         */
        boolean childrenLoaded = false;

        TreeNodeData()
        {
            super();
        }
    }

    /**
     * Returns the current root and, the first time it is asked for, creates its bookkeeping entry
     * (no parent, a one-element path) and registers the per-object listener if needed. Nodes below
     * it are only reachable after this has run.
     */
    @Override
    public Object getRoot()
    {
        Object root = rootObject;
        if (root != null) {
            TreeNodeData data = nodeDataMap.get(root);
            if (data == null) {
                if (perObjectListening)
                    propertyConnector.addPropertyChangeListener(root,
                                                                propertyListener);
                data = new TreeNodeData();
                data.setParent(null);
                data.setPath(new TreePath(root));
                nodeDataMap.put(root,
                                data);
            }
        }
        return root;
    }

    /**
     * The root follows the wrapped tree model and cannot be set from here.
     */
    public void setRoot(Object root)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the child list of a node already known to this model. On the first call for a node,
     * its children are read from the tree model by index, each gets its own entry whose path
     * extends the parent's path, and the list is marked loaded so later calls return it without
     * asking the tree model again.
     */
    @Override
    public List getChildren(Object object)
    {
        TreeNodeData data = nodeDataMap.get(object);
        if (data == null) {
            throw new IllegalArgumentException("object not provided by this model: "
                                               + object);
        }
        // Loading happens once per node; later changes reach the child list only through the tree
        // model listener.
        if (!data.childrenLoaded) {
            int nb = treeModel.getChildCount(object);
            if (nb > 0) {
                TreePath path = data.getPath();
                Object[] children = new Object[nb];
                for (int index = 0; index < nb; index++) {
                    Object child = treeModel.getChild(object,
                                                      index);
                    // A child that already has an entry would share one map slot between two
                    // positions, so loading stops with an internal error.
                    if (nodeDataMap.get(child) != null)
                        throw new IlvInternalError("new child already in model: "
                                                   + child);
                    if (perObjectListening)
                        propertyConnector.addPropertyChangeListener(child,
                                                                    propertyListener);
                    TreeNodeData childData = new TreeNodeData();
                    childData.setParent(object);
                    // Paths are built from the parent's stored path, so a node three levels down
                    // gets a path of four components (root, two ancestors, itself).
                    childData.setPath(path.pathByAddingChild(child));
                    nodeDataMap.put(child,
                                    childData);
                    children[index] = child;
                }
                data.insertChildren(children,
                                    0);
            }
            // Set even when the node has no children, so a leaf is not asked for its child count
            // again.
            data.childrenLoaded = true;
        }
        return data.getChildren();
    }

    /**
     * This method and every child-editing method below throw, because the tree structure can
     * change only through the wrapped TreeModel.
     */
    public void setChildren(Object object,
                            List children)
    {
        throw new UnsupportedOperationException();
    }

    public void addChild(Object object,
                         Object child)
    {
        throw new UnsupportedOperationException();
    }

    public void addChild(Object object,
                         Object referenceChild,
                         Object child)
    {
        throw new UnsupportedOperationException();
    }

    public void insertChild(Object object,
                            Object child,
                            int pos)
    {
        throw new UnsupportedOperationException();
    }

    public void insertChild(Object parent,
                            Object reference,
                            Object child,
                            int pos)
    {
        throw new UnsupportedOperationException();
    }

    public void insertChildren(Object[] children,
                               Object parent,
                               int pos)
    {
        throw new UnsupportedOperationException();
    }

    public void removeChild(Object parent,
                            Object child)
    {
        throw new UnsupportedOperationException();
    }

    public void removeChildren(Object[] children,
                               Object parent,
                               int pos)
    {
        throw new UnsupportedOperationException();
    }

    public void removeAllChildren(Object parent)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Values live in the node objects and are reached through the connector, so there is no
     * per-column storage to grow or shrink when columns are added or removed.
     */
    protected void addColumnStorage(int pos,
                                    int number)
    {
    }

    protected void removeColumnStorage(int pos,
                                       int number)
    {
    }

    /**
     * Returns the stored path of a loaded node; an object whose entry has not been created yet,
     * such as a child of a node whose children were never requested, causes an
     * IllegalArgumentException.
     */
    @Override
    public TreePath getPath(Object object)
    {
        TreeNodeData data = nodeDataMap.get(object);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: "
                                               + object);
        }
        return data.getPath();
    }

    /**
     * The column's name is used as the property name, so column "size" reads the object's "size"
     * property through the connector.
     */
    @Override
    public Object getValueAt(Object object,
                             int columnIndex)
    {
        String property = getColumn(columnIndex).getName();
        return propertyConnector.getObjectProperty(object,
                                                   property);
    }

    /**
     * Reads the property exactly as getValueAt does and hands the raw value to the inherited
     * convertToDouble.
     */
    @Override
    public double getDoubleAt(Object object,
                              int columnIndex)
    {
        String property = getColumn(columnIndex).getName();
        return convertToDouble(propertyConnector.getObjectProperty(object,
                                                                   property));
    }

    /**
     * Count of writes this model is making through the connector; while it is above zero the
     * property listener drops change notifications. A counter rather than a flag keeps it correct
     * if writes nest.
     */
    int suppressPropertyEvents;

    /**
     * Writes the value into the object's property only when checkEditable is true; in either case
     * it reports success.
     */
    @Override
    protected boolean setValueAtInternal(Object value,
                                         Object object,
                                         int columnIndex,
                                         boolean checkEditable)
    {
        // The counter is raised around the write and lowered in finally, so an exception from the
        // connector cannot leave property events switched off.
        if (checkEditable) {
            String property = getColumn(columnIndex).getName();
            // Don't generate property change events in this callback.
            suppressPropertyEvents++;
            try {
                propertyConnector.setObjectProperty(object,
                                                    property,
                                                    value);
            } finally {
                suppressPropertyEvents--;
            }
        }
        return true;
    }

    /**
     * Same as setValueAtInternal, but boxes the double into a Double before handing it to the
     * connector.
     */
    @Override
    protected boolean setDoubleAtInternal(double value,
                                          Object object,
                                          int columnIndex,
                                          boolean checkEditable)
    {
        if (checkEditable) {
            String property = getColumn(columnIndex).getName();
            // Don't generate property change events in this callback.
            suppressPropertyEvents++;
            try {
                propertyConnector.setObjectProperty(object,
                                                    property,
                                                    new Double(value));
            } finally {
                suppressPropertyEvents--;
            }
        }
        return true;
    }

    /**
     * No column is computed: every column maps straight to a property of the node object.
     */
    @Override
    protected boolean isColumnComputed(int columnIndex)
    {
        return false;
    }

    /**
     * Returns the parent recorded when the node was loaded, which is null for the root; unknown
     * objects throw IllegalArgumentException.
     */
    @Override
    public Object getParent(Object object)
    {
        TreeNodeData data = nodeDataMap.get(object);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: "
                                               + object);
        }
        return data.getParent();
    }

    /**
     * Single listener shared by the global and the per-object registration modes, so
     * detachPropertyListener can remove the same instance it added.
     */
    private PropertyChangeListener propertyListener;

    private void createPropertyListener()
    {
        // Turns a property change on a node object into a DATA_CHANGED event for that node on all
        // columns (column index -1). It fires at once, not through the batch queue.
        propertyListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                // Do not generate these events while this model itself is
                // setting the property values.
                if (suppressPropertyEvents == 0) {
                    Object object = evt.getSource();
                    // We have to convert the object into the corresponding path
                    // for the event.
                    TreeNodeData data = nodeDataMap.get(object);
                    // Changes on objects that were never loaded here, or that have been removed,
                    // are ignored.
                    if (data == null)
                        return; // Not loaded in this model
                    TreePath path = data.getPath();
                    fireModelEvent(new TreeListModelEvent(IlvTreeToTreeListModel.this,
                                                          TreeListModelEvent.Type.DATA_CHANGED,
                                                          object,
                                                          path,
                                                          false,
                                                          -1));
                }
            }
        };
    }

    /**
     * Forwards the wrapped tree model's events into the tree-list model; it is registered in
     * initialize and removed by disconnect and dispose.
     */
    private TreeModelListener treeModelListener;

    private void createTreeModelListener()
    {
        treeModelListener = new TreeModelListener()
        {
            @Override
            public void treeNodesChanged(TreeModelEvent evt)
            {
                // Per Swing's convention, a null index array means the node at the event path
                // itself changed (as happens for the root); otherwise the listed children of that
                // path changed.
                TreePath path = evt.getTreePath();
                int[] indices = evt.getChildIndices();
                if (indices == null) {
                    // The event describes a node which contents have changed but
                    // whose index is not known.
                    fireDataChanged(path);
                } else {
                    Object[] children = evt.getChildren();
                    // Grouping the per-child events in one batch makes listeners see them only
                    // after all of them have been produced.
                    beginBatch();
                    for (int i = 0; i < children.length; i++) {
                        fireDataChanged(path.pathByAddingChild(children[i]));
                    }
                    endBatchAndFlush();
                }
            }

            @Override
            public void treeNodesInserted(TreeModelEvent evt)
            {
                TreePath path = evt.getTreePath();
                Object[] children = evt.getChildren();
                int[] indices = evt.getChildIndices();
                // Children are inserted one by one with the indices they have after the insertion;
                // taken in ascending order, each index is already valid when its child is
                // inserted.
                beginBatch();
                for (int i = 0; i < children.length; i++) {
                    insertNode(path.pathByAddingChild(children[i]),
                               indices[i]);
                }
                endBatchAndFlush();
            }

            @Override
            public void treeNodesRemoved(TreeModelEvent evt)
            {
                TreePath path = evt.getTreePath();
                Object[] children = evt.getChildren();
                int[] indices = evt.getChildIndices();
                beginBatch();
                for (int i = 0; i < children.length; i++) {
                    // The indices give positions before any removal, so once i children have been
                    // removed the next one sits i places earlier: for indices 2 and 5, the second
                    // child is removed at 5 - 1 = 4. This relies on the indices being in ascending
                    // order.
                    removeNode(path.pathByAddingChild(children[i]),
                               indices[i] - i);
                }
                endBatchAndFlush();
            }

            @Override
            public void treeStructureChanged(TreeModelEvent evt)
            {
                // The whole subtree under this path is rebuilt, or the root is replaced when the
                // path is a new root.
                TreePath path = evt.getTreePath();
                reloadStructure(path);
            }
        };
    }

    /**
     * Queues or fires a DATA_CHANGED event for the node at the end of the path, covering all
     * columns (index -1).
     */
    void fireDataChanged(TreePath path)
    {
        // Fire a data changed event for all the columns.
        dispatchEvent(new TreeListModelEvent(this,
                                             TreeListModelEvent.Type.DATA_CHANGED,
                                             path.getLastPathComponent(),
                                             path,
                                             false,
                                             -1));
    }

    /**
     * Adds one child at the given index under an already-loaded parent and reports it as an
     * OBJECTS_CHANGED event with no removed objects. A path of one component instead makes the
     * object the new root without creating its entry; getRoot creates that entry when next called.
     */
    void insertNode(TreePath path,
                    int index)
    {
        Object child = path.getLastPathComponent();
        if (path.getParentPath() != null) {
            Object parent = path.getParentPath()
                                .getLastPathComponent();
            TreeNodeData data = nodeDataMap.get(parent);
            // If the parent is unknown or its children were never loaded, the child will be read
            // later by getChildren, so adding it now would make it appear twice.
            if (data == null || !data.childrenLoaded)
                return; // Not connected node
            // Registration must come before the entry is stored, to match removeNodeData, which
            // removes the listener for every entry it deletes.
            if (perObjectListening)
                propertyConnector.addPropertyChangeListener(child,
                                                            propertyListener);
            TreeNodeData childData = new TreeNodeData();
            childData.setParent(parent);
            childData.setPath(data.getPath().pathByAddingChild(child));
            nodeDataMap.put(child,
                            childData);
            Object[] children = new Object[] { child };
            data.insertChildren(children,
                                index);
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                 parent,
                                                 data.getPath(),
                                                 EMPTY_OBJECTS,
                                                 children,
                                                 index));
        } else {
            // root node
            rootObject = child;
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                 null,
                                                 null,
                                                 EMPTY_OBJECTS,
                                                 new Object[] { child },
                                                 0));
        }
    }

    /**
     * Deletes a node's entry and, when its children were loaded, the entries of its whole subtree,
     * depth first; nodes that were never loaded have no entry and are skipped. Per-object
     * listeners are removed with each entry.
     */
    private void removeNodeData(Object o)
    {
        TreeNodeData data = nodeDataMap.get(o);
        if (data != null) {
            // Children that were never loaded have no entries, so the recursion only needs to walk
            // loaded child lists.
            if (data.childrenLoaded) {
                Iterator<?> iterator = data.getChildren().iterator();
                while (iterator.hasNext()) {
                    Object node = iterator.next();
                    removeNodeData(node);
                }
            }
            nodeDataMap.remove(o);
            if (perObjectListening)
                propertyConnector.removePropertyChangeListener(o,
                                                               propertyListener);
        }
    }

    /**
     * Removes one child at the given index, sending BEFORE_OBJECTS_REMOVED and
     * DURING_OBJECTS_REMOVED while it is still present, then dropping its subtree entries and
     * link, then sending OBJECTS_CHANGED. With a one-component path the root itself is removed and
     * rootObject becomes null.
     */
    void removeNode(TreePath path,
                    int index)
    {
        Object child = path.getLastPathComponent();
        if (path.getParentPath() != null) {
            Object parent = path.getParentPath()
                                .getLastPathComponent();
            TreeNodeData data = nodeDataMap.get(parent);
            // A child of an unloaded or unknown parent was never exposed, so there is nothing to
            // remove or report.
            if (data == null || !data.childrenLoaded)
                return; // Not connected node
            Object[] removed = new Object[] { child };
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                                 parent,
                                                 data.getPath(),
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 index));
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                                 parent,
                                                 data.getPath(),
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 index));
            // Subtree entries are removed before the link so that the child list is still intact
            // while it is walked.
            removeNodeData(child);
            data.removeChildren(removed,
                                index);
            // Sent after the child list no longer contains the child, so listeners reading the
            // parent's children see the new state.
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                 parent,
                                                 data.getPath(),
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 index));
        } else {
            // Root node
            Object[] removed = new Object[] { child };
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                                 null,
                                                 null,
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 0));
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                                 null,
                                                 null,
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 0));
            removeNodeData(child);
            // Cleared after the entries are deleted and before the final event, so listeners
            // querying getRoot then get null.
            rootObject = null;
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                 null,
                                                 null,
                                                 removed,
                                                 EMPTY_OBJECTS,
                                                 0));
        }
    }

    /**
     * Rebuilds a node's children from the tree model. If the path is a single node that differs
     * from the current root, the root is swapped instead: the old root is announced as removed,
     * its entries are dropped, and the new root is reported as added in one OBJECTS_CHANGED event.
     */
    void reloadStructure(TreePath path)
    {
        Object node = path.getLastPathComponent();
        // getRoot also creates the current root's entry if missing, so the comparison leaves the
        // old root with an entry that removeNodeData can then delete.
        if (path.getParentPath() == null && node != getRoot()) {
            // It's the root node that has changed.
            Object oldRoot = getRoot();
            // With no previous root there is nothing to announce or delete, and the final event
            // lists no removed objects.
            if (oldRoot != null) {
                dispatchEvent(new TreeListModelEvent(this,
                                                     TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                                     null,
                                                     null,
                                                     new Object[] { oldRoot },
                                                     EMPTY_OBJECTS,
                                                     0));
                dispatchEvent(new TreeListModelEvent(this,
                                                     TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                                     null,
                                                     null,
                                                     new Object[] { oldRoot },
                                                     EMPTY_OBJECTS,
                                                     0));
                // Deletes the entries of the whole old tree; the new root's entry is created
                // lazily by the next getRoot call.
                removeNodeData(oldRoot);
            }
            // Set the new root.
            rootObject = node;
            // Reports both the outgoing and the incoming root at position 0; a null new root
            // yields an empty added array.
            dispatchEvent(new TreeListModelEvent(this,
                                                 TreeListModelEvent.Type.OBJECTS_CHANGED,
                                                 null,
                                                 null,
                                                 oldRoot != null ? new Object[] { oldRoot }
                                                                 : EMPTY_OBJECTS,
                                                 node != null ? new Object[] { node }
                                                              : EMPTY_OBJECTS,
                                                 0));
            return;
        }
        // Not the root node.
        TreeNodeData data = nodeDataMap.get(node);
        // A node with no entry or with unloaded children was never exposed below this level, so
        // getChildren will read its current children later.
        if (data == null || !data.childrenLoaded)
            // Not connected node or children not loaded yet.
            return;
        // Compute the list of children that have been removed.
        Object[] oldChildren = data.getChildren()
                                   .toArray();
        // Before the children are actually deleted.
        dispatchEvent(new TreeListModelEvent(this,
                                             TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                             node,
                                             path,
                                             oldChildren,
                                             EMPTY_OBJECTS,
                                             0));
        // Both notifications are sent while the old children and their entries still exist.
        dispatchEvent(new TreeListModelEvent(this,
                                             TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                             node,
                                             path,
                                             oldChildren,
                                             EMPTY_OBJECTS,
                                             0));
        // Remove deleted children recursively.
        for (int i = 0; i < oldChildren.length; i++) {
            // Old entries must go before the new children are registered, otherwise a child kept
            // across the change would hit the duplicate check below.
            removeNodeData(oldChildren[i]);
        }
        // Create the list of the children to be connected.
        int nb = treeModel.getChildCount(node);
        // New child entries are built the same way getChildren builds them, with paths extending
        // the event path.
        Object[] children;
        if (nb > 0) {
            children = new Object[nb];
            for (int index = 0; index < nb; index++) {
                Object child = treeModel.getChild(node,
                                                  index);
                // Same rule as in getChildren: an object may hold only one position in the loaded
                // tree.
                if (nodeDataMap.get(child) != null)
                    throw new IlvInternalError("new child already in model: "
                                               + child);
                if (perObjectListening)
                    propertyConnector.addPropertyChangeListener(child,
                                                                propertyListener);
                TreeNodeData childData = new TreeNodeData();
                childData.setParent(node);
                childData.setPath(path.pathByAddingChild(child));
                nodeDataMap.put(child,
                                childData);
                children[index] = child;
            }

        } else {
            children = EMPTY_OBJECTS;
        }

        // The old children occupy positions 0 to n-1, so they are removed from position 0 before
        // the new list is inserted there.
        data.removeChildren(oldChildren,
                            0);
        data.insertChildren(children,
                            0);
        // One event carries both the removed old children and the added new ones, starting at
        // index 0.
        dispatchEvent(new TreeListModelEvent(this,
                                             TreeListModelEvent.Type.OBJECTS_CHANGED,
                                             node,
                                             path,
                                             oldChildren,
                                             children,
                                             0));
    }

    /**
     * Shared empty array used for the unused side of added or removed object lists in events.
     */
    private static Object[] EMPTY_OBJECTS = new Object[] {};

    /**
     * Chooses how property changes are observed: one global listener if the connector supports it,
     * otherwise per-object registration as nodes load. If the connector supports neither, no
     * property changes are reported.
     */
    private void attachPropertyListener()
    {
        perObjectListening = false;
        if (propertyConnector.supportsGlobalPropertyChangeListener()) {
            propertyConnector.addPropertyChangeListener(propertyListener);
        } else if (propertyConnector.supportsPerObjectPropertyChangeListener()) {
            // Per-object registration happens in getRoot, getChildren, insertNode and
            // reloadStructure whenever an entry is created.
            perObjectListening = true;
        }
    }

    /**
     * Undoes attachPropertyListener using the same order of capability checks, removing the
     * per-object listener from every node still in the map.
     */
    private void detachPropertyListener()
    {
        if (propertyConnector.supportsGlobalPropertyChangeListener()) {
            propertyConnector.removePropertyChangeListener(propertyListener);
        } else if (propertyConnector.supportsPerObjectPropertyChangeListener()) {
            // Only nodes with entries ever had the listener added, so walking the map's keys
            // reaches every registration still in place.
            for (Object node : nodeDataMap.keySet())
                propertyConnector.removePropertyChangeListener(node,
                                                               propertyListener);
            perObjectListening = false;
        }
    }

    /**
     * Combines the caller's mask with what the superclass supports, then keeps only bits 1 to 3
     * (0xe). With the default mask 15, bit 0 (value 1) is always dropped, so the result is at most
     * 14, and it contains only bits the superclass also reports.
     */
    private int computeEventsMask(int mask)
    {
        int supported = super.getSupportedEventsMask();

        // Keep only the event bits 1 to 3
        supported &= 0xe;

        // Process given mask
        supported &= mask;
        return supported;
    }

    /**
     * Wires the model to its sources: the property listener is created before
     * attachPropertyListener registers it, and the tree model listener is created before it is
     * added to the tree model. clone calls this again to give the copy its own listeners.
     */
    private void initialize()
    {
        suppressPropertyEvents = 0;
        createPropertyListener();
        createTreeModelListener();
        attachPropertyListener();
        treeModel.addTreeModelListener(treeModelListener);
    }

    /**
     * Creates an {@code IlvTreeToTreeListModel} that wraps the given
     * {@code treeModel}
     * and uses the specified {@code IlvPropertyConnector}.
     * @param treeModel The tree model we are adapting.
     * @param propertyConnector The connector that resolves column/property to
     * objects' properties.
     */

    public IlvTreeToTreeListModel(TreeModel treeModel,
                                  IlvPropertyConnector propertyConnector)
    {
        // Delegates with mask 15, which computeEventsMask narrows to bits 1 to 3.
        this(treeModel,
             propertyConnector,
             15);
    }

    /**
     * Creates an {@code IlvTreeToTreeListModel} that wraps the given
     * {@code treeModel}
     * and uses the specified {@code IlvPropertyConnector}. This
     * constructor also allows you to choose which event types can be sent
     * by the model.
     * @param treeModel The tree model we are adapting.
     * @param propertyConnector The connector that resolves column/property to
     * objects' properties.
     * @param supportedEventsMask The types of events that can be dispatched
     * by this model.
     */
    public IlvTreeToTreeListModel(TreeModel treeModel,
                                  IlvPropertyConnector propertyConnector,
                                  int supportedEventsMask)
    {
        super();
        // The mask is fixed first, since the events sent while the root is inserted below may
        // depend on it.
        this.supportedEventsMask = computeEventsMask(supportedEventsMask);
        this.treeModel = treeModel;
        this.propertyConnector = propertyConnector;
        // The root is read directly from the tree model; insertNode with a one-component path
        // announces it as a new root, and its entry is created by the first getRoot call.
        this.rootObject = this.treeModel.getRoot();
        if (this.rootObject != null)
            insertNode(new TreePath(this.rootObject),
                       0);
        // Listeners are attached after the root is known, so per-object registration on the root
        // happens when getRoot first creates its entry.
        initialize();
    }

    /**
     * Creates an {@code IlvTreeToTreeListModel} that wraps the given
     * {@code treeModel}
     * and uses the specified {@code IlvPropertyConnector}. This
     * constructor also allows you to provide metadata about the data
     * columns exposed by this model.
     * @param treeModel The tree model we are adapting.
     * @param propertyConnector The connector that resolves column/property to
     * objects' properties.
     * @param columns Metadata about data columns provided by this model.
     */

    public IlvTreeToTreeListModel(TreeModel treeModel,
                                  IlvPropertyConnector propertyConnector,
                                  IlvDataColumnInfo[] columns)
    {
        this(treeModel,
             propertyConnector,
             columns,
             15);
    }

    /**
     * Creates an {@code IlvTreeToTreeListModel} that wraps the given
     * {@code treeModel}
     * and uses the specified {@code IlvPropertyConnector}. This
     * constructor also allows you to provide metadata about the data
     * columns exposed by this model.
     * @param treeModel The tree model we are adapting.
     * @param propertyConnector The connector that resolves column/property to
     * objects' properties.
     * @param columns Metadata about data columns provided by this model.
     * @param supportedEventsMask The types of events that can be dispatched
     * by this model.
     */
    public IlvTreeToTreeListModel(TreeModel treeModel,
                                  IlvPropertyConnector propertyConnector,
                                  IlvDataColumnInfo[] columns,
                                  int supportedEventsMask)
    {
        // Same steps as the mask-only constructor, with column metadata passed to the superclass
        // first.
        super(columns);
        this.supportedEventsMask = computeEventsMask(supportedEventsMask);
        this.treeModel = treeModel;
        this.propertyConnector = propertyConnector;
        this.rootObject = this.treeModel.getRoot();
        if (this.rootObject != null)
            insertNode(new TreePath(this.rootObject),
                       0);
        initialize();
    }

    /**
     * Disconnects from the underlying data source, and clears this
     * {@code IlvTreeToTreeListModel}.
     */
    @Override
    public void dispose()
    {
        // The null check makes a second call skip the teardown, because the first call clears
        // treeModel.
        if (treeModel != null) {
            treeModel.removeTreeModelListener(treeModelListener);
            // Deleting the root's entries first removes per-object listeners from every loaded
            // node through removeNodeData; detachPropertyListener then removes the global
            // listener.
            if (rootObject != null)
                removeNodeData(rootObject);
            detachPropertyListener();
            nodeDataMap = null;
            treeModel = null;
            propertyConnector = null;
            rootObject = null;
            treeModelListener = null;
        }
        super.dispose();
    }

    /**
     * Stops listening to the tree model and to property changes but keeps the loaded node entries,
     * so paths and parents can still be queried.
     */
    @Override
    public void disconnect()
    {
        treeModel.removeTreeModelListener(treeModelListener);
        detachPropertyListener();
        super.disconnect();
    }

    /**
     * The copy shares the tree model and the connector but gets an empty node map, an empty event
     * queue and its own listeners, so its nodes are reloaded lazily starting from getRoot.
     */
    @Override
    public Object clone()
    {
        IlvTreeToTreeListModel clone = (IlvTreeToTreeListModel) super.clone();
        clone.treeModel = treeModel;
        clone.propertyConnector = propertyConnector;
        clone.perObjectListening = perObjectListening;
        clone.nodeDataMap = new HashMap<Object, TreeNodeData>();
        clone.rootObject = rootObject;
        clone.pendingEvents = new ArrayList<TreeListModelEvent>();
        clone.batchDepth = 0;
        // initialize recomputes perObjectListening from the connector and registers the copy's own
        // listeners on the shared tree model and connector.
        clone.initialize();
        return clone;
    }

    /**
     * Returns the mask computed at construction, not the superclass's value.
     */
    @Override
    public int getSupportedEventsMask()
    {
        return supportedEventsMask;
    }
}
