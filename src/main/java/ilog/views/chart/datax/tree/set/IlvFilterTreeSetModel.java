package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * An {@link IlvTreeSetModel} implementation that delegates to an underlying
 * {@link IlvTreeSetModel} and forwards its events.
 * <p>
 * The events of the underlying model reach the public <code>note*</code>
 * methods, which send them again from this model through the
 * <code>fire*</code> methods; subclasses override the <code>note*</code>
 * methods to filter the tree.
 */
public class IlvFilterTreeSetModel extends IlvAbstractTreeSetModel {
    private final int supportedEventsMask;
    private IlvTreeSetModel filteredModel;
    private TreeSetModelListener listener;

    /** Returns the root of the underlying model. */
    public Object getRoot() {
        return filteredModel.getRoot();
    }

    /** Returns the children of a node in the underlying model. */
    public Collection getChildren(Object node) {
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

    /** Sends a {@link TreeSetModelEvent.Type#DATA_CHANGED} event from this model. */
    public void fireDataChanged(Object object, TreePath path, boolean recursive, int column) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.DATA_CHANGED,
                                             object, path, recursive, column));
    }

    /** Sends a {@link TreeSetModelEvent.Type#BEFORE_DATA_CHANGE} event from this model. */
    public void fireBeforeDataChange(Object object, TreePath path, boolean recursive, int column) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_DATA_CHANGE,
                                             object, path, recursive, column));
    }

    /** Sends a {@link TreeSetModelEvent.Type#OBJECTS_ADDED} event from this model. */
    public void fireObjectsAdded(Object parent, TreePath parentPath, Object[] objects) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_ADDED, parent, parentPath, objects));
    }

    /** Sends a {@link TreeSetModelEvent.Type#OBJECTS_REMOVED} event from this model. */
    public void fireObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_REMOVED, parent, parentPath, objects));
    }

    /** Sends a {@link TreeSetModelEvent.Type#BEFORE_OBJECTS_REMOVED} event from this model. */
    public void fireBeforeObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                             parent, parentPath, objects));
    }

    /** Sends a {@link TreeSetModelEvent.Type#DURING_OBJECTS_REMOVED} event from this model. */
    public void fireDuringObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.DURING_OBJECTS_REMOVED,
                                             parent, parentPath, objects));
    }

    /** Sends a {@link TreeSetModelEvent.Type#COLUMN_ADDED} event from this model. */
    public void fireColumnAdded(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.COLUMN_ADDED, column, info));
    }

    /** Sends a {@link TreeSetModelEvent.Type#COLUMN_REMOVED} event from this model. */
    public void fireColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    /** Sends a {@link TreeSetModelEvent.Type#BEFORE_COLUMN_REMOVED} event from this model. */
    public void fireBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
    }

    /** Sends a column property change event of the given type from this model. */
    public void fireColumnPropertyChanged(TreeSetModelEvent.Type type, int column, Object oldValue,
                                          Object newValue) {
        fireModelEvent(new TreeSetModelEvent(this, type, column, oldValue, newValue));
    }

    private void createListener() {
        listener = new TreeSetModelListener() {
            public void eventSeriesBegin() {
                startBatch();
            }

            public void eventSeriesEnd() {
                endBatch();
            }

            public void dataChanged(TreeSetModelEvent e) {
                noteDataChanged(e.getObject(), e.getObjectPath(), e.isRecursive(), e.getColumn());
            }

            public void beforeDataChange(TreeSetModelEvent e) {
                noteBeforeDataChange(e.getObject(), e.getObjectPath(), e.isRecursive(), e.getColumn());
            }

            public void objectsAdded(TreeSetModelEvent e) {
                noteObjectsAdded(e.getParent(), e.getParentPath(), e.getObjects());
            }

            public void objectsRemoved(TreeSetModelEvent e) {
                noteObjectsRemoved(e.getParent(), e.getParentPath(), e.getObjects());
            }

            public void beforeObjectsRemoved(TreeSetModelEvent e) {
                noteBeforeObjectsRemoved(e.getParent(), e.getParentPath(), e.getObjects());
            }

            public void duringObjectsRemoved(TreeSetModelEvent e) {
                noteDuringObjectsRemoved(e.getParent(), e.getParentPath(), e.getObjects());
            }

            public void columnAdded(TreeSetModelEvent e) {
                noteColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            public void columnRemoved(TreeSetModelEvent e) {
                noteColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void beforeColumnRemoved(TreeSetModelEvent e) {
                noteBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void columnPropertyChanged(TreeSetModelEvent e) {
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

    public void noteObjectsAdded(Object parent, TreePath parentPath, Object[] objects) {
        fireObjectsAdded(parent, parentPath, objects);
    }

    public void noteObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireObjectsRemoved(parent, parentPath, objects);
    }

    public void noteBeforeObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireBeforeObjectsRemoved(parent, parentPath, objects);
    }

    public void noteDuringObjectsRemoved(Object parent, TreePath parentPath, Object[] objects) {
        fireDuringObjectsRemoved(parent, parentPath, objects);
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

    public void noteColumnPropertyChanged(TreeSetModelEvent.Type type, int column, Object oldValue,
                                          Object newValue) {
        fireColumnPropertyChanged(type, column, oldValue, newValue);
    }

    /**
     * Creates a filtering model with no underlying model.
     * @param mask The mask of the events this model supports; the underlying
     * model must support them.
     */
    public IlvFilterTreeSetModel(int mask) {
        this.supportedEventsMask = mask;
        createListener();
    }

    /** Returns the underlying model. */
    public IlvTreeSetModel getFilteredModel() {
        return filteredModel;
    }

    /**
     * Sets the underlying model. The removal of the root and of the columns of
     * the previous model and the addition of those of the new model pass
     * through the <code>note*</code> methods.
     */
    public void setFilteredModel(IlvTreeSetModel filteredModel) {
        if (this.filteredModel != filteredModel) {
            if (filteredModel != null
                && (supportedEventsMask & ~filteredModel.getSupportedEventsMask()) != 0) {
                throw new IllegalArgumentException("this model cannot support events mask " + supportedEventsMask
                                                   + " because the underlying model doesn't");
            }
            startBatch();
            try {
                if (this.filteredModel != null) {
                    this.filteredModel.removeTreeSetModelListener(listener);
                    Object root = this.filteredModel.getRoot();
                    if (root != null) {
                        Object[] roots = new Object[] { root };
                        noteBeforeObjectsRemoved(null, null, roots);
                        noteDuringObjectsRemoved(null, null, roots);
                        noteObjectsRemoved(null, null, roots);
                    }
                    for (int i = this.filteredModel.getColumnCount() - 1; i >= 0; i--) {
                        noteColumnRemoved(i, this.filteredModel.getColumn(i));
                    }
                }
                this.filteredModel = filteredModel;
                if (filteredModel != null) {
                    Object root = filteredModel.getRoot();
                    if (root != null) {
                        noteObjectsAdded(null, null, new Object[] { root });
                    }
                    filteredModel.addTreeSetModelListener(listener);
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
            filteredModel.removeTreeSetModelListener(listener);
            filteredModel = null;
        }
    }

    /** Stops listening to the underlying model without detaching from it. */
    public void disconnect() {
        if (filteredModel != null) {
            filteredModel.removeTreeSetModelListener(listener);
        }
    }

    public Object clone() {
        IlvFilterTreeSetModel ret = (IlvFilterTreeSetModel) super.clone();
        ret.createListener();
        if (ret.filteredModel != null) {
            ret.filteredModel.addTreeSetModelListener(ret.listener);
        }
        return ret;
    }
}
