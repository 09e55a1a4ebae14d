package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This base implementation of the {@link IlvTreeListModel  IlvTreeListModel} interface is the abstract ancestor
 * in the {@link IlvTreeListModel  IlvTreeListModel} implementation hierarchy. 
 * The columns  are managed by this class.
 * <p>
 * Implementations of this class provide a full read-write model, i.e. the values under {@link #setValueAt setValueAt}
 * or {@link #setDoubleAt setDoubleAt} are not ignored.
 **/
public abstract class IlvBasicTreeListModel extends IlvAbstractTreeListModel
    implements Cloneable {

  static class Column {

    int index;
    IlvDataColumnInfo info;
    DataColumnListener listener;
  }

  Column[] columns;
  private int suppressedColumn;
  private int removingColumn;

  // Basics

  public int getColumnCount() {
    return columns.length;
  }

  public IlvDataColumnInfo getColumn(int columnIndex) {
    return columns[columnIndex].info;
  }

  protected boolean isColumnComputed(int columnIndex) {
    return false;
  }

  public int getSupportedEventsMask() {
    return 8;
  }

  public void fireModelEvent(TreeListModelEvent modelEvent) {
    if (modelEvent == null) {
      throw new IllegalArgumentException("null event");
    }

    if (suppressedColumn >= 0
        && (modelEvent.getType() == TreeListModelEvent.Type.DATA_CHANGED || modelEvent
                .getType() == TreeListModelEvent.Type.BEFORE_DATA_CHANGE)
        && modelEvent.getColumn() == suppressedColumn) {
      return;
    }

    if (modelEvent.getType() == TreeListModelEvent.Type.COLUMN_REMOVED) {
      removingColumn = -1;
    } else if (modelEvent.getType() == TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED) {
      if (removingColumn < 0) {
        removingColumn = modelEvent.getColumn();
      } else if (removingColumn == modelEvent.getColumn()) {
        return;
      }
    }
    super.fireModelEvent(modelEvent);
  }

  void attachListener(final Column column) {
    column.listener = new DataColumnListener() {
          public void emptyValueChanged(DataColumnEvent event) {
            fireModelEvent(new TreeListModelEvent(IlvBasicTreeListModel.this,
              TreeListModelEvent.Type.EMPTY_VALUE_CHANGED, column.index,
              event.getOldValue(), event.getNewValue()));

          }
          public void enumeratedChanged(DataColumnEvent event) {
            fireModelEvent(new TreeListModelEvent(IlvBasicTreeListModel.this,
              TreeListModelEvent.Type.ENUMERATED_CHANGED, column.index,
                ((Boolean) event.getOldValue()).booleanValue(),
                ((Boolean) event.getNewValue()).booleanValue()));

          }
          public void enumValuesChanged(DataColumnEvent event) {
            fireModelEvent(new TreeListModelEvent(IlvBasicTreeListModel.this,
              TreeListModelEvent.Type.ENUM_VALUES_CHANGED, column.index,
              event.getOldValue(), event.getNewValue()));
          }
          public void boundOfValueChanged(DataColumnEvent event) {
            fireModelEvent(new TreeListModelEvent(IlvBasicTreeListModel.this,
              (event.getType() == DataColumnEvent.Type.MIN_VALUE_CHANGED) ?
                      TreeListModelEvent.Type.MIN_VALUE_CHANGED :
                      TreeListModelEvent.Type.MAX_VALUE_CHANGED,
                column.index, event.getOldValue(), event.getNewValue()));

          }
          public void otherPropertyChanged(DataColumnEvent event) {
            fireModelEvent(new TreeListModelEvent(IlvBasicTreeListModel.this,
              new TreeListModelEvent.Type.ColumnPropertyChangeType
                (((IlvEventType)event.getType()).getName(),
                        event.getType().getPropertyName()),
                                        column.index, event.getOldValue(),
                                        event.getNewValue()));
          }
        };
  }

  protected void addColumnStorage(int index, int len) {
  }

  protected void removeColumnStorage(int index, int len) {
  }

  /**
   * Sets the expected number of columns of the tree list model. Increasing or
   * decreasing the number of columns has the same effect as calling {@link #addColumn addColumn} or {@link #removeColumn removeColumn}
   * multiple times, including the respective events.
   * @param columnCount the desired number of columns.
   **/
  public void setColumnCount(int columnCount) {
    if (columnCount < columns.length) {
      Column[] oldColumns = columns;
      // Notify before removal...
      startBatch();
      try {
        for (int i = oldColumns.length - 1; i >= columnCount; i--) {
          fireModelEvent(new TreeListModelEvent(
              this,
              TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED,
              i,
              oldColumns[i].info));

        }
      } finally {
        endBatch();
      }
      for (int i = columnCount; i < columns.length; i++) {
        Column column = columns[i];
        column.info.removeDataColumnListener(column.listener);
      }
      Column[] newColumns = new Column[columnCount];
      if (columnCount > 0) {
        System.arraycopy(columns, 0, newColumns, 0, columnCount);
      }
      columns = newColumns;
      removeColumnStorage(columnCount, oldColumns.length - columnCount);
      // Notify after removal...
      startBatch();
      try {
        for (int i = oldColumns.length - 1; i >= columnCount; i--) {
          fireModelEvent(new TreeListModelEvent(
              this,
              TreeListModelEvent.Type.COLUMN_REMOVED,
              i,
              oldColumns[i].info));

        }
      } finally {
        endBatch();
      }

    } else if (columnCount > this.columns.length) {
      Column[] oldColumns = columns;
      Column[] newColumns = new Column[columnCount];
      if (columns.length > 0) {
        System.arraycopy(columns, 0, newColumns, 0, columns.length);
      }
      for (int i = columns.length; i < columnCount; i++) {
        Column column = new Column();
        column.index = i;
        IlvDefaultDataColumnInfo info = new IlvDefaultDataColumnInfo();
        info.setName(IlvColumnUtilities.constructColumnName(i));
        info.setType(Object.class);
        info.setEmptyValue("");
        column.info = info;
        attachListener(column);
        column.info.addDataColumnListener(column.listener);
        newColumns[i] = column;
      }
      columns = newColumns;
      addColumnStorage(oldColumns.length, columnCount - oldColumns.length);
      // Notify
      startBatch();
      try {
        for (int i = oldColumns.length; i < columnCount; i++) {
          fireModelEvent(new TreeListModelEvent(
              this,
              TreeListModelEvent.Type.COLUMN_ADDED,
              i,
              newColumns[i].info));

        }
      } finally {
        endBatch();
      }
    }
  }

  /**
   * Adds a column at the end.
   * After the addition, the {@link #getColumnCount getColumnCount} is increased by 1.
   **/
  public void addColumn(IlvDataColumnInfo columnInfo) {
    insertColumn(columns.length, columnInfo);
  }

  /**
   * Adds a column with values at the end.
   * After the addition, the {@link #getColumnCount getColumnCount} is increased by 1.
   **/
  public void addColumn(IlvDataColumnInfo columnInfo, Map objectToValue) {
    insertColumn(columns.length, columnInfo, objectToValue);
  }

  void insertColumnAt(int columnIndex, IlvDataColumnInfo columnInfo) {
    if (columnIndex < 0 || columnIndex > columns.length) {
      throw new IllegalArgumentException("columnIndex out of range");
    }
    Column[] newColumns = new Column[columns.length + 1];
    if (columnIndex > 0) {
      System.arraycopy(columns, 0, newColumns, 0, columnIndex);
    }
    if (columnIndex < columns.length) {
      System.arraycopy(columns, columnIndex, newColumns, columnIndex + 1,
          columns.length - columnIndex);
      for (int i = columnIndex; i < columns.length; i++) {
        columns[i].index = i + 1;
      }
    }
    Column column = new Column();
    column.index = columnIndex;
    column.info = columnInfo;
    attachListener(column);
    column.info.addDataColumnListener(column.listener);
    newColumns[columnIndex] = column;
    columns = newColumns;
    addColumnStorage(columnIndex, 1);
  }

  /**
   * Inserts a column specified with its column info at a given index. 
   * After the operation the {@link #getColumnCount getColumnCount} is increased by 1.
   * @param columnIndex The specified column index.
   * @param columnInfo The specified column info.
   **/
  public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo) {
    insertColumnNotifying(columnIndex, columnInfo);
  }

  void insertColumnNotifying(int columnIndex, IlvDataColumnInfo columnInfo) {
    insertColumnAt(columnIndex, columnInfo);
    fireModelEvent(new TreeListModelEvent(this,
      TreeListModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
  }

  /**
   * Inserts a column with values at a given index.
   * After the operation the {@link #getColumnCount getColumnCount} is increased by 1.
   * @param columnIndex The specified column index.
   * @param columnInfo The specified column info.
   * @param objectToValue A map which associates the nodes in the tree model
   * with the corresponding values under the inserted column.
   **/
  public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo,
      Map objectToValue) {
    insertColumnWithValues(columnIndex, columnInfo, objectToValue);
  }

  void insertColumnWithValues(int columnIndex, IlvDataColumnInfo columnInfo,
      Map objectToValue) {
    insertColumnAt(columnIndex, columnInfo);
    if (!isColumnComputed(columnIndex)) {
      suppressedColumn = columnIndex;
      try {
        for (Iterator it = preOrderIterator(); it.hasNext();) {
          Object node = it.next();
          setValueAt(objectToValue.get(node), node, columnIndex);
        }
      } finally {
        suppressedColumn = -1;
      }
    }
    fireModelEvent(new TreeListModelEvent(this,
      TreeListModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
  }

  void removeColumnAt(int columnIndex) {
    if (columnIndex < 0 || columnIndex >= columns.length) {
      throw new IllegalArgumentException("columnIndex out of range");
    }
    Column[] newColumns = new Column[columns.length - 1];
    if (columnIndex > 0) {
      System.arraycopy(columns, 0, newColumns, 0, columnIndex);
    }
    if (columnIndex < columns.length - 1) {
      System.arraycopy(columns, columnIndex + 1, newColumns, columnIndex,
          columns.length - 1 - columnIndex);
      for (int i = columnIndex + 1; i < columns.length; i++) {
        columns[i].index = i - 1;
      }
    }
    Column column = columns[columnIndex];
    column.info.removeDataColumnListener(column.listener);
    columns = newColumns;
    removeColumnStorage(columnIndex, 1);
  }

  /**
   * Removes a given column. After the operation the {@link #getColumnCount getColumnCount} is decreased by 1.
   * @param columnIndex The index of the column to remove.
   **/
  public void removeColumn(int columnIndex) {
    removeColumnNotifying(columnIndex);
  }

  void removeColumnNotifying(int columnIndex) {
    if (columnIndex < 0 || columnIndex >= columns.length) {
      throw new IllegalArgumentException("columnIndex out of range");
    }
    IlvDataColumnInfo info = columns[columnIndex].info;
    fireModelEvent(new TreeListModelEvent(this,
      TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED, columnIndex, info));
    removeColumnAt(columnIndex);
    fireModelEvent(new TreeListModelEvent(this,
      TreeListModelEvent.Type.COLUMN_REMOVED, columnIndex, info));
  }

  /**
   * Returns a list of the columns managed by the model.
   * @see #setColumns
   **/
  public List<IlvDataColumnInfo> getColumns() {
    return IlvColumnUtilities.getColumnsList(this);
  }

  /**
   * Sets the columns for this model.
   * <p>
   * This operator will optimize switching between several sets of columns. This
   * may avoid costly computing data when coming back to a set of columns
   * already used.
   * <p>
   * For example, if you toggle between set1 ([c1,c2,c3]) and set2 ([c2,c3]) of
   * columns, when switching to set2, nothing is done on columns common to set1
   * and set2. Furthermore, removed columns that appear again in the new set
   * keep their values.
   * @see #getColumns
   **/
  public void setColumns(List<IlvDataColumnInfo> newColumns) {
    int oldCount = columns.length;
    int newCount = newColumns.size();
    int firstIdentical = 0;
    while (firstIdentical < oldCount && firstIdentical < newCount
        && columns[firstIdentical].info == newColumns.get(firstIdentical)) {
      firstIdentical++;
    }
    int firstSame = firstIdentical;
    int lastIdentical = 0;
    while (lastIdentical < oldCount - firstSame
        && lastIdentical < newCount - firstSame
        && columns[oldCount - lastIdentical - 1].info == newColumns
            .get(newCount - lastIdentical - 1)) {
      lastIdentical++;
    }
    int lastSame = lastIdentical;
    int oldEnd = oldCount - lastSame;
    int newEnd = newCount - lastSame;
    if (firstSame >= oldEnd && firstIdentical >= newEnd) {
      return;
    }

    startBatch();
    try {
      Column[] removed = new Column[oldEnd - firstSame];
      if (oldEnd > firstSame) {
        System.arraycopy(columns, firstSame, removed, 0, oldEnd - firstSame);
      }

      // If removed colomns are coming back, their computed value should
      // be saved to avoid useless computation.
      Object[] values = new Object[oldEnd - firstSame];
      int[] indices = new int[newEnd - firstIdentical];
      boolean anySaved = false;
      for (int n = firstIdentical; n < newEnd; n++) {
        IlvDataColumnInfo info = newColumns.get(n);
        indices[n - firstIdentical] = -1;
        for (int k = 0; k < oldEnd - firstSame; k++) {
          if (removed[k].info == info) {
            indices[n - firstIdentical] = k;
            anySaved = true;
            values[k] = info.getType();
            break;
          }
        }
      }
      if (anySaved) {
        int rowCount = 0;
        for (Iterator it = preOrderIterator(); it.hasNext();) {
          it.next();
          rowCount++;
        }
        for (int i = 0; i < oldEnd - firstSame; i++) {
          if (values[i] != null) {
            if (values[i] == Double.class) {
              values[i] = new double[rowCount];
            } else {
              values[i] = new Object[rowCount];
            }
          }
        }
        int rowIdx = 0;
        for (Iterator it = preOrderIterator(); it.hasNext(); rowIdx++) {
          Object node = it.next();
          for (int i = 0; i < oldEnd - firstSame; i++) {
            if (values[i] != null) {
              if (values[i] instanceof double[]) {
                ((double[]) values[i])[rowIdx] = getDoubleAt(node,
                    firstSame + i);
              } else {
                ((Object[]) values[i])[rowIdx] = getValueAt(node, firstSame
                    + i);
              }
            }
          }
        }
      }

      // Remove old columns, starting from the end.
      for (int i = oldEnd - 1; i >= firstSame; i--) {
        removeColumnNotifying(i);
      }

      // Add new columns.
      for (int i = firstIdentical; i < newEnd; i++) {
        insertColumnNotifying(i, newColumns.get(i));
      }
      // Restore saved values
      if (anySaved) {
        try {
          int rowIdx = 0;
          for (Iterator it = preOrderIterator(); it.hasNext(); rowIdx++) {
            Object node = it.next();
            for (int i = firstIdentical; i < newEnd; i++) {
              int idx = indices[i - firstIdentical];
              if (idx >= 0 && values[idx] != null) {
                suppressedColumn = i;
                if (values[idx] instanceof double[]) {
                  setDoubleAt(((double[]) values[idx])[rowIdx], node, i);
                } else {
                  setValueAt(((Object[]) values[idx])[rowIdx], node, i);
                }
              }
            }
          }
        } finally {
          suppressedColumn = -1;
        }
      }
    } finally {
      endBatch();
    }
  }

  /**
   * Modifies a specified column.
   * @param columnIndex The specified column index.
   * @param columnInfo The specified column info.
   **/
  public void setColumn(int columnIndex, IlvDataColumnInfo columnInfo) {
    if (columnInfo == null) {
      if (columns.length > columnIndex) {
        removeColumn(columnIndex);
      }
    } else if (columns.length <= columnIndex) {
      addColumn(columnInfo);
    } else if (getColumn(columnIndex) != columnInfo) {
      startBatch();
      try {
        removeColumn(columnIndex);
        insertColumn(columnIndex, columnInfo);
      } finally {
        endBatch();
      }
    }
  }

  private void createStructureListener() {
    suppressedColumn = -1;
    removingColumn = -1;
  }

  /**
   * Constructs a {@link IlvBasicTreeListModel  IlvBasicTreeListModel} that contains no columns declared.
   **/
  public IlvBasicTreeListModel() {
    createStructureListener();
    columns = new Column[0];
  }

  /**
   * Constructs a {@link IlvBasicTreeListModel  IlvBasicTreeListModel} that contains the specified number of columns.
   * The columns are created with all default values. They will have a general type (Object) supporting any Java object.
   **/
  public IlvBasicTreeListModel(int columnCount) {
    createStructureListener();
    columns = new Column[columnCount];
    for (int i = 0; i < columnCount; i++) {
      Column column = new Column();
      column.index = i;
      IlvDefaultDataColumnInfo info = new IlvDefaultDataColumnInfo();
      info.setName(IlvColumnUtilities.constructColumnName(i));
      info.setType(Object.class);
      info.setEmptyValue("");
      column.info = info;
      attachListener(column);
      column.info.addDataColumnListener(column.listener);
      columns[i] = column;
    }
    if (columnCount > 0) {
      addColumnStorage(0, columnCount);
    }
  }

  private void initColumns(IlvDataColumnInfo[] columnInfos) {
    int numCols =  columnInfos.length;
    columns = new Column[numCols];
    for (int i = 0; i < numCols; i++) {
      Column column = new Column();
      column.index = i;
      column.info = columnInfos[i];
      attachListener(column);
      column.info.addDataColumnListener(column.listener);
      columns[i] = column;
    }
  }
  void setupColumns(IlvDataColumnInfo[] columnInfos) {
    initColumns(columnInfos);
    int numCols =  columnInfos.length;
    if (numCols > 0) {
      addColumnStorage(0, numCols);
    }
  }
    
  /**
   * Constructs a {@link IlvBasicTreeListModel  IlvBasicTreeListModel} whose column information is specified with an array of {@link IlvDataColumnInfo  IlvDataColumnInfo}.
   **/
  public IlvBasicTreeListModel(IlvDataColumnInfo[] columnInfos) {
    createStructureListener();
    setupColumns(columnInfos);
  }

  /**
   * Disposes the model.
   * The default implementation disconnects all columns from the model.
   **/
  public void dispose() {
    if (columns != null) {
      for (int i = 0; i < columns.length; i++) {
        Column column = columns[i];
        column.info.removeDataColumnListener(column.listener);
      }
      columns = null;
    }
  }

  /**
   * Disconnects all columns from the model.
   **/
  public void disconnect() {
    for (int i = 0; i < columns.length; i++) {
      Column column = columns[i];
      column.info.removeDataColumnListener(column.listener);
    }
  }

  /**
   * Constructs a clone of this object.
   * The new {@link IlvBasicTreeListModel  IlvBasicTreeListModel} contains the same columns and values for nodes.
   **/
  public Object clone() {
    IlvBasicTreeListModel result = (IlvBasicTreeListModel) super.clone();
    result.createStructureListener();
    result.initColumns(getColumns().toArray(new IlvDataColumnInfo[0]));
    final int columnCount = columns.length;
    for (Iterator it = preOrderIterator(); it.hasNext();) {
      Object node = it.next();
      for (int i = 0; i < columnCount; i++) {
        if (columns[i].info.getType() == Double.class) {
          result.setDoubleAt(getDoubleAt(node, i), node, i);
        } else {
          result.setValueAt(getValueAt(node, i), node, i);
        }
      }
    }
    return result;
  }

  // **** To Implement

  /**
   * {@inheritDoc}  
   * This method is abstract.
   **/
  abstract public double getDoubleAt(Object node, int columnIndex);

  /**
   * {@inheritDoc} 
   * This method is abstract.
   **/
  abstract public void setDoubleAt(double value, Object node, int columnIndex);

  /**
   * {@inheritDoc} 
   * This method is abstract.
   **/
  abstract public Object getValueAt(Object node, int columnIndex);

  /**
   * {@inheritDoc} 
   * This method is abstract.
   **/
  abstract public void setValueAt(Object value, Object node, int columnIndex);

}
