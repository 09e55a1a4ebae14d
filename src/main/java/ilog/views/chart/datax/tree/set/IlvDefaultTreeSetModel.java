/*
 * Keeps a tree of arbitrary objects in memory and stores per-node column values, children, parent
 * and path in one node-data record per object, held in a hash map keyed by the object itself.
 * Reads look up that record and throw IllegalArgumentException for unknown objects. Structural
 * changes check their arguments first, then update the records and the map, and fire
 * TreeSetModelEvents around the change. Removals fire BEFORE and DURING before anything is removed
 * and OBJECTS_REMOVED afterwards, while additions fire a single OBJECTS_ADDED afterwards. The
 * node-data factory is built lazily from the current columns and discarded when columns change, at
 * which point every record is rebuilt for the new layout.
 */
package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeData;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeDataFactory;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeDataFactoryFactory;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent.Type;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * Tree-set model whose nodes are registered in a map, so each object (by equals and hashCode) can
 * appear at most once in the whole tree, not just once under one parent.
 */
@SuppressWarnings({ "unchecked" })
public class IlvDefaultTreeSetModel
        extends IlvBasicTreeSetModel
        implements Cloneable {

    // Supplies the children of a node when a whole subtree is added.
    interface HierarchicalModel {

        /**
         * Called recursively by addSubtree on each node. The result is converted with toArray, so
         * it must be non-null, and it must not lead back to a node already added or the add fails
         * with IllegalArgumentException.
         */
        Collection getChildren(Object obj);

    }

    // Source of node-data factories; initialize sets it to the shared singleton and clone copies
    // the same reference.
    IlvTreeNodeDataFactoryFactory treeNodeDataFactoryFactory;

    // CSOFF
    private IlvTreeNodeDataFactory nodeDataFactory;
    // Null means the model is empty; setRoot and setRootSilently are the only methods that change
    // it, apart from initialize and dispose.
    private Object root;
    // One entry per node in the tree, including the root; dispose sets it to null.
    private HashMap<Object, IlvTreeNodeData> nodeDataMap;
    // CSON
    private static IlvTreeNodeDataFactoryFactory defaultFactoryFactory =
            IlvTreeNodeDataFactoryFactory.getSingleton();

    /**
     * Returns the root node.
     *
     * @return The root node.
     */
    @Override
    public Object getRoot() {
        return root;
    }

    /**
     * Returns the children of the given node.
     *
     * @param o The parent node.
     */
    @Override
    public Collection getChildren(Object o) {
        // Every lookup below follows the same rule: an object absent from the map is reported with
        // IllegalArgumentException rather than returning null.
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.getChildren();
    }

    /**
     * Returns the path of an object.
     *
     * @param o The children node.
     * @return The path to the children node.
     */
    @Override
    public TreePath getPath(Object o) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.getPath();
    }

    /**
     * Returns the value of a given column for an object.
     *
     * @param o   The object in the model.
     * @param col The column index.
     */
    @Override
    public Object getValueAt(Object o, int col) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.getValueAt(col);
    }

    /**
     * Returns the double value of a given column for an object.
     *
     * @param o   The object in the model.
     * @param col The column index.
     */
    @Override
    public double getDoubleAt(Object o, int col) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.getDoubleAt(col);
    }

    // CSOFF
    protected boolean setValueAtInternal(Object aValue,
                                         Object o,
                                         int col,
                                         boolean force) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        // The force flag is passed through unchanged; setValueAt uses a false call to decide
        // whether to fire events and a true call for the actual write.
        return data.setValueAt(aValue, col, force);
    }

    protected boolean setDoubleAtInternal(double aValue,
                                          Object o,
                                          int col,
                                          boolean force) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.setDoubleAt(aValue, col, force);
    }
    // CSON

    /**
     * Sets the value of a node for a given column.
     *
     * @param aValue The new value.
     * @param o      The object in the model.
     * @param col    The index of the column.
     */
    // CSOFF
    @Override
    public void setValueAt(Object aValue, Object o, int col) {
        // Two-phase write: the unforced call's result gates everything, so when it returns false
        // no event is fired. Otherwise listeners get BEFORE_DATA_CHANGE before the forced write
        // and DATA_CHANGED after it, both carrying the node's path and the column index.
        if (setValueAtInternal(aValue, o, col, false)) {
            IlvTreeNodeData data = nodeDataMap.get(o);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.BEFORE_DATA_CHANGE,
                                                 o,
                                                 data.getPath(),
                                                 false,
                                                 col));
            setValueAtInternal(aValue, o, col, true);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.DATA_CHANGED,
                                                 o,
                                                 data.getPath(),
                                                 false,
                                                 col));
        }
    }
    // CSON

    /**
     * Sets the double value of a node for a given column.
     *
     * @param aValue The new value.
     * @param o      The object in the model.
     * @param col    The index of the column.
     */
    // CSOFF
    @Override
    public void setDoubleAt(double aValue, Object o, int col) {
        // Same two-phase sequence as setValueAt, for primitive double values.
        if (setDoubleAtInternal(aValue, o, col, false)) {
            IlvTreeNodeData data = nodeDataMap.get(o);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.BEFORE_DATA_CHANGE,
                                                 o,
                                                 data.getPath(),
                                                 false,
                                                 col));
            setDoubleAtInternal(aValue, o, col, true);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.DATA_CHANGED,
                                                 o,
                                                 data.getPath(),
                                                 false,
                                                 col));
        }
    }
    // CSON

    /**
     * Returns the mask of events that can be generated by this model.
     *
     * @return The mask of supported events.
     */
    @Override
    public int getSupportedEventsMask() {
        return 11;
    }

    // CSOFF
    IlvTreeNodeData getNodeData(Object o) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data;
    }

    // Iterates the live map entries, so setValue on an entry replaces a node's record in the model
    // itself.
    Iterator<Map.Entry<Object, IlvTreeNodeData>> entryIterator() {
        return nodeDataMap.entrySet().iterator();
    }

    // Returns the map's key set view, which reflects later additions and removals.
    Collection nodeKeys() {
        return nodeDataMap.keySet();
    }
    // CSON

    /**
     * Returns the parent node.
     *
     * @param o The child node.
     */
    public Object getParent(Object o) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        return data.getParent();
    }

    // CSOFF
    void putNodeData(Object o, IlvTreeNodeData data) {
        nodeDataMap.put(o, data);
    }

    void removeNodeData(Object o) {
        nodeDataMap.remove(o);
    }

    // Asks the factory factory for a factory matching the given column list; getDataFactory calls
    // it with the model's current columns.
    IlvTreeNodeDataFactory createNodeDataFactory(List<IlvDataColumnInfo> infos) {
        return treeNodeDataFactoryFactory.getTreeNodeDataFactory(infos);
    }

    IlvTreeNodeData cloneWithInsertedColumns(IlvTreeNodeData data,
                                             IlvTreeNodeDataFactory dataFactory,
                                             int pos,
                                             int nbColumns) {
        // Delegates to the factory; clone uses a count of zero to copy a record without changing
        // its layout.
        return dataFactory.cloneInsertingColumns(data, pos, nbColumns);
    }

    IlvTreeNodeData cloneWithRemovedColumns(IlvTreeNodeData data,
                                            IlvTreeNodeDataFactory dataFactory,
                                            int pos,
                                            int nbColumns) {
        return dataFactory.cloneRemovingColumns(data, pos, nbColumns);
    }
    // CSON

    // CSOFF
    private IlvTreeNodeDataFactory getDataFactory() {
        // Built on first use and reset to null by the column callbacks, so the next node created
        // after a column change uses the new layout.
        if (nodeDataFactory == null) {
            nodeDataFactory = createNodeDataFactory(getColumns());
        }
        return nodeDataFactory;
    }

    // Recursively registers o and everything the hierarchical model reports below it. o is put
    // into the map before its children are visited, so a child equal to o or to any ancestor hits
    // the duplicate check and throws, which stops cycles. For each child, the child's own subtree
    // is built first, then its parent and path are set. For root R with child A, A gets parent R
    // and path [R, A]; setting o's own parent and path is left to the caller.
    private IlvTreeNodeData addSubtree(Object o,
                                       TreePath path,
                                       IlvDefaultTreeSetModel.HierarchicalModel model) {
        if (nodeDataMap.get(o) != null) {
            throw new IllegalArgumentException("trying to add object "
                    + "that is already in the model: "
                    + o);
        }
        IlvTreeNodeData data = getDataFactory().create();
        // Links the new record back to this model; clone relinks each copied record to the cloned
        // model.
        data.setDataConverter(this);
        Object[] children = model.getChildren(o).toArray();
        data.addChildren(children);
        putNodeData(o, data);
        for (int i = 0; i < children.length; i++) {
            Object child = children[i];
            TreePath childPath = path.pathByAddingChild(child);
            addSubtree(child, childPath, model).setParentAndPath(o, childPath);
        }
        return data;
    }

    // Registers o as a leaf with no children and no parent yet; every caller sets parent and path
    // on the returned record straight away.
    private IlvTreeNodeData addNode(Object o) {
        if (nodeDataMap.get(o) != null) {
            throw new IllegalArgumentException("trying to add object "
                    + "that is already in the model: "
                    + o);
        }
        IlvTreeNodeData data = getDataFactory().create();
        data.setDataConverter(this);
        putNodeData(o, data);
        return data;
    }

    // Derives the parent from the path: for [R, A] the parent path is [R] and the parent is R, and
    // for a one-element path such as [R] both are null. When a hierarchical model is given, the
    // whole subtree is registered, but the event lists only o.
    private void addObject(Object o, TreePath path,
                           IlvDefaultTreeSetModel.HierarchicalModel model) {
        TreePath parentPath = path.getParentPath();
        Object parent = (parentPath != null) ? parentPath.getLastPathComponent() : null;
        if (model != null) {
            addSubtree(o, path, model).setParentAndPath(parent, path);
        } else {
            addNode(o).setParentAndPath(parent, path);
        }
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.OBJECTS_ADDED,
                                             parent,
                                             parentPath,
                                             new Object[] { o }));
    }

    // Removes o and its descendants from the map depth-first, children before parents, and fires
    // no events. o is not taken out of its parent's children list, so callers must do that
    // themselves.
    private void removeSubtree(Object o) {
        if (nodeDataMap.get(o) == null) {
            throw new IllegalArgumentException("trying to remove object "
                    + "that is not in the model: "
                    + o);
        }
        // Iterating o's own children list is stable here, because the recursive calls only remove
        // map entries and never touch that list.
        for (Object child : getChildren(o)) {
            removeSubtree(child);
        }
        removeNodeData(o);
    }

    // Same as removeSubtree, so removing a node always removes its whole subtree.
    private void removeNode(Object o) {
        removeSubtree(o);
    }

    // Used here only for the root, which has no parent record to update. Listeners get BEFORE and
    // DURING while the subtree is still in the map, then OBJECTS_REMOVED once it is gone.
    private void removeObject(Object o, TreePath path) {
        TreePath parentPath = path.getParentPath();
        Object parent = (parentPath != null) ? parentPath.getLastPathComponent() : null;
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.BEFORE_OBJECTS_REMOVED,
                                             parent,
                                             parentPath,
                                             new Object[] { o }));
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.DURING_OBJECTS_REMOVED,
                                             parent,
                                             parentPath,
                                             new Object[] { o }));
        removeSubtree(o);
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.OBJECTS_REMOVED,
                                             parent,
                                             parentPath,
                                             new Object[] { o }));
    }
    // CSON

    /**
     * Sets the root node but without firing any event.
     *
     * @param aRoot The new root.
     */
    void setRootSilently(Object aRoot) {
        // Same replacement as setRoot but without events. The old root's whole subtree is dropped
        // and the new root starts as a childless node with path [aRoot].
        if (root != null) {
            removeNode(root);
        }
        root = aRoot;
        if (root != null) {
            addNode(root).setParentAndPath(null, new TreePath(root));
        }
    }

    /**
     * Sets the root node.
     *
     * @param aRoot The new root.
     */
    // CSOFF
    public void setRoot(Object aRoot) {
        // Passing the current root again is not a no-op: for root R with child A, R's subtree
        // including A is removed with removal events, and R is then re-added alone with one
        // OBJECTS_ADDED event.
        if (root != null) {
            removeObject(root, new TreePath(root));
        }
        root = aRoot;
        if (root != null) {
            addObject(root, new TreePath(root), null);
        }
    }
    // CSON

    /**
     * Defines the children of a given parent node.
     *
     * @param o        The parent node.
     * @param children The new collection of children.
     */
    // CSOFF
    public void setChildren(Object o, Collection children) {
        // Replaces o's children with new leaf nodes. All checks run before any change, so an
        // invalid collection leaves the model and listeners untouched.
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        TreePath path = data.getPath();
        HashSet<Object> seen = new HashSet<>();
        for (Object child : children) {
            IlvTreeNodeData childData = nodeDataMap.get(child);
            // Rejects a child that is repeated in the collection, is o itself, or is already in
            // the model outside o's subtree. Nodes already below o are allowed because the old
            // subtrees are removed before the new children are added. For R → A → C,
            // setChildren(R, [C]) passes, since [R, A, C] descends from [R]. C is removed with A's
            // subtree and then re-added directly under R. The separate identity test is needed
            // because isDescendant also accepts the path itself.
            if (!seen.add(child)
                    || (childData != null
                        && (childData == data || !path.isDescendant(childData.getPath())))) {
                throw new IllegalArgumentException("trying to add object "
                        + "that is already in the model: "
                        + child);
            }
        }
        Collection oldChildren = data.getChildren();
        if (!oldChildren.isEmpty()) {
            // Snapshot taken before removal, so the events and the removeChildren call still see
            // the old children.
            Object[] oldc = oldChildren.toArray();
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.BEFORE_OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 oldc));
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.DURING_OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 oldc));
            for (Object child : oldChildren) {
                // Use internal no-event method
                removeSubtree(child);
            }
            // Remove all old children
            data.removeChildren(oldc, 0);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 oldc));
        }
        // New children are added as leaves with no grandchildren: first to the parent's list, then
        // to the map with path parent path plus child. One OBJECTS_ADDED event then lists them
        // all.
        if (!children.isEmpty()) {
            Object[] added = children.toArray();
            // Add in data
            data.addChildren(added);
            // Add in model
            for (Object child : children) {
                TreePath childPath = path.pathByAddingChild(child);
                addNode(child).setParentAndPath(o, childPath);
            }
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.OBJECTS_ADDED,
                                                 o,
                                                 path,
                                                 added));
        }
    }
    // CSON

    /**
     * Adds the given child to the end of the children collection of
     * the given parent.
     *
     * @param child  The new child to add.
     * @param parent The parent node.
     */
    // CSOFF
    public void addChild(Object child, Object parent) {
        // Both checks run before the parent's children list changes, so a failure leaves the model
        // as it was.
        IlvTreeNodeData data = nodeDataMap.get(parent);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        TreePath path = data.getPath();
        if (nodeDataMap.get(child) != null) {
            throw new IllegalArgumentException("object already in the model: " + child);
        }
        // Add in data
        data.addChildren(new Object[] { child });
        // The child's path ends in parent then child, so addObject recovers the parent from it and
        // fires OBJECTS_ADDED naming the parent.
        addObject(child, path.pathByAddingChild(child), null);
    }

    // Event-free addition of leaf children. It returns the parent's path so the caller can build
    // the event, or null for an empty array without even checking the parent. Every child is
    // checked against the map before any change.
    TreePath addChildrenInternal(Object[] children, Object parent) {
        int nbChildren = children.length;
        if (nbChildren == 0) {
            return null;
        }
        IlvTreeNodeData data = nodeDataMap.get(parent);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        TreePath path = data.getPath();
        for (int i = 0; i < nbChildren; i++) {
            if (nodeDataMap.get(children[i]) != null) {
                throw new IllegalArgumentException("object already in the model: "
                                                           + children[i]);
            }
        }
        // Add in data
        data.addChildren(children);
        // Actually add in model
        for (int i = 0; i < nbChildren; i++) {
            Object child = children[i];
            TreePath childPath = path.pathByAddingChild(child);
            addNode(child).setParentAndPath(parent, childPath);
        }
        return path;
    }

    /**
     * Adds the given collection to the children collection of
     * the given parent.
     *
     * @param children The children collection to add.
     * @param parent   The parent node.
     */
    public void addChildren(Object[] children, Object parent) {
        // An empty array returns before the parent lookup, so nothing is checked and no event is
        // fired.
        TreePath path = addChildrenInternal(children, parent);
        if (children.length > 0) {
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.OBJECTS_ADDED,
                                                 parent,
                                                 path,
                                                 children));
        }
    }

    /**
     * Removes the given child from the children collection of the given parent.
     *
     * @param child  The child
     * @param parent The parent node.
     */
    // CSOFF
    public void removeChild(Object child, Object parent) {
        IlvTreeNodeData data = nodeDataMap.get(parent);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        TreePath path = data.getPath();
        // The position is kept so the record can remove the child at that index; -1 means the
        // child is not under this parent, and the method throws without firing events.
        int index = data.getChildren().indexOf(child);
        if (index >= 0) {
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.BEFORE_OBJECTS_REMOVED,
                                                 parent,
                                                 path,
                                                 new Object[] { child }));
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.DURING_OBJECTS_REMOVED,
                                                 parent,
                                                 path,
                                                 new Object[] { child }));
            // Events are fired before the map changes; the subtree leaves the map first, then the
            // parent's list.
            removeNode(child);
            data.removeChildren(new Object[] { child }, index);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.OBJECTS_REMOVED,
                                                 parent,
                                                 path,
                                                 new Object[] { child }));
        } else {
            throw new IllegalArgumentException("object not a child of the given parent: "
                                                       + child);
        }
    }
    // CSON

    void removeChildrenInternal(Object[] children, Object parent) {
        // Event-free counterpart of removeChildren. Every child is checked before anything
        // changes, then subtrees are removed from the map from last to first, and finally each
        // child is removed from the parent's list. Each index is looked up again because earlier
        // removals shift positions. With children [A, B, C] and argument [A, C], C is removed at
        // index 2, then A at index 0.
        int nbChildren = children.length;
        if (nbChildren == 0) {
            return;
        }
        IlvTreeNodeData data = nodeDataMap.get(parent);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        Collection currentChildren = data.getChildren();
        for (int i = 0; i < nbChildren; i++) {
            if (!currentChildren.contains(children[i])) {
                throw new IllegalArgumentException("inconsistent arguments to removeChildren");
            }
        }
        // Remove from last to first
        for (int i = nbChildren - 1; i >= 0; i--) {
            // Actually remove from the model
            removeNode(children[i]);
        }
        // Then remove from the parent's children, again from last to first
        for (int i = nbChildren - 1; i >= 0; i--) {
            data.removeChildren(new Object[] { children[i] },
                                data.getChildren().indexOf(children[i]));
        }
    }

    /**
     * Removes the given children collection from the children collection of the
     * given parent.
     *
     * @param children The children collection.
     * @param parent   The parent node.
     */
    // CSOFF
    public void removeChildren(Object[] children, Object parent) {
        // Repeats the membership check of removeChildrenInternal so that an inconsistent argument
        // throws before any removal event reaches listeners.
        int nbChildren = children.length;
        if (nbChildren == 0) {
            return;
        }
        IlvTreeNodeData data = nodeDataMap.get(parent);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        TreePath path = data.getPath();
        Collection currentChildren = data.getChildren();
        for (int i = 0; i < nbChildren; i++) {
            if (!currentChildren.contains(children[i])) {
                throw new IllegalArgumentException("inconsistent arguments to removeChildren");
            }
        }
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.BEFORE_OBJECTS_REMOVED,
                                             parent,
                                             path,
                                             children));
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.DURING_OBJECTS_REMOVED,
                                             parent,
                                             path,
                                             children));
        removeChildrenInternal(children, parent);
        fireModelEvent(new TreeSetModelEvent(this,
                                             Type.OBJECTS_REMOVED,
                                             parent,
                                             path,
                                             children));
    }

    /**
     * Removes all children of the given parent.
     *
     * @param o The parent node.
     */
    // CSOFF
    public void removeAllChildren(Object o) {
        IlvTreeNodeData data = nodeDataMap.get(o);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + o);
        }
        // Snapshot of the current children, used both for the events and for clearing the list
        // afterwards.
        Object[] children = data.getChildren().toArray();
        if (children.length > 0) {
            TreePath path = data.getPath();
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.BEFORE_OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 children));
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.DURING_OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 children));
            // Remove from last to first
            for (int i = children.length - 1; i >= 0; i--) {
                // Actually remove from the model
                removeNode(children[i]);
            }
            // All entries are already gone from the map, so the whole list is cleared starting at
            // index 0.
            data.removeChildren(children, 0);
            fireModelEvent(new TreeSetModelEvent(this,
                                                 Type.OBJECTS_REMOVED,
                                                 o,
                                                 path,
                                                 children));
        }
    }
    // CSON

    /**
     * Removes all nodes from the model.
     */
    public void clear() {
        // Goes through setRoot, so clearing a non-empty model fires removal events for the root;
        // an empty model fires nothing.
        if (getRoot() != null) {
            setRoot(null);
        }
    }

    // CSOFF
    @Override
    void onColumnsInserted(int pos, int nbColumns) {
        // Discards the factory so getDataFactory rebuilds it from getColumns() at this point.
        // Every record is then replaced in place by a copy with nbColumns columns inserted at pos.
        // A map that has not been created yet is skipped.
        nodeDataFactory = null;
        if (nodeDataMap != null && !nodeDataMap.isEmpty()) {
            IlvTreeNodeDataFactory dataFactory = getDataFactory();
            for (Map.Entry entry : nodeDataMap.entrySet()) {
                entry.setValue(cloneWithInsertedColumns((IlvTreeNodeData) entry.getValue(),
                                                        dataFactory,
                                                        pos,
                                                        nbColumns));
            }
        }
    }

    @Override
    void onColumnsRemoved(int pos, int nbColumns) {
        // Mirror of onColumnsInserted: each record is replaced by a copy without the nbColumns
        // columns starting at pos.
        nodeDataFactory = null;
        if (!nodeDataMap.isEmpty()) {
            IlvTreeNodeDataFactory dataFactory = getDataFactory();
            for (Map.Entry entry : nodeDataMap.entrySet()) {
                entry.setValue(cloneWithRemovedColumns((IlvTreeNodeData) entry.getValue(),
                                                       dataFactory,
                                                       pos,
                                                       nbColumns));
            }
        }
    }

    // Called by every constructor after the superclass constructor, so the model starts with no
    // root, an empty map and no factory yet.
    private void initialize() {
        treeNodeDataFactoryFactory =
                defaultFactoryFactory;
        nodeDataFactory = null;
        root = null;
        nodeDataMap = new HashMap<>();
    }
    // CSON

    /**
     * Default constructor.
     */
    public IlvDefaultTreeSetModel() {
        initialize();
    }

    /**
     * Constructs a model with a specific number of columns.
     *
     * @param numberOfColumns The number of columns.
     */
    public IlvDefaultTreeSetModel(int numberOfColumns) {
        super(numberOfColumns);
        initialize();
    }

    /**
     * Constructs a model with a specific set of columns.
     *
     * @param columns The columns
     */
    public IlvDefaultTreeSetModel(IlvDataColumnInfo[] columns) {
        super(columns);
        initialize();
    }

    /**
     * Constructs a model with a root and a collection of children.
     *
     * @param root            The model root.
     * @param children        The model children (direct children of the root).
     * @param columnInfo      The columns of the model.
     */
    public IlvDefaultTreeSetModel(Object root,
                                  Collection children,
                                  IlvDataColumnInfo[] columnInfo) {
        // setRoot fires OBJECTS_ADDED for the root, then addChildren fires one event for all
        // children. The children must be distinct, must not include root, and root must not be
        // null, otherwise the parent lookup in addChildren throws.
        super(columnInfo);
        initialize();
        setRoot(root);
        addChildren(children.toArray(), root);
    }

    @Override
    public void dispose() {
        // After this, root and the node map are null, so the model holds no nodes; the null check
        // makes a second call skip the resets.
        super.dispose();
        // Avoid further use of the model
        if (nodeDataMap != null) {
            nodeDataFactory = null;
            root = null;
            nodeDataMap = null;
        }
    }

    @Override
    public Object clone() {
        // super.clone gives a copy whose fields still point at this model's map, so a copied map
        // is installed. Each record is then replaced by a fresh copy made through the factory with
        // zero inserted columns, so the layout is unchanged. Node objects serve as keys in both
        // models; only the records are separate.
        IlvDefaultTreeSetModel cloned = (IlvDefaultTreeSetModel) super.clone();
        cloned.treeNodeDataFactoryFactory = treeNodeDataFactoryFactory;
        cloned.nodeDataFactory = nodeDataFactory;
        cloned.root = root;
        // Actual cloning
        cloned.nodeDataMap = (HashMap) nodeDataMap.clone();
        for (Map.Entry entry1 : nodeDataMap.entrySet()) {
            IlvTreeNodeData cloneData = cloneWithInsertedColumns((IlvTreeNodeData) entry1.getValue(),
                                                                 nodeDataFactory,
                                                                 0,
                                                                 0);
            // Links the copied record to the clone, so it no longer refers back to this model.
            cloneData.setDataConverter(cloned);
            cloned.nodeDataMap.put(entry1.getKey(), cloneData);
        }
        return cloned;
    }
}
