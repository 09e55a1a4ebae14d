package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvAbstractFlatListModel;
import ilog.views.chart.datax.flat.list.IlvBasicFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.list.internal.IlvRowIndexCache;
import ilog.views.util.event.IlvEventType;

import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.tree.TreePath;

/**
 * Flat list model for a tree list model.
 * <p>
 * This kind of model is used to transform an {@link IlvTreeListModel} into a
 * flat list model whose rows are the nodes of the tree.
 * <p>
 * The model has an additional column named <code>path</code> (property
 * {@link #getPathProperty}) which contains the path to an object in the tree.
 * In its default mode, the path starts from the root node and contains the
 * string value of each node in the path; also look at
 * {@link #setPathValueProperty(String)} and {@link #getPathValueSeparator()}
 * for alternative ways for computing the path string.
 * <p>
 * This class also has methods like {@link #getObjects} which give access to
 * the rows as a list of tree nodes.
 * <p>
 * The root depth of the tree model is provided as a parameter to the
 * constructors.
 */
public class IlvTreeListToFlatListModel extends IlvBasicFlatListModel
{
    private final int supportedEventsMask;
        
    private IlvTreeListModel treeModel;
    private int rootDepth;
    private boolean columnsDerived;
    private ArrayList<FlatListModelEvent> pendingEvents = new ArrayList<FlatListModelEvent>();
    private int batchDepth = 0;
    private static final FlatListModelEvent[] NO_EVENTS = new FlatListModelEvent[0];
    private NotifyingRowIndexCache rowIndexCache;
    private IlvDefaultDataColumnInfo pathColumnInfo = new IlvDefaultDataColumnInfo("path", Object.class);
    private int pathColumnIndex;
    private static final String STRING_MODE = "%string";
    private static final String INDEX_MODE = "%index";
    private String pathValueProperty = STRING_MODE;
    private int pathValueColumn = -1;
    private String pathValueSeparator = "/";
    private TreeListModelListener treeListener;

    void beginBatch()
    {
        synchronized (this) {
            batchDepth += 1;
        }
    }

    void queueOrFireEvent(FlatListModelEvent ev)
    {
        // Events are queued while a batch is open; firing happens outside the lock
        synchronized (this) {
            if (batchDepth > 0) {
                pendingEvents.add(ev);
                return;
            }
        }
        fireModelEvent(ev);
    }

    void endBatchAndFlush()
    {
        FlatListModelEvent[] evlist;
        // Closes a batch and fires the queued events once the outermost batch ends
        synchronized (this) {
            batchDepth -= 1;
            if (batchDepth > 0) {
                return;
            }
            if (pendingEvents.size() == 0) {
                return;
            }
            evlist = pendingEvents.toArray(NO_EVENTS);
            pendingEvents.clear();
        }
        for (int i = 0; i < evlist.length; i++) {
            fireModelEvent(evlist[i]);
        }
    }

    public int getRowCount()
    {
        return rowIndexCache.getRowCount();
    }

    // helper for the cache
    void fireRootDataChanged()
    {
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, (Object) null, pathColumnIndex));
    }

    // helper for the cache
    void fireRowsDataChanged(int fromRow, int toRow)
    {
        for (int irow = fromRow; irow <= toRow; irow++) {
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED,
                rowIndexCache.getTreeNodeAt(irow), pathColumnIndex));
        }
    }

    // helper for the cache
    void fireObjectsAdded(int index, List list)
    {
        queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_ADDED, list.toArray(), index));
    }

    // helper for the cache
    void fireObjectsRemoved(int index, List list)
    {
        queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.OBJECTS_REMOVED, list.toArray(), index));
    }

    // helper for the cache
    void fireObjectsReplaced(int index, List oldList, List newList)
    {
        if (oldList.size() > 0) {
            fireObjectsRemoved(index, oldList);
        }
        if (newList.size() > 0) {
            fireObjectsAdded(index, newList);
        }
    }

    private void createRowIndexCache()
    {
        rowIndexCache = new NotifyingRowIndexCache(treeModel, rootDepth, true);
        rowIndexCache.owner = this;
        rowIndexCache.initialize();
    }

    public void firePathColumnDataChanged()
    {
        if (getRowCount() > 0) fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, (Object) null, pathColumnIndex));
    }

    /**
     * Returns the name of the column that stores the path of the element in the
     * tree (relative to the root of the tree). Default value is "path".
     */
    public String getPathProperty()
    {
        return pathColumnInfo.getName();
    }

    /**
     * Sets the name of the column that stores the path of the element in the
     * tree (relative to the root of the tree). Default value is "path".
     */
    public void setPathProperty(String property)
    {
        pathColumnInfo.setName(property);
    }

    /**
     * Computes the value of the path column of an object. The object is
     * represented by its path, for example as computed by {@link #getPath}.
     * When the path points to an element of the tree which is not a child of
     * the previous element of the path, this function throws an exception in
     * "%index" mode.
     *
     * @param path A TreePath to an existing element in the underlying tree
     * model (not necessarily inside this flat model)
     * @return The value of the path column for the specified path.
     */
    public Object computePathValue(TreePath path)
    {
        Object[] list = path.getPath();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                sb.append(pathValueSeparator);
            }
            Object node = list[i];
            if (pathValueProperty == STRING_MODE) {
                sb.append(node.toString());
            } else if (pathValueProperty == INDEX_MODE) {
                int index;
                if (i > 0) {
                    Object parent = list[i - 1];
                    List l = treeModel.getChildren(parent);
                    index = l.indexOf(node);
                } else {
                    index = 0;
                }
                if (index < 0) {
                    throw new IllegalArgumentException("invalid path: wrong child");
                }
                sb.append(index);
            } else if (pathValueColumn >= 0) {
                sb.append(treeModel.getValueAt(node, pathValueColumn));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the property used to compute the path column value. Default is
     * "%string".
     */
    public String getPathValueProperty()
    {
        return pathValueProperty;
    }

    /**
     * Sets the property that is used to compute the path column value. Default
     * is "%string". In that default mode, the {@link Object#toString()} method
     * of each element of the path is computed and appended to the final value
     * using a separator (see {@link #setPathValueSeparator}). This property can
     * also be set to "%index" or to the name of a column of the tree model as
     * well: in this case, the value of each element in this column is simply
     * appended to the path value, e.g. using the "%index" property would produce
     * something like "0/2/5".
     */
    public void setPathValueProperty(String value)
    {
        // Use the shared constants so that identity comparison works below
        if (value.equals("%string")) value = "%string";
        else if (value.equals("%index")) value = "%index";
        boolean changed;
        if (value == STRING_MODE) {
            changed = (pathValueProperty != STRING_MODE);
            pathValueColumn = -1;
        } else if (value == INDEX_MODE) {
            changed = (pathValueProperty != INDEX_MODE);
            pathValueColumn = -1;
        } else {
            int index = pathValueColumn;
            pathValueColumn = IlvColumnUtilities.getColumnIndexByName(this, value);
            changed = (pathValueColumn != index);
        }
        pathValueProperty = value;
        if (changed) {
            // Notify change for the path column
            firePathColumnDataChanged();
        }
    }

    /**
     * Returns the string used to separate elements of the path.
     */
    public String getPathValueSeparator()
    {
        return pathValueSeparator;
    }

    /**
     * Sets the string used to separate elements of the path. Default is "/".
     */
    public void setPathValueSeparator(String value)
    {
        String old = pathValueSeparator;
        pathValueSeparator = value;
        if (!old.equals(value)) {
            // Notify change for the path column
            firePathColumnDataChanged();
        }
    }

    // Implementation of the flattened handler

    /**
     * Returns a list of objects that corresponds to the rows of this model.
     * The list is unmodifiable.
     */
    @Override
    public List getObjects()
    {
        int count = rowIndexCache.getRowCount();
        return (count == 0) ? Collections.EMPTY_LIST : new UnmodifiableFlattenedList(0, count);
    }

    /**
     * Views the tree as a flat list of nodes and returns the value of the cell
     * identified by the specified column for the specified element (row) of the
     * list.
     */
    @Override
    public Object getValueAt(Object object, int columnIndex)
    {
        if (columnIndex == pathColumnIndex && pathColumnIndex >= 0) {
            TreePath path = rowIndexCache.getTreePathOf(object);
            if (path == null) {
                return null;
            }
            return computePathValue(path);
        } else {
            return treeModel.getValueAt(object, columnIndex);
        }
    }

    /**
     * Returns the numeric value for the specified element at the specified row.
     */
    @Override
    public double getDoubleAt(Object object, int columnIndex)
    {
        if (columnIndex == pathColumnIndex && pathColumnIndex >= 0) {
            TreePath path = rowIndexCache.getTreePathOf(object);
            if (path == null) {
                return Double.NaN;
            }
            return convertToDouble(computePathValue(path));
        } else {
            return treeModel.getDoubleAt(object, columnIndex);
        }
    }

    /**
     * Sets a value for the cell identified by the specified column for the
     * specified element of the list.
     */
    @Override
    public void setValueAt(Object object, Object value, int columnIndex)
    {
        if (columnIndex != pathColumnIndex || pathColumnIndex < 0) {
            treeModel.setValueAt(object, value, columnIndex);
        }
    }

    /**
     * Sets a value for the cell identified by the specified column for the specified element
     * of the list.
     */
    @Override
    public void setDoubleAt(double value, Object object, int columnIndex)
    {
        if (columnIndex != pathColumnIndex || pathColumnIndex < 0) {
            treeModel.setDoubleAt(value, object, columnIndex);
        }
    }

    /**
     * Returns <code>true</code> if the column of the specified index is a
     * column whose values are computed by this model uniquely (setting these
     * values has no effect).
     */
    @Override
    protected boolean isColumnComputed(int columnIndex)
    {
        return columnIndex == pathColumnIndex;
    }

    /**
     * Returns the mask of the event types supported by this model.
     */
    @Override
    public int getSupportedEventsMask()
    {
        return supportedEventsMask;
    }

    /**
     * Returns the path from the root of the underlying {@link IlvTreeListModel}
     * tree model to the specified object.
     * 
     * @return The path, as a TreePath, to the specified object, or
     * <code>null</code> if it is not known.
     */
    public TreePath getPath(Object object)
    {
        return rowIndexCache.getTreePathOf(object);
    }

    // Creates the listener that forwards the events of the underlying tree model.
    private void createTreeListener()
    {
        treeListener = new TreeListModelListener() {
            @Override
            public void eventSeriesBegin()
            {
                startBatch();
            }

            @Override
            public void eventSeriesEnd()
            {
                endBatch();
            }

            @Override
            public void dataChanged(TreeListModelEvent ev)
            {
                onDataChanged(ev.getObject(), ev.getObjectPath(), ev.isRecursive(), ev.getColumn(), ev.getColumnInfo());
            }

            @Override
            public void beforeDataChange(TreeListModelEvent ev)
            {
            }

            @Override
            public void objectsChanged(TreeListModelEvent ev)
            {
                onObjectsChanged(ev.getParent(), ev.getParentPath(), ev.getOldObjects(), ev.getNewObjects(), ev
                    .getFirstIndex());
            }

            @Override
            public void beforeObjectsRemoved(TreeListModelEvent ev)
            {
            }

            @Override
            public void duringObjectsRemoved(TreeListModelEvent ev)
            {
            }

            @Override
            public void columnAdded(TreeListModelEvent ev)
            {
                onColumnAdded(ev.getColumn(), ev.getColumnInfo());
            }

            @Override
            public void columnRemoved(TreeListModelEvent ev)
            {
                onColumnRemoved(ev.getColumn(), ev.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(TreeListModelEvent ev)
            {
                onBeforeColumnRemoved(ev.getColumn(), ev.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(TreeListModelEvent ev)
            {
                onColumnPropertyChanged((TreeListModelEvent.Type.ColumnPropertyChangeType) ev.getType(), ev.getColumn(),
                    ev.getColumnInfo(), ev.getOldValue(), ev.getNewValue());
            }
        };
    }

    // #region ----- Listener implementation for the tree model -----
    void onDataChanged(Object object, TreePath path, boolean recursive, int col, IlvDataColumnInfo columnInfo)
    {
        if (col >= 0 && !columnsDerived) {
            col = IlvColumnUtilities.getColumnIndex(this, columnInfo);
            if (col < 0) {
                return;
            }
        }
        if (path.getPathCount() - 1 > rootDepth) {
            return;
        }
        int[] rows = rowIndexCache.getRowIntervalForPath(path);
        int firstRow = rows[0];
        int lastRow = rows[1];
        // Notify change for the specified column as usual
        if (path.getParentPath() == null && recursive) {
            // Data change on root: send a single event with null
            queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, (Object) null, col));
        } else {
            for (int index = firstRow; index <= (recursive ? lastRow : firstRow); index++) {
                queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED,
                    rowIndexCache.getTreeNodeAt(index), col));
            }
        }
        // Notify change for the path column if appropriate
        if (col >= 0 && (pathValueProperty == STRING_MODE || col == pathValueColumn)) {
            if (path.getParentPath() == null) {
                // Data change on root: send a single event with null
                queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED, (Object) null, pathColumnIndex));
            } else {
                for (int index = firstRow; index <= lastRow; index++) {
                    queueOrFireEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.DATA_CHANGED,
                        rowIndexCache.getTreeNodeAt(index), pathColumnIndex));
                }
            }
        }
    }

    void onObjectsChanged(Object parent, TreePath parentPath, Object[] oldObjects, Object[] newObjects, int index)
    {
        beginBatch();
        // Handle REMOVED(oldObjects) event.
        if (oldObjects.length > 0) {
            for (int i = 0; i < oldObjects.length; i++) {
                TreePath oldPath = (parentPath != null) ? parentPath.pathByAddingChild(oldObjects[i]) : new TreePath(
                    oldObjects[i]);
                rowIndexCache.noteBranchDeleted(oldPath, index + i - i);
            }
        }
        // Handle ADDED(newObjects) event.
        if (newObjects.length > 0) {
            for (int i = 0; i < newObjects.length; i++) {
                TreePath newPath = (parentPath != null) ? parentPath.pathByAddingChild(newObjects[i]) : new TreePath(
                    newObjects[i]);
                rowIndexCache.noteBranchInserted(newPath);
            }
        }
        endBatchAndFlush();
        // Notify the path column if it depends on indices.
        if (pathValueProperty == INDEX_MODE) {
            // The indices of the following children of the parent have changed
            rowIndexCache.noteBranchPartShifted(parentPath, index + newObjects.length);
        }
    }

    void onColumnAdded(int col, IlvDataColumnInfo columnInfo)
    {
        if (columnsDerived) {
            // The column indices of the existing columns are shifted
            pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex + (pathColumnIndex >= col ? 1 : 0)
                : (columnInfo == pathColumnInfo) ? col : -1;
            super.insertColumn(col, columnInfo);
            assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
        } else {
            pathColumnIndex = IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
        }
    }

    void onColumnRemoved(int col, IlvDataColumnInfo columnInfo)
    {
        if (!columnsDerived) {
            col = IlvColumnUtilities.getColumnIndex(this, columnInfo);
            if (col < 0) {
                return;
            }
        }
        // The column indices of the existing columns are shifted
        pathColumnIndex = pathColumnIndex >= 0 && col != pathColumnIndex ? pathColumnIndex - (pathColumnIndex >= col ? 1
            : 0) : -1;
        super.removeColumn(col);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    void onBeforeColumnRemoved(int col, IlvDataColumnInfo columnInfo)
    {
        if ((getSupportedEventsMask() & 8) != 0) {
            if (!columnsDerived) {
                col = IlvColumnUtilities.getColumnIndex(this, columnInfo);
                if (col < 0) {
                    return;
                }
            }
            fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED, col, columnInfo));
        }
    }

    void onColumnPropertyChanged(TreeListModelEvent.Type.ColumnPropertyChangeType typeParam, int col,
                                 IlvDataColumnInfo columnInfo, Object oldValue, Object newValue)
    {
        if (!columnsDerived) {
            col = IlvColumnUtilities.getColumnIndex(this, columnInfo);
            if (col < 0) {
                return;
            }
        }
        // Fire the same event
        fireModelEvent(new FlatListModelEvent(this, new FlatListModelEvent.Type.ColumnPropertyChangeType(
            ((IlvEventType) typeParam).getName(), typeParam.getPropertyName()), col, oldValue, newValue));
    }

    // #endregion
    // #region ----- Unsupported methods because we are not editable, we just show the data of an external tree list model -----
    public void setRowCount(int count)
    {
        throw new UnsupportedOperationException();
    }

    public void addRow()
    {
        throw new UnsupportedOperationException();
    }

    public void addRow(Object[] values)
    {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row)
    {
        throw new UnsupportedOperationException();
    }

    public void insertRows(int row, int count)
    {
        throw new UnsupportedOperationException();
    }

    public void insertRow(int row, Object[] values)
    {
        throw new UnsupportedOperationException();
    }

    public void removeRow(int row)
    {
        throw new UnsupportedOperationException();
    }

    public void removeRows(int row, int count)
    {
        throw new UnsupportedOperationException();
    }

    // #endregion
    // #region ----- Unsupported methods if we have derived columns, otherwise they affect this model -----
    private void rejectColumnChange()
    {
        throw new RuntimeException("Changing the columns of this model is not allowed. " +
            "You need to change the columns of the underlying model instead, or use a " +
            "constructor that takes an array of columns.");
    }

    void applyColumnCount(int count)
    {
        // The column indices of the existing columns are NOT shifted
        pathColumnIndex = pathColumnIndex >= count ? -1 : pathColumnIndex;
        super.setColumnCount(count);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void setColumnCount(int count)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            applyColumnCount(count);
        }
    }

    final void insertColumnInternal(int index, IlvDataColumnInfo info)
    {
        // The column indices of the existing columns are shifted
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex + (pathColumnIndex >= index ? 1 : 0)
            : (info == pathColumnInfo) ? index : -1;
        super.insertColumn(index, info);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void insertColumn(int index, IlvDataColumnInfo info)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            insertColumnInternal(index, info);
        }
    }

    void insertColumnWithObjects(int index, IlvDataColumnInfo info, Object[] objects)
    {
        // The column indices of the existing columns are shifted
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex + (pathColumnIndex >= index ? 1 : 0)
            : (info == pathColumnInfo) ? index : -1;
        super.insertColumn(index, info, objects);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void insertColumn(int index, IlvDataColumnInfo info, Object[] objects)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            insertColumnWithObjects(index, info, objects);
        }
    }

    void insertColumnWithDoubles(int index, IlvDataColumnInfo info, double[] values)
    {
        super.insertColumn(index, info, values);
        // The column indices of the existing columns are shifted
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex + (pathColumnIndex >= index ? 1 : 0)
            : (info == pathColumnInfo) ? index : -1;
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void insertColumn(int index, IlvDataColumnInfo info, double[] values)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            insertColumnWithDoubles(index, info, values);
        }
    }

    final void removeColumnInternal(int index)
    {
        // Fire the before-removal event
        fireModelEvent(new FlatListModelEvent(this, FlatListModelEvent.Type.BEFORE_COLUMN_REMOVED, index, getColumn(index)));
        // The column indices of the existing columns are shifted
        pathColumnIndex = pathColumnIndex >= 0 && index != pathColumnIndex ? pathColumnIndex - (pathColumnIndex >= index ? 1
            : 0) : -1;
        super.removeColumn(index);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void removeColumn(int index)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            removeColumnInternal(index);
        }
    }

    void applyColumns(List<IlvDataColumnInfo> columns)
    {
        // The column indices of the existing columns are NOT shifted
        pathColumnIndex = columns.indexOf(pathColumnInfo);
        super.setColumns(columns);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void setColumns(List<IlvDataColumnInfo> columns)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            applyColumns(columns);
        }
    }

    void applySetColumn(int index, IlvDataColumnInfo info)
    {
        // The column indices of the other columns are NOT shifted
        pathColumnIndex = (info == pathColumnInfo) ? index : (index < getColumnCount() && getColumn(index) == pathColumnInfo) ? -1
            : pathColumnIndex;
        super.setColumn(index, info);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
    }

    @Override
    public void setColumn(int index, IlvDataColumnInfo info)
    {
        if (columnsDerived) {
            rejectColumnChange();
        } else {
            applySetColumn(index, info);
        }
    }

    // Combines the events mask of the tree model with the requested mask:
    // only bit 8 is kept, and only if the tree model supports it.
    private int computeEventMask(int inputMask, int model)
    {
        return ((inputMask & 8) != 0 ? 8 : 0) & model;
    }

    private void registerTreeListener()
    {
        createTreeListener();
        treeModel.addTreeListModelListener(treeListener);
    }

    /**
     * Constructs a new {@link IlvTreeListToFlatListModel} for the specified
     * tree model with the default events mask.
     * 
     * @param treeModel The tree list model that will provide the actual data of
     * this list model.
     * @param rootDepth The depth of the root of the tree.
     */
    public IlvTreeListToFlatListModel(IlvTreeListModel treeModel, int rootDepth)
    {
        this(treeModel, rootDepth, 11);
    }

    /**
     * @param treeModel The underlying tree model.
     * @param rootDepth The depth of the root of the tree.
     * @param supportedEventsMask The mask representing the events that are
     * propagated by the model.
     */
    public IlvTreeListToFlatListModel(IlvTreeListModel treeModel, int rootDepth, int supportedEventsMask)
    {
        super(IlvColumnUtilities.getColumnsArray(treeModel));
        this.supportedEventsMask = computeEventMask(treeModel.getSupportedEventsMask(), supportedEventsMask);
        this.treeModel = treeModel;
        this.rootDepth = rootDepth;
        columnsDerived = true;
        // Add the path column right now
        pathColumnIndex = -1;
        insertColumnInternal(getColumnCount(), pathColumnInfo);
        pathColumnIndex = IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
        // Update the cache and register
        createRowIndexCache();
        registerTreeListener();
    }

    /**
     * Constructs a new {@link IlvTreeListToFlatListModel} for the specified
     * tree model with the default events mask, using the specified column
     * infos for the output model.
     * 
     * @param treeModel The tree list model that will provide the actual data of
     * this list model.
     * @param rootDepth The depth of the root of the tree.
     * @param columns The output columns for this model. A column with path
     * value ("path" by default) will be added at the end.
     */
    public IlvTreeListToFlatListModel(IlvTreeListModel treeModel, int rootDepth, IlvDataColumnInfo[] columns)
    {
        this(treeModel, rootDepth, columns, 11);
    }

    /**
     * @param treeModel The underlying tree model.
     * @param rootDepth The depth of the root of the tree.
     * @param columns The output columns for this model. A column with path
     * value ("path" by default) will be added at the end.
     * @param supportedEventsMask The mask representing the events which are
     * propagated by the model.
     */
    public IlvTreeListToFlatListModel(IlvTreeListModel treeModel, int rootDepth, IlvDataColumnInfo[] columns,
                                      int supportedEventsMask)
    {
        super(columns);
        this.supportedEventsMask = computeEventMask(treeModel.getSupportedEventsMask(), supportedEventsMask);
        this.treeModel = treeModel;
        this.rootDepth = rootDepth;
        columnsDerived = false;
        // Add the path column right now
        pathColumnIndex = -1;
        addColumn(pathColumnInfo);
        pathColumnIndex = IlvColumnUtilities.getColumnIndex(this, pathColumnInfo);
        // Update the cache and register
        createRowIndexCache();
        registerTreeListener();
    }

    /**
     * Disposes the model: this disconnects it from the underlying tree model
     * and releases the row index cache.
     */
    @Override
    public void dispose()
    {
        if (treeModel != null) {
            treeModel.removeTreeListModelListener(treeListener);
            rowIndexCache.dispose();
            // More cleanup
            treeModel = null;
            rowIndexCache = null;
            treeListener = null;
        }
        super.dispose();
    }

    /**
     * Disconnects this flat list model from the underlying tree list model: it
     * stops listening to the events of the tree list model.
     */
    @Override
    public void disconnect()
    {
        treeModel.removeTreeListModelListener(treeListener);
        super.disconnect();
    }

    /**
     * Returns a clone of this model. The clone shares the same underlying tree
     * list model with this model. However it has its own row cache, path column
     * info, and listener instances; in particular, it is connected to the tree
     * model.
     */
    @Override
    public Object clone()
    {
        IlvTreeListToFlatListModel model = (IlvTreeListToFlatListModel)super.clone();
        // Initialize the clone: reset the listeners, the columns, ...
        model.treeModel = treeModel;
        model.rootDepth = rootDepth;
        model.columnsDerived = columnsDerived;
        model.pendingEvents = new ArrayList<FlatListModelEvent>();
        model.batchDepth = 0;
        // Clone the cache as well, which keeps a reference to the model
        model.rowIndexCache = rowIndexCache.cloneFor(model);
        // Remove and add back the path column, to have a new instance of
        // IlvDataColumnInfo for it.
        model.pathColumnInfo = (IlvDefaultDataColumnInfo)pathColumnInfo.clone();
        if (pathColumnIndex >= 0) {
            model.removeColumnInternal(pathColumnIndex);
            model.insertColumnInternal(pathColumnIndex, model.pathColumnInfo);
        }
        model.pathColumnIndex = IlvColumnUtilities.getColumnIndex(model, model.pathColumnInfo);
        model.pathValueProperty = pathValueProperty;
        model.pathValueColumn = pathValueColumn;
        model.pathValueSeparator = pathValueSeparator;
        // The clone needs its own tree listener.
        model.registerTreeListener();
        return model;
    }

    // #endregion
    // Read-only view on a range of the rows of this model.
    private class UnmodifiableFlattenedList extends AbstractList implements List
    {
        private int offset;
        private int length;
        private int expectedModCount;

        UnmodifiableFlattenedList(int i, int l)
        {
            offset = i;
            length = l;
            expectedModCount = rowIndexCache.getModCount();
        }

        @Override
        public int size()
        {
            return length;
        }

        @Override
        public boolean isEmpty()
        {
            return length == 0;
        }

        @Override
        public boolean contains(Object object)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (object != null) {
                for (int i = 0; i < length; i++) {
                    if (object.equals(rowIndexCache.getTreeNodeAt(offset + i))) {
                        return true;
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    if (rowIndexCache.getTreeNodeAt(offset + i) == null) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Iterator iterator()
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            return new Iterator() {
                private int index = 0;

                @Override
                public boolean hasNext()
                {
                    return index < length;
                }

                @Override
                public Object next()
                {
                    if (rowIndexCache.getModCount() != expectedModCount) {
                        throw new ConcurrentModificationException();
                    }
                    if (index < length) {
                        return rowIndexCache.getTreeNodeAt(offset + index++);
                    }
                    throw new NoSuchElementException();
                }

                @Override
                public void remove()
                {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public Object[] toArray()
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            Object[] array = new Object[length];
            for (int i = 0; i < length; i++) {
                array[i] = rowIndexCache.getTreeNodeAt(offset + i);
            }
            return array;
        }

        @Override
        public Object[] toArray(Object a[])
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (a.length < length) {
                a = (Object[])Array.newInstance(a.getClass().getComponentType(), length);
            }
            for (int i = 0; i < length; i++) {
                a[i] = rowIndexCache.getTreeNodeAt(offset + i);
            }
            if (a.length > length) {
                a[length] = null;
            }
            return a;
        }

        @Override
        public boolean add(Object o)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection c)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection c)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(Collection c)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object get(int i)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (i >= 0 && i < length) {
                return rowIndexCache.getTreeNodeAt(offset + i);
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        @Override
        public Object set(int i, Object element)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void add(int i, Object element)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Object remove(int i)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(int i, Collection c)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public int indexOf(Object object)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (object != null) {
                for (int i = 0; i < length; i++) {
                    if (object.equals(rowIndexCache.getTreeNodeAt(offset + i))) {
                        return i;
                    }
                }
            } else {
                for (int i = 0; i < length; i++) {
                    if (rowIndexCache.getTreeNodeAt(offset + i) == null) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public int lastIndexOf(Object object)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (object != null) {
                for (int i = length - 1; i >= 0; i--) {
                    if (object.equals(rowIndexCache.getTreeNodeAt(offset + i))) {
                        return i;
                    }
                }
            } else {
                for (int i = length - 1; i >= 0; i--) {
                    if (rowIndexCache.getTreeNodeAt(offset + i) == null) {
                        return i;
                    }
                }
            }
            return -1;
        }

        @Override
        public ListIterator listIterator()
        {
            return listIterator(0);
        }

        @Override
        public ListIterator listIterator(int i)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            return new ListIterator() {
                private int index = i;

                @Override
                public boolean hasNext()
                {
                    return index < length;
                }

                @Override
                public Object next()
                {
                    if (rowIndexCache.getModCount() != expectedModCount) {
                        throw new ConcurrentModificationException();
                    }
                    if (index < length) {
                        return rowIndexCache.getTreeNodeAt(offset + index++);
                    }
                    throw new NoSuchElementException();
                }

                @Override
                public boolean hasPrevious()
                {
                    return index > 0;
                }

                @Override
                public Object previous()
                {
                    if (rowIndexCache.getModCount() != expectedModCount) {
                        throw new ConcurrentModificationException();
                    }
                    if (index > 0) {
                        return rowIndexCache.getTreeNodeAt(offset + --index);
                    }
                    throw new NoSuchElementException();
                }

                @Override
                public int nextIndex()
                {
                    return index;
                }

                @Override
                public int previousIndex()
                {
                    return index - 1;
                }

                @Override
                public void remove()
                {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void set(Object o)
                {
                    throw new UnsupportedOperationException();
                }

                @Override
                public void add(Object o)
                {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public List subList(int fromIndex, int toIndex)
        {
            if (rowIndexCache.getModCount() != expectedModCount) {
                throw new ConcurrentModificationException();
            }
            if (fromIndex >= 0 && toIndex >= fromIndex && toIndex <= length) {
                return new UnmodifiableFlattenedList(offset + fromIndex, toIndex - fromIndex);
            } else {
                throw new IndexOutOfBoundsException();
            }
        }
    }

    // Subclass of the normal cache that notifies the owner when parts are
    // changed. It also skips shift notifications when the path column is absent.
    static class NotifyingRowIndexCache extends IlvRowIndexCache
    {
        private IlvTreeListToFlatListModel owner;

        @Override
        protected void afterRootShifted()
        {
            owner.fireRootDataChanged();
        }

        @Override
        protected void afterBranchPartShifted(int fromRow, int toRow)
        {
            owner.fireRowsDataChanged(fromRow, toRow);
        }

        @Override
        protected void afterBranchPartInserted(int index, List addedObjects)
        {
            owner.fireObjectsAdded(index, addedObjects);
        }

        @Override
        protected void afterBranchPartDeleted(int index, List removedObjects)
        {
            owner.fireObjectsRemoved(index, removedObjects);
        }

        protected void afterBranchPartChanged(int index, List removedObjects, List addedObjects)
        {
            owner.fireObjectsReplaced(index, removedObjects, addedObjects);
        }

        @Override
        public void noteBranchPartShifted(TreePath branch, int firstIndex)
        {
            if (owner.pathColumnIndex >= 0) {
                super.noteBranchPartShifted(branch, firstIndex);
            }
        }

        NotifyingRowIndexCache(IlvTreeListModel treeModel, int rootDepth, boolean keyColumnOwned)
        {
            super(treeModel, rootDepth, keyColumnOwned);
        }

        NotifyingRowIndexCache cloneFor(IlvTreeListToFlatListModel model)
        {
            NotifyingRowIndexCache cache = (NotifyingRowIndexCache)super.clone();
            cache.owner = model;
            return cache;
        }
    }
}
