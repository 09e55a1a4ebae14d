package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.util.IlvBatchable;

/**
 * A model of values in rows and columns, where rows are known by their index.
 */
public interface IlvFlatTableModel extends IlvModelWithColumns, IlvBatchable {

    /** Mask value for <code>BEFORE_DATA_CHANGE</code> events. */
    int BEFORE_DATA_CHANGE_MASK = 1 << 0;

    /** Mask value for <code>BEFORE_ROWS_REMOVED</code> events. */
    int BEFORE_ROWS_REMOVED_MASK = 1 << 1;

    /** Mask value for <code>BEFORE_COLUMN_REMOVED</code> events. */
    int BEFORE_COLUMN_REMOVED_MASK = 1 << 3;

    /** Returns the number of rows. */
    int getRowCount();

    @Override
    int getColumnCount();

    /** Returns the value at the given row and column. */
    Object getValueAt(int rowIndex, int columnIndex);

    /** Sets the value at the given row and column. */
    void setValueAt(Object value, int rowIndex, int columnIndex);

    /** Returns the value at the given row and column, as a double. */
    double getDoubleAt(int rowIndex, int columnIndex);

    /** Sets the value at the given row and column, as a double. */
    void setDoubleAt(double value, int rowIndex, int columnIndex);

    @Override
    IlvDataColumnInfo getColumn(int columnIndex);

    /** Starts a batch of changes whose events form one series. */
    @Override
    void startBatch();

    /** Ends a batch of changes started by {@link #startBatch()}. */
    @Override
    void endBatch();

    /** Adds a listener of the changes of this model. */
    void addFlatTableModelListener(FlatTableModelListener listener);

    /** Removes a listener added by {@link #addFlatTableModelListener}. */
    void removeFlatTableModelListener(FlatTableModelListener listener);

    /**
     * Returns the mask of the supported events, made of
     * {@link #BEFORE_DATA_CHANGE_MASK}, {@link #BEFORE_ROWS_REMOVED_MASK} and
     * {@link #BEFORE_COLUMN_REMOVED_MASK}.
     */
    int getSupportedEventsMask();
}
