package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * An {@link IlvTreeListModel} implementation that delegates to an underlying
 * {@link IlvTreeListModel} and forwards its events.
 * <p>
 * The events of the underlying model reach the public <code>note*</code>
 * methods, which send them again from this model through the
 * <code>fire*</code> methods; subclasses override the <code>note*</code>
 * methods to filter the tree.
 */
public class IlvFilterTreeListModel extends IlvAbstractTreeListModel {
    private static final Object[] NO_OBJECTS = new Object[0];
    private final int supportedEventsMask;
    private IlvTreeListModel filteredModel;
    private TreeListModelListener listener;

    /** Returns the root of the underlying model. */
    public Object getRoot() {
        return filteredModel.getRoot();
    }

    /** Returns the children of a node in the underlying model. */
    public List getChildren(Object node) {
        return filteredModel.getChildren(node);
    }

    /** Returns the path of a node in the underlying model. */
    public TreePath getPath(Object node) {
        return filteredModel.getPath(node);
    }

    /** Delegates to the underlying model. */
    public Object getValueAt(Object node, int column) {
        return filteredModel.getValueAt(node, column);
    }

    /** Delegates to the underlying model. */
    public void setValueAt(Object value, Object node, int column) {
        filteredModel.setValueAt(value, node, column);
    }

    /** Delegates to the underlying model. */
    public double getDoubleAt(Object node, int column) {
        return filteredModel.getDoubleAt(node, column);
    }

    /** Delegates to the underlying model. */
    public void setDoubleAt(double value, Object node, int column) {
        filteredModel.setDoubleAt(value, node, column);
    }

    /** Returns the column of the underlying model. */
    public IlvDataColumnInfo getColumn(int column) {
        return filteredModel.getColumn(column);
    }

    /** Returns the number of columns of the underlying model. */
    public int getColumnCount() {
        return filteredModel.getColumnCount();
    }

    /** Returns the mask given to the constructor. */
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    /** Sends a {@link TreeListModelEvent.Type#DATA_CHANGED} event from this model. */
    public void fireDataChanged(Object object, TreePath path, boolean recursive, int column) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DATA_CHANGED,
                                              object, path, recursive, column));
    }

    /** Sends a {@link TreeListModelEvent.Type#BEFORE_DATA_CHANGE} event from this model. */
    public void fireBeforeDataChange(Object object, TreePath path, boolean recursive, int column) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_DATA_CHANGE,
                                              object, path, recursive, column));
    }

    /** Sends a {@link TreeListModelEvent.Type#OBJECTS_CHANGED} event from this model. */
    public void fireObjectsChanged(Object parent, TreePath parentPath, Object[] oldObjects,
                                   Object[] newObjects, int index) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                                              parent, parentPath, oldObjects, newObjects, index));
    }

    /** Sends a {@link TreeListModelEvent.Type#BEFORE_OBJECTS_REMOVED} event from this model. */
    public void fireBeforeObjectsRemoved(Object parent, TreePath parentPath, Object[] objects, int index) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                              parent, parentPath, objects, NO_OBJECTS, index));
    }

    /** Sends a {@link TreeListModelEvent.Type#DURING_OBJECTS_REMOVED} event from this model. */
    public void fireDuringObjectsRemoved(Object parent, TreePath parentPath, Object[] objects, int index) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                              parent, parentPath, objects, NO_OBJECTS, index));
    }

    /** Sends a {@link TreeListModelEvent.Type#COLUMN_ADDED} event from this model. */
    public void fireColumnAdded(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.COLUMN_ADDED, column, info));
    }

    /** Sends a {@link TreeListModelEvent.Type#COLUMN_REMOVED} event from this model. */
    public void fireColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    /** Sends a {@link TreeListModelEvent.Type#BEFORE_COLUMN_REMOVED} event from this model. */
    public void fireBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
    }

    /** Sends a column property change event of the given type from this model. */
    public void fireColumnPropertyChanged(TreeListModelEvent.Type type, int column, Object oldValue,
                                          Object newValue) {
        fireModelEvent(new TreeListModelEvent(this, type, column, oldValue, newValue));
    }

    private void createListener() {
        listener = new TreeListModelListener() {
            public void eventSeriesBegin() {
                startBatch();
            }

            public void eventSeriesEnd() {
                endBatch();
            }

            public void dataChanged(TreeListModelEvent e) {
                noteDataChanged(e.getObject(), e.getObjectPath(), e.isRecursive(), e.getColumn());
            }

            public void beforeDataChange(TreeListModelEvent e) {
                noteBeforeDataChange(e.getObject(), e.getObjectPath(), e.isRecursive(), e.getColumn());
            }

            public void objectsChanged(TreeListModelEvent e) {
                noteObjectsChanged(e.getParent(), e.getParentPath(), e.getOldObjects(), e.getNewObjects(),
                                   e.getFirstIndex());
            }

            public void beforeObjectsRemoved(TreeListModelEvent e) {
                noteBeforeObjectsRemoved(e.getParent(), e.getParentPath(), e.getOldObjects(), e.getFirstIndex());
            }

            public void duringObjectsRemoved(TreeListModelEvent e) {
                noteDuringObjectsRemoved(e.getParent(), e.getParentPath(), e.getOldObjects(), e.getFirstIndex());
            }

            public void columnAdded(TreeListModelEvent e) {
                noteColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            public void columnRemoved(TreeListModelEvent e) {
                noteColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void beforeColumnRemoved(TreeListModelEvent e) {
                noteBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void columnPropertyChanged(TreeListModelEvent e) {
                noteColumnPropertyChanged(e.getType(), e.getColumn(), e.getOldValue(), e.getNewValue());
            }
        };
    }

    public void noteDataChanged(Object object, TreePath path, boolean recursive, int column) {
        fireDataChanged(object, path, recursive, column);
    }

    public void noteBeforeDataChange(Object object, TreePath path, boolean recursive, int column) {
        fireBeforeDataChange(object, path, recursive, column);
    }

    public void noteObjectsChanged(Object parent, TreePath parentPath, Object[] oldObjects,
                                   Object[] newObjects, int index) {
        fireObjectsChanged(parent, parentPath, oldObjects, newObjects, index);
    }

    public void noteBeforeObjectsRemoved(Object parent, TreePath parentPath, Object[] objects, int index) {
        fireBeforeObjectsRemoved(parent, parentPath, objects, index);
    }

    public void noteDuringObjectsRemoved(Object parent, TreePath parentPath, Object[] objects, int index) {
        fireDuringObjectsRemoved(parent, parentPath, objects, index);
    }

    public void noteColumnAdded(int column, IlvDataColumnInfo info) {
        fireColumnAdded(column, info);
    }

    public void noteColumnRemoved(int column, IlvDataColumnInfo info) {
        fireColumnRemoved(column, info);
    }

    public void noteBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        fireBeforeColumnRemoved(column, info);
    }

    public void noteColumnPropertyChanged(TreeListModelEvent.Type type, int column, Object oldValue,
                                          Object newValue) {
        fireColumnPropertyChanged(type, column, oldValue, newValue);
    }

    /**
     * Creates a filtering model with no underlying model that supports no
     * optional event.
     */
    public IlvFilterTreeListModel() {
        this(0);
    }

    /**
     * Creates a filtering model with no underlying model.
     * @param mask The mask of the events this model supports; the underlying
     * model must support them.
     */
    public IlvFilterTreeListModel(int mask) {
        this.supportedEventsMask = mask;
        createListener();
    }

    /** Returns the underlying model. */
    public IlvTreeListModel getFilteredModel() {
        return filteredModel;
    }

    /**
     * Sets the underlying model. The removal of the root and of the columns of
     * the previous model and the addition of those of the new model pass
     * through the <code>note*</code> methods.
     */
    public void setFilteredModel(IlvTreeListModel filteredModel) {
        if (this.filteredModel != filteredModel) {
            if (filteredModel != null
                && (supportedEventsMask & ~filteredModel.getSupportedEventsMask()) != 0) {
                throw new IllegalArgumentException("this model cannot support events mask " + supportedEventsMask
                                                   + " because the underlying model doesn't");
            }
            startBatch();
            try {
                if (this.filteredModel != null) {
                    this.filteredModel.removeTreeListModelListener(listener);
                    Object root = this.filteredModel.getRoot();
                    if (root != null) {
                        Object[] roots = new Object[] { root };
                        noteBeforeObjectsRemoved(null, null, roots, 0);
                        noteDuringObjectsRemoved(null, null, roots, 0);
                        noteObjectsChanged(null, null, roots, NO_OBJECTS, 0);
                    }
                    for (int i = this.filteredModel.getColumnCount() - 1; i >= 0; i--) {
                        noteColumnRemoved(i, this.filteredModel.getColumn(i));
                    }
                }
                this.filteredModel = filteredModel;
                if (filteredModel != null) {
                    Object root = filteredModel.getRoot();
                    if (root != null) {
                        noteObjectsChanged(null, null, NO_OBJECTS, new Object[] { root }, 0);
                    }
                    filteredModel.addTreeListModelListener(listener);
                    for (int i = 0; i < filteredModel.getColumnCount(); i++) {
                        noteColumnAdded(i, filteredModel.getColumn(i));
                    }
                }
            } finally {
                endBatch();
            }
        }
    }

    /** Stops listening to the underlying model and detaches from it. */
    public void dispose() {
        if (filteredModel != null) {
            filteredModel.removeTreeListModelListener(listener);
            filteredModel = null;
        }
    }

    /** Stops listening to the underlying model without detaching from it. */
    public void disconnect() {
        if (filteredModel != null) {
            filteredModel.removeTreeListModelListener(listener);
        }
    }

    public Object clone() {
        IlvFilterTreeListModel ret = (IlvFilterTreeListModel) super.clone();
        ret.createListener();
        if (ret.filteredModel != null) {
            ret.filteredModel.addTreeListModelListener(ret.listener);
        }
        return ret;
    }
}
