package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A {@code TreeModel} adapter for a {@code IlvTreeListModel}.
 * <p>
 * This object listens to modifications in an {@code IlvTreeListModel} and fires
 * corresponding modifications in the {@code TreeModel} events.
 * <p>
 * This class is used to support the widget based on {@code TreeModel} (for
 * instance the {@code JTree} widget) using the data chart widget.
 */
public class IlvTreeListToTreeModel implements TreeModel, Cloneable {

    /** The underlying {IlvTreeListModel}. */
    private IlvTreeListModel underlyingModel;

    /** The list of attached {@code TreeModelListener}. */
    private transient EventListenerList listenerList;

    /** The listener attached to {@code underlyingModel}; */
    private TreeListModelListener modelListener;

    /**
     * Send a {@code TreeModelEvent} with {@code nodesChanged()} to all
     * attached {@code TreeModelListener}.
     */
    private void fireNodesChanged(TreeModelEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        Object[] listeners;
        synchronized (this) {
            EventListenerList tmpListenerList = listenerList;
            if (tmpListenerList == null) {
                return;
            }
            listeners = tmpListenerList.getListenerList();
        }
        int length = listeners.length;
        for (int i = 1; i < length; i += 2) {
            ((TreeModelListener) listeners[i]).treeNodesChanged(event);
        }
    }

    /**
     * Send a {@code TreeModelEvent} with {@code nodesInserted()} to all
     * attached {@code TreeModelListener}.
     */
    private void fireNodesInserted(TreeModelEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        Object[] listeners;
        synchronized (this) {
            EventListenerList tmpListenerList = listenerList;
            if (tmpListenerList == null) {
                return;
            }
            listeners = tmpListenerList.getListenerList();
        }
        int length = listeners.length;
        for (int i = 1; i < length; i += 2) {
            ((TreeModelListener) listeners[i]).treeNodesInserted(event);
        }
    }

    /**
     * Send a {@code TreeModelEvent} with {@code nodesRemoved()} to all
     * attached {@code TreeModelListener}.
     */
    private void fireNodesRemoved(TreeModelEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        Object[] listeners;
        synchronized (this) {
            EventListenerList tmpListenerList = listenerList;
            if (tmpListenerList == null) {
                return;
            }
            listeners = tmpListenerList.getListenerList();
        }
        int length = listeners.length;
        for (int i = 1; i < length; i += 2) {
            ((TreeModelListener) listeners[i]).treeNodesRemoved(event);
        }
    }

    /**
     * Send a {@code TreeModelEvent} with {@code structureChanged()} to all
     * attached {@code TreeModelListener}.
     */
    private void fireStructureChanged(TreeModelEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        Object[] listeners;
        synchronized (this) {
            EventListenerList tmpListenerList = listenerList;
            if (tmpListenerList == null) {
                return;
            }
            listeners = tmpListenerList.getListenerList();
        }
        int length = listeners.length;
        for (int i = 1; i < length; i += 2) {
            ((TreeModelListener) listeners[i]).treeStructureChanged(event);
        }
    }

    /**
     * Adds a {@code TreeModelListener} to be notified whenever an update occurs
     * to the value of a node in the tree.
     * 
     * @param listener
     *            The {@code TreeModelListener} to add.
     */
    public synchronized void addTreeModelListener(TreeModelListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(TreeModelListener.class, listener);
    }

    /**
     * Removes a {@code TreeModelListener} to be notified whenever an update
     * occurs to the value of a node in the tree.
     * <p>
     * Do nothing if the listener is not a previous registered listener.
     * 
     * @param listener
     *            The {@code TreeModelListener} to remove.
     * @see {@link #addTreeModelListener(TreeModelListener)}.
     */
    public synchronized void removeTreeModelListener(TreeModelListener listener) {
        if (listenerList != null) {
            listenerList.remove(TreeModelListener.class, listener);
        }
    }

    /**
     * Returns the root of the underlying model.
     * 
     * @return The tree root.
     */
    public Object getRoot() {
        return underlyingModel.getRoot();
    }

    /**
     * Returns the child object at index {@code index} of the object {@code
     * parent}.
     * <p>
     * Calling {@code getChild(object, index)} is equivalent to:
     * 
     * <pre>
     * result = getChildren(parent).get(index);
     * </pre>
     * 
     * @param parent
     *            An object in this tree.
     * @param index
     *            The index of the child on this object.
     * @return The child at {@code index} in {@code parent} children.
     * @see {@link #getIndexOfChild(Object,Object)}.
     * @see {@link #getChildCount(Object)}.
     */
    public Object getChild(Object parent, int index) {
        return underlyingModel.getChildren(parent).get(index);
    }

    /**
     * Returns the total number of children for {@code parent}.
     * <p>
     * Calling {@code getChildCount(object)} is equivalent to:
     * 
     * <pre>
     * result = getChildren(object).size();
     * </pre>
     * 
     * @param parent
     *            A non-{@code null} object in this tree.
     * @return The number of children of {@code parent}.
     * @see #isLeaf(Object)
     */
    public int getChildCount(Object parent) {
        return underlyingModel.getChildren(parent).size();
    }

    /**
     * Returns true if {@code node} is a leaf, that is if
     * {@code getChildCount(node) == 0}.
     * 
     * @param node
     *            A non-{@code null} object in this tree.
     * @return {@code true} if {@code node} is a leaf.
     */
    public boolean isLeaf(Object node) {
        return getChildCount(node) == 0;
    }

    /**
     * Called when the user has altered the value for the item identified by
     * {@code path} to {@code newValue}.
     * <p>
     * Does nothing in this implementation.
     * 
     * @param path
     *            A path identifying a node in the tree.
     * @param newValue
     *            An Object representing the new value of the node at the end of
     *            {@code path}.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {}

    /**
     * Returns the index of {@code child} in {@code parent}.
     * <p>
     * Returns -1 if {@code child} is not a child of {@code parent}.
     * 
     * @param parent
     *            A non-{@code null} object in this tree.
     * @param child
     *            The object to search in the children of {@code parent}.
     * @return The index of {@code child} in the children of {@code parent},
     *         or -1 if {@code child} is not a child of {@code parent}.
     * @see #getChild(Object,int)
     * @see #getChildCount(Object)
     */

    public int getIndexOfChild(Object parent, Object child) {
        return underlyingModel.getChildren(parent).indexOf(child);
    }

    /**
     * Returns the number of columns in the {@code TreeModel}.
     * 
     * @return The number of columns in the {@code TreeModel}.
     */
    public int getColumnCount() {
        return underlyingModel.getColumnCount();
    }

    /**
     * Returns the name of the column at position {@code column}.
     * 
     * @param column
     *            The position of the column.
     * @return the Name of the column identified by {@code column}.
     */
    public String getColumnName(int column) {
        return underlyingModel.getColumn(column).getName();
    }

    /**
     * Returns the type of the values in column at position {@code column}.
     * 
     * @param column
     *            The position of the column.
     * @return the type of the values in column.
     */
    public Class getColumnClass(int column) {
        return underlyingModel.getColumn(column).getType();
    }

    /**
     * Returns the value in the {@code object}'s column at position {@code column}.
     * @param object The object to retrieve the value of.
     * @param column The column to retrieve.
     *
     * @return The corresponding value.
     */
    public Object getValueAt(Object object, int column) {
        return underlyingModel.getValueAt(object, column);
    }

    /**
     * Sets the value in the {@code object}'s column at position {@code column}
     * in the underlying model.
     * @param object The object to set the value of.
     * @param value the value to set.
     * @param column The column to set.
     */
    public void setValueAt(Object object, Object value, int column) {
        underlyingModel.setValueAt(object, value, column);
    }

    /**
     * Returns {@code true} if the cell is editable.
     * <p>
     * Always return false in this implementation.
     *
     * @param object Object to retrieve the value of.
     * @param column Column position.
     *
     * @return {@code true} if the cell is editable.
     */
    public boolean isCellEditable(Object object, int column) {
        return false;
    }

    /**
     * Create the {@code TreeListModel} listener. This listener is used to fire
     * appropriate {@code TreeModelEvent} when values in {@code
     * underlyingModel} change.
     *
     * @see #modelListener
     */
    private void createModelListener() {
        modelListener = new TreeListModelListener() {

            public void eventSeriesBegin() {}

            public void eventSeriesEnd() {}

            public void dataChanged(TreeListModelEvent event) {
                noteDataChanged(event.getObject(), event.getObjectPath(),
                                event.isRecursive(), event.getColumn());
            }
                           
            public void beforeDataChange(TreeListModelEvent event) {}
            
            public void objectsChanged(TreeListModelEvent event) {
                noteObjectsChanged(event.getParent(), event.getParentPath(),
                                   event.getOldObjects(), event.getNewObjects(),
                                   event.getFirstIndex());
            }
                
            public void beforeObjectsRemoved(TreeListModelEvent event) {}

            public void duringObjectsRemoved(TreeListModelEvent event) {}    

            public void columnAdded(TreeListModelEvent event) {
                noteColumnAdded(event.getColumn(), event.getColumnInfo());
            }

            public void columnRemoved(TreeListModelEvent event) {
                noteColumnRemoved(event.getColumn(), event.getColumnInfo());
            }

            public void beforeColumnRemoved(TreeListModelEvent event) {
            }
                                 
            public void columnPropertyChanged(TreeListModelEvent event) {
                noteColumnPropertyChanged(event.getType(), event.getColumn(),
                                          event.getOldValue(),
                                          event.getNewValue());
            }
        };
    }

    /**
     * Fires a {@code nodesChanged()} event for the given nodes, then
     * recursively for the children of every node that has children, over the
     * whole sub tree.
     *
     * @param parent
     *            The parent object.
     * @param parentPath
     *            the TreePath of the parent object.
     * @param roots
     *            the list of objects at top level.
     */
    private void fireSubtreeInserted(Object parent, TreePath parentPath,
                                     List roots) {
        // first generate a nodesChanged().
        int size = roots.size();
        int[] childIndices = new int[size];
        for (int i = 0; i < size; i++) {
            childIndices[i] = i;
        }
        fireNodesChanged(new TreeModelEvent(this, parentPath,
                                            childIndices, roots.toArray()));
     
        // then iterate over roots to check for subroots.
        for (int i = 0; i < size; i++) {
            Object root = roots.get(i);
            List children = underlyingModel.getChildren(root);
            if (children.size() > 0) {
                TreePath rootPath = parentPath.pathByAddingChild(root);
                fireSubtreeInserted(root, rootPath, children);
            }
        }
    }

    /**
     * Method called when a {@code TreeListModelEvent.DATA_CHANGED} event is
     * sent. Fire the corresponding {@code TreeModelEvent} on the list of
     * listeners attached to this object.
     * <ul>
     * <li>a {@code nodesChanged} event is fired for {@code object}.
     * <li>if recursive is true, {@code nodesChanged} events are also fired
     * for the whole sub tree attached to this object.
     * </ul>
     *
     * @param object the root object that has changed.
     * @param path the object path.
     * @param recursive {@code true} if the changed is recursive.
     * @param column the updated column.
     */
    protected void noteDataChanged(Object object, TreePath path,
                                   boolean recursive, int column) {
        // 1. fire a data changed using nodeChanged().
        if (path.getParentPath() == null) {
            // if the object as no parent.
            fireNodesChanged(new TreeModelEvent(this, path));
        } else {
            Object parentOfObject = path.getParentPath().getLastPathComponent();
            fireNodesChanged(new TreeModelEvent(this,
                                                path.getParentPath(),
                                                new int[] { getIndexOfChild(parentOfObject, object) },
                                                new Object[] { object }));
        }
            
        // 2. if recursive, fire events for the sub trees.
        if (recursive) {    
            List values = underlyingModel.getChildren(object);
            if (values.size() > 0) {
                fireSubtreeInserted(object, path, values);
            }
        }
    }

    /**
     * Method called when a {@code TreeListModelEvent.OBJECTS_CHANGED} event is
     * sent. Fire the appropriate {@code TreeModelEvent} to the list of {@code
     * TreeModelListener} attached to this object.
     * <p>
     * The {@code TreeModelEvent} used depends on the position of the parent of
     * the changed objects on the tree :
     * <ul>
     * <li>remove objects: if the list of removed object is not empty, apply a
     * {@code nodesRemoved} event.
     * <li>add objects: if the list of added object is not empty, apply a
     * {@code nodesInserted} event.
     * </ul>
     * If the root has changed, apply a {@code treeStructureChanged} event.
     *
     * @param parent
     *            The root {@code TreeListModel.objectsChanged()} was invoked
     *            for.
     * @param parentPath
     *            The path to the root {@code TreeListModel.objectsChanged()}
     *            was invoked for.
     * @param oldChildren
     *            objects at index [i] has been replaced by objects at index [i]
     *            in {@code newObjects}.
     * @param newElements
     *            objects at index [i] has replaced objects at index [i] in
     *            {@code oldObjects}.
     * @param firstIndex
     *            The starting index that has changed.
     */
    protected void noteObjectsChanged(Object parent, TreePath parentPath,
                                      Object[] oldChildren,
                                      Object[] newElements,
                                      int firstIndex) {
        if (parentPath == null) {
            // the root has changed.
            Object firstRoot = (newElements.length > 0) ? newElements[0] : null;
            fireStructureChanged(new TreeModelEvent(this, (firstRoot!=null)?
                                                    new TreePath(firstRoot) : null));
        } else {
            // fire a node remove event.
            if (oldChildren.length > 0) {
                int numRemoved = oldChildren.length;
                int[] childIndices = new int[numRemoved];
                for (int i = 0; i < numRemoved; i++) {
                    childIndices[i] = firstIndex + i;
                }
                fireNodesRemoved(new TreeModelEvent(this, parentPath,
                                                    childIndices, oldChildren));
            }
    
            // fire a node add event.
            if (newElements.length > 0) {
                int numAdded = newElements.length;
                int[] childIndices = new int[numAdded];
                for (int i = 0; i < numAdded; i++) {
                    childIndices[i] = firstIndex + i;
                }
                fireNodesInserted(new TreeModelEvent(this, parentPath,
                                                     childIndices,
                                                     newElements));
            }
        }
    }

    /**
     * Method called when a {@code TreeListModelEvent.COLUMN_ADDED} event is
     * sent.
     *
     * @param column the column index that has been added.
     * @param columnInfo the column info.
     */
    protected void noteColumnAdded(int column, IlvDataColumnInfo columnInfo) {}

    /**
     * Method called when a {@code TreeListModelEvent.COLUMN_REMOVED} event is
     * sent.
     *
     * @param column the column index that has been removed.
     * @param columnInfo the column info.
     */
    protected void noteColumnRemoved(int column, IlvDataColumnInfo columnInfo) {}
        
    /**
     * Method called when a {@code TreeListModelEvent
     * COLUMN_PROPERTY_CHANGED} event is sent.
     *
     * @param eventType The type of event.
     * @param column the column index.
     * @param oldValue the old value.
     * @param newValue the new value.
     */
    protected void noteColumnPropertyChanged(TreeListModelEvent.Type eventType,
                                             int column, Object oldValue,
                                             Object newValue) {}

    /**
     * Returns the underlying {IlvTreeListModel}.
     *
     * @return the underlying {@link IlvTreeListModel}.
     */
    public IlvTreeListModel getUnderlyingModel() {
        return underlyingModel;
    }

    /**
     * Connect the listener to the {@code underlyingModel}.
     */
    private void connect() {
        listenerList = null;
        createModelListener();
        underlyingModel.addTreeListModelListener(modelListener);
    }

    /**
     * Constructs an {@code IlvTreeListToTreeModel} object associated to the
     * specified {@code underlyingModel}. Once it has been created it can be
     * passed as underlying model to widgets working with the
     * {@code TreeModel} data model.
     *
     * @param underlyingModel
     *            the underlying model associated to this
     *            {@code IlvTreeListToTreeModel}.
     */
    public IlvTreeListToTreeModel(IlvTreeListModel underlyingModel) {
        this.underlyingModel = underlyingModel;
        connect();
    }

    /**
     * Dispose the object. The listener is removed from
     * {@code underlyingModel}, and {@code underlyingModel} is set to null.
     */
    public void dispose() {
        if (underlyingModel != null) {
            underlyingModel.removeTreeListModelListener(modelListener);
            underlyingModel = null;
            modelListener = null;
        }
    }

    /**
     * Disconnect this object from its underlying model. The underlying model
     * does not keep any reference to this object after the call to {@code
     * disconnect}.
     */
    public void disconnect() {
        underlyingModel.removeTreeListModelListener(modelListener);
    }

    /**
     * Duplicate this object. The duplicated object is connected to the
     * underlying model.
     */
    public Object clone() {
        try {
            IlvTreeListToTreeModel result = (IlvTreeListToTreeModel) super.clone();
            result.underlyingModel = underlyingModel;
            result.connect();

            return result;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

}
