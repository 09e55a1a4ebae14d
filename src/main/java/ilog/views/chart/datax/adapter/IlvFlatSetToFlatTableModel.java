/*
 * Presents a flat set model, a collection of objects, as an indexed table model: the rows list
 * fixes the order of those objects, and row i reads its values from the underlying model through
 * the object at position i. An extra column holds the row objects themselves; objectColumnIndex
 * tracks where it sits, or is -1 when it is absent. A listener on the underlying model keeps rows
 * and the column layout in step and re-fires changes as table events, filtered by the event mask.
 * Edits made through this table are written to the underlying model with ignoreEvents raised, so
 * the listener skips their echoes. Columns either mirror the underlying model, in which case the
 * public column mutators throw, or are given at construction and matched to model events by column
 * info.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.flat.table.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.util.collections.IlvHashTreeList;

import java.util.List;

/**
 * This class turns an {@link ilog.views.chart.datax.flat.set.IlvFlatSetModel IlvFlatSetModel}
 * into an {@link ilog.views.chart.datax.flat.table.IlvFlatTableModel IlvFlatTableModel}.
 * <p>
 * The resulting table model supports the same type of columns as
 * the underlying flat set model. In addition, it keeps a reference to
 * the object associated with each row in an extra column of type {@code Object}.
 * <p>
 * Events received from the underlying flat set model are forwarded to listeners
 * registered with this table model. Only events supported by the underlying flat
 * set model are forwarded, and the supported event types mask of this model
 * indicates which events are sent to the listeners.
 */
public class IlvFlatSetToFlatTableModel extends IlvDefaultFlatTableModel {

    // mask of supported event types
    private final int supportedEventsMask;

    // underlying flat set model
    private IlvFlatSetModel underlyingModel;

    // whether we use the columns from the underlying model or not
    private boolean columnsFromModel;

    // the column we add in the storage to keep references to the corresponding objects
    private IlvDefaultDataColumnInfo objectColumnInfo =
            new IlvDefaultDataColumnInfo("object", Object.class);

    // index of the column that keeps references to the corresponding objects
    private int objectColumnIndex;

    // mapping between row index and underlying objects
    private IlvHashTreeList rows;

    // factory for creating row objects when inserting new rows (if the underlying model is a
    // modifiable flat set model)
    private IlvObjectFactory objectFactory;

    // counter used to ignore events temporarily during certain operations
    int ignoreEvents;

    /**
     * Created by createModelListener and registered on the underlying model; kept so dispose and
     * disconnect detach exactly this instance.
     */
    private FlatSetModelListener modelListener;

    /**
     * The count is the number of tracked objects in rows, not a row count stored by the base
     * table, which is built with zero rows.
     */
    @Override
    public int getRowCount() {
        return rows.size();
    }

    // strip implicit object column index
    // we return the object references when requesting values in this column
    @Override
    public Object getValueAt(int row, int column) {
        // The column >= 0 test keeps a negative column from matching when objectColumnIndex is -1,
        // that is, when the object column is absent.
        if (column == objectColumnIndex && column >= 0) {
            return rows.get(row);
        }
        // Computed columns have real storage (see createColumnStorage), so the base class serves
        // them; every other column has no storage here and is read from the underlying model.
        if (isColumnComputed(column)) {
            return super.getValueAt(row, column);
        }
        // The explicit bounds check makes an invalid row fail with an
        // ArrayIndexOutOfBoundsException naming the row, before the list lookup.
        if (row < 0 || row >= rows.size()) {
            throw new ArrayIndexOutOfBoundsException(row);
        }
        Object o = rows.get(row);
        // The table column index is passed to the underlying model unchanged.
        return underlyingModel.getValueAt(o, column);
    }

    // strip implicit object column index
    @Override
    public double getDoubleAt(int row, int column) {
        // The object column holds references, so its double value comes from converting the row
        // object itself.
        if (column == objectColumnIndex && column >= 0) {
            // it's an object, convert to double
            return convertToDouble(rows.get(row));
        }
        if (isColumnComputed(column)) {
            return super.getDoubleAt(row, column);
        }

        if (row < 0 || row >= rows.size()) {
            throw new ArrayIndexOutOfBoundsException(row);
        }
        Object o = rows.get(row);
        return underlyingModel.getDoubleAt(o, column);

    }

    // strip implicit object column index
    @Override
    protected boolean setValueAtInternal(Object v, int row, int column, boolean needsEvents) {
        // column 'objectColumnIndex' is not modifiable
        if (column == objectColumnIndex && column >= 0) {
            // Writes to the object column are refused with false; a row's object only changes by
            // adding or removing rows.
            return false;
        }
        if (isColumnComputed(column)) {
            // Computed columns keep their values in this table's own storage, so the base class
            // writes them.
            return super.setValueAtInternal(v, row, column, needsEvents);
        }
        if (row < 0 || row >= rows.size()) {
            throw new ArrayIndexOutOfBoundsException(row);
        }
        // The underlying model is written only when needsEvents is true; true is returned either
        // way. ignoreEvents is raised around the write so the listener drops the data-changed echo
        // from the underlying model, and the finally block restores the counter even if the write
        // throws.
        if (needsEvents) {
            Object o = rows.get(row);
            ignoreEvents++;
            try {
                underlyingModel.setValueAt(v, o, column);
            } finally {
                ignoreEvents--;
            }
        }
        return true;
    }

    @Override
    protected boolean setDoubleAtInternal(double v, int row, int column, boolean needsEvents) {
        // Same rules as setValueAtInternal, applied to a double value and the underlying
        // setDoubleAt.
        if (column == objectColumnIndex && column >= 0) {
            return false;
        }
        if (isColumnComputed(column)) {
            return super.setDoubleAtInternal(v, row, column, needsEvents);
        }
        if (row < 0 || row >= rows.size()) {
            throw new ArrayIndexOutOfBoundsException(row);
        }
        if (needsEvents) {
            Object o = rows.get(row);
            ignoreEvents++;
            try {
                underlyingModel.setDoubleAt(v, o, column);
            } finally {
                ignoreEvents--;
            }
        }
        return true;
    }

    // strip implicit object column index
    @Override
    protected boolean isColumnComputed(int column) {
        // The object column reports as computed, so the branches in this class that send
        // non-computed columns to the underlying model never send it there.
        if (column == objectColumnIndex) {
            return true;
        }
        return super.isColumnComputed(column);
    }

    // override IlvFlatTableModel.getSupportedEventsMask()
    @Override
    public int getSupportedEventsMask() {
        // Fixed at construction by filterEventsMask; bits 1, 2 and 8 decide whether the listener
        // forwards before-data-change events, removes rows in beforeObjectsRemoved, and forwards
        // before-column-removed events.
        return supportedEventsMask;
    }

    private void createModelListener() {
        // The data and row callbacks return early while ignoreEvents is non-zero; the column and
        // batch callbacks never check it and always act.
        modelListener = new FlatSetModelListener() {

            public void dataChanged(FlatSetModelEvent e) {
                if (ignoreEvents != 0)
                    return;

                Object o = e.getObject();
                // The row is found by looking the event's object up in rows. In non-mirrored mode
                // a column index from the model is replaced by the index of the same column info
                // in this table, and the event is dropped if this table lacks that column; a
                // negative column is passed through unchanged.
                int row = rows.indexOf(o);
                int column = e.getColumn();
                if (column >= 0 && !columnsFromModel) {
                    column = IlvColumnUtilities.getColumnIndex(IlvFlatSetToFlatTableModel.this,
                            e.getColumnInfo());
                    if (column < 0)
                        return;
                }

                fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                        FlatTableModelEvent.Type.DATA_CHANGED, row, row, column));
            }

            @Override
            public void beforeDataChange(FlatSetModelEvent e) {
                // bit 1: before-data-change events
                if ((getSupportedEventsMask() & 1) == 0) {
                    return;
                }

                if (ignoreEvents != 0) {
                    return;
                }

                // Same row and column mapping as dataChanged, applied only when bit 1 is in the
                // mask.
                Object o = e.getObject();
                int row = rows.indexOf(o);
                int column = e.getColumn();
                if (column >= 0 && !columnsFromModel) {
                    column = IlvColumnUtilities.getColumnIndex(IlvFlatSetToFlatTableModel.this,
                            e.getColumnInfo());
                    if (column < 0)
                        return;
                }

                fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                        FlatTableModelEvent.Type.BEFORE_DATA_CHANGE, row, row, column));
            }

            public void objectsAdded(FlatSetModelEvent e) {
                if (ignoreEvents != 0)
                    return;

                Object[] objects = e.getObjects();
                // An empty batch fires nothing.
                if (objects.length <= 0)
                    return;

                // New objects are appended, so the first new row is the old size; with 5 rows and
                // 2 objects added, rows 5 to 6 are announced in one ROWS_ADDED event.
                int index = rows.size();

                for (int i = 0; i < objects.length; i++) {
                    rows.add(objects[i]);
                }

                // If rows did not grow by exactly the number of objects in the event, the
                // exception is thrown instead of an event being fired.
                if (rows.size() != index + objects.length)
                    throw new IllegalArgumentException(
                            "some of the objects were already contained in the model");

                fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                        FlatTableModelEvent.Type.ROWS_ADDED, index, index + objects.length - 1));
            }

            public void objectsRemoved(FlatSetModelEvent e) {
                // bit 2: rows are already removed in beforeObjectsRemoved
                if ((getSupportedEventsMask() & 2) != 0) {
                    return;
                }

                if (ignoreEvents != 0) {
                    return;
                }

                Object[] objects = e.getObjects();
                // Objects are removed one at a time, each with its own ROWS_REMOVED event carrying
                // the index the object had just before its removal; removing the objects at rows 2
                // and 3, in that order, fires row 2 twice, since the second object shifts down to
                // row 2.
                for (int i = 0; i < objects.length; i++) {
                    Object o = objects[i];
                    int index = rows.indexOf(o);
                    rows.remove(o);
                    fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                            FlatTableModelEvent.Type.ROWS_REMOVED, index, index));
                }
            }

            @Override
            public void beforeObjectsRemoved(FlatSetModelEvent e) {
                if ((getSupportedEventsMask() & 2) == 0) {
                    return;
                }

                if (ignoreEvents != 0) {
                    return;
                }

                // For each object, listeners first get BEFORE_ROWS_REMOVED while the row still
                // exists, then the row is removed and ROWS_REMOVED is fired with the same index.
                Object[] objects = e.getObjects();
                for (int i = 0; i < objects.length; i++) {
                    Object o = objects[i];
                    int index = rows.indexOf(o);
                    fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                            FlatTableModelEvent.Type.BEFORE_ROWS_REMOVED, index, index));
                    rows.remove(o);
                    fireModelEvent(new FlatTableModelEvent(IlvFlatSetToFlatTableModel.this,
                            FlatTableModelEvent.Type.ROWS_REMOVED, index, index));
                }
            }

            // Column events are delegated to the onColumn methods, which keep objectColumnIndex
            // and, in mirrored mode, this table's columns in step with the model.
            public void columnAdded(FlatSetModelEvent e) {
                onColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            public void columnRemoved(FlatSetModelEvent e) {
                onColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(FlatSetModelEvent e) {
                onBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(FlatSetModelEvent e) {
                // The event type is cast to ColumnPropertyChangeType so its name and property name
                // can be carried into the table event.
                onColumnPropertyChanged((FlatSetModelEvent.Type.ColumnPropertyChangeType) e.getType(),
                        e.getColumn(), e.getColumnInfo(), e.getOldValue(), e.getNewValue());
            }

            @Override
            public void eventSeriesBegin() {
                // A series of events from the underlying model becomes one batch on this table,
                // ended by the matching eventSeriesEnd.
                startBatch();
            }

            @Override
            public void eventSeriesEnd() {
                endBatch();
            }

        };
    }

    /**
     * In mirrored mode the new model column is inserted at the same index in this table; otherwise
     * this table's columns don't change and the object column's position is looked up again.
     */
    void onColumnAdded(int index, IlvDataColumnInfo info) {
        if (columnsFromModel) {
            // recover the object column index
            // if it was stripped, take the new column index as object column index
            // if it was somewhere else and the new index is less or equal we need to increment it
            objectColumnIndex =
                    objectColumnIndex >= 0 ? objectColumnIndex + (objectColumnIndex < index ? 0
                            : 1)
                            : (info == objectColumnInfo ? index : -1);

            // insert the column
            super.insertColumn(index, info);

            // Checks that the incremental update agrees with a full lookup of the column info.
            assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
        } else {
            objectColumnIndex = IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
        }
    }

    /**
     * Removing column 1 while the object column is at 3 moves it to 2, removing column 3 itself
     * makes it -1, and removing column 5 leaves it at 3.
     */
    void onColumnRemoved(int index, IlvDataColumnInfo info) {
        // In non-mirrored mode the model's index is replaced by the index of the same column info
        // here, and removal of a column this table lacks is ignored.
        if (!columnsFromModel) {
            // find the index to remove
            index = IlvColumnUtilities.getColumnIndex(this, info);
            if (index < 0) {
                return;
            }
        }
        // adjust the object column index
        objectColumnIndex =
                objectColumnIndex >= 0 && index != objectColumnIndex ? objectColumnIndex
                        - (objectColumnIndex < index ? 0 : 1) : -1;

        // remove the column
        super.removeColumn(index);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    /**
     * Forwarded only if bit 8 is in the mask, with the column mapped as in the other callbacks.
     */
    void onBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        // bit 8: before-column-removed events
        if ((getSupportedEventsMask() & 8) != 0) {
            if (!columnsFromModel) {
                column = IlvColumnUtilities.getColumnIndex(this, info);
                if (column < 0)
                    return;
            }
            fireModelEvent(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
        }
    }

    /**
     * The change type is rebuilt as a table-event type with the same name and property name, so
     * listeners of this table receive table event types only.
     */
    void onColumnPropertyChanged(FlatSetModelEvent.Type.ColumnPropertyChangeType type, int column,
            IlvDataColumnInfo info, Object oldValue, Object newValue) {
        if (!columnsFromModel) {
            column = IlvColumnUtilities.getColumnIndex(this, info);
            if (column < 0)
                return;
        }
        fireModelEvent(new FlatTableModelEvent(this, new FlatTableModelEvent.Type.ColumnPropertyChangeType(
                type.getName(), type.getPropertyName()), column, oldValue, newValue));
    }

    // override IlvFlatTableModel.setRowCount()
    @Override
    public void setRowCount(int rowCount) {
        // With 5 rows, setRowCount(3) calls removeRows(3, 2) and setRowCount(7) calls
        // insertRows(5, 2); both need a modifiable underlying model.
        int oldCount = rows.size();
        if (rowCount == oldCount) {
            return;
        }
        if (rowCount < oldCount)
            removeRows(rowCount, oldCount - rowCount);
        else
            insertRows(oldCount, rowCount - oldCount);
    }

    // override IlvFlatTableModel.insertRows()
    @Override
    public void insertRows(int rowIndex, int count) {
        // A zero or negative count does nothing, even when the model could not take new rows.
        if (count <= 0)
            return;
        // Rows can only be created when the underlying model is an IlvDefaultFlatSetModel and a
        // factory was given; the constructors without a factory leave objectFactory null.
        if (!(underlyingModel instanceof IlvDefaultFlatSetModel) || objectFactory == null) {
            throw new UnsupportedOperationException();
        }

        // rowIndex may equal getRowCount(), which appends. Each new object is added to the
        // underlying model with its echo suppressed and then placed at position i in rows, so the
        // row position comes from rows, not from the model; one ROWS_ADDED event covers the whole
        // range.
        if (rowIndex >= 0 && rowIndex <= getRowCount()) {
            for (int i = rowIndex; i < rowIndex + count; i++) {
                Object o = objectFactory.create();
                ignoreEvents++;
                try {
                    ((IlvDefaultFlatSetModel) underlyingModel).addObject(o);
                } finally {
                    ignoreEvents--;
                }
                rows.add(i, o);
            }

            fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_ADDED,
                    rowIndex, rowIndex + count - 1));
            return;
        }
        throw new IllegalArgumentException("rowIndex out of range");
    }

    // override IlvFlatTableModel.insertRow()
    @Override
    public void insertRow(int rowIndex, Object[] rowData) {
        // Unlike insertRows there is no count check; rowData length must match this table's column
        // count, which includes the object column.
        if (!(underlyingModel instanceof IlvDefaultFlatSetModel) || objectFactory == null) {
            throw new UnsupportedOperationException();
        }

        if (rowIndex >= 0 && rowIndex <= getRowCount()) {
            if (rowData.length != getColumnCount()) {
                throw new IllegalArgumentException("wrong number of columns in rowData");
            }
            Object o = objectFactory.create();

            ignoreEvents++;
            try {

                ((IlvDefaultFlatSetModel) underlyingModel).addObject(o);
                // Only the first underlyingModel.getColumnCount() entries of rowData are written,
                // by model column index; with 3 model columns and the object column last, rowData
                // has 4 entries and the fourth is not used.
                for (int i = 0; i < underlyingModel.getColumnCount(); ++i) {
                    underlyingModel.setValueAt(rowData[i], o, i);
                }
            } finally {
                ignoreEvents--;
            }

            // The object joins rows only after the underlying writes, all of which ran with
            // ignoreEvents raised, so no echo reached the listener.
            rows.add(rowIndex, o);

            fireModelEvent(
                    new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_ADDED, rowIndex, rowIndex));

            return;
        }
        throw new IllegalArgumentException("rowIndex out of range");
    }

    // override IlvFlatTableModel.removeRows()
    @Override
    public void removeRows(int rowIndex, int count) {
        if (count <= 0)
            return;
        // Removal needs a modifiable model but, unlike insertion, no factory.
        if (!(underlyingModel instanceof IlvDefaultFlatSetModel)) {
            throw new UnsupportedOperationException();
        }

        // The whole range must fit: with 5 rows, removeRows(3, 2) passes and removeRows(4, 2)
        // throws.
        if (rowIndex >= 0 && rowIndex <= getRowCount() - count) {

            ignoreEvents++;
            try {
                // Objects are read from rows while rows is still unchanged, and the underlying
                // removals run with ignoreEvents raised so the listener leaves rows alone.
                for (int i = rowIndex + count - 1; i >= rowIndex; i--) {
                    Object o = rows.get(i);
                    ((IlvDefaultFlatSetModel) underlyingModel).removeObject(o);
                }
            } finally {
                ignoreEvents--;
            }

            // Going from the last row of the range down keeps the indices still to visit valid;
            // rowIndex 2 with count 3 removes rows 4, 3, then 2.
            for (int i = rowIndex + count - 1; i >= rowIndex; i--) {
                rows.remove(i);
            }

            fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_REMOVED,
                    rowIndex, rowIndex + count - 1));
            return;
        }
        throw new IllegalArgumentException("rowIndex out of range");
    }

    // overridden to avoid creating a storage for non computed columns since values actually
    // come from the underlying model
    @Override
    protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo info) {
        // Only computed columns get storage; every other column, the object column included, gets
        // null and is served from the underlying model or rows.
        if (info instanceof IlvComputedColumnInfo) {
            return super.createColumnStorage(info);
        } else {
            return null;
        }
    }

    /**
     * Throws, so every public column mutator fails in mirrored mode; the listener and constructors
     * change columns through the package-level methods, which skip this check.
     */
    private void rejectColumnChange() {
        throw new RuntimeException(
                "Changing the columns of this model is not allowed. "
                        + "You need to change the columns of the underlying model instead, "
                        + "or use a constructor that takes an array of columns.");
    }

    /**
     * Shrinking below the object column drops it: with the object column at 4, newCount 4 makes
     * the index -1.
     */
    void applyColumnCount(int newCount) {
        // adjust the object column index
        objectColumnIndex = objectColumnIndex >= newCount ? -1 : objectColumnIndex;

        // resize the columns
        super.setColumnCount(newCount);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.setColumnCount()
    @Override
    public void setColumnCount(int newCount) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            applyColumnCount(newCount);
        }
    }

    /**
     * Bypasses the mirrored-mode rejection, which is how the mirroring constructors append the
     * object column and how clone swaps it.
     */
    final void insertColumnInternal(int index, IlvDataColumnInfo info) {
        // update the object column index
        objectColumnIndex =
                objectColumnIndex >= 0 ? objectColumnIndex + (objectColumnIndex < index ? 0 : 1)
                        : (info == objectColumnInfo ? index : -1);

        // insert column
        super.insertColumn(index, info);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.insertColumn()
    @Override
    public void insertColumn(int index, IlvDataColumnInfo info) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            insertColumnInternal(index, info);
        }
    }

    /**
     * Same index update as insertColumnInternal, for a column inserted with initial object values.
     */
    void insertColumnWithValues(int index, IlvDataColumnInfo info, Object[] columnData) {
        // update the object column index
        objectColumnIndex =
                objectColumnIndex >= 0 ? objectColumnIndex + (objectColumnIndex < index ? 0 : 1)
                        : (info == objectColumnInfo ? index : -1);

        // insert column
        super.insertColumn(index, info, columnData);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.insertColumn()
    @Override
    public void insertColumn(int index, IlvDataColumnInfo info, Object[] columnData) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            insertColumnWithValues(index, info, columnData);
        }
    }

    /**
     * Same index update as insertColumnInternal, for a column inserted with initial double values.
     */
    void insertColumnWithDoubles(int index, IlvDataColumnInfo info, double[] columnData) {
        // update the object column index
        objectColumnIndex =
                objectColumnIndex >= 0 ? objectColumnIndex + (objectColumnIndex < index ? 0 : 1)
                        : (info == objectColumnInfo ? index : -1);

        // insert column
        super.insertColumn(index, info, columnData);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.insertColumn()
    @Override
    public void insertColumn(int index, IlvDataColumnInfo info, double[] columnData) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            insertColumnWithDoubles(index, info, columnData);
        }
    }

    /**
     * Fires BEFORE_COLUMN_REMOVED without consulting bit 8 of the mask, then shifts the object
     * column index down when a column before it goes, or sets it to -1 when it is the one removed.
     */
    final void removeColumnInternal(int index) {
        // notify listeners before the column is removed
        fireModelEvent(new FlatTableModelEvent(this,
                FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, index, getColumn(index)));

        // adjust the object column index
        objectColumnIndex =
                objectColumnIndex >= 0 && index != objectColumnIndex ? objectColumnIndex
                        - (objectColumnIndex < index ? 0 : 1) : -1;
        // remove the column
        super.removeColumn(index);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.removeColumn()
    @Override
    public void removeColumn(int index) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            removeColumnInternal(index);
        }
    }

    /**
     * The object column index becomes its position in the new list, or -1 if the list lacks
     * objectColumnInfo.
     */
    void applyColumns(List<IlvDataColumnInfo> columns) {
        objectColumnIndex = columns.indexOf(objectColumnInfo);

        super.setColumns(columns);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.setColumns()
    @Override
    public void setColumns(List<IlvDataColumnInfo> newColumns) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            applyColumns(newColumns);
        }
    }

    /**
     * Placing objectColumnInfo at index moves the object column there; overwriting the slot that
     * holds it makes the index -1; any other replacement leaves the index unchanged.
     */
    void applySetColumn(int index, IlvDataColumnInfo info) {
        objectColumnIndex =
                info == objectColumnInfo ? index : (index < getColumnCount()
                        && getColumn(index) == objectColumnInfo ? -1 : objectColumnIndex);

        super.setColumn(index, info);

        assert objectColumnIndex == IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);
    }

    // override IlvFlatTableModel.setColumn()
    @Override
    public void setColumn(int index, IlvDataColumnInfo info) {
        if (columnsFromModel) {
            rejectColumnChange();
        } else {
            applySetColumn(index, info);
        }
    }

    /**
     * Returns the underlying flat set model.
     * @return The underlying flat set model.
     */
    public IlvFlatSetModel getUnderlyingModel() {
        return underlyingModel;
    }

    /**
     * Returns the object corresponding to a given row.
     * @param rowIndex Index of a row in the table model.
     * @return The corresponding object in the underlying flat set model.
     */
    public Object getObjectAt(int rowIndex) {
        // An out-of-range index surfaces as IllegalArgumentException rather than the list's own
        // exception.
        try {
            return rows.get(rowIndex);
        } catch (IndexOutOfBoundsException ex) {
            throw new IllegalArgumentException("index out of range");
        }
    }

    /**
     * Returns the index corresponding to a given object.
     * @param o An object contained in the underlying flat set model.
     * @return The index of the corresponding row.
     * @throws IllegalArgumentException if {@code o} is not contained in the model.
     */
    public int getIndexOf(Object o) {
        int index = rows.indexOf(o);
        if (index >= 0)
            return index;
        throw new IllegalArgumentException("object not contained in model: " + o);
    }

    // keeps only the bits 1, 2 and 8 that the underlying model supports and that are wanted
    private int filterEventsMask(int modelEventsMask, int wantedEventsMask) {
        // A model mask of 3 with the default wanted mask 11 (1, 2 and 8) gives 3; any bit other
        // than 1, 2 and 8 is always dropped.
        return (((modelEventsMask & 1) != 0 ? 1 : 0)
                | ((modelEventsMask & 2) != 0 ? 2 : 0)
                | ((modelEventsMask & 8) != 0 ? 8 : 0)) & wantedEventsMask;
    }

    private void registerModelListener() {
        // The counter is reset so a newly attached listener starts with no suppression in force,
        // which matters for a clone.
        ignoreEvents = 0;
        createModelListener();
        underlyingModel.addFlatSetModelListener(modelListener);
    }

    public IlvFlatSetToFlatTableModel(IlvFlatSetModel flatSetModel) {
        // The default mask 11 asks for bits 1, 2 and 8; only those the model also supports are
        // kept.
        this(flatSetModel, 11);
    }

    public IlvFlatSetToFlatTableModel(IlvFlatSetModel flatSetModel, int eventsMask) {
        // Table columns start as the model's columns with zero stored rows, since the row count
        // comes from rows.
        super(0, IlvColumnUtilities.getColumnsArray(flatSetModel));
        supportedEventsMask = filterEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.underlyingModel = flatSetModel;

        // columnsFromModel is set before the object column is appended; insertColumnInternal skips
        // the rejection check, so the append at the end still works.
        columnsFromModel = true;
        objectColumnIndex = -1;

        insertColumnInternal(getColumnCount(), objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);

        // Rows start in the order getObjects returns, and the listener is attached only after rows
        // exists, since its callbacks read rows.
        rows = new IlvHashTreeList(underlyingModel.getObjects());
        registerModelListener();
        objectFactory = null;
    }

    /**
     * Only the factory-taking constructors require an IlvDefaultFlatSetModel and keep a factory,
     * which insertRows and insertRow need.
     */
    public IlvFlatSetToFlatTableModel(IlvDefaultFlatSetModel flatSetModel, IlvObjectFactory factory) {
        this(flatSetModel, factory, 11);
    }

    public IlvFlatSetToFlatTableModel(IlvDefaultFlatSetModel flatSetModel, IlvObjectFactory factory,
            int eventsMask) {
        super(0, IlvColumnUtilities.getColumnsArray(flatSetModel));
        supportedEventsMask = filterEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.underlyingModel = flatSetModel;

        columnsFromModel = true;
        objectColumnIndex = -1;

        insertColumnInternal(getColumnCount(), objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);

        rows = new IlvHashTreeList(underlyingModel.getObjects());
        registerModelListener();
        objectFactory = factory;
    }

    public IlvFlatSetToFlatTableModel(IlvFlatSetModel flatSetModel, IlvDataColumnInfo[] columnInfos) {
        this(flatSetModel, columnInfos, 11);
    }

    public IlvFlatSetToFlatTableModel(IlvFlatSetModel flatSetModel,
            IlvDataColumnInfo[] columnInfos, int eventsMask) {
        // The given column infos are used as they stand; the object column is added with
        // addColumn, allowed because columnsFromModel is false, and its position is then found by
        // lookup.
        super(0, columnInfos);
        supportedEventsMask = filterEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.underlyingModel = flatSetModel;

        columnsFromModel = false;
        objectColumnIndex = -1;

        addColumn(objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);

        rows = new IlvHashTreeList(underlyingModel.getObjects());
        registerModelListener();
        objectFactory = null;
    }

    public IlvFlatSetToFlatTableModel(IlvDefaultFlatSetModel flatSetModel, IlvObjectFactory factory,
            IlvDataColumnInfo[] columnInfos) {
        this(flatSetModel, factory, columnInfos, 11);
    }

    public IlvFlatSetToFlatTableModel(IlvDefaultFlatSetModel flatSetModel, IlvObjectFactory factory,
            IlvDataColumnInfo[] columnInfos, int eventsMask) {
        super(0, columnInfos);
        supportedEventsMask = filterEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.underlyingModel = flatSetModel;

        columnsFromModel = false;
        objectColumnIndex = -1;

        addColumn(objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex(this, objectColumnInfo);

        rows = new IlvHashTreeList(underlyingModel.getObjects());
        registerModelListener();
        objectFactory = factory;
    }

    @Override
    public void dispose() {
        // Guarded, so a second dispose skips detaching and only calls super.dispose.
        if (underlyingModel != null) {
            underlyingModel.removeFlatSetModelListener(modelListener);
            underlyingModel = null;
            rows = null;
            objectFactory = null;
            modelListener = null;
        }
        super.dispose();
    }

    @Override
    public void disconnect() {
        // Detaches from the underlying model but keeps rows and the model reference, so values
        // stay readable while model changes are no longer tracked.
        underlyingModel.removeFlatSetModelListener(modelListener);
        super.disconnect();
    }

    @Override
    public Object clone() {
        // The clone shares the underlying model and factory but gets its own object column info,
        // its own copy of rows and its own listener, so both tables follow the model
        // independently.
        IlvFlatSetToFlatTableModel tm = (IlvFlatSetToFlatTableModel) super.clone();
        tm.underlyingModel = underlyingModel;
        tm.columnsFromModel = columnsFromModel;
        tm.objectColumnInfo = (IlvDefaultDataColumnInfo) objectColumnInfo.clone();

        // replace the object column by the cloned column info
        if (objectColumnIndex >= 0) {
            tm.removeColumnInternal(objectColumnIndex);
            tm.insertColumnInternal(objectColumnIndex, tm.objectColumnInfo);
        }

        tm.objectColumnIndex = IlvColumnUtilities.getColumnIndex(tm, tm.objectColumnInfo);

        tm.rows = new IlvHashTreeList(rows);
        tm.objectFactory = objectFactory;
        tm.registerModelListener();
        return tm;
    }
}
