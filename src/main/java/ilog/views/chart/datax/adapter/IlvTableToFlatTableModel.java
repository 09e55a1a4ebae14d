/*
 * Wraps a Swing TableModel so it can serve as a flat table model. Row counts and cell values are
 * read and written straight through to the wrapped model. A listener registered on that model
 * turns its row insert, delete and update events into FlatTableModelEvents, and its
 * structure-change events rebuild the column list from the table's names and classes. Row and
 * column edits work only on a DefaultTableModel. Each column edit changes the table while
 * columnUpdatingDepth is raised, so the listener skips the resulting event, and then updates the
 * inherited column list. Constructors and clone register the listener through initialize; dispose
 * and disconnect remove it.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * {@code IlvTableToFlatTableModel} adapts a Swing {@code TableModel} to a
 * flat table model.
 * <p> Values are read from and written to the wrapped {@code TableModel},
 * and changes of the table model are forwarded as
 * {@code FlatTableModelEvent}s. Structural changes (rows and columns) are
 * only supported when the wrapped model is a {@code DefaultTableModel}.
 */
public class IlvTableToFlatTableModel
    extends IlvDefaultFlatTableModel {

    /**
     * Computed once in the constructor by computeSupportedEventsMask and returned unchanged by
     * getSupportedEventsMask.
     */
    private final int supportedEventsMask;
    private TableModel tableModel;
    /**
     * Raised around each write made by the internal set methods and lowered in a finally block, so
     * it returns to its prior value even when the table throws; initialize resets it to zero.
     */
    int updatingDepth;
    /**
     * Nonzero while this class changes the table's columns itself; the listener forwards nothing
     * then, because the flat column list is updated directly after the table change.
     */
    int columnUpdatingDepth;
    /**
     * Kept so dispose and disconnect can unregister the same instance that initialize registered.
     */
    private TableModelListener tableListener;

    /**
     * The count comes from the wrapped model, so rows added to the table directly are visible at
     * once.
     */
    @Override
    public int getRowCount() {
        return tableModel.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(row, column);
    }

    /**
     * Reads the raw cell object and passes it to the inherited convertToDouble.
     */
    @Override
    public double getDoubleAt(int row, int column) {
        return convertToDouble(tableModel.getValueAt(row, column));
    }

    /**
     * Writes through only when fire is true and returns true either way; the try/finally keeps
     * updatingDepth balanced if the table's setValueAt throws.
     */
    @Override
    protected boolean setValueAtInternal(Object value, int row, int column, boolean fire) {
        if (fire) {
            updatingDepth++;
            try {
                tableModel.setValueAt(value, row, column);
            } finally {
                updatingDepth--;
            }
        }
        return true;
    }

    /**
     * Same as setValueAtInternal, with the double boxed into a Double before it reaches the table.
     */
    @Override
    protected boolean setDoubleAtInternal(double value, int row, int column, boolean fire) {
        if (fire) {
            updatingDepth++;
            try {
                tableModel.setValueAt(new Double(value), row, column);
            } finally {
                updatingDepth--;
            }
        }
        return true;
    }

    /**
     * No column is computed: every value lives in the wrapped table model.
     */
    @Override
    protected boolean isColumnComputed(int col) {
        return false;
    }

    /**
     * Writes straight to the table; an update event the table fires for the write comes back
     * through the listener and is forwarded as DATA_CHANGED.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, row, column);
    }

    @Override
    public void setDoubleAt(double value, int row, int column) {
        tableModel.setValueAt(new Double(value), row, column);
    }

    @Override
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    private void createTableListener() {
        tableListener = new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                // Events caused by our own column changes are ignored.
                if (columnUpdatingDepth == 0) {
                    // Swing's HEADER_ROW and ALL_COLUMNS are both -1, so this matches
                    // structure-change events, which carry HEADER_ROW as their first row.
                    if (e.getFirstRow() == TableModelEvent.ALL_COLUMNS) {
                        syncColumnsFromTableModel();
                    } else {
                        int firstRow = e.getFirstRow();
                        // Integer.MAX_VALUE means the event runs to the end of the table, so it is
                        // clamped to the last row: with 5 rows, an event for 0..MAX_VALUE becomes
                        // 0..4. On an empty table lastRow becomes -1 and the check below drops the
                        // event.
                        int lastRow = e.getLastRow() == Integer.MAX_VALUE ? getRowCount() - 1 : e.getLastRow();
                        if (firstRow <= lastRow) {
                            switch (e.getType()) {
                            case TableModelEvent.DELETE:
                                fireModelEvent(new FlatTableModelEvent(
                                    IlvTableToFlatTableModel.this,
                                    FlatTableModelEvent.Type.ROWS_REMOVED, firstRow,
                                    lastRow));
                                break;
                            case TableModelEvent.UPDATE:
                                // A change to all columns is passed on as column -1; otherwise the
                                // single changed column index is kept.
                                int column = e.getColumn();
                                fireModelEvent(new FlatTableModelEvent(
                                    IlvTableToFlatTableModel.this,
                                    FlatTableModelEvent.Type.DATA_CHANGED, firstRow,
                                    lastRow, column == TableModelEvent.ALL_COLUMNS ? -1
                                        : column));

                                break;
                            case TableModelEvent.INSERT:
                                fireModelEvent(new FlatTableModelEvent(
                                    IlvTableToFlatTableModel.this,
                                    FlatTableModelEvent.Type.ROWS_ADDED, firstRow,
                                    lastRow));
                                break;
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public void setRowCount(int rowCount) {
        // When the count is unchanged nothing happens, and no exception is thrown even for a model
        // that is not a DefaultTableModel.
        int oldRowCount = tableModel.getRowCount();
        if (rowCount != oldRowCount) {
            if (tableModel instanceof DefaultTableModel) {
                ((DefaultTableModel) tableModel).setRowCount(rowCount);
            } else {
                throw new UnsupportedOperationException();
            }
        }
    }

    @Override
    public void insertRows(int rowIndex, int nbRows) {
        if (nbRows <= 0) {
            return;
        }
        // One all-null array of the current column width is passed for every inserted row.
        Object[] row = new Object[getColumnCount()];
        // Rows go to rowIndex, rowIndex+1 and so on, so insertRows(2, 3) fills positions 2, 3 and
        // 4. Each insertion fires its own table event, which is forwarded as a separate
        // ROWS_ADDED.
        for (int i = rowIndex; i < rowIndex + nbRows; i++) {
            insertRow(i, row);
        }
    }

    @Override
    public void insertRow(int rowIndex, Object[] rowValues) {
        if (tableModel instanceof DefaultTableModel) {
            ((DefaultTableModel) tableModel).insertRow(rowIndex, rowValues);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void removeRows(int index, int nbElem) {
        if (nbElem <= 0) {
            return;
        }
        if (tableModel instanceof DefaultTableModel) {
            // Removal runs from the highest index down so pending indices do not shift:
            // removeRows(2, 3) removes 4, then 3, then 2. Ascending order would hit the original
            // rows 2, 4 and 6.
            for (int i = index + nbElem - 1; i >= index; i--) {
                ((DefaultTableModel) tableModel).removeRow(i);
            }
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    protected IlvColumnStorage createColumnStorage(
        IlvDataColumnInfo columnInfo) {
        // No column storage is built, since cell values are kept in the wrapped table model.
        return null;
    }

    private void syncColumnsFromTableModel() {
        int columnCount = tableModel.getColumnCount();
        IlvDataColumnInfo[] columns = new IlvDataColumnInfo[columnCount];

        IlvDataColumnInfo info;
        for (int i = 0; i < columnCount; i++) {
            // A column info the lookup returns for the same name is reused, so existing infos
            // survive a structure change. Otherwise one is built from the table's column name and
            // class, with an empty string as its empty value.
            info = IlvColumnUtilities.getColumnByName(IlvTableToFlatTableModel.this,
                                                      tableModel.getColumnName(i));
            if (info == null) {
                info = new IlvDefaultDataColumnInfo();
                ((IlvDefaultDataColumnInfo) info).setName(tableModel.getColumnName(i));
                ((IlvDefaultDataColumnInfo) info).setType(tableModel.getColumnClass(i));
                ((IlvDefaultDataColumnInfo) info).setEmptyValue("");
            }
            columns[i] = info;
        }
        // Replaces the inherited column list, in the table's column order.
        super.setColumns(Arrays.asList(columns));

    }

    @Override
    public void setColumnCount(int colCount) {
        if (tableModel instanceof DefaultTableModel) {
            // The table's structure-change event is ignored while the depth is raised; the
            // inherited column count is adjusted afterwards by the super call.
            columnUpdatingDepth++;
            try {
                ((DefaultTableModel) tableModel).setColumnCount(colCount);
            } finally {
                columnUpdatingDepth--;
            }
            super.setColumnCount(colCount);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo) {
        // Only a DefaultTableModel and a column type of exactly Object.class are accepted; a type
        // such as String.class also leads to UnsupportedOperationException.
        if (tableModel instanceof DefaultTableModel &&
            columnInfo.getType() == Object.class) {
            // columnIndex may equal the column count, which appends the column.
            if (columnIndex < 0 || columnIndex > getColumnCount()) {
                throw new IllegalArgumentException("columnIndex out of range");
            }
            Object[] columnNames = new Object[getColumnCount() + 1];
            for (int i = 0; i < getColumnCount(); i++) {
                // Old columns at or after columnIndex shift one place right: inserting X at 1 into
                // A, B, C gives A, X, B, C.
                int index = i < columnIndex ? i : i + 1;
                columnNames[index] = tableModel.getColumnName(i);
            }
            columnNames[columnIndex] = columnInfo.getName();
            columnUpdatingDepth++;
            try {
                ((DefaultTableModel) tableModel).setColumnIdentifiers(columnNames);
                // getDataVector gives DefaultTableModel's own row vectors, so the edits below
                // change the table directly without firing further table events.
                Vector dataVector = ((DefaultTableModel) tableModel).getDataVector();
                int rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Vector row = (Vector) dataVector.elementAt(i);
                    row.insertElementAt(null, columnIndex);
                }
            } finally {
                columnUpdatingDepth--;
            }
            // The inherited column list is updated only after the table has changed and the depth
            // is restored.
            super.insertColumn(columnIndex, columnInfo);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo, Object[] values) {
        if (tableModel instanceof DefaultTableModel &&
            columnInfo.getType() == Object.class) {
            if (columnIndex < 0 || columnIndex > getColumnCount()) {
                throw new IllegalArgumentException("columnIndex out of range");
            }
            Object[] columnNames = new Object[getColumnCount() + 1];
            for (int i = 0; i < getColumnCount(); i++) {
                int index = i < columnIndex ? i : i + 1;
                columnNames[index] = tableModel.getColumnName(i);
            }
            columnNames[columnIndex] = columnInfo.getName();
            columnUpdatingDepth++;
            try {
                ((DefaultTableModel) tableModel).setColumnIdentifiers(columnNames);
                Vector dataVector = ((DefaultTableModel) tableModel).getDataVector();
                Object value;
                int rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    // Rows past the end of values get null: with 4 rows and 2 values, rows 2 and 3
                    // receive null.
                    value = i < values.length ? values[i] : null;
                    Vector row = (Vector) dataVector.elementAt(i);
                    row.insertElementAt(value, columnIndex);
                }
            } finally {
                columnUpdatingDepth--;
            }
            super.insertColumn(columnIndex, columnInfo);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo, double[] values) {
        if (tableModel instanceof DefaultTableModel &&
            columnInfo.getType() == Object.class) {
            if (columnIndex < 0 || columnIndex > getColumnCount()) {
                throw new IllegalArgumentException("columnIndex out of range");
            }
            Object[] columnNames = new Object[getColumnCount() + 1];
            for (int i = 0; i < getColumnCount(); i++) {
                int index = i < columnIndex ? i : i + 1;
                columnNames[index] = tableModel.getColumnName(i);
            }
            columnNames[columnIndex] = columnInfo.getName();
            columnUpdatingDepth++;
            try {
                ((DefaultTableModel) tableModel).setColumnIdentifiers(columnNames);
                Vector dataVector = ((DefaultTableModel) tableModel).getDataVector();
                Object value;
                int rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    // Each double is boxed into a Double; rows past the end of values get null.
                    value = i < values.length ? new Double(values[i]) : null;
                    Vector row = (Vector) dataVector.elementAt(i);
                    row.insertElementAt(value, columnIndex);
                }
            } finally {
                columnUpdatingDepth--;
            }
            super.insertColumn(columnIndex, columnInfo);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    @Override
    public void removeColumn(int columnIndex) {
        if (tableModel instanceof DefaultTableModel) {
            if (columnIndex < 0 || columnIndex >= getColumnCount()) {
                throw new IllegalArgumentException("columnIndex out of range");
            }
            // Fired before any change so listeners can still read the column being removed.
            fireModelEvent(new FlatTableModelEvent(this,
                                                   FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED,
                                                   columnIndex, getColumn(columnIndex)));
            Object[] columnNames = new Object[getColumnCount() - 1];
            for (int i = 0; i < getColumnCount(); i++) {
                if (i != columnIndex) {
                    // The removed index is skipped, so later names shift left: removing 1 from A,
                    // B, C, D gives A, C, D.
                    int index = i <= columnIndex ? i : i - 1;
                    columnNames[index] = tableModel.getColumnName(i);
                }
            }
            columnUpdatingDepth++;
            try {
                // Row values are removed before the identifiers are reset. Setting identifiers
                // makes DefaultTableModel resize each row to the new column count, so doing that
                // first would cut off the last value before the removal shifts the rest.
                Vector dataVector = ((DefaultTableModel) tableModel).getDataVector();
                int rowCount = tableModel.getRowCount();
                for (int i = 0; i < rowCount; i++) {
                    Vector row = (Vector) dataVector.elementAt(i);
                    row.removeElementAt(columnIndex);
                }
                ((DefaultTableModel) tableModel).setColumnIdentifiers(columnNames);
            } finally {
                columnUpdatingDepth--;
            }
            super.removeColumn(columnIndex);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    private int computeSupportedEventsMask(int eventsMask) {
        // The base-class mask is called explicitly because the overriding getSupportedEventsMask
        // returns the field this result is about to initialise. Only bit 8 can survive, so the
        // result is 0 or 8; the default 11 keeps 8 when the base mask has it.
        return super.getSupportedEventsMask() & 8 & eventsMask;
    }

    /**
     * Each call creates a new listener and registers it on the current tableModel.
     */
    private void initialize() {
        updatingDepth = 0;
        columnUpdatingDepth = 0;
        createTableListener();
        tableModel.addTableModelListener(tableListener);
    }

    /**
     * Constructor of {@code IlvTableToFlatTableModel}.
     * @param tableModel The TableModel to wrap.
     */
    public IlvTableToFlatTableModel(TableModel tableModel) {
        this(tableModel, 11);
    }

    /**
     * Constructor of {@code IlvTableToFlatTableModel}.
     * @param tableModel The TableModel to wrap.
     * @param supportedEventsMask The supported events mask.
     */
    public IlvTableToFlatTableModel(TableModel tableModel, int supportedEventsMask) {
        // Columns are derived from the table's names and classes before the listener is
        // registered.
        this.supportedEventsMask = computeSupportedEventsMask(supportedEventsMask);
        this.tableModel = tableModel;
        syncColumnsFromTableModel();
        initialize();
    }

    /**
     * Constructor of {@code IlvTableToFlatTableModel}.
     * @param tableModel The TableModel to wrap.
     * @param cols Description of columns.
     */
    public IlvTableToFlatTableModel(TableModel tableModel,
                                    IlvDataColumnInfo[] cols) {
        this(tableModel, cols, 11);
    }

    /**
     * Constructor of {@code IlvTableToFlatTableModel}.
     * @param tableModel The TableModel to wrap.
     * @param cols Description
     * of columns.
     * @param supportedEventsMask The supported events mask.
     */
    public IlvTableToFlatTableModel(TableModel tableModel,
                                    IlvDataColumnInfo[] cols,
                                    int supportedEventsMask) {
        // The caller's column infos are used as given and are not matched against the table here.
        // getRowCount still reports the table's rows despite the 0 passed to super, because it
        // delegates.
        super(0, cols);
        this.supportedEventsMask = computeSupportedEventsMask(supportedEventsMask);
        this.tableModel = tableModel;
        initialize();
    }

    @Override
    public void dispose() {
        // The null check makes a repeated dispose skip unregistering, while super.dispose still
        // runs each time.
        if (tableModel != null) {
            tableModel.removeTableModelListener(tableListener);
            tableModel = null;
            tableListener = null;
        }
        super.dispose();
    }

    @Override
    public void disconnect() {
        // Stops forwarding table events but keeps tableModel, so reads and writes still reach the
        // table. It dereferences tableModel, so it needs a model that dispose has not cleared.
        tableModel.removeTableModelListener(tableListener);
        super.disconnect();
    }

    @Override
    public Object clone() {
        // The clone shares the wrapped table model and gets its own listener from initialize, so
        // the original and the clone both receive the table's events.
        IlvTableToFlatTableModel model = (IlvTableToFlatTableModel) super.clone();
        model.tableModel = tableModel;
        model.initialize();
        return model;
    }
}
