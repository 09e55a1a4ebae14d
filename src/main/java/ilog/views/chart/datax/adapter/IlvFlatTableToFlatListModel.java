/*
 * Presents each row of a flat table model as one object of a flat list model, and keeps the two in
 * step through a listener on the table. A Row array, indexed like the table rows, maps positions
 * to Row entries, and a hash map finds the entry for an object the caller supplied; an entry with
 * no such object stands for itself in the list. Table events for rows, cells and columns become
 * list events. List-side inserts and removals reach the table only when it is an
 * IlvDefaultFlatTableModel, and the table events they cause are what update the array. A counter
 * stops the listener from announcing changes a second time when this class announces them itself.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.list.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A flat list model that is a view on top of a flat table model.
 * 
 * <p>
 * Each row of the underlying table model is an object of this list model.
 * The cell values can be modified when the underlying table model allows it.
 * */
public class IlvFlatTableToFlatListModel extends IlvDefaultFlatListModel {
  // the capabilities of this model
  private final int eventsMask;
  private IlvFlatTableModel underlyingModel;
  // true if the columns of this list model are those of the underlying model
  private boolean columnsFromModel;
  /**
   * Maps each caller-supplied object to its Row entry. Rows created from table events have no
   * object and are not in this map; indexOf reaches them only when given the Row itself.
   */
  private HashMap<Object, Row> rowsByObject;
  /**
   * Row entries by table row position; only the first rowCount slots are used, and each entry's
   * index field must equal its slot, which every insert and remove path restores.
   */
  private Row[] rows;
  private int rowCount;
  /**
   * Incremented on each row insertion or removal made from table events; the read-only lists from
   * getObjects compare against it to detect that the model changed under them.
   */
  private int modCount = 0;
  /**
   * Nesting counter, above zero while this model writes to the underlying table. The listener then
   * skips cell-change events, and rowsAddedInternal skips OBJECTS_ADDED, because the calling
   * method fires its own event.
   */
  int suppressEvents;
  private FlatTableModelListener underlyingListener;

  /**
   * Bounds check against the used length, not the array length, so a spare slot past rowCount is
   * reported as out of range instead of returning null.
   */
  private Row rowAt(int row) {
    if (row >= rowCount)
      throw new ArrayIndexOutOfBoundsException(row);
    return rows[row];
  }

  // If there are many more reserved rows than there are occupied,
  // trim the reserved size
  private void trimRows() {
    int sz = rowCount;
    // Shrinks only when at most half the array is used, e.g. length 16 with 8 rows gives a new
    // array of length 8; with 0 rows the result is an empty array, not null.
    if (rows != null && rows.length >= 2 * sz) {
      Row[] arr = new Row[sz];
      if (sz > 0)
        System.arraycopy(rows, 0, arr, 0, sz);
      rows = arr;
    }
  }

  /**
   * Called after rowCount has been raised. It grows to double the old length or to the needed
   * size, whichever is larger: length 4 and 5 rows gives 8, length 4 and 20 rows gives 20. A null
   * array stays null while there are no rows.
   */
  private void ensureRowCapacity() {
    int sz = rowCount;
    if (rows == null) {
      if (sz > 0)
        rows = new Row[sz];
    } else if (rows.length < sz) {
      int ns = 2 * rows.length;
      if (ns < sz)
        ns = sz;
      Row[] arr = new Row[ns];
      if (rows.length > 0)
        System.arraycopy(rows, 0, arr, 0, rows.length);
      rows = arr;
    }
  }

  private int indexOf(Object obj) {
    Row row;
    // A Row owned by this model is its own key, so rows that never got an object can still be
    // found. A detached Row still gives -1, because removal sets its index to -1.
    if (obj instanceof Row && ((Row) obj).owner == this)
      row = (Row) obj;
    else {
      row = rowsByObject.get(obj);
      if (row == null)
        return -1;
    }
    return row.index;
  }

  @Override
  public List getObjects() {
    // Returns a snapshot view; any call on it after rows are added or removed throws
    // ConcurrentModificationException rather than showing the new rows.
    return rowCount == 0 ? Collections.EMPTY_LIST
                            : new UnmodifiableRowsList(0, rowCount);
  }

  @Override
  public Object getValueAt(Object obj, int columnIdx) {
    int rowIdx = indexOf(obj);
    if (rowIdx < 0)
      throw new IllegalArgumentException("object not contained in this model");
    // The list position equals the table row index, so values are read straight from the
    // underlying table; this model keeps no copy of them for ordinary columns.
    return underlyingModel.getValueAt(rowIdx, columnIdx);
  }

  @Override
  protected boolean setValueAtInternal(Object aValue, Object object,
                                           int columnIndex, boolean fireEvents) {
    int rowIdx = indexOf(object);
    if (rowIdx < 0)
      throw new IllegalArgumentException("object not contained in this model");
    // The counter is raised around the write so that the table's dataChanged notification,
    // arriving through the listener, is not turned into a list event here.
    if (fireEvents) {
      ++suppressEvents;
      try {
        underlyingModel.setValueAt(aValue, rowIdx, columnIndex);
      } finally {
        --suppressEvents;
      }
    }
    return true;
  }

  @Override
  public double getDoubleAt(Object obj, int columnIdx) {
    int rowIdx = indexOf(obj);
    if (rowIdx < 0)
      throw new IllegalArgumentException("object not contained in this model");
    // Same lookup as getValueAt, but reads the primitive double from the table.
    return underlyingModel.getDoubleAt(rowIdx, columnIdx);
  }

  @Override
  protected boolean setDoubleAtInternal(double value, Object object,
                                            int columnIndex, boolean fireEvents) {
    int rowIdx = indexOf(object);
    if (rowIdx < 0)
      throw new IllegalArgumentException("object not contained in this model");
    // Bracketed by the suppression counter for the same reason as setValueAtInternal.
    if (fireEvents) {
      ++suppressEvents;
      try {
        underlyingModel.setDoubleAt(value, rowIdx, columnIndex);
      } finally {
        --suppressEvents;
      }
    }
    return true;
  }

  @Override
  public int getSupportedEventsMask() {
    // Fixed at construction by computeEventsMask; it tells the before-removal handlers whether to
    // fire their events.
    return eventsMask;
  }

  private void createListener() {
    // Each callback forwards to a method of this model; series begin and end map to list batches
    // so grouped table changes stay grouped for list listeners.
    underlyingListener = new FlatTableModelListener() {

      public void eventSeriesBegin() {
        startBatch();
      }

      public void eventSeriesEnd() {
        endBatch();
      }

      public void dataChanged(FlatTableModelEvent evt) {
        // Cell changes made through setValueAtInternal or setDoubleAtInternal are dropped here
        // while the counter is raised.
        if (suppressEvents == 0)
          fireDataChanged(evt.getFirstRow(), evt.getLastRow(), evt.getColumn());
      }

      public void beforeDataChange(FlatTableModelEvent evt) {
      }

      public void rowsAdded(FlatTableModelEvent evt) {
        rowsAddedInternal(evt.getFirstRow(), evt.getLastRow());
      }

      public void rowsRemoved(FlatTableModelEvent evt) {
        rowsRemovedInternal(evt.getFirstRow(), evt.getLastRow());
      }

      public void beforeRowsRemoved(FlatTableModelEvent evt) {
        beforeRowsRemovedInternal(evt.getFirstRow(), evt.getLastRow());
      }

      public void columnAdded(FlatTableModelEvent evt) {
        columnAddedInternal(evt.getColumn(), evt.getColumnInfo());
      }

      public void columnRemoved(FlatTableModelEvent evt) {
        columnRemovedInternal(evt.getColumn(), evt.getColumnInfo());
      }

      public void beforeColumnRemoved(FlatTableModelEvent evt) {
        beforeColumnRemovedInternal(evt.getColumn(), evt.getColumnInfo());
      }

      public void columnPropertyChanged(FlatTableModelEvent evt) {
        // The cast assumes the table sends columnPropertyChanged only with a column-property event
        // type.
        columnPropertyChangedInternal(
            (FlatTableModelEvent.Type.ColumnPropertyChangeType) evt.getType(),
            evt.getColumn(),
            evt.getColumnInfo(),
            evt.getOldValue(),
            evt.getNewValue());
      }

    };
  }

  /**
   * Fires one DATA_CHANGED event per row in the inclusive range, reporting the row's list object,
   * inside one batch; the finally block ends the batch even if rowAt throws partway.
   */
  void fireDataChanged(int firstRowIdx, int lastRowIdx, int columnIdx) {
    startBatch();
    int r = firstRowIdx;
    try {
      while (r <= lastRowIdx) {
        fireModelEvent(new FlatListModelEvent(
            this,
            FlatListModelEvent.Type.DATA_CHANGED,
            rowAt(r).getObject(),
            columnIdx));
        ++r;
      }
    } finally {
      endBatch();
    }
  }

  /**
   * Both bounds are inclusive table row indices after the insertion. For 5 rows and rows 2..3
   * added: rowCount becomes 7, entries 2..4 move to 4..6 (7-1-3 = 3 of them), new Rows fill 2 and
   * 3, and the moved ones are renumbered 4..6.
   */
  void rowsAddedInternal(int firstRowIdx, int lastRowIdx) {
    if (firstRowIdx > lastRowIdx)
      throw new IllegalArgumentException();
    int numToAdd = lastRowIdx - firstRowIdx + 1;
    rowCount += numToAdd;
    ensureRowCapacity();
    if (lastRowIdx + 1 < rowCount)
      System.arraycopy(
          rows,
          firstRowIdx,
          rows,
          lastRowIdx + 1,
          rowCount - 1 - lastRowIdx);

    Object[] added = new Object[numToAdd];
    for (int r = firstRowIdx; r <= lastRowIdx; r++) {
      // New entries carry no object, so each stands for itself in the list until an insertObject
      // call attaches a caller object to it.
      added[r - firstRowIdx] = rows[r] = new Row(underlyingModel, r, this, null);
    }
    for (int r = lastRowIdx + 1; r < rowCount; r++) {
      rows[r].index = r;
    }
    ++modCount;
    // When an insert method of this model caused the table change, the event is left to that
    // method, which fires it after attaching the caller's object.
    if (suppressEvents == 0)
      fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_ADDED,
        added,
        firstRowIdx));
  }

  /**
   * Same inclusive range as the table event. For 7 rows and rows 2..3 removed: entries 4..6 move
   * to 2..4, slots 5 and 6 are cleared, rowCount becomes 5, the array may shrink, and entries 2..4
   * get their new indexes.
   */
  void rowsRemovedInternal(int firstRowIdx, int lastRowIdx) {
    if (firstRowIdx > lastRowIdx)
      throw new IllegalArgumentException();
    int numToRemove = lastRowIdx - firstRowIdx + 1;
    Object[] removed = new Object[numToRemove];
    System.arraycopy(rows, firstRowIdx, removed, 0, numToRemove);
    for (Object row : removed) {
      // Entries without an object remove a null key, which the map ignores. Setting index to -1
      // makes indexOf report a detached Row as absent.
      rowsByObject.remove(((Row) row).object);
      ((Row) row).index = -1;
    }
    if (lastRowIdx + 1 < rowCount)
      System.arraycopy(
          rows,
          lastRowIdx + 1,
          rows,
          firstRowIdx,
          rowCount - 1 - lastRowIdx);
    // Clears the vacated tail so the array holds no references to removed entries.
    Arrays.fill(rows, rowCount - numToRemove, rowCount, null);
    rowCount -= numToRemove;
    trimRows();
    for (int r = firstRowIdx; r < rowCount; r++) {
      rows[r].index = r;
    }
    ++modCount;
    // Unlike the add path, this event is fired even under suppression, since removeObject and the
    // other removal methods rely on it instead of firing their own.
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_REMOVED,
        removed,
        firstRowIdx));
  }

  void beforeRowsRemovedInternal(int firstRowIdx, int lastRowIdx) {
    // Bit 2 of the mask enables BEFORE_OBJECTS_REMOVED; the rows are still in place here, so the
    // event can report the entries about to go.
    if ((getSupportedEventsMask() & 2) != 0) {
      if (firstRowIdx > lastRowIdx)
        throw new IllegalArgumentException();
      int numToRemove = lastRowIdx - firstRowIdx + 1;
      Object[] removed = new Object[numToRemove];
      System.arraycopy(rows, firstRowIdx, removed, 0, numToRemove);
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
          removed,
          firstRowIdx));
    }
  }

  void columnAddedInternal(int columnIdx, IlvDataColumnInfo colInfo) {
    // When columns were given explicitly, a new table column is not added to this list; it is
    // reachable only if one of the given columns has the same info.
    if (columnsFromModel)
      super.insertColumn(columnIdx, colInfo);
  }

  void columnRemovedInternal(int columnIdx, IlvDataColumnInfo colInfo) {
    // With explicit columns, the table's column index means nothing here, so the column is located
    // by its info, and the event is ignored when the list does not have it.
    if (!columnsFromModel) {
      columnIdx = IlvColumnUtilities.getColumnIndex(this, colInfo);
      if (columnIdx < 0)
        return;
    }
    super.removeColumn(columnIdx);
  }

  void beforeColumnRemovedInternal(int columnIdx, IlvDataColumnInfo colInfo) {
    // Bit 8 of the mask enables BEFORE_COLUMN_REMOVED; the column lookup works as in
    // columnRemovedInternal.
    if ((getSupportedEventsMask() & 8) != 0) {
      if (!columnsFromModel) {
        columnIdx = IlvColumnUtilities.getColumnIndex(this, colInfo);
        if (columnIdx < 0)
          return;
      }
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED,
          columnIdx,
          colInfo));
    }
  }

  void columnPropertyChangedInternal(FlatTableModelEvent.Type.ColumnPropertyChangeType type,
                                     int columnIdx,
                                     IlvDataColumnInfo colInfo,
                                     Object oldValue,
                                     Object newValue) {
    // Explicit columns are matched by info, as on removal; the table's property-change type is
    // copied into the equivalent list event type by name and property name.
    if (!columnsFromModel) {
      columnIdx = IlvColumnUtilities.getColumnIndex(this, colInfo);
      if (columnIdx < 0)
        return;
    }
    fireModelEvent(new FlatListModelEvent(
        this,
        new FlatListModelEvent.Type.ColumnPropertyChangeType(
            type.getName(),
            type.getPropertyName()),
        columnIdx,
        oldValue,
        newValue));
  }

  @Override
  public void setObjects(Collection objects) {
    // Objects cannot be replaced in bulk, because list positions are tied one to one to rows of
    // the underlying table.
    throw new UnsupportedOperationException();
  }

  @Override
  public void insertObject(Object object, int index) {
    // Only IlvDefaultFlatTableModel exposes row insertion here, so other tables make the list
    // read-only for objects.
    if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
      throw new UnsupportedOperationException();
    if (index < 0 || index > rowCount)
      throw new IllegalArgumentException("index out of range");
    // Duplicates are refused: each object maps to exactly one row through rowsByObject.
    if (indexOf(object) >= 0)
      throw new IllegalArgumentException("object already in the model: "
                                             + object);
    // insertRow triggers rowsAddedInternal through the listener, which creates an empty Row at
    // index and grows rowCount; the raised counter stops that path from firing OBJECTS_ADDED with
    // the bare Row.
    ++suppressEvents;
    try {
      ((IlvDefaultFlatTableModel) underlyingModel).insertRow(index);
    } finally {
      --suppressEvents;
    }
    // Relies on the table having notified synchronously; otherwise rowCount is not yet grown and
    // rowAt throws.
    Row row = rowAt(index);
    assert row.object == null;
    // A Row of this model is put back into its slot as the entry itself, replacing the fresh one;
    // any other object is attached to the fresh Row and mapped to it.
    if (object instanceof Row && ((Row) object).owner == this) {
      rows[index] = (Row) object;
      ((Row) object).index = index;
    } else {
      row.object = object;
      rowsByObject.put(object, row);
    }
    // Fired after the object is attached, so listeners see the caller's object rather than an
    // anonymous Row.
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_ADDED,
        new Object[] { object },
        index));
  }

  @Override
  public void insertObjects(Object[] objects, int startIndex) {
    // An empty array returns before the table type and index checks, so it never throws.
    int numToAdd = objects.length;
    if (numToAdd == 0)
      return;
    if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
      throw new UnsupportedOperationException();
    if (startIndex < 0 || startIndex > rowCount)
      throw new IllegalArgumentException("index out of range");
    // All objects are checked before the table is touched, so a duplicate leaves both models
    // unchanged.
    for (int i = 0; i < numToAdd; i++) {
      if (indexOf(objects[i]) >= 0)
        throw new IllegalArgumentException("object already in the model: "
                                               + objects[i]);
    }
    ++suppressEvents;
    try {
      ((IlvDefaultFlatTableModel) underlyingModel).insertRows(
          startIndex,
          numToAdd);
    } finally {
      --suppressEvents;
    }
    // Attaches each object to the Row created at its position by the single insertRows call, using
    // the same rule as insertObject.
    for (int i = 0; i < numToAdd; i++) {
      Object object = objects[i];
      Row row = rowAt(startIndex + i);
      assert row.object == null;
      if (object instanceof Row && ((Row) object).owner == this) {
        rows[startIndex + i] = (Row) object;
        ((Row) object).index = startIndex + i;
      } else {
        row.object = object;
        rowsByObject.put(object, row);
      }
    }
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_ADDED,
        objects,
        startIndex));
  }

  @Override
  public void insertObject(Object object, Object[] values, int index) {
    // Same flow as the other insertObject, but the new table row is created with the given values.
    if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
      throw new UnsupportedOperationException();
    if (index < 0 || index > rowCount)
      throw new IllegalArgumentException("index out of range");
    if (indexOf(object) >= 0)
      throw new IllegalArgumentException("object already in the model: "
                                             + object);
    ++suppressEvents;
    try {
      ((IlvDefaultFlatTableModel) underlyingModel).insertRow(index, values);
    } finally {
      --suppressEvents;
    }
    Row row = rowAt(index);
    assert row.object == null;
    if (object instanceof Row && ((Row) object).owner == this) {
      rows[index] = (Row) object;
      ((Row) object).index = index;
    } else {
      row.object = object;
      rowsByObject.put(object, row);
    }
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_ADDED,
        new Object[] { object },
        index));
  }

  @Override
  public void removeObject(Object object) {
    if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
      throw new UnsupportedOperationException();
    // An object not in the model is ignored. The OBJECTS_REMOVED event comes from
    // rowsRemovedInternal when the table reports the removal.
    int index = indexOf(object);
    if (index < 0)
      return;
    ((IlvDefaultFlatTableModel) underlyingModel).removeRow(index);
  }

  @Override
  public void removeObjects(Object[] objects, int firstIndex) {
    int numToRemove = objects.length;
    if (numToRemove == 0)
      return;
    // The range must fit inside the current rows: with 5 rows and 2 objects, firstIndex may be 0
    // to 3.
    if (firstIndex < 0 || firstIndex > rowCount - numToRemove)
      throw new IllegalArgumentException("firstIndex out of range");
    for (int i = 0; i < numToRemove; i++) {
      // Compared by identity with each row's list object, so callers must pass exactly what
      // getObjects reported, in order.
      if (rows[firstIndex + i].getObject() != objects[i])
        throw new IllegalArgumentException(
            "inconsistent arguments to removeObjects");
    }
    if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
      throw new UnsupportedOperationException();
    ((IlvDefaultFlatTableModel) underlyingModel).removeRows(
        firstIndex,
        numToRemove);
  }

  @Override
  public void clear() {
    // An empty model returns without checking the table type, so clearing a read-only view with no
    // rows does not throw.
    if (rowCount > 0) {
      if (!(underlyingModel instanceof IlvDefaultFlatTableModel))
        throw new UnsupportedOperationException();
      ((IlvDefaultFlatTableModel) underlyingModel).removeRows(0, rowCount);
    }
  }

  @Override
  protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo colInfo) {
    // Only computed columns get storage of their own; for others no storage is created, since
    // their values are read from the underlying table.
    if (colInfo instanceof IlvComputedColumnInfo)
      return super.createColumnStorage(colInfo);
    return null;
  }

  /**
   * Public column mutators call this when columns follow the table; the package-level Internal
   * variants below go straight to the superclass and skip the check.
   */
  private void rejectColumnChange() {
    throw new RuntimeException(
        "Changing the columns of this model is not allowed."
            + " You need to change the columns of the underlying model instead, "
            + "or use a constructor that takes an array of columns.");
  }

  /**
   * This method is used internally, it doesn't check whether the method is
   * called as the result of changing an underlying column.
   */
  void setColumnCountInternal(int count) {
    super.setColumnCount(count);
  }

  @Override
  public void setColumnCount(int count) {
    // With table-driven columns, the column set changes only through the listener, keeping this
    // list's columns index-aligned with the table.
    if (columnsFromModel)
      rejectColumnChange();
    else
      setColumnCountInternal(count);
  }

  void insertColumnInternal(int columnIndex, IlvDataColumnInfo colInfo) {
    super.insertColumn(columnIndex, colInfo);
  }

  @Override
  public void insertColumn(int columnIndex, IlvDataColumnInfo colInfo) {
    // Allowed only when columns were given explicitly, as for every column mutator below.
    if (columnsFromModel)
      rejectColumnChange();
    else
      insertColumnInternal(columnIndex, colInfo);
  }

  void insertColumnWithValuesInternal(int columnIndex,
                                         IlvDataColumnInfo colInfo,
                                         Object[] values) {
    super.insertColumn(columnIndex, colInfo, values);
  }

  @Override
  public void insertColumn(int columnIndex,
                           IlvDataColumnInfo colInfo,
                           Object[] values) {
    // Same rule as insertColumn without values.
    if (columnsFromModel)
      rejectColumnChange();
    else
      insertColumnWithValuesInternal(columnIndex, colInfo, values);
  }

  void insertColumnWithDoublesInternal(int columnIndex,
                                          IlvDataColumnInfo colInfo,
                                          double[] values) {
    super.insertColumn(columnIndex, colInfo, values);
  }

  @Override
  public void insertColumn(int columnIndex,
                           IlvDataColumnInfo colInfo,
                           double[] values) {
    // Same rule, with the new column filled from primitive doubles.
    if (columnsFromModel)
      rejectColumnChange();
    else
      insertColumnWithDoublesInternal(columnIndex, colInfo, values);
  }

  void removeColumnInternal(int columnIndex) {
    super.removeColumn(columnIndex);
  }

  @Override
  public void removeColumn(int columnIndex) {
    // Same rule; table-driven columns are removed only by columnRemovedInternal.
    if (columnsFromModel)
      rejectColumnChange();
    else
      removeColumnInternal(columnIndex);
  }

  void setColumnsInternal(List<IlvDataColumnInfo> columns) {
    super.setColumns(columns);
  }

  @Override
  public void setColumns(List<IlvDataColumnInfo> columns) {
    // Same rule; replaces the whole column list only when columns were given explicitly.
    if (columnsFromModel)
      rejectColumnChange();
    else
      setColumnsInternal(columns);
  }

  void setColumnInternal(int index, IlvDataColumnInfo info) {
    super.setColumn(index, info);
  }

  @Override
  public void setColumn(int index, IlvDataColumnInfo info) {
    // Same rule for replacing a single column.
    if (columnsFromModel)
      rejectColumnChange();
    else
      setColumnInternal(index, info);
  }

  /**
   * Returns the underlying model.
   * @return The underlying model.
   */
  public IlvFlatTableModel getUnderlyingModel() {
    return underlyingModel;
  }

  // Keeps only bits 2 and 8 of the underlying mask, restricted to the requested ones.
  private int computeEventsMask(int m1, int m2) {
    // For a table mask of 10 and the default request of 11: (2 | 8) & 11 = 10; a table mask of 2
    // gives 2 & 11 = 2, so only row pre-removal events are passed on.
    return (((m1 & 2) != 0 ? 2 : 0) | ((m1 & 8) != 0 ? 8 : 0)) & m2;
  }

  private void attachListener() {
    // Reset to zero because a clone copies the current counter value from its source.
    suppressEvents = 0;
    createListener();
    underlyingModel.addFlatTableModelListener(underlyingListener);
  }

  /**
   * Creates a view on the specified underlying table model.
   * The columns of this list model are precisely those of the underlying table model.
   * @param model The underlying table model.
   */
  public IlvFlatTableToFlatListModel(IlvFlatTableModel model) {
    // The default request of 11 includes bits 2 and 8, so both kinds of before-removal event are
    // passed on when the table supports them.
    this(model, 11);
  }

  /**
   * Creates a view on the specified underlying table model.
   * The columns of this list model are precisely those of the underlying table model.
   * @param underlyingModel The underlying table model.
   * @param requestedEvents A mask specifying the list model events that need to be
   * notified. This allows to stop converting events <code>beforeRowsRemoved</code>
   * and <code>beforeColumnRemoved</code> (coming from the underlying table model)
   * into <code>beforeObjectsRemoved</code> and <code>beforeColumnRemoved</code>
   * (as done by this list model).
   */
  public IlvFlatTableToFlatListModel(IlvFlatTableModel underlyingModel,
                                         int requestedEvents) {
    // Columns are copied from the table at construction; later table column changes arrive through
    // columnAddedInternal and columnRemovedInternal.
    super(IlvColumnUtilities.getColumnsArray(underlyingModel));
    eventsMask = computeEventsMask(
        underlyingModel.getSupportedEventsMask(),
        requestedEvents);
    this.underlyingModel = underlyingModel;
    this.columnsFromModel = true;
    rowsByObject = new HashMap<Object, Row>();
    rows = null;
    rowCount = 0;
    // Existing rows are loaded before the listener is attached, as Rows without objects, so the
    // list mirrors the table from the start.
    if (this.underlyingModel.getRowCount() > 0)
      rowsAddedInternal(0, this.underlyingModel.getRowCount() - 1);
    attachListener();
  }

  /**
   * Creates a view on the specified underlying table model.
   * The columns of this list model are defined by the specified column table.
   * @param model The underlying table model.
   * @param columns The columns for this flat list model.
   */
  public IlvFlatTableToFlatListModel(IlvFlatTableModel model,
                                         IlvDataColumnInfo[] columns) {
    this(model,
         columns,
         11);
  }

  /**
   * Creates a view on the specified underlying table model.
   * The columns of this list model are defined by the specified column table.
   * @param underlyingModel The underlying table model.
   * @param columns The columns for this flat list model.
   * @param requestedEvents A mask specifying the list model events that need to be
   * notified. This allows to stop converting events <code>beforeRowsRemoved</code>
   * and <code>beforeColumnRemoved</code> (coming from the underlying table model)
   * into <code>beforeObjectsRemoved</code> and <code>beforeColumnRemoved</code>.
   */
  public IlvFlatTableToFlatListModel(IlvFlatTableModel underlyingModel,
                                         IlvDataColumnInfo[] columns,
                                         int requestedEvents) {
    // These columns stay under the caller's control; table columns are matched to them by info
    // when events arrive.
    super(columns);
    eventsMask = computeEventsMask(
        underlyingModel.getSupportedEventsMask(),
        requestedEvents);
    this.underlyingModel = underlyingModel;
    this.columnsFromModel = false;
    rowsByObject = new HashMap<Object, Row>();
    rows = null;
    rowCount = 0;
    // Same initial load and listener order as the other full constructor.
    if (this.underlyingModel.getRowCount() > 0)
      rowsAddedInternal(0, this.underlyingModel.getRowCount() - 1);
    attachListener();
  }

  @Override
  public void dispose() {
    // The null check makes a second dispose call skip the listener removal and only reach the
    // superclass.
    if (underlyingModel != null) {
      underlyingModel.removeFlatTableModelListener(underlyingListener);
      // Better free up references to allow as much to be garbage collected
      // as soon as possible.
      this.underlyingModel = null;
      this.rowsByObject = null;
      this.rows = null;
      this.rowCount = 0;
      underlyingListener = null;
    }
    super.dispose();
  }

  @Override
  public void disconnect() {
    // Unlike dispose, the references are kept; this only stops table events from reaching this
    // model.
    underlyingModel.removeFlatTableModelListener(underlyingListener);
    super.disconnect();
  }

  @Override
  public Object clone() {
    // The superclass clone copies fields shallowly, so every field holding per-model state is
    // rebuilt below instead of shared.
    IlvFlatTableToFlatListModel clonedModel = (IlvFlatTableToFlatListModel) super.clone();
    clonedModel.underlyingModel = this.underlyingModel;
    clonedModel.columnsFromModel = this.columnsFromModel;
    clonedModel.rowsByObject = new HashMap<Object, Row>();
    clonedModel.rows = new Row[rowCount];
    for (int i = 0; i < rowCount; i++) {
      Object obj = rows[i].object;
      // Each clone gets new Rows owned by the clone, carrying the same objects, so indexOf in the
      // clone accepts its own Rows and not those of the source.
      clonedModel.rows[i] = new Row(underlyingModel, i, clonedModel, obj);
      if (obj != null)
        clonedModel.rowsByObject.put(obj, clonedModel.rows[i]);
    }
    clonedModel.rowCount = rowCount;
    clonedModel.modCount = 0;
    // Registers a new listener bound to the clone, so both models follow the same table
    // independently.
    clonedModel.attachListener();
    return clonedModel;
  }

  // Read-only view on a range of the rows of this model.
  private class UnmodifiableRowsList
      extends AbstractList
      implements List {

    /**
     * Start position of this view in the rows array; a subList adds its fromIndex to this.
     */
    private int offset;
    private int size;
    /**
     * Snapshot of modCount at creation; each access except size, isEmpty and hasNext compares
     * against it and throws ConcurrentModificationException on a mismatch.
     */
    private int expectedModCount;

    UnmodifiableRowsList(int offset, int size) {
      this.offset = offset;
      this.size = size;
      this.expectedModCount = IlvFlatTableToFlatListModel.this.modCount;
    }

    public int size() {
      return size;
    }

    public boolean isEmpty() {
      return size == 0;
    }

    public boolean contains(Object object) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      int ndx = IlvFlatTableToFlatListModel.this.indexOf(object);
      // Uses the model's lookup, then checks that the position falls inside this window, so a
      // subList reports only its own range.
      return ndx >= offset && ndx < offset + size;
    }

    public Iterator iterator() {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      return new Iterator() {

        private int cursor = 0;

        public boolean hasNext() {
          return cursor < size;
        }

        public Object next() {
          if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
            throw new ConcurrentModificationException();
          if (cursor < size)
            return rows[offset + cursor++];
          throw new NoSuchElementException();
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    public Object[] toArray() {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      Object[] arr = new Object[size];
      if (size > 0)
        System.arraycopy(rows, offset, arr, 0, size);
      return arr;
    }

    public Object[] toArray(Object[] array) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      // Follows the List contract: a larger array of the same component type is allocated when the
      // given one is too short, and one slot past the copied elements is set to null when there is
      // room.
      if (array.length < size)
        array = (Object[]) Array.newInstance(
            array.getClass().getComponentType(),
            size);
      if (size > 0)
        System.arraycopy(rows, offset, array, 0, size);
      if (array.length > size)
        array[size] = null;
      return array;
    }

    // Modification Operations

    public boolean add(Object object) {
      throw new UnsupportedOperationException();
    }

    public boolean remove(Object object) {
      throw new UnsupportedOperationException();
    }

    // Bulk Modification Operations

    public boolean addAll(Collection c) {
      throw new UnsupportedOperationException();
    }

    public boolean removeAll(Collection c) {
      throw new UnsupportedOperationException();
    }

    public boolean retainAll(Collection c) {
      throw new UnsupportedOperationException();
    }

    public void clear() {
      throw new UnsupportedOperationException();
    }

    // Positional Access Operations

    public Object get(int index) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      if (index < 0 || index >= size)
        throw new IndexOutOfBoundsException();
      return rows[offset + index];
    }

    public Object set(int index, Object object) {
      throw new UnsupportedOperationException();
    }

    public void add(int index, Object object) {
      throw new UnsupportedOperationException();
    }

    public Object remove(int index) {
      throw new UnsupportedOperationException();
    }

    public boolean addAll(int index, Collection c) {
      throw new UnsupportedOperationException();
    }

    // Search Operations

    public int indexOf(Object object) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      int ndx = IlvFlatTableToFlatListModel.this.indexOf(object);
      // Converts the model position into a position relative to this window; a position outside it
      // yields -1.
      if (ndx >= offset && ndx < offset + size)
        return ndx - offset;
      return -1;
    }

    public int lastIndexOf(Object object) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      // Objects are unique in their list position, so lastIndexOf() and indexOf() coincide
      int ndx = IlvFlatTableToFlatListModel.this.indexOf(object);
      if (ndx >= offset && ndx < offset + size)
        return ndx - offset;
      return -1;
    }

    // List Iterators

    public ListIterator listIterator() {
      return listIterator(0);
    }

    public ListIterator listIterator(final int index) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      return new ListIterator() {

        // Starts at the given index without range checking; the first next or previous call fails
        // with NoSuchElementException if it is outside the window.
        private int cursor = index;

        public boolean hasNext() {
          return cursor < size;
        }

        public Object next() {
          if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
            throw new ConcurrentModificationException();
          if (cursor < size)
            return rows[offset + cursor++];
          throw new NoSuchElementException();
        }

        public boolean hasPrevious() {
          return cursor > 0;
        }

        public Object previous() {
          if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
            throw new ConcurrentModificationException();
          // Pre-decrements the cursor, so after next returns element i, previous returns that same
          // element i.
          if (cursor > 0)
            return rows[offset + --cursor];
          throw new NoSuchElementException();
        }

        public int nextIndex() {
          return cursor;
        }

        public int previousIndex() {
          return cursor - 1;
        }

        public void remove() {
          throw new UnsupportedOperationException();
        }

        public void set(Object o) {
          throw new UnsupportedOperationException();
        }

        public void add(Object o) {
          throw new UnsupportedOperationException();
        }

      };
    }

    // Subset of selected rows

    public List subList(int fromIndex, int toIndex) {
      if (IlvFlatTableToFlatListModel.this.modCount != expectedModCount)
        throw new ConcurrentModificationException();
      // The new view shares the rows array but takes a fresh snapshot of modCount, after the
      // parent has checked its own.
      if (fromIndex < 0 || toIndex < fromIndex || toIndex > size)
        throw new IndexOutOfBoundsException();
      return new UnmodifiableRowsList(
          offset + fromIndex,
          toIndex - fromIndex);
    }

  }

  /**
   * Per-row entry linking a table row index to this model and to an optional caller object.
   */
  static class Row
      extends IlvFlatTableToListModel.Row {

    /**
     * Identifies which model the Row belongs to, so a Row from another model or a clone is treated
     * as an ordinary object, not as an entry.
     */
    final IlvFlatTableToFlatListModel owner;
    Object object;

    Row(IlvFlatTableModel model, int index,
        IlvFlatTableToFlatListModel owner, Object obj) {
      super(model, index);
      this.owner = owner;
      this.object = obj;
    }

    Object getObject() {
      // Without an attached object the Row stands for itself, which is how rows that came from the
      // table appear in the list.
      return object != null ? object : this;
    }
  }

}
