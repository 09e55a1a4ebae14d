package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvAbstractTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;

import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * {@code IlvTreeSetModel} adapter for a {@code IlvTreeListModel}.
 *
 * <p>
 * This object listens to modifications in an {@code IlvTreeListModel} and fires
 * corresponding modifications in the {@code TreeSetModel} events.
 *
 * <p>
 * This class lets an {@code IlvTreeListModel} be used as a {@code IlvTreeSetModel}.
 */
public class IlvTreeListToTreeSetModel extends IlvAbstractTreeSetModel
{        

    /** Mask of the events from {@code underlyingModel} that are supported. */
    private final int supportedEventsMask;

    /** The underlying {IlvTreeListModel}. */
    private IlvTreeListModel underlyingModel;

    /** The TreeListModel listener. */
    private TreeListModelListener modelListener;

    /** {@inheritDoc} */
    public Object getRoot() {
        return underlyingModel.getRoot();
    }

    /** {@inheritDoc} */
    public Collection getChildren(Object object) {
        return underlyingModel.getChildren(object);
    }

    /** {@inheritDoc} */
    public TreePath getPath(Object object) {
        return underlyingModel.getPath(object);
    }

    /** {@inheritDoc} */
    public int getColumnCount() {
        return underlyingModel.getColumnCount();
    }

    /** {@inheritDoc} */
    public Object getValueAt(Object object, int columnIndex) {
        return underlyingModel.getValueAt(object, columnIndex);
    }

    /** {@inheritDoc} */
    public void setValueAt(Object object, Object value, int columnIndex) {
        underlyingModel.setValueAt(object, value,columnIndex);
    }

    /** {@inheritDoc} */
    public double getDoubleAt(Object object, int columnIndex) {
        return underlyingModel.getDoubleAt(object, columnIndex);
    }

    /** {@inheritDoc} */
    public void setDoubleAt(double value, Object object, int columnIndex) {
        underlyingModel.setDoubleAt(value, object, columnIndex);
    }

    /** {@inheritDoc} */
    public IlvDataColumnInfo getColumn(int column) {
        return underlyingModel.getColumn(column);
    }

    /** {@inheritDoc} */
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    /**
     * Create the {@code TreeListModelListener}. This listener forwards the
     * events coming from the {@code IlvTreeListModel} as tree set model events.
     */
    private void createInternalListener() {
        modelListener = new TreeListModelListener() {

                public void eventSeriesBegin() {
                    startBatch();
                }

                public void eventSeriesEnd() {
                    endBatch();
                }

                public void dataChanged(TreeListModelEvent event) {
                    fireDataChanged(event.getObject(), event.getObjectPath(),
                        event.isRecursive(), event.getColumn());
                }

                public void beforeDataChange(TreeListModelEvent event) {
                    fireBeforeDataChange(event.getObject(),
                        event.getObjectPath(), event.isRecursive(),
                        event.getColumn());
                }

                public void objectsChanged(TreeListModelEvent event) {
                    fireObjectsChanged(event.getParent(), event.getParentPath(),
                        event.getOldObjects(), event.getNewObjects());
                }

                public void beforeObjectsRemoved(TreeListModelEvent event) {
                    fireBeforeObjectsRemoved(event.getParent(),
                        event.getParentPath(),
                        event.getOldObjects());
                }

                public void duringObjectsRemoved(TreeListModelEvent event) {
                    fireDuringObjectsRemoved(event.getParent(),
                        event.getParentPath(),
                        event.getOldObjects());
                }
                        
                public void columnAdded(TreeListModelEvent event) {
                    fireColumnAdded(event.getColumn(), event.getColumnInfo());
                }

                public void columnRemoved(TreeListModelEvent event) {
                    fireColumnRemoved(event.getColumn(), event.getColumnInfo());
                }

                public void beforeColumnRemoved(TreeListModelEvent event) {
                    fireBeforeColumnRemoved(event.getColumn(), event.getColumnInfo());
                }
                        
                public void columnPropertyChanged(TreeListModelEvent event) {
                    fireColumnPropertyChanged(event.getType(), event.getColumn(),
                                              event.getOldValue(),
                                              event.getNewValue());
                }
            };
    }

    /**
     * Event shipment: a {@code TreeListModel.DATA_CHANGED} event arrived.
     *
     * @param object
     *            modified object.
     * @param path
     *            object's path.
     * @param recursive
     *            is the changed recursive.
     * @param columnIndex 
     *            the column index that has been updated.
     */
    void fireDataChanged(Object object, TreePath path,
                         boolean recursive, int columnIndex) {
        fireModelEvent(new TreeSetModelEvent(this,
                TreeSetModelEvent.Type.DATA_CHANGED, object, path, 
                recursive,columnIndex));
    }

    /**
     * Event shipment: a {@code TreeListModel.BEFORE_DATA_CHANGED} event
     * arrived.
     *
     * @param object
     *            modified object.
     * @param path
     *            object's path.
     * @param recursive
     *            is the changed recursive.
     * @param columnIndex 
     *            the column index that has been updated.
     */
    void fireBeforeDataChange(Object object, TreePath path,
                              boolean recursive, int columnIndex) {
        if ((getSupportedEventsMask() & 1) != 0) {
            fireModelEvent(new TreeSetModelEvent(this,
                    TreeSetModelEvent.Type.BEFORE_DATA_CHANGE, object, path,
                    recursive, columnIndex));
        }
    }

    /**
     * Event shipment: a {@code TreeListModel.OBJECTS_CHANGED} event arrived.
     *
     * <p>
     * We only use the {@code parentPath} in the underlying event.
     *
     * @param parent
     *            parent object of added/removed objects.
     * @param parentPath
     *            object's parent path.
     * @param oldObjects
     *            removed objects. May be empty.
     * @param newObjects
     *            added objects. May be empty.
     */
    void fireObjectsChanged(Object parent, TreePath parentPath,
                            Object[] oldObjects, Object[] newObjects) {
       startBatch();
        try {
            if (oldObjects.length > 0) {
                fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.OBJECTS_REMOVED, parent,parentPath,oldObjects));
            }
            if (newObjects.length > 0) {
                fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.OBJECTS_ADDED, parent, parentPath, newObjects));
            }
        } finally {
            endBatch();
        }
    }

    /**
     * Event shipment: a {@code TreeListModel.BEFORE_OBJECTS_REMOVED} event arrived.
     *
     * <p>
     * We only use the {@code parentPath} in the underlying event.
     *
     * @param parent
     *            parent object of removed objects.
     * @param parentPath
     *            object's parent path.
     * @param removedObjects removed objects.
     */
    void fireBeforeObjectsRemoved(Object parent, TreePath parentPath,
                                  Object[] removedObjects) {
        if ((getSupportedEventsMask() & 2) != 0) {
            if (removedObjects.length > 0) {
                fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, parentPath, removedObjects));
            }
        }
    }

    /**
     * Event shipment: a {@code TreeListModel.DURING_OBJECTS_REMOVED} event arrived.
     *
     * <p>
     * We only use the {@code parentPath} in the underlying event.
     *
     * @param parent
     *            parent object of removed objects.
     * @param parentPath
     *            object's parent path.
     * @param removedObjects removed objects.
     */
    void fireDuringObjectsRemoved(Object parent, TreePath parentPath,
                                  Object[] removedObjects) {
        if ((getSupportedEventsMask() & 4) != 0) {
            if (removedObjects.length > 0) {
                fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.DURING_OBJECTS_REMOVED, parent, parentPath, removedObjects));
            }
        }
    }

    /**
     * Event shipment: a {@code TreeListModel.COLUMN_ADDED} event arrived.
     *
     * @param column
     *            added column index.
     * @param columnInfo
     *            added column info.
     */
    void fireColumnAdded(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.COLUMN_ADDED, column, columnInfo));
    }

    /**
     * Event shipment: a {@code TreeListModel.COLUMN_REMOVED} event arrived.
     *
     * @param column
     *            removed column index.
     * @param columnInfo
     *            removed column info.
     */
    void fireColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeSetModelEvent(this,
                        TreeSetModelEvent.Type.COLUMN_REMOVED, column, columnInfo));
    }

    /**
     * Event shipment: a {@code TreeListModel.BEFORE_COLUMN_REMOVED} event arrived.
     *
     * @param column
     *            removed column index.
     * @param columnInfo
     *            removed column info.
     */
    void fireBeforeColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        if ((getSupportedEventsMask() & 8) != 0) {
            fireModelEvent(new TreeSetModelEvent(this,
                    TreeSetModelEvent.Type.BEFORE_COLUMN_REMOVED, column, columnInfo));
        }
    }
        
    /**
     * Event shipment: a {@code TreeListModel.COLUMN_PROPERTY_CHANGED} event arrived.
     *
     * @param type
     *            column property changed event type.
     * @param column column index.
     * @param oldValue column value.
     * @param newValue column value.
     */
    void fireColumnPropertyChanged(TreeListModelEvent.Type type, int column,
                                   Object oldValue, Object newValue) {
        TreeSetModelEvent.Type eventType;
        if (type == TreeListModelEvent.Type.EMPTY_VALUE_CHANGED) {
            eventType = TreeSetModelEvent.Type.EMPTY_VALUE_CHANGED;
        } else if (type == TreeListModelEvent.Type.ENUMERATED_CHANGED) {
            eventType = TreeSetModelEvent.Type.ENUMERATED_CHANGED;
        } else if (type == TreeListModelEvent.Type.ENUM_VALUES_CHANGED) {
            eventType = TreeSetModelEvent.Type.ENUM_VALUES_CHANGED;
        } else if (type == TreeListModelEvent.Type.MIN_VALUE_CHANGED) {
            eventType = TreeSetModelEvent.Type.MIN_VALUE_CHANGED;
        } else if (type == TreeListModelEvent.Type.MAX_VALUE_CHANGED) {
            eventType = TreeSetModelEvent.Type.MAX_VALUE_CHANGED;
        } else {
            eventType = new TreeSetModelEvent.Type.ColumnPropertyChangeType(type.getName(),
                    ((TreeListModelEvent.Type.ColumnPropertyChangeType) type).getPropertyName());
        }
        fireModelEvent(new TreeSetModelEvent(this, eventType, column, oldValue, newValue));
    }

    /**
     * Creates the internal listener and connects it to the underlying model.
     */
    private void resetState() {
        createInternalListener();
        underlyingModel.addTreeListModelListener(modelListener);
    }

    /**
     * Creates a new {@code IlvTreeListToTreeSetModel}.
     *
     * @param underlyingModel underlying model of this
     * model to adapt.
     */
    public IlvTreeListToTreeSetModel(IlvTreeListModel underlyingModel) {
        this(underlyingModel, 15);
    }

    /**
     * Creates a new {@code IlvTreeListToTreeSetModel}.
     *
     * <p>
     * <code>enabledEventsMask</code>parameter is used for filtering events provided by this
     * tree set model.
     *
     * @param underlyingModel underlying model of this
     * model to adapt.
     * @param enabledEventsMask the mask of events to provide.
     *
     */
    public IlvTreeListToTreeSetModel(IlvTreeListModel underlyingModel, int enabledEventsMask) {
        int supportedUnderlyingEventsMask = underlyingModel.getSupportedEventsMask();
        // Keep only the event types that the underlying model supports.
        int emulatedEvents = 0;
        if ((supportedUnderlyingEventsMask & 1) != 0) {
             emulatedEvents |= 1;
        }
        if ((supportedUnderlyingEventsMask & 2) != 0) {
            emulatedEvents |= 2;
        }
        if ((supportedUnderlyingEventsMask & 4) != 0) {
            emulatedEvents |= 4;
        }
         if ((supportedUnderlyingEventsMask & 8) != 0) {
            emulatedEvents |= 8;
        }
        this.supportedEventsMask = emulatedEvents & enabledEventsMask;
        this.underlyingModel = underlyingModel;
        resetState();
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
        IlvTreeListToTreeSetModel result = (IlvTreeListToTreeSetModel) super.clone();
        result.underlyingModel = underlyingModel;
        result.resetState();
        return result;
    }
}
