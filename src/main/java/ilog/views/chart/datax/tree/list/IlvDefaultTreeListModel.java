/*
 * Stores the whole tree in one hash map from each node object to its IlvTreeNodeData, which holds
 * the node's parent, path, ordered children and column values. Each change checks its arguments,
 * sends the removal events while the old nodes are still in the map, then updates the map and the
 * parent's child list, and sends an OBJECTS_CHANGED event last. The node data factory is built
 * lazily from the current columns and is dropped whenever columns are added or removed; every
 * node's data is then rebuilt for the new column layout. After dispose the map is null, so node
 * lookups fail.
 */
package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeData;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeDataFactory;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeDataFactoryFactory;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent.Type;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * An editable tree list model: it stores the ordered children of its nodes
 * and their values in each column.
 */
public class IlvDefaultTreeListModel extends IlvBasicTreeListModel {
    /**
     * Shared empty array passed as the old or new objects of events that only add or only remove.
     */
    private static final Object[] NO_OBJECTS = new Object[0];
    /**
     * Null means no factory is cached; getDataFactory then builds one from getColumns().
     */
    private IlvTreeNodeDataFactory nodeDataFactory;
    private Object root;
    /**
     * Holds an entry for every node reachable from the root; a node that is missing here makes
     * getNodeData throw, which is how the public methods reject foreign objects.
     */
    private HashMap<Object, IlvTreeNodeData> nodeDataMap;

    private IlvTreeNodeData getNodeData(Object node) {
        IlvTreeNodeData data = nodeDataMap.get(node);
        if (data == null) {
            throw new IllegalArgumentException("object not contained in model: " + node);
        }
        return data;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public List getChildren(Object node) {
        return getNodeData(node).getChildren();
    }

    @Override
    public TreePath getPath(Object node) {
        return getNodeData(node).getPath();
    }

    /** Returns the parent of a node, <code>null</code> for the root. */
    public Object getParent(Object node) {
        return getNodeData(node).getParent();
    }

    @Override
    public Object getValueAt(Object node, int column) {
        return getNodeData(node).getValueAt(column);
    }

    @Override
    public double getDoubleAt(Object node, int column) {
        return getNodeData(node).getDoubleAt(column);
    }

    /**
     * Tells whether setting a value changes the stored one, and stores it if
     * <code>forReal</code> is <code>true</code>.
     */
    protected boolean setValueAtInternal(Object value, Object node, int column, boolean forReal) {
        return getNodeData(node).setValueAt(value, column, forReal);
    }

    /**
     * Tells whether setting a double value changes the stored one, and stores
     * it if <code>forReal</code> is <code>true</code>.
     */
    protected boolean setDoubleAtInternal(double value, Object node, int column, boolean forReal) {
        return getNodeData(node).setDoubleAt(value, column, forReal);
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        // A dry run with forReal false tells whether the value would change, so storing an equal
        // value sends no event at all. The path is read once and reused for both events.
        if (setValueAtInternal(value, node, column, false)) {
            TreePath path = getPath(node);
            fireModelEvent(new TreeListModelEvent(this, Type.BEFORE_DATA_CHANGE, node, path, false, column));
            setValueAtInternal(value, node, column, true);
            fireModelEvent(new TreeListModelEvent(this, Type.DATA_CHANGED, node, path, false, column));
        }
    }

    @Override
    public void setDoubleAt(double value, Object node, int column) {
        // Same two-step pattern as setValueAt, but for the double storage of the column.
        if (setDoubleAtInternal(value, node, column, false)) {
            TreePath path = getPath(node);
            fireModelEvent(new TreeListModelEvent(this, Type.BEFORE_DATA_CHANGE, node, path, false, column));
            setDoubleAtInternal(value, node, column, true);
            fireModelEvent(new TreeListModelEvent(this, Type.DATA_CHANGED, node, path, false, column));
        }
    }

    /** Returns the mask of the events this model sends: all of them. */
    @Override
    public int getSupportedEventsMask() {
        return 15;
    }

    private IlvTreeNodeDataFactory getDataFactory() {
        if (nodeDataFactory == null) {
            // Built on demand and cached, so every node created until the next column change
            // shares one factory made for the same column list.
            nodeDataFactory = IlvTreeNodeDataFactoryFactory.getSingleton().getTreeNodeDataFactory(getColumns());
        }
        return nodeDataFactory;
    }

    private void addNode(Object node, Object parent, TreePath path) {
        // Rejects a node that is already present anywhere in the tree, so a node object never has
        // two parents.
        if (nodeDataMap.get(node) != null) {
            throw new IllegalArgumentException("object already in the model: " + node);
        }
        IlvTreeNodeData data = getDataFactory().create();
        // Each node converts its values to doubles through this model.
        data.setDataConverter(this);
        data.setParentAndPath(parent, path);
        nodeDataMap.put(node, data);
    }

    private void removeSubtree(Object node) {
        // Depth first, children before their parent; the recursion is as deep as the subtree.
        for (Object child : getNodeData(node).getChildren()) {
            removeSubtree(child);
        }
        nodeDataMap.remove(node);
    }

    private void fireRemoval(Object parent, TreePath path, Object[] objects, int index) {
        // Both events are sent before any map entry is removed, so listeners can still read the
        // values and paths of the nodes leaving the tree.
        fireModelEvent(new TreeListModelEvent(this, Type.BEFORE_OBJECTS_REMOVED, parent, path, objects, NO_OBJECTS, index));
        fireModelEvent(new TreeListModelEvent(this, Type.DURING_OBJECTS_REMOVED, parent, path, objects, NO_OBJECTS, index));
    }

    /** Replaces the whole tree by a tree made of the given root alone. */
    public void setRoot(Object root) {
        // The old tree is fully removed, with its own OBJECTS_CHANGED event, before the new root
        // is added. Passing the current root again therefore discards its subtree and re-adds it
        // with empty values; passing null only clears the model.
        if (this.root != null) {
            Object[] oldRoot = new Object[] { this.root };
            fireRemoval(null, null, oldRoot, 0);
            removeSubtree(this.root);
            this.root = null;
            fireModelEvent(new TreeListModelEvent(this, Type.OBJECTS_CHANGED, null, null, oldRoot, NO_OBJECTS, 0));
        }
        if (root != null) {
            addNode(root, null, new TreePath(root));
            this.root = root;
            fireModelEvent(new TreeListModelEvent(this, Type.OBJECTS_CHANGED, null, null, NO_OBJECTS,
                                                  new Object[] { root }, 0));
        }
    }

    /** Replaces the children of a node by the given ones. */
    public void setChildren(Object parent, List children) {
        IlvTreeNodeData data = getNodeData(parent);
        Object[] oldChildren = data.getChildren().toArray();
        Object[] newChildren = children.toArray();
        // Checks every new child before anything changes, so a rejected call leaves the tree
        // intact. A child may be repeated in the list at most once. A child already in the model
        // is accepted only when it lies strictly below parent: removing the old subtrees drops its
        // entry, and addNode then adds it again with fresh data.
        HashSet<Object> seen = new HashSet<Object>();
        for (Object child : newChildren) {
            IlvTreeNodeData childData = nodeDataMap.get(child);
            if (!seen.add(child) || (childData != null
                    && (childData == data || !data.getPath().isDescendant(childData.getPath())))) {
                throw new IllegalArgumentException("object already in the model: " + child);
            }
        }
        if (oldChildren.length > 0) {
            fireRemoval(parent, data.getPath(), oldChildren, 0);
            for (int i = 0; i < oldChildren.length; i++) {
                removeSubtree(oldChildren[i]);
            }
            // The snapshot taken above is exactly the current child list, so clearing from index 0
            // removes all of it.
            data.removeChildren(oldChildren, 0);
        }
        for (int i = 0; i < newChildren.length; i++) {
            addNode(newChildren[i], parent, data.getPath().pathByAddingChild(newChildren[i]));
        }
        data.addChildren(newChildren);
        // When both the old and the new list are empty, nothing changed and no event is sent.
        if (oldChildren.length > 0 || newChildren.length > 0) {
            fireModelEvent(new TreeListModelEvent(this, Type.OBJECTS_CHANGED, parent, data.getPath(), oldChildren,
                                                  newChildren, 0));
        }
    }

    /** Adds a child after the other children of a node. */
    public void addChild(Object parent, Object child) {
        // Passing the current child count as the index appends the child.
        insertChildren(new Object[] { child }, parent, getNodeData(parent).getChildrenCount());
    }

    /** Inserts a child among the children of a node, at the given index. */
    public void insertChild(Object parent, Object child, int index) {
        insertChildren(new Object[] { child }, parent, index);
    }

    /** Inserts children among the children of a node, from the given index on. */
    public void insertChildren(Object[] children, Object parent, int index) {
        IlvTreeNodeData data = getNodeData(parent);
        // The empty case is tested only after getNodeData, so an unknown parent still throws.
        if (children.length == 0) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            // A child that is already in the model, or that appears twice in the array, makes
            // addNode throw.
            addNode(children[i], parent, data.getPath().pathByAddingChild(children[i]));
        }
        data.insertChildren(children, index);
        fireModelEvent(new TreeListModelEvent(this, Type.OBJECTS_CHANGED, parent, data.getPath(), NO_OBJECTS,
                                              children, index));
    }

    /** Removes a child of a node, with its descendants. */
    public void removeChild(Object parent, Object child) {
        // indexOf compares with equals and finds only the first matching child.
        int index = getNodeData(parent).getChildren().indexOf(child);
        if (index < 0) {
            throw new IllegalArgumentException("object not a child of the given parent: " + child);
        }
        removeChildren(new Object[] { child }, parent, index);
    }

    /**
     * Removes children of a node, with their descendants; the children stand
     * in order from the given index on.
     */
    public void removeChildren(Object[] children, Object parent, int index) {
        IlvTreeNodeData data = getNodeData(parent);
        List current = data.getChildren();
        // The given children must match the child list element by element, starting at index. For
        // example, with children [a, b, c], the call ([b, c], index 1) passes, while ([c, b],
        // index 1) or ([b], index 2) throws. An empty array passes this test whenever index is
        // between 0 and the child count.
        if (index < 0 || index + children.length > current.size()
            || !current.subList(index, index + children.length).equals(Arrays.asList(children))) {
            throw new IllegalArgumentException("inconsistent arguments to removeChildren");
        }
        if (children.length == 0) {
            return;
        }
        fireRemoval(parent, data.getPath(), children, index);
        for (int i = 0; i < children.length; i++) {
            removeSubtree(children[i]);
        }
        data.removeChildren(children, index);
        fireModelEvent(new TreeListModelEvent(this, Type.OBJECTS_CHANGED, parent, data.getPath(), children,
                                              NO_OBJECTS, index));
    }

    /** Removes all the children of a node, with their descendants. */
    public void removeAllChildren(Object parent) {
        // A snapshot of the child list is passed, so the consistency check in removeChildren
        // always succeeds.
        removeChildren(getNodeData(parent).getChildren().toArray(), parent, 0);
    }

    @Override
    protected void addColumnStorage(int index, int count) {
        // The factory is dropped first, so getDataFactory rebuilds it from getColumns() instead of
        // reusing the one made for the old column layout.
        nodeDataFactory = null;
        // The null test covers a model whose map is not yet created, or was released by dispose.
        if (nodeDataMap != null && !nodeDataMap.isEmpty()) {
            IlvTreeNodeDataFactory factory = getDataFactory();
            for (Map.Entry<Object, IlvTreeNodeData> entry : nodeDataMap.entrySet()) {
                // Only the values of existing entries are replaced, so the map is not structurally
                // changed while it is being iterated.
                entry.setValue(factory.cloneInsertingColumns(entry.getValue(), index, count));
            }
        }
    }

    @Override
    protected void removeColumnStorage(int index, int count) {
        // Same rebuild as addColumnStorage, but dropping count columns at index.
        nodeDataFactory = null;
        if (nodeDataMap != null && !nodeDataMap.isEmpty()) {
            IlvTreeNodeDataFactory factory = getDataFactory();
            for (Map.Entry<Object, IlvTreeNodeData> entry : nodeDataMap.entrySet()) {
                entry.setValue(factory.cloneRemovingColumns(entry.getValue(), index, count));
            }
        }
    }

    /** Creates an empty model with no column. */
    public IlvDefaultTreeListModel() {
        // The map is created only after the superclass constructor has run.
        nodeDataMap = new HashMap<Object, IlvTreeNodeData>();
    }

    /** Creates an empty model with the given columns. */
    public IlvDefaultTreeListModel(IlvDataColumnInfo[] columns) {
        super(columns);
        nodeDataMap = new HashMap<Object, IlvTreeNodeData>();
    }

    @Override
    public void dispose() {
        super.dispose();
        nodeDataFactory = null;
        root = null;
        // Drops the map, so later node lookups cannot succeed.
        nodeDataMap = null;
    }

    /** Creates a copy of this model, with its own node data and no listener. */
    @Override
    public Object clone() {
        IlvDefaultTreeListModel cloned = (IlvDefaultTreeListModel) super.clone();
        // The clone gets its own map, so node changes in one model do not reach the other.
        cloned.nodeDataMap = new HashMap<Object, IlvTreeNodeData>();
        for (Map.Entry<Object, IlvTreeNodeData> entry : nodeDataMap.entrySet()) {
            // Inserting zero columns at index 0 gives a copy with the same column layout; its
            // converter is then set to the clone rather than to this model.
            IlvTreeNodeData data = getDataFactory().cloneInsertingColumns(entry.getValue(), 0, 0);
            data.setDataConverter(cloned);
            cloned.nodeDataMap.put(entry.getKey(), data);
        }
        return cloned;
    }
}
