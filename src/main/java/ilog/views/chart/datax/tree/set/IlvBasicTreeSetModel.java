package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Iterator;
import java.util.List;

/**
 * The base of the editable {@link IlvTreeSetModel} implementations: it manages
 * the columns, as {@link ilog.views.chart.datax.tree.list.IlvBasicTreeListModel}
 * does for tree list models, and leaves the values to its subclasses.
 **/
public abstract class IlvBasicTreeSetModel extends IlvAbstractTreeSetModel
    implements Cloneable {

  static class Column {

    int index;
    IlvDataColumnInfo info;
    DataColumnListener listener;
  }

  Column[] columns;
  private int removingColumn;

  // Basics

  public int getColumnCount() {
    return columns.length;
  }

  public IlvDataColumnInfo getColumn(int columnIndex) {
    return columns[columnIndex].info;
  }

  public int getSupportedEventsMask() {
    return 8;
  }

  public void fireModelEvent(TreeSetModelEvent modelEvent) {
    if (modelEvent == null) {
      throw new IllegalArgumentException("null event");
    }

    if (modelEvent.getType() == TreeSetModelEvent.Type.COLUMN_REMOVED) {
      removingColumn = -1;
    } else if (modelEvent.getType() == TreeSetModelEvent.Type.BEFORE_COLUMN_REMOVED) {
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
            fireModelEvent(new TreeSetModelEvent(IlvBasicTreeSetModel.this,
              TreeSetModelEvent.Type.EMPTY_VALUE_CHANGED, column.index,
              event.getOldValue(), event.getNewValue()));

          }
          public void enumeratedChanged(DataColumnEvent event) {
            fireModelEvent(new TreeSetModelEvent(IlvBasicTreeSetModel.this,
              TreeSetModelEvent.Type.ENUMERATED_CHANGED, column.index,
                ((Boolean) event.getOldValue()).booleanValue(),
                ((Boolean) event.getNewValue()).booleanValue()));

          }
          public void enumValuesChanged(DataColumnEvent event) {
            fireModelEvent(new TreeSetModelEvent(IlvBasicTreeSetModel.this,
              TreeSetModelEvent.Type.ENUM_VALUES_CHANGED, column.index,
              event.getOldValue(), event.getNewValue()));
          }
          public void boundOfValueChanged(DataColumnEvent event) {
            fireModelEvent(new TreeSetModelEvent(IlvBasicTreeSetModel.this,
              (event.getType() == DataColumnEvent.Type.MIN_VALUE_CHANGED) ?
                      TreeSetModelEvent.Type.MIN_VALUE_CHANGED :
                      TreeSetModelEvent.Type.MAX_VALUE_CHANGED,
                column.index, event.getOldValue(), event.getNewValue()));

          }
          public void otherPropertyChanged(DataColumnEvent event) {
            fireModelEvent(new TreeSetModelEvent(IlvBasicTreeSetModel.this,
              new TreeSetModelEvent.Type.ColumnPropertyChangeType
                (((IlvEventType)event.getType()).getName(),
                        event.getType().getPropertyName()),
                                        column.index, event.getOldValue(),
                                        event.getNewValue()));
          }
        };
  }

  // Called after len columns were inserted at index: subclasses store their values.
  void onColumnsInserted(int index, int len) {
  }

  // Called after len columns were removed at index.
  void onColumnsRemoved(int index, int len) {
  }

  /**
   * Inserts a column specified with its column info at a given index. 
   * After the operation the {@link #getColumnCount getColumnCount} is increased by 1.
   * @param columnIndex The specified column index.
   * @param columnInfo The specified column info.
   **/
  public void insertColumn(int columnIndex, IlvDataColumnInfo columnInfo) {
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
    onColumnsInserted(columnIndex, 1);
    fireModelEvent(new TreeSetModelEvent(this,
      TreeSetModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
  }

  /**
   * Removes a given column. After the operation the {@link #getColumnCount getColumnCount} is decreased by 1.
   * @param columnIndex The index of the column to remove.
   **/
  public void removeColumn(int columnIndex) {
    if (columnIndex < 0 || columnIndex >= columns.length) {
      throw new IllegalArgumentException("columnIndex out of range");
    }
    Column column = columns[columnIndex];
    fireModelEvent(new TreeSetModelEvent(this,
      TreeSetModelEvent.Type.BEFORE_COLUMN_REMOVED, columnIndex, column.info));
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
    column.info.removeDataColumnListener(column.listener);
    columns = newColumns;
    onColumnsRemoved(columnIndex, 1);
    fireModelEvent(new TreeSetModelEvent(this,
      TreeSetModelEvent.Type.COLUMN_REMOVED, columnIndex, column.info));
  }

  /**
   * Returns a list of the columns managed by the model.
   **/
  public List<IlvDataColumnInfo> getColumns() {
    return IlvColumnUtilities.getColumnsList(this);
  }

  private void createStructureListener() {
    removingColumn = -1;
  }

  /**
   * Constructs a {@link IlvBasicTreeSetModel  IlvBasicTreeSetModel} that contains no columns declared.
   **/
  public IlvBasicTreeSetModel() {
    createStructureListener();
    columns = new Column[0];
  }

  /**
   * Constructs a {@link IlvBasicTreeSetModel  IlvBasicTreeSetModel} that contains the specified number of columns.
   * The columns are created with all default values. They will have a general type (Object) supporting any Java object.
   **/
  public IlvBasicTreeSetModel(int columnCount) {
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
      onColumnsInserted(0, columnCount);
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
      onColumnsInserted(0, numCols);
    }
  }
    
  /**
   * Constructs a {@link IlvBasicTreeSetModel  IlvBasicTreeSetModel} whose column information is specified with an array of {@link IlvDataColumnInfo  IlvDataColumnInfo}.
   **/
  public IlvBasicTreeSetModel(IlvDataColumnInfo[] columnInfos) {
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
   * Constructs a clone of this object.
   * The new {@link IlvBasicTreeSetModel  IlvBasicTreeSetModel} contains the same columns and values for nodes.
   **/
  public Object clone() {
    IlvBasicTreeSetModel result = (IlvBasicTreeSetModel) super.clone();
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
