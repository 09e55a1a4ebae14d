/*
 * Keeps rows as arbitrary objects in an IlvHashTreeList, with one column storage per column
 * holding cell values at the object's row position. Lookups by object find the row with indexOf
 * and then read from or write to that row in the column storage. Each mutation keeps objectList,
 * objectCount and every storage's row count in step, and fires FlatListModelEvents: a BEFORE_*
 * event while the old state is still visible, then the completed event. setObjects reconciles a
 * whole new collection with the current rows and reorders cell data in place, so kept objects keep
 * their values.
 */
package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvDoubleColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvObjectColumnStorage;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.internal.IlvComputedColumnStorage;
import ilog.views.util.collections.IlvHashTreeList;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link IlvFlatListModel} implementation that can contain any kind
 * of objects in its rows.
 */
public class IlvDefaultFlatListModel
    extends IlvBasicFlatListModel
    implements Cloneable
{
  /**
   * Number of rows; it is passed to storages as the old row count and is only updated after
   * objectList and the storages have been resized.
   */
  private int objectCount;

  /**
   * Row order: an object's index here is its row index in every column storage, so objects must be
   * unique (the insert methods reject duplicates) for indexOf to name one row.
   */
  private IlvHashTreeList objectList;

  /**
   * Read-only wrapper over objectList returned by getObjects; transient, and rebuilt in initialize
   * and clone so that it always wraps this instance's list.
   */
  private transient List objectsView;

  /**
   * setObjects uses this to skip computed columns when moving or resetting cells, since their
   * values are not stored per row.
   */
  @Override
  protected boolean isColumnComputed(int index) {
    IlvColumnStorage storage = columns[index].storage;
    return storage instanceof IlvComputedColumnStorage;
  }

  @Override
  public List getObjects() {
    return objectsView;
  }

  protected void internalObjectsAdd(int index, Object value) {
    objectList.add(index, value);
  }

  protected void internalObjectsRemove(int index) {
    objectList.remove(index);
  }

  protected void internalObjectsSet(int index, Object value) {
    objectList.set(index, value);
  }

  /**
   * The row is found by object lookup, so the cost depends on objectList.indexOf; an object not in
   * the model throws instead of returning a default.
   */
  @Override
  public Object getValueAt(Object object, int columnIndex) {
    int rowIndex = objectList.indexOf(object);
    if (rowIndex < 0)
      throw new IllegalArgumentException("object not contained in model: "
                                         + object);
    IlvColumnStorage storage = columns[columnIndex].storage;
    return storage.getValueAt(rowIndex);
  }

  @Override
  public double getDoubleAt(Object object, int columnIndex) {
    int rowIndex = objectList.indexOf(object);
    if (rowIndex < 0)
      throw new IllegalArgumentException("object not contained in model: "
                                         + object);
    IlvColumnStorage storage = columns[columnIndex].storage;
    return storage.getDoubleAt(rowIndex);
  }

  /**
   * endUpdate is passed straight to the storage, and its boolean result is returned unchanged to
   * setValueAt.
   */
  protected boolean setValueAtInternal(Object value, Object object, int columnIndex, boolean endUpdate) {
    int rowIndex = objectList.indexOf(object);
    if (rowIndex < 0)
      throw new IllegalArgumentException("object not contained in model: "
                                         + object);
    IlvColumnStorage storage = columns[columnIndex].storage;
    return storage.setValueAt(rowIndex, value, endUpdate);
  }

  protected boolean setDoubleAtInternal(double value, Object object, int columnIndex, boolean endUpdate) {
    int rowIndex = objectList.indexOf(object);
    if (rowIndex < 0)
      throw new IllegalArgumentException("object not contained in model: "
                                         + object);
    IlvColumnStorage storage = columns[columnIndex].storage;
    return storage.setDoubleAt(rowIndex, value, endUpdate);
  }

  /**
   * Two-phase write: the first call with endUpdate false decides whether anything is to change;
   * only when it returns true are BEFORE_DATA_CHANGE and DATA_CHANGED fired around the second call
   * with endUpdate true.
   */
  @Override
  public void setValueAt(Object value, Object object, int columnIndex) {
    if (setValueAtInternal(value, object, columnIndex, false)) {
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_DATA_CHANGE,
          object,
          columnIndex));
      setValueAtInternal(value, object, columnIndex, true);
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.DATA_CHANGED,
          object,
          columnIndex));
    }
  }

  /**
   * Same two-phase pattern as setValueAt, but through the storage's double accessors.
   */
  @Override
  public void setDoubleAt(double value, Object object, int columnIndex) {
    if (setDoubleAtInternal(value, object, columnIndex, false)) {
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_DATA_CHANGE,
          object,
          columnIndex));
      setDoubleAtInternal(value, object, columnIndex, true);
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.DATA_CHANGED,
          object,
          columnIndex));
    }
  }

  @Override
  public int getSupportedEventsMask() {
    return 11;
  }

  /**
   * An out-of-range index is reported as IllegalArgumentException, matching the other methods of
   * this class.
   */
  public Object getObjectAt(int index) {
    try {
      return objectList.get(index);
    } catch (IndexOutOfBoundsException ex) {
      throw new IllegalArgumentException("index out of range");
    }
  }

  public int getIndexOf(Object object) {
    int index = objectList.indexOf(object);
    if (index >= 0) {
      return index;
    } else {
      throw new IllegalArgumentException("object not contained in model: "
                                         + object);
    }
  }

  /**
   * Worked example: old [A,B,C,D], new [A,C,B,E]. The prefix is 1 and there is no common suffix,
   * so BEFORE_OBJECTS_REMOVED reports [B,C,D] at 1. B's and C's rows swap, E's row is reset over
   * D's, and then OBJECTS_REMOVED [B,C,D] at 1 and OBJECTS_ADDED [C,B,E] at 1 are fired.
   */
  public void setObjects(Collection objectsArg) {
    Object[] oldobjectarray = objectList.toArray();
    int oldcount = objectCount;
    Object[] objectarray = objectsArg.toArray();
    int count = objectarray.length;

    // step 1: compute common prefix
    int i;
    // The prefix and suffix compare by reference identity, not equals.
    for (i = 0; i < oldcount && i < count
         && oldobjectarray[i] == objectarray[i]; i++);
    // firstdiff indexes the old array and firstdiffnew the new one; both equal the prefix length.
    int firstdiff = i;
    int firstdiffnew = i;

    // step 2: compute common suffix
    for (i = 0; i < oldcount - firstdiff && i < count - firstdiffnew
         && oldobjectarray[oldcount - i - 1] == objectarray[count - i - 1]; i++);
    int suffixsize = i;
    int firstdiff2 = oldcount - suffixsize;
    int firstdiffnew2 = count - suffixsize;

    // Listeners see the old middle range before any row is touched.
    if (firstdiff < firstdiff2) {
      startBatch();
      try {
        Object[] objects = new Object[firstdiff2 - firstdiff];
        System.arraycopy(oldobjectarray, firstdiff, objects, 0, firstdiff2
            - firstdiff);
        fireModelEvent(new FlatListModelEvent(
            this,
            FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
            objects,
            firstdiff));
      } finally {
        endBatch();
      }
    }

    // step 3: insert the new cells
    int newsize = objectsArg.size();
    int maxsize = oldcount < newsize ? newsize : oldcount;

    // Growing first appends null placeholder objects and grows each storage, so every index up to
    // newsize-1 is valid for the moves in step 6.
    if (oldcount < newsize) {
      for (i = oldcount; i < newsize; i++) {
        internalObjectsAdd(i, null);
      }
      for (i = 0; i < getColumnCount(); i++) {
        IlvColumnStorage storage = columns[i].storage;
        if (storage != null) storage.growRowCount(newsize, oldcount);
      }
    }

    // step 4: compute permutation
    int[] newToOldIndex = new int[maxsize];
    for (i = 0; i < maxsize; i++) {
      newToOldIndex[i] = -1;
    }
    i = 0;
    for (Object obj : objectsArg) {
      newToOldIndex[i] = objectList.indexOf(obj);
      i++;
    }

    // step 5: reverse the permutation
    int[] oldToNewIndex = new int[maxsize];
    for (i = 0; i < maxsize; i++) {
      oldToNewIndex[i] = -1;
    }
    for (i = 0; i < maxsize; i++) {
      if (newToOldIndex[i] >= 0) {
        oldToNewIndex[newToOldIndex[i]] = i;
      }
    }

    // step 6: sort objects and data (limit data moves)
    for (i = 0; i < maxsize; i++) {
      if (oldToNewIndex[i] >= 0) {
        if (oldToNewIndex[i] != i) {
          // move data cells
          for (int c = 0; c < getColumnCount(); c++) {
            if (!isColumnComputed(c) && columns[c].storage != null) {
              IlvColumnStorage storage = columns[c].storage;
              if (storage instanceof IlvDoubleColumnStorage) {
                double vi1 = storage.getDoubleAt(i);
                int j = oldToNewIndex[i];
                do {
                  double vj1 = storage.getDoubleAt(j);
                  storage.setDoubleAt(j, vi1, true);
                  vi1 = vj1;
                  j = oldToNewIndex[j];
                } while (j >= 0 && j != i);
                // Closing the cycle: the last carried value belongs in the starting slot i.
                if (j == i)
                {
                  storage.setDoubleAt(j, vi1, true);
                }
              } else {
                Object vi = storage.getValueAt(i);
                int j = oldToNewIndex[i];
                do {
                  Object vj = storage.getValueAt(j);
                  storage.setValueAt(j, vi, true);
                  vi = vj;
                  j = oldToNewIndex[j];
                } while (j >= 0 && j != i);
                if (j == i)
                {
                  storage.setValueAt(j, vi, true);
                }
              }
            }
          }

          // move objects
          Object obji1 = objectList.get(i);
          int j = oldToNewIndex[i];
          do {
            Object objj1 = objectList.get(j);
            internalObjectsSet(j, obji1);
            obji1 = objj1;
            int n = oldToNewIndex[j];
            // Clearing visited entries keeps the outer loop from walking the same cycle again.
            oldToNewIndex[j] = -1; // avoid further processing
            j = n;
          } while (j >= 0 && j != i);
          if (j == i)
          {
            internalObjectsSet(j, obji1);
          }
        }
        // avoid further processing
        oldToNewIndex[i] = -1;
      }
    }

    // step 7: only objects new cells have no associated data
    i = 0;
    Object obj;
    for (Object object : objectsArg) {
      obj = object;
      if (newToOldIndex[i] < 0) {
        for (int c = 0; c < getColumnCount(); c++) {
          if (!isColumnComputed(c) && columns[c].storage != null) {
            IlvColumnStorage storage = columns[c].storage;
            if (storage instanceof IlvDoubleColumnStorage) {
              storage.setDoubleAt(i, 0, true);
            } else {
              storage.setValueAt(i, null, true);
            }
          }
        }
        internalObjectsSet(i, obj);
      }
      i++;
    }

    // step 8: truncate the object list and the model
    if (oldcount > newsize) {
      for (i = oldcount - 1; i >= newsize; i--) {
        internalObjectsRemove(i);
      }
      for (i = 0; i < getColumnCount(); i++) {
        IlvColumnStorage storage = columns[i].storage;
        if (storage != null) storage.shrinkRowCount(newsize);
      }
    }
    objectCount = newsize;
    // The completed events go in one batch; with a pure insertion firstdiff equals firstdiff2, so
    // only OBJECTS_ADDED is fired.
    if (firstdiff < firstdiff2 || firstdiffnew < firstdiffnew2) {
      startBatch();
      try {
        if (firstdiff < firstdiff2) {
          Object[] objects = new Object[firstdiff2 - firstdiff];
          System.arraycopy(oldobjectarray, firstdiff, objects, 0, firstdiff2
              - firstdiff);
          fireModelEvent(new FlatListModelEvent(
              this,
              FlatListModelEvent.Type.OBJECTS_REMOVED,
              objects,
              firstdiff));
        }
        if (firstdiffnew < firstdiffnew2) {
          Object[] objects = new Object[firstdiffnew2 - firstdiffnew];
          System.arraycopy(objectarray, firstdiffnew, objects, 0, firstdiffnew2
              - firstdiffnew);
          fireModelEvent(new FlatListModelEvent(
              this,
              FlatListModelEvent.Type.OBJECTS_ADDED,
              objects,
              firstdiffnew));
        }
      } finally {
        endBatch();
      }
    }
  }

  /**
   * Appends at objectCount, the one past-the-end index that insertObject accepts.
   */
  public void addObject(Object object) {
    insertObject(object, objectCount);
  }

  public void addObject(Object object, Object[] data) {
    insertObject(object, data, objectCount);
  }

  /**
   * Valid indices run from 0 to objectCount inclusive. The storages receive the old row count so
   * that they can shift the rows at and after rowIndex, and the event is fired only once all state
   * is updated.
   */
  public void insertObject(Object object, int index) {
    if (index >= 0 && index <= objectCount) {
      if (objectList.contains(object)) {
        throw new IllegalArgumentException("object already in the model: "
                                           + object);
      }
      int rowIndex = index;
      int oldrowcount = objectCount;
      int newrowcount = objectCount + 1;
      internalObjectsAdd(rowIndex, object);
      for (int i = 0; i < columns.length; i++) {
        IlvColumnStorage storage = columns[i].storage;
        if (storage != null) storage.insertRows(oldrowcount, rowIndex, 1);
      }
      objectCount = newrowcount;
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.OBJECTS_ADDED,
          new Object[] { object },
          rowIndex));
    } else {
      throw new IllegalArgumentException("index out of range");
    }
  }

  /**
   * Package-private and fires no events. An empty array returns before the index is checked, and
   * duplicates are checked only against objects already in the model.
   */
  void addObjectsInternal(Object[] objects, int firstIndex) {
    int count = objects.length;
    if (count == 0) {
      return;
    }
    if (firstIndex < 0 || firstIndex > objectCount) {
      throw new IllegalArgumentException("index out of range");
    }
    for (int i = 0; i < count; i++) {
      if (objectList.contains(objects[i])) {
        throw new IllegalArgumentException("object already in the model: "
                                           + objects[i]);
      }
    }
    int rowIndex = firstIndex;
    int oldrowcount = objectCount;
    int newrowcount = objectCount + count;
    for (int i = 0; i < count; i++) {
      internalObjectsAdd(rowIndex + i, objects[i]);
    }
    for (int i = 0; i < columns.length; i++) {
      IlvColumnStorage storage = columns[i].storage;
      if (storage != null) storage.insertRows(oldrowcount, rowIndex, count);
    }
    objectCount = newrowcount;
  }

  /**
   * No event is fired for an empty array, matching addObjectsInternal's early return.
   */
  public void insertObjects(Object[] objects, int firstIndex) {
    addObjectsInternal(objects, firstIndex);
    if (objects.length > 0) {
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.OBJECTS_ADDED,
          objects,
          firstIndex));
    }
  }

  /**
   * data must have one value per column, in column order; each value is written into the row just
   * inserted into that column's storage.
   */
  public void insertObject(Object object, Object[] data, int index) {
    if (data.length != columns.length) {
      throw new IllegalArgumentException("wrong number of columns in data");
    }
    if (index >= 0 && index <= objectCount) {
      if (objectList.contains(object)) {
        throw new IllegalArgumentException("object already in the model: "
                                           + object);
      }
      int rowIndex = index;
      int oldrowcount = objectCount;
      int newrowcount = objectCount + 1;
      internalObjectsAdd(rowIndex, object);
      for (int i = 0; i < columns.length; i++) {
        Column column = columns[i];
        column.storage.insertRows(oldrowcount, rowIndex, 1);
        column.storage.setValueAt(rowIndex, data[i], true);
      }
      objectCount = newrowcount;
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.OBJECTS_ADDED,
          new Object[] { object },
          rowIndex));
    } else {
      throw new IllegalArgumentException("index out of range");
    }
  }

  /**
   * An object not in the model is ignored silently. BEFORE_OBJECTS_REMOVED is fired while the
   * object and its cells are still present.
   */
  public void removeObject(Object object) {
    int index = objectList.indexOf(object);
    if (index >= 0) {
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
          new Object[] { object },
          index));
      int oldrowcount = objectCount;
      int newrowcount = objectCount - 1;
      int rowIndex = index;
      internalObjectsRemove(rowIndex);
      for (int i = 0; i < columns.length; i++) {
        IlvColumnStorage storage = columns[i].storage;
        if (storage != null) storage.removeRows(oldrowcount, rowIndex, 1);
      }
      objectCount = newrowcount;
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.OBJECTS_REMOVED,
          new Object[] { object },
          rowIndex));
    }
  }

  /**
   * The arguments must name exactly the rows firstIndex to firstIndex+count-1 by identity; for
   * example, with 5 rows and 2 objects, firstIndex can be at most 3. Objects are removed last to
   * first so that earlier indices do not shift.
   */
  void removeObjectsInternal(Object[] objects, int firstIndex) {
    int count = objects.length;
    if (count == 0) {
      return;
    }
    if (firstIndex < 0 || firstIndex > objectCount - count) {
      throw new IllegalArgumentException("firstIndex out of range");
    }
    for (int i = 0; i < count; i++) {
      if (objectList.get(firstIndex + i) != objects[i]) {
        throw new IllegalArgumentException("inconsistent arguments"
                                           + " to removeObjects");
      }
    }
    int oldrowcount = objectCount;
    int newrowcount = objectCount - count;
    int rowIndex = firstIndex;
    for (int i = count - 1; i >= 0; i--) {
      internalObjectsRemove(rowIndex + i);
    }
    for (int i = 0; i < columns.length; i++) {
      IlvColumnStorage storage = columns[i].storage;
      if (storage != null) storage.removeRows(oldrowcount, rowIndex, count);
    }
    objectCount = newrowcount;
  }

  /**
   * The checks are repeated here so that invalid arguments throw before any BEFORE event is fired.
   */
  public void removeObjects(Object[] objects, int firstIndex) {
    int count = objects.length;
    if (count == 0) {
      return;
    }
    if (firstIndex < 0 || firstIndex > objectCount - count) {
      throw new IllegalArgumentException("firstIndex out of range");
    }
    for (int i = 0; i < count; i++) {
      if (objectList.get(firstIndex + i) != objects[i]) {
        throw new IllegalArgumentException("inconsistent arguments"
                                           + " to removeObjects");
      }
    }
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
        objects,
        firstIndex));
    removeObjectsInternal(objects, firstIndex);
    fireModelEvent(new FlatListModelEvent(
        this,
        FlatListModelEvent.Type.OBJECTS_REMOVED,
        objects,
        firstIndex));
  }

  public void clear() {
    if (objectCount > 0) {
      // A single snapshot is taken before clearing and serves both events, because objectList is
      // emptied in between.
      Object[] objects = objectList.toArray();
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
          objects,
          0));
      int oldrowcount = objectCount;
      int newrowcount = 0;
      objectList.clear();
      for (int i = 0; i < columns.length; i++) {
        IlvColumnStorage storage = columns[i].storage;
        if (storage != null) storage.shrinkRowCount(0);
      }
      objectCount = newrowcount;
      fireModelEvent(new FlatListModelEvent(
          this,
          FlatListModelEvent.Type.OBJECTS_REMOVED,
          objects,
          0));
    }
  }

  /**
   * Double columns get a double storage, which setObjects moves through getDoubleAt and
   * setDoubleAt; all other non-computed types use object storage.
   */
  protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo columnInfo) {
    // if this is a computed column then use the computed column storage
    if (columnInfo instanceof IlvComputedColumnInfo) {
      return new IlvComputedColumnStorage(this, (IlvComputedColumnInfo)columnInfo);
    }
    // otherwise, specialize the storage depending on the column type
    else if (columnInfo.getType() == Double.class) {
      return new IlvDoubleColumnStorage(this);
    } else {
      return new IlvObjectColumnStorage(this);
    }
  }

  /**
   * A column added to a model that already has rows is grown to objectCount so that its row
   * indices match objectList.
   */
  @Override
  void prepareColumn(Column column) {
    column.storage = createColumnStorage(column.info);
    if (column.storage != null) {
      if (objectCount > 0) {
        column.storage.growRowCount(objectCount, 0);
      }
    }
  }

  /**
   * Every constructor calls this after super, and the collection constructor needs it before
   * setObjects, which reads objectList.
   */
  private void initialize() {
    objectCount = 0;
    objectList = new IlvHashTreeList();
    objectsView = Collections.unmodifiableList(objectList);
  }

  public IlvDefaultFlatListModel() {
    initialize();
  }

  public IlvDefaultFlatListModel(int initialCapacity) {
    super(initialCapacity);
    initialize();
  }

  public IlvDefaultFlatListModel(IlvDataColumnInfo[] columnInfos) {
    super(columnInfos);
    initialize();
  }

  public IlvDefaultFlatListModel(Collection objects,
                                 IlvDataColumnInfo[] columnInfos) {
    super(columnInfos);
    initialize();
    setObjects(objects);
  }

  @Override
  public void dispose() {
    // After dispose, objectList and objectsView are null, so the object-based methods can no
    // longer be used.
    super.dispose();
    if (objectList != null) {
      objectList = null;
      objectsView = null;
    }
  }

  @Override
  public Object clone() {
    // The list is cloned and a new view is wrapped around the clone's list; the field copied by
    // super.clone would still wrap the original's list.
    IlvDefaultFlatListModel model = (IlvDefaultFlatListModel) super.clone();
    model.objectCount = objectCount;
    model.objectList = (IlvHashTreeList) objectList.clone();
    model.objectsView = Collections.unmodifiableList(model.objectList);
    return model;
  }

}
