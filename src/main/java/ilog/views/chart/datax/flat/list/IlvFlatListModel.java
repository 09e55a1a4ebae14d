package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.util.IlvBatchable;

import java.util.List;

/**
 * A flat list model is an {@link IlvObjectModelWithColumns} with two additional traits. First it can publish
 * {@link ilog.views.chart.datax.flat.list.event.FlatListModelEvent}s to listeners, and second it provides batching
 * of the event publication.
 * <p>
 * Like all {@link IlvObjectModelWithColumns}, a flat list model exposes a list of objects along with property columns.
 */
public interface IlvFlatListModel extends IlvObjectModelWithColumns, IlvBatchable {

    /**
     * Mask that informs an {@link IlvFlatListModel} that it supports the
     * {@link ilog.views.chart.datax.flat.list.event.FlatListModelEvent.Type#BEFORE_DATA_CHANGE} event.
     */
    int BEFORE_DATA_CHANGE_MASK = 1 << 0;

    /**
     * Mask that informs an {@link IlvFlatListModel} that it supports the
     * {@link ilog.views.chart.datax.flat.list.event.FlatListModelEvent.Type#BEFORE_OBJECTS_REMOVED} event.
     */
    int BEFORE_OBJECTS_REMOVED_MASK = 1 << 1;

    /**
     * Mask that informs an {@link IlvFlatListModel} that it supports the
     * {@link ilog.views.chart.datax.flat.list.event.FlatListModelEvent.Type#BEFORE_COLUMN_REMOVED} event.
     */
    int BEFORE_COLUMN_REMOVED_MASK = 1 << 3;

    /**
     * @see IlvAbstractFlatListModel#getObjects()
     */
    public List getObjects();

    /**
     * @see IlvAbstractFlatListModel#getColumnCount()
     */
    public int getColumnCount();

    /**
     * @see IlvAbstractFlatListModel#getValueAt(java.lang.Object, int)
     */
    public Object getValueAt(Object object,
                             int column);

    /**
     * @see IlvAbstractFlatListModel#setValueAt(java.lang.Object, java.lang.Object, int)
     */
    public void setValueAt(Object value,
                           Object object,
                           int column);

    /**
     * @see IlvAbstractFlatListModel#getDoubleAt(java.lang.Object, int)
     */
    public double getDoubleAt(Object object,
                              int column);

    /**
     * @see IlvAbstractFlatListModel#setDoubleAt(double, java.lang.Object, int)
     */
    public void setDoubleAt(double value,
                            Object object,
                            int column);

    /**
     * @see IlvAbstractFlatListModel#getColumn(int)
     */
    public IlvDataColumnInfo getColumn(int column);

    /**
     * Starts a batch of changes, suspending event emission until the matching {@link #endBatch()}.
     */
    public void startBatch();

    /**
     * Ends a batch of changes started by {@link #startBatch()}.
     */
    public void endBatch();

    /**
     * Adds a list model listener.
     *
     * @param listener
     *            the listener to add.
     */
    public void addFlatListModelListener(FlatListModelListener listener);

    /**
     * Removes a list model listener.
     *
     * @param listener
     *            the listener to delete.
     */
    public void removeFlatListModelListener(FlatListModelListener listener);

    /**
     * Returns a bit mask containing some of the {@link #BEFORE_DATA_CHANGE_MASK}, {@link #BEFORE_OBJECTS_REMOVED_MASK}
     * and {@link #BEFORE_COLUMN_REMOVED_MASK}.
     *
     * @return the masked supported event types.
     */
    public int getSupportedEventsMask();

}
