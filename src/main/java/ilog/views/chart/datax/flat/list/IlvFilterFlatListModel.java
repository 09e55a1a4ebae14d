package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;

import java.util.List;

/**
 * An {@link IlvFlatListModel} implementation that delegates to an underlying {@link IlvFlatListModel} and forwards
 * its events.
 * <p>
 * Subclasses of this class can override the accessors to implement a filtering operation:
 * {@link #getValueAt(Object, int)}, {@link #setValueAt(Object, Object, int)},
 * {@link #getDoubleAt(Object, int)} and {@link #setDoubleAt(double, Object, int)}.
 */
public class IlvFilterFlatListModel extends IlvAbstractFlatListModel {
    private final int supportedEventsMask;
    private IlvFlatListModel filteredModel;
    private FlatListModelListener listener;

    /**
     * Delegates to the underlying filtered model.
     *
     * @see IlvAbstractFlatListModel#getValueAt(java.lang.Object, int)
     */
    public Object getValueAt(Object object,
                             int column) {
        return filteredModel.getValueAt(object, column);
    }

    /**
     * Delegates to the underlying filtered model.
     *
     * @see IlvAbstractFlatListModel#setValueAt(java.lang.Object, java.lang.Object, int)
     */
    public void setValueAt(Object value,
                           Object object,
                           int column) {
        filteredModel.setValueAt(value, object, column);
    }

    /**
     * Delegates to the underlying filtered model.
     */
    public double getDoubleAt(Object object,
                              int column) {
        return filteredModel.getDoubleAt(object, column);
    }

    /**
     * Delegates to the underlying filtered model.
     */
    public void setDoubleAt(double value,
                            Object object,
                            int column) {
        filteredModel.setDoubleAt(value, object, column);
    }

    /**
     * @see IlvFlatListModel#getColumn(int)
     * @see #getColumnCount()
     */
    public IlvDataColumnInfo getColumn(int column) {
        return filteredModel.getColumn(column);
    }

    /**
     * Returns the number of columns of the underlying filtered model.
     *
     * @return the filtered model's column count.
     * @see IlvFlatListModel#getColumnCount()
     */
    public int getColumnCount() {
        return filteredModel.getColumnCount();
    }

    /**
     * Returns the list of objects from the underlying filtered model.
     *
     * @see IlvAbstractFlatListModel#getObjects()
     */
    public List getObjects() {
        return filteredModel.getObjects();
    }

    /**
     * @see IlvFlatListModel#getSupportedEventsMask()
     */
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#DATA_CHANGED} event from this model.
     */
    public void fireDataChanged(Object object,
                                int column) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, object, column));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#BEFORE_DATA_CHANGE} event from this model.
     */
    public void fireBeforeDataChange(Object object,
                                     int column) {
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.BEFORE_DATA_CHANGE,
                                              object,
                                              column));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#OBJECTS_ADDED} event from this model.
     */
    public void fireObjectsAdded(Object[] objects,
                                 int index) {
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.OBJECTS_ADDED,
                                              objects,
                                              index));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#OBJECTS_REMOVED} event from this model.
     */
    public void fireObjectsRemoved(Object[] objects,
                                   int index) {
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.OBJECTS_REMOVED,
                                              objects,
                                              index));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#BEFORE_OBJECTS_REMOVED} event from this model.
     */
    public void fireBeforeObjectsRemoved(Object[] objects,
                                         int index) {
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                                              objects,
                                              index));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#COLUMN_ADDED} event from this model.
     */
    public void fireColumnAdded(int column,
                                IlvDataColumnInfo info) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_ADDED, column, info));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#COLUMN_REMOVED} event from this model.
     */
    public void fireColumnRemoved(int column,
                                  IlvDataColumnInfo info) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    /**
     * Sends a {@link FlatListModelEvent.Type#BEFORE_COLUMN_REMOVED} event from this model.
     */
    public void fireBeforeColumnRemoved(int column,
                                        IlvDataColumnInfo info) {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
    }

    /**
     * Sends a column property change event of the given type from this model.
     */
    public void fireColumnPropertyChanged(FlatListModelEvent.Type type,
                                          int column,
                                          Object oldValue,
                                          Object newValue) {
        fireModelEvent(new FlatListModelEvent(this, type, column, oldValue, newValue));
    }

    private void createListener() {

        listener = new FlatListModelListener() {
            public void dataChanged(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteDataChanged(e.getObject(), e.getColumn());
            }

            public void beforeDataChange(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteBeforeDataChange(e.getObject(), e.getColumn());
            }

            public void objectsAdded(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteObjectsAdded(e.getObjects(), e.getFirstIndex());

            }

            public void objectsRemoved(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteObjectsRemoved(e.getObjects(), e.getFirstIndex());
            }

            public void beforeObjectsRemoved(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteBeforeObjectsRemoved(e.getObjects(), e.getFirstIndex());
            }

            public void columnAdded(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteColumnAdded(e.getColumn(), e.getColumnInfo());

            }

            public void columnRemoved(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void beforeColumnRemoved(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void columnPropertyChanged(FlatListModelEvent e) {
                IlvFilterFlatListModel.this.noteColumnPropertyChanged(e.getType(),
                                                                      e.getColumn(),
                                                                      e.getOldValue(),
                                                                      e.getNewValue());
            }

            public void eventSeriesBegin() {
                IlvFilterFlatListModel.this.startBatch();
            }

            public void eventSeriesEnd() {
                IlvFilterFlatListModel.this.endBatch();
            }
        };
    }

    public void noteDataChanged(Object object,
                                int column) {
        fireDataChanged(object, column);
    }

    public void noteBeforeDataChange(Object object,
                                     int column) {
        fireBeforeDataChange(object, column);
    }

    public void noteObjectsAdded(Object[] objects,
                                 int index) {
        fireObjectsAdded(objects, index);
    }

    public void noteObjectsRemoved(Object[] objects,
                                   int index) {
        fireObjectsRemoved(objects, index);
    }

    public void noteBeforeObjectsRemoved(Object[] objects,
                                         int index) {
        fireBeforeObjectsRemoved(objects, index);
    }

    public void noteColumnAdded(int column,
                                IlvDataColumnInfo info) {
        fireColumnAdded(column, info);
    }

    public void noteColumnRemoved(int column,
                                  IlvDataColumnInfo info) {
        fireColumnRemoved(column, info);
    }

    public void noteBeforeColumnRemoved(int column,
                                        IlvDataColumnInfo info) {
        fireBeforeColumnRemoved(column, info);
    }

    public void noteColumnPropertyChanged(FlatListModelEvent.Type type,
                                          int column,
                                          Object oldValue,
                                          Object newValue) {
        fireColumnPropertyChanged(type, column, oldValue, newValue);
    }

    private void initListener() {
        createListener();
    }

    /**
     * Creates a filtering model with no underlying filtered model.
     */
    public IlvFilterFlatListModel() {
        this(0);
    }

    /**
     * Creates a filtering model given the event mask.
     *
     * @param mask
     *            one or a combination of the interface mask bits.
     * @see #getSupportedEventsMask()
     */
    public IlvFilterFlatListModel(int mask) {
        this.supportedEventsMask = mask;
        initListener();
    }

    /**
     * Creates a filter model for the provided filtered model.
     *
     * @param filteredModel
     *            the filtered model.
     */
    public IlvFilterFlatListModel(IlvFlatListModel filteredModel) {
        supportedEventsMask = filteredModel != null ? filteredModel.getSupportedEventsMask() : 0;
        initListener();
        setFilteredModel(filteredModel);
    }

    /**
     * Returns the filtered model.
     *
     * @return the filtered model.
     */
    public IlvFlatListModel getFilteredModel() {
        return filteredModel;
    }

    /**
     * Sets the filtered model.
     *
     * @param filteredModel
     *            the filtered model.
     */
    public void setFilteredModel(IlvFlatListModel filteredModel) {

        if (this.filteredModel != filteredModel) {
            if (filteredModel != null) {
                if ((supportedEventsMask & ~filteredModel.getSupportedEventsMask()) != 0) {
                    throw new IllegalArgumentException("this model cannot support events mask " + supportedEventsMask
                                                       + " because the underlying model doesn't");
                }
            }
            startBatch();
            try {
                if (this.filteredModel != null) {
                    this.filteredModel.removeFlatListModelListener(listener);
                    // notify the removal of the previous model's objects
                    if (!this.filteredModel.getObjects().isEmpty()) {
                        noteObjectsRemoved(this.filteredModel.getObjects().toArray(), 0);
                    }
                    // remove from the end
                    for (int i = this.filteredModel.getColumnCount() - 1; i >= 0; i--) {
                        noteColumnRemoved(i, this.filteredModel.getColumn(i));
                    }
                }
                this.filteredModel = filteredModel;
                if (filteredModel != null) {
                    if (!this.filteredModel.getObjects().isEmpty()) {
                        noteObjectsAdded(this.filteredModel.getObjects().toArray(), 0);
                    }
                    // listen to the new model
                    this.filteredModel.addFlatListModelListener(listener);
                    // add from the beginning
                    for (int i = 0; i < this.filteredModel.getColumnCount(); i++) {
                        noteColumnAdded(i, this.filteredModel.getColumn(i));
                    }
                }
            } finally {
                endBatch();
            }
        }
    }

    /**
     * Stops listening to the underlying model and detaches from it.
     */
    public void dispose() {
        if (filteredModel != null) {
            filteredModel.removeFlatListModelListener(listener);
            filteredModel = null;
        }
    }

    /**
     * Stops listening for the underlying filtered model without detaching from it. Use with caution, prefer
     * {@link #dispose()}.
     */
    public void disconnect() {
        if (filteredModel != null) {
            filteredModel.removeFlatListModelListener(listener);
        }
    }

    public Object clone() {
        IlvFilterFlatListModel ret = (IlvFilterFlatListModel) super.clone();
        ret.initListener();
        ret.filteredModel = filteredModel;
        if (ret.filteredModel != null) {
            ret.filteredModel.addFlatListModelListener(ret.listener);
        }
        return ret;
    }
}
