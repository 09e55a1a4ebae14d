/*
 * Keeps the column layout of a flat list model as an array of Column records, each tying a
 * column's position to its info object, optional value storage and a listener that turns changes
 * on the info into model events for that position. Inserting, removing and resizing columns
 * rebuild the array, shift the stored index of later columns and attach or detach listeners, then
 * announce the change through fireModelEvent, often inside startBatch/endBatch. Row values go
 * through the abstract getObjects, setValueAt and setDoubleAt, which the insert methods use to
 * fill a new column. Two int fields, -1 when idle, let fireModelEvent drop per-value events while
 * a column is being filled and repeated pre-removal notices for one column.
 */
package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvDoubleColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvObjectColumnStorage;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Iterator;
import java.util.List;

/**
 * This is the base clas for flat list models. It implements column management
 * behavior, and a general management for column-based computations.
 */
public abstract class IlvBasicFlatListModel
    extends IlvAbstractFlatListModel
    implements Cloneable {

    /**
     * Per-column record whose index must equal its position in columns, because the listener built
     * by attachListener reads it when an event arrives to report the column's current position.
     */
    static class Column {
        int                 index;
        /**
         * In this class only clone assigns it; setColumns reads it to carry values over when an
         * info object is reinserted, and it may stay null.
         */
        IlvColumnStorage    storage;
        IlvDataColumnInfo   info;
        /**
         * Kept so the same instance can be passed to removeDataColumnListener when the column
         * leaves the model or the model is disconnected or disposed.
         */
        DataColumnListener  listener;
    }

    /**
     * Replaced by a new array on every layout change rather than edited in length; it is null only
     * after dispose.
     */
    Column[] columns;

    /**
     * Index of the column being filled by insertObjectColumn or insertDoubleColumn, or -1; while
     * set, data-change events for that column are dropped.
     */
    private int updatingColumn;
    /**
     * Index of the first column announced by BEFORE_COLUMN_REMOVED that has not yet been followed
     * by a COLUMN_REMOVED, or -1.
     */
    private int removingColumn;

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public IlvDataColumnInfo getColumn(int index) {
        return columns[index].info;
    }

    /**
     * Tells whether this column is computed.
     * The default implementation returns false.
     */
    protected boolean isColumnComputed(int c) {
        return false; // by default, a column is not computed
    }

    @Override
    public int getSupportedEventsMask() {
        return 8;
    }

    @Override
    public void fireModelEvent(FlatListModelEvent event) {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        else if (updatingColumn >= 0
                 && (event.getType() == FlatListModelEvent.Type.DATA_CHANGED
                     || event.getType() == FlatListModelEvent.Type.BEFORE_DATA_CHANGE)
                 && event.getColumn() == updatingColumn) {
            // Ignore potential events fired while we update the values of a
            // column.
            return;
        }
        else if (event.getType() == FlatListModelEvent.Type.COLUMN_REMOVED) {
            // A removal has completed, so the next BEFORE_COLUMN_REMOVED starts a new one; this
            // event itself is still forwarded.
            removingColumn = -1;
        }
        else if (event.getType() == FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED) {
            // Only the first pending pre-removal notice is remembered; one for a different column
            // is forwarded without replacing it, e.g. shrinking 5 columns to 2 records 4 and still
            // forwards the notices for 3 and 2.
            if (removingColumn < 0) {
                removingColumn = event.getColumn();
            }
            else if (removingColumn == event.getColumn()) {
                // If this event is related to a column we already know is being
                // removed due to a parent column removal, then ignore
                // event.
                return;
            }
        }

        // Every event not filtered above, including the removal events just tracked, reaches the
        // inherited dispatcher.
        super.fireModelEvent(event);
    }

    void attachListener(final Column column) {
        // Each callback reads column.index when the event arrives instead of capturing it now, so
        // after an insert or removal shifts this column the event carries its new position; all go
        // through this model's fireModelEvent and its filters.
        column.listener = new DataColumnListener() {
            @Override
            public void emptyValueChanged(DataColumnEvent e) {
                fireModelEvent(new FlatListModelEvent(IlvBasicFlatListModel.this,
                                                      FlatListModelEvent.Type.EMPTY_VALUE_CHANGED,
                                                      column.index,
                                                      e.getOldValue(),
                                                      e.getNewValue()));
            }
            @Override
            public void enumeratedChanged(DataColumnEvent e) {
                // Both old and new values are unboxed, so this expects Boolean values; a null
                // value would throw NullPointerException.
                fireModelEvent(new FlatListModelEvent(IlvBasicFlatListModel.this,
                                                      FlatListModelEvent.Type.ENUMERATED_CHANGED,
                                                      column.index,
                                                      ((Boolean) e.getOldValue()).booleanValue(),
                                                      ((Boolean)e.getNewValue()).booleanValue()));
            }
            @Override
            public void enumValuesChanged(DataColumnEvent e) {
                fireModelEvent(new FlatListModelEvent(IlvBasicFlatListModel.this,
                                                      FlatListModelEvent.Type.ENUM_VALUES_CHANGED,
                                                      column.index,
                                                      e.getOldValue(),
                                                      e.getNewValue()));
            }
            @Override
            public void boundOfValueChanged(DataColumnEvent e) {
                // Any bound change whose type is not MIN_VALUE_CHANGED is reported as a max-value
                // change.
                fireModelEvent(new FlatListModelEvent(IlvBasicFlatListModel.this,
                                                      (e.getType() == DataColumnEvent.Type.MIN_VALUE_CHANGED
                                                       ? FlatListModelEvent.Type.MIN_VALUE_CHANGED
                                                       : FlatListModelEvent.Type.MAX_VALUE_CHANGED),
                                                      column.index,
                                                      e.getOldValue(),
                                                      e.getNewValue()));
            }
            @Override
            public void otherPropertyChanged(DataColumnEvent e) {
                // Other info property changes are forwarded under a column property change type
                // built from the event type's name and property name.
                fireModelEvent(new FlatListModelEvent(IlvBasicFlatListModel.this,
                                                      new FlatListModelEvent.Type.ColumnPropertyChangeType(((IlvEventType) e.getType()).getName(), e.getType().getPropertyName()),
                                                      column.index,
                                                      e.getOldValue(),
                                                      e.getNewValue()));
            }
        };
    }

    /**
     * Hook run on every new Column after its index and info are set and before its listener is
     * attached; here it leaves storage null.
     */
    void prepareColumn(Column column) {
        // Do nothing.
    }

    /**
     * Changes the number of columns.
     */
    public void setColumnCount(int size) {
        // Shrinking sends all pre-removal notices while every column still exists, then cuts the
        // array, then sends the removal notices, each group in its own batch; an equal size does
        // nothing.
        if (size < columns.length) {
            Column[] oldColumns = columns;
            startBatch();
            try {
                // Highest index first, e.g. shrinking 5 columns to 2 sends notices for 4, 3 and
                // then 2.
                for (int i = oldColumns.length - 1; i >= size; i--) {
                    fireModelEvent(new FlatListModelEvent(this,
                                                          FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED,
                                                          i,
                                                          oldColumns[i].info));
                }
            }
            finally {
                endBatch();
            }
            for (int i = size; i < columns.length; i++) {
                Column column = columns[i];
                // Detached before the array is cut so info changes on the dropped columns no
                // longer reach this model.
                column.info.removeDataColumnListener(column.listener);
            }
            Column[] newColumns = new Column[size];
            if (size > 0) {
                System.arraycopy(columns, 0, newColumns, 0, size);
            }
            columns = newColumns;
            startBatch();
            try {
                // Events take their info from oldColumns because columns no longer holds the
                // dropped records.
                for (int i = oldColumns.length - 1; i >= size; i--) {
                    fireModelEvent(new FlatListModelEvent(this,
                                                          FlatListModelEvent.Type.COLUMN_REMOVED,
                                                          i,
                                                          oldColumns[i].info));
                }
            }
            finally {
                endBatch();
            }
        }
        else if (size > columns.length) {
            Column[] oldColumns = columns;
            Column[] newColumns = new Column[size];
            if (columns.length > 0) {
                System.arraycopy(columns, 0, newColumns, 0, columns.length);
            }
            // New columns get a name from constructColumnName, type Object and an empty string as
            // empty value, the same defaults as the int constructor.
            for (int i = columns.length; i < size; i++) {
                Column column = new Column();
                column.index = i;
                IlvDefaultDataColumnInfo info =
                    new IlvDefaultDataColumnInfo();
                info.setName(IlvColumnUtilities.constructColumnName(i));
                info.setType(Object.class);
                info.setEmptyValue("");
                column.info = info;
                prepareColumn(column);
                attachListener(column);
                column.info.addDataColumnListener(column.listener);
                newColumns[i] = column;
            }
            // The array is published before COLUMN_ADDED goes out, so handlers can already read
            // the new columns; e.g. growing 2 to 5 sends 2, 3 and 4 in ascending order.
            columns = newColumns;
            startBatch();
            try {
                for (int i = oldColumns.length; i < size; i++) {
                    fireModelEvent(new FlatListModelEvent(this,
                                                          FlatListModelEvent.Type.COLUMN_ADDED,
                                                          i,
                                                          newColumns[i].info));
                }
            }
            finally {
                endBatch();
            }
        }
    }

    /**
     *  Adds a column at the end of the model.
     *  The initial values of this column are empty values.
     */
    public void addColumn(IlvDataColumnInfo info) {
        // Appending is insertion at index equal to the column count, so no existing column shifts.
        insertColumn(columns.length, info);
    }

    /**
     * Adds a column at the end of the model.
     * @param info  The column info associated with the new column.
     * @param values The initial values of the new column.
     */
    public void addColumn(IlvDataColumnInfo info, Object[] values) {
        insertColumn(columns.length, info, values);
    }

    /**
     * Same as the Object[] form, but the values are written through setDoubleAt.
     */
    public void addColumn(IlvDataColumnInfo info, double[] values) {
        insertColumn(columns.length, info, values);
    }

    /**
     * Structural part of insertion, sending no event; index may equal the column count to append.
     */
    void insertColumnData(int index, IlvDataColumnInfo info) {
        if (index < 0 || index > columns.length) {
            throw new IllegalArgumentException("columnIndex out of range");
        }
        // E.g. 3 columns and index 1: new[0] gets old[0], old[1..2] move to new[2..3] and their
        // index fields become 2 and 3, leaving new[1] for the new record.
        Column[] newColumns = new Column[columns.length + 1];
        if (index > 0) {
            System.arraycopy(columns, 0, newColumns, 0, index);
        }
        if (index < columns.length) {
            System.arraycopy(columns,
                             index,
                             newColumns,
                             index + 1,
                             columns.length - index);
            // The records are shared by both arrays, so fixing index through the old array also
            // fixes the new one.
            for (int i = index; i < columns.length; i++) {
                columns[i].index = i+1;
            }
        }
        Column column = new Column();
        column.index = index;
        column.info = info;
        prepareColumn(column);
        attachListener(column);
        // The caller's info instance is used as given, so later changes made on it are relayed as
        // events for this column.
        column.info.addDataColumnListener(column.listener);
        newColumns[index] = column;
        columns = newColumns;
    }

    /**
     * Inserts a column at the seleceted location in the model.
     * @param index The index of the column to be inserted
     * @param info The column info of the column.
     */
    public void insertColumn(int index, IlvDataColumnInfo info) {
        insertColumnAt(index, info);
    }

    /**
     * Writes no values, unlike insertObjectColumn, so the column is announced right after the
     * structural change.
     */
    void insertColumnAt(int index, IlvDataColumnInfo info) {
        insertColumnData(index, info);
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.COLUMN_ADDED,
                                              index,
                                              info));
    }

    /**
     * Inserts a column at the seleceted location in the model.
     * @param index The index of the column to be inserted
     * @param info The column info of the column.
     * @param objects The initial data of the column.
     */
    public void insertColumn(int index,
                             IlvDataColumnInfo info,
                             Object[] objects) {
        insertObjectColumn(index, info, objects);
    }

    /**
     * objects is read in step with getObjects(), one entry per row, so it needs at least as many
     * entries as there are rows; extra entries are ignored.
     */
    void insertObjectColumn(int index,
                            IlvDataColumnInfo info,
                            Object[] objects) {
        insertColumnData(index, info);

        // The check runs after insertColumnData, so the new column already sits at index; a
        // computed column is not written and its data argument is ignored.
        if (!isColumnComputed(index)) {
            // Set before the writes so data-change events for this column fired during setValueAt
            // are dropped and the single COLUMN_ADDED stands for them; the finally resets it even
            // if a write throws.
            updatingColumn = index;
            try {
                int i = 0;
                for (Iterator it = getObjects().iterator(); it.hasNext(); i++) {
                    setValueAt(objects[i], it.next(), index);
                }
            }
            finally {
                updatingColumn = -1;
            }
        }
        // Announced only after every value is in place, so handlers see a filled column.
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.COLUMN_ADDED,
                                              index,
                                              info));
    }

    /**
     * Inserts a column at the seleceted location in the model.
     * @param index The index of the column to be inserted
     * @param info The column info of the column.
     * @param values The initial data of the column.
     */
    public void insertColumn(int index,
                             IlvDataColumnInfo info,
                             double[] values) {
        insertDoubleColumn(index, info, values);
    }

    /**
     * Same protocol as insertObjectColumn, with values written as doubles through setDoubleAt.
     */
    void insertDoubleColumn(int index,
                            IlvDataColumnInfo info,
                            double[] values) {
        insertColumnData(index, info);

        if (!isColumnComputed(index)) {
            updatingColumn = index;
            try {
                int i = 0;
                for (Iterator it = getObjects().iterator(); it.hasNext(); i++) {
                    setDoubleAt(values[i], it.next(), index);
                }
            }
            finally {
                updatingColumn = -1;
            }
        }
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.COLUMN_ADDED,
                                              index,
                                              info));
    }

    /**
     * Structural part of removal, sending no event.
     */
    void removeColumnData(int index) {
        if (index < 0 || index >= columns.length) {
            throw new IllegalArgumentException("columnIndex out of range");
        }
        // E.g. 4 columns and index 1: new[0] gets old[0], old[2..3] move to new[1..2] and their
        // index fields drop to 1 and 2.
        Column[] newColumns = new Column[columns.length - 1];
        if (index > 0) {
            System.arraycopy(columns, 0, newColumns, 0, index);
        }
        if (index < columns.length - 1) {
            System.arraycopy(columns,
                             index + 1,
                             newColumns,
                             index,
                             columns.length - 1 - index);
            for (int i = index + 1; i < columns.length; i++) {
                columns[i].index = i-1;
            }
        }
        Column removedColumn = columns[index];
        // Detached so later info changes on the removed column are not relayed with a stale index.
        removedColumn.info.removeDataColumnListener(removedColumn.listener);
        columns = newColumns;
    }

    /**
     * Removes the column at the seleceted location from the model.
     * @param index The index of the column to be removed
     */
    public void removeColumn(int index) {
        removeColumnAt(index);
    }

    /**
     * Checks the range itself so an invalid index throws before any event is sent.
     */
    void removeColumnAt(int index) {
        if (index < 0 || index >= columns.length) {
            throw new IllegalArgumentException("columnIndex out of range");
        }
        // Info is captured first because the record has left the array by the time COLUMN_REMOVED
        // is fired.
        IlvDataColumnInfo info = columns[index].info;
        // Sent while the column is still present, so handlers can still read it.
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED,
                                              index,
                                              info));
        removeColumnData(index);
        fireModelEvent(new FlatListModelEvent(this,
                                              FlatListModelEvent.Type.COLUMN_REMOVED,
                                              index,
                                              info));
    }

    /**
     * Gets the list of columns.
     */
    public List<IlvDataColumnInfo> getColumns() {
        return IlvColumnUtilities.getColumnsList(this);
    }

    /**
     * Sets the list of columns, modifying the existing columns to match the
     * specified list. If a column in the specified list already exists in the
     * model, it is reused rather than being recreated. Otherwise,
     * newly-created columns are initialized as in {@link #addColumn(IlvDataColumnInfo)}.
     * @param columns A list of <code>IlvDataColumnInfo</code> objects.
     */
    public void setColumns(List<IlvDataColumnInfo> columns) {
        int oldCount = this.columns.length;
        int newCount = columns.size();

        // Find the number of initial columns that are kept
        int keptPrefix = 0;
        // Columns match by identity, not equals; e.g. old [A,B,C,D] and new [A,X,C,D] stop the
        // prefix at 1.
        while (keptPrefix < oldCount && keptPrefix < newCount &&
               this.columns[keptPrefix].info == columns.get(keptPrefix))
            keptPrefix++;
        int modifiedOldStart = keptPrefix, modifiedNewStart = keptPrefix; // modified columns will start here

        // Find the number of final columns that are kept
        // If we find one of the final columns in the initial kept prefix,
        // don't count this column as they have to be properly ordered
        int keptSuffix = 0;
        // Bounded by what the prefix left, so no column counts in both; in the example D and C
        // match, the suffix is 2, and only old range [1,2) and new range [1,2) change.
        while (keptSuffix < oldCount - modifiedOldStart &&
               keptSuffix < newCount - modifiedNewStart &&
               this.columns[oldCount - keptSuffix - 1].info == columns.get(newCount - keptSuffix - 1))
            keptSuffix++;
        int modifiedOldEnd = oldCount - keptSuffix, modifiedNewEnd = newCount - keptSuffix; // modified columns stop here

        // Compare if something changed between both sets of indexes
        if (modifiedOldStart < modifiedOldEnd ||
            modifiedNewStart < modifiedNewEnd) {

            // All removals and insertions below form one batch of events.
            startBatch();

            try {
                // Keep the removed columns in an array
                Column[] removedColumns = new Column[modifiedOldEnd - modifiedOldStart];
                if (modifiedOldEnd > modifiedOldStart)
                    System.arraycopy(this.columns, modifiedOldStart, removedColumns, 0, modifiedOldEnd - modifiedOldStart);

                // Highest index first so each index passed to removeColumnAt still points at the
                // intended column.
                for (int i = modifiedOldEnd - 1; i >= modifiedOldStart; i--)
                    removeColumnAt(i);

                // Ascending order places each info at its final index i, since everything before i
                // is already in place.
                for (int i = modifiedNewStart; i < modifiedNewEnd; i++) {
                    IlvDataColumnInfo info = columns.get(i);
                    IlvColumnStorage storage = null;
                    // A moved column, e.g. old [A,B,C] to new [C,A,B] where neither prefix nor
                    // suffix matches, is removed and then reinserted with the values copied from
                    // its old storage.
                    for (int j = 0; j < modifiedOldEnd - modifiedOldStart; j++) {
                        if (removedColumns[j].info == info) {
                            storage = removedColumns[j].storage;
                            break;
                        }
                    }
                    // Only the two known storage kinds carry data over; any other storage, or
                    // none, falls back to insertColumnAt with no values written.
                    if (storage instanceof IlvDoubleColumnStorage)
                        insertDoubleColumn(i, info,
                                ((IlvDoubleColumnStorage)storage).getDataAsArray());
                    else if (storage instanceof IlvObjectColumnStorage)
                        insertObjectColumn(i, info,
                                ((IlvObjectColumnStorage)storage).getDataAsArray());
                    else
                        insertColumnAt(i, info);
                }
            }
            finally
            {
                endBatch();
            }
        }
    }

    /**
     * Sets a column in the model.
     * <p> If the column index is equal to or greater than the number of columns
     * in the model, then a new column is added. If the column has already been added, does nothing.
     * If the column has been added, but the current column at this index is not the same,
     * the existing column is removed and this column is added.
     * If the column is <code>null</code>, the column at this index is removed.
     *
     * @param index   The column index
     * @param columnInfo  The column to set at the specified index.
     *
     * @see #addColumn(IlvDataColumnInfo)
     * @see #getColumn(int)
     */
    public void setColumn(int index, IlvDataColumnInfo columnInfo) {
        // Null removes the column at index if one exists; a non-null info at or past the end is
        // appended at the current end, not at index, e.g. with 3 columns setColumn(7, info) puts
        // it at 3; the same instance already at index changes nothing.
        if (columnInfo == null) {
            // Remove the column
            if (columns.length > index) {
                removeColumn(index);
            }
        }
        else if (columns.length <= index) {
            // Add the column
            addColumn(columnInfo);
        }
        else if (getColumn(index) != columnInfo) {
            // Remove the existing column and add this one
            // keeping together the events in a batch
            startBatch();
            // Replacement is a removal plus an insertion in one batch; no values are copied from
            // the replaced column.
            try {
                removeColumn(index);
                insertColumn(index, columnInfo);
            }
            finally {
                endBatch();
            }
        }
    }

    //---------------------------------------------------------------------------
    // Creation / Initialization / Disposal
    //---------------------------------------------------------------------------

    private void resetState() {
        // -1 marks that no column is being filled or removed.
        this.updatingColumn = -1;
        this.removingColumn = -1;
    }

    /**
     * Creates a basic flat list model with 0 columns.
     */
    public IlvBasicFlatListModel() {
        resetState();
        this.columns = new Column[0];
    }

    /**
     * Creates a basic flat list model with the specified number of columns.
     * Each column is named by default.
     *
     * @param columnCount The number of columns.
     */
    public IlvBasicFlatListModel(int columnCount) {
        resetState();
	// A negative columnCount throws NegativeArraySizeException here.
	this.columns = new Column[columnCount];
        for (int i = 0; i < columnCount; i++) {
            Column column = new Column();
            column.index = i;
            IlvDefaultDataColumnInfo info = new IlvDefaultDataColumnInfo();
            info.setName(IlvColumnUtilities.constructColumnName(i));
            info.setType(Object.class);
            info.setEmptyValue("");
            column.info = info;
            prepareColumn(column);
            attachListener(column);
            column.info.addDataColumnListener(column.listener);
            this.columns[i] = column;
        }
    }

    /**
     * Used by the array constructor and by clone; it replaces columns without detaching listeners
     * from any previous array.
     */
    final void initColumns(IlvDataColumnInfo[] infos) {
        int columnCount = infos.length;
	this.columns = new Column[columnCount];
        for (int i = 0; i < columnCount; i++) {
            Column column = new Column();
            column.index = i;
            // Infos are used as given; a null entry throws when its listener is added.
            column.info = infos[i];
            prepareColumn(column);
            attachListener(column);
            column.info.addDataColumnListener(column.listener);
            this.columns[i] = column;
        }
    }

    /**
     * Creates a basic flat list model with the specified columns.
     *
     * @param columnInfo The column info objects.
     */
    public IlvBasicFlatListModel(IlvDataColumnInfo[] columnInfo) {
        resetState();
        initColumns(columnInfo);
    }

    public void dispose() {
        // The null check makes a second call do nothing; afterwards methods that read columns,
        // such as getColumnCount, throw NullPointerException.
        if (this.columns != null) {
            for (int i =0; i < this.columns.length; i++) {
                Column column = this.columns[i];
                column.info.removeDataColumnListener(column.listener);
            }
            this.columns = null;
        }
    }

    /**
     * Detaches the listeners but keeps the columns, so the layout is still reported while info
     * changes stop being relayed; it reads columns without a null check.
     */
    public void disconnect() {
        for (int i =0; i < this.columns.length; i++) {
            Column column = this.columns[i];
            column.info.removeDataColumnListener(column.listener);
        }
    }

    @Override
    public Object clone() {
        IlvBasicFlatListModel result = (IlvBasicFlatListModel) super.clone();
        // The clone starts with no fill or removal in progress, whatever this model's state.
        result.resetState();
        // New Column records built on the clone replace whatever columns super.clone() left, so
        // their listeners fire events on the clone rather than on this model.
        result.initColumns(getColumns().toArray(new IlvDataColumnInfo[0]));
        // Each storage is cloned with the current row count n, so the clone holds values for the
        // same rows; columns without storage stay without it, and computed columns keep the
        // storage initColumns made on the clone.
        int n = getObjects().size();
        for (int i = 0; i < this.columns.length; i++) {
            Column column = this.columns[i];
            if (column.storage != null && !isColumnComputed(i)) {
                result.columns[i].storage = column.storage.clone(n);
            }
        }
        return result;
    }

    /**
     * Writes one cell; insertObjectColumn uses it to fill a new column row by row.
     */
    @Override
    public abstract void setValueAt(Object value, Object item, int columnIndex);

    @Override
    public abstract void setDoubleAt(double value, Object item, int columnIndex);

    /**
     * The iteration order of these rows is the order in which initial column arrays are read.
     */
    @Override
    public abstract List getObjects();

}
