package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.list.internal.IlvRowIndexCache;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * A flat table model that wraps a tree list model.
 * <p>
 * The table has the columns of the tree list model and one additional column
 * that contains a value computed from the path of each node.
 * <p>
 * The rows are determined by the rows of the tree list model. The row index is
 * a flattened version of the children model.
 * <p>
 * Access to any cells reflects the contents of those of the tree list model.
 * <p>
 * Notifications gleaned from the tree are used to update the table.
 * </p>
 * <p>
 * You can change either the tree model's data or this table model's data.
 * Please note that changes done to this table model by setValueAt() and
 * setDoubleAt() will be propagated to the underlying tree list model. Adding
 * and removing rows is not allowed in this model: use the underlying tree list
 * model to achieve this.
 * </p>
 * <p>
 * Column management: If the columns are taken from the tree list model,
 * changing the columns of this model is not allowed; change the columns of the
 * underlying model instead. Alternatively, use one of the constructors that
 * allows you to pass an array of IlvDataColumnInfo as the column definitions.
 * </p>
 * 
 * @see IlvTreeListModel
 */
public class IlvTreeListToFlatTableModel
        extends IlvDefaultFlatTableModel {
    private final int supportedEventsMask;
    private IlvTreeListModel treeModel;
    private int rootLevel;
    private boolean columnsLinked;
    private ArrayList<FlatTableModelEvent> pendingEvents = new ArrayList<FlatTableModelEvent>();
    private int batchDepth = 0;
    private static final FlatTableModelEvent[] EMPTY_EVENTS = new FlatTableModelEvent[0];
    private NotifyingRowIndexCache rowIndexCache;
    private IlvDefaultDataColumnInfo pathColumnInfo = new IlvDefaultDataColumnInfo(
            "path", Object.class);
    private int pathColumnIndex;

    void incrementBatchDepth() {
        synchronized (this) {
            batchDepth++;
        }
    }

    void fireOrQueue(FlatTableModelEvent anEvent) {
        synchronized (this) {
            if (batchDepth > 0) {
                pendingEvents.add(anEvent);
                return;
            }
        }
        fireModelEvent(anEvent);
    }

    void endBatchAndFlush() {
        FlatTableModelEvent[] events;
        synchronized (this) {
            batchDepth--;
            if (batchDepth > 0) {
                return;
            }
            if (pendingEvents.size() == 0) {
                return;
            }
            events = pendingEvents.toArray(EMPTY_EVENTS);
            pendingEvents.clear();
        }
        for (int i = 0; i < events.length; i++) {
            fireModelEvent(events[i]);
        }
    }

    @Override
    public int getRowCount() {
        return rowIndexCache.getRowCount();
    }

    void fireAllRowsChanged() {
        fireModelEvent(new FlatTableModelEvent(this,
                FlatTableModelEvent.Type.DATA_CHANGED, 0,
                rowIndexCache.getRowCount() - 1, pathColumnIndex));
    }

    void fireRowsDataChanged(int startRow, int endRow) {
        if (startRow <= endRow)
            fireModelEvent(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, startRow, endRow,
                    pathColumnIndex));
    }

    void fireRowsAdded(int row, List objects) {
        fireOrQueue(new FlatTableModelEvent(this,
                FlatTableModelEvent.Type.ROWS_ADDED, row, row + objects.size()
                        - 1));
    }

    void fireRowsRemoved(int row, List objects) {
        fireOrQueue(new FlatTableModelEvent(this,
                FlatTableModelEvent.Type.ROWS_REMOVED, row, row
                        + objects.size() - 1));
    }

    void fireRowsReplaced(int row, List oldObjects, List newObjects) {
        int old = oldObjects.size();
        int n = newObjects.size();
        if (n > old) {
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, row, row + old - 1,
                    -1));
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.ROWS_ADDED, row + old, row + n
                            - 1));
        } else if (n < old) {
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, row, row + n - 1, -1));
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.ROWS_REMOVED, row + n, row + old
                            - 1));
        } else {
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, row, row + n - 1, -1));
        }
    }

    private void initRowIndexCache() {
        rowIndexCache = new NotifyingRowIndexCache(treeModel, rootLevel, false);
        rowIndexCache.owner = this;
        rowIndexCache.initialize();
    }

    /**
     * Send a change event for the column with the path to the data.
     */
    public void firePathColumnDataChanged() {
        int n = getRowCount();
        if (n > 0) {
            fireModelEvent(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, 0, n - 1,
                    pathColumnIndex));
        }
    }

    /**
     * Get the name of the column that contains the path property.
     * 
     * @return The name of the property
     */
    public String getPathProperty() {
        return pathColumnInfo.getName();
    }

    /**
     * Change the name of the property that contains the path.
     * 
     * @param name
     *            The new name
     */
    public void setPathProperty(String name) {
        pathColumnInfo.setName(name);
    }

    /**
     * Compute the path string for a given path of a node.
     * 
     * @param path
     *            The path
     * @return The path string
     */
    public Object computePathValue(TreePath path) {
        Object[] pathNodes = path.getPath();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < pathNodes.length; i++) {
            if (i > 0) {
                buffer.append(pathValueSeparator);
            }
            Object node = pathNodes[i];
            if (pathValueMode == STRING_MODE) {
                buffer.append(node.toString());
            } else if (pathValueMode == INDEX_MODE) {
                int index = i > 0 ? treeModel.getChildren(pathNodes[i - 1])
                        .indexOf(node) : 0;
                if (index < 0) {
                    throw new IllegalArgumentException(
                            "invalid path: wrong child");
                }
                buffer.append(index);
            } else {
                if (pathValueColumn >= 0) {
                    buffer.append(treeModel.getValueAt(node, pathValueColumn));
                }
            }
        }
        return buffer.toString();
    }

    private static final String STRING_MODE = "%string";
    private static final String INDEX_MODE = "%index";

    private String pathValueMode = STRING_MODE;
    private int pathValueColumn = -1;

    /**
     * Get the current path value operation mode.
     * 
     * @return One of the constants STRING_MODE,INDEX_MODE, or the name of the
     *         column used for the leaf path values.
     */
    public String getPathValueProperty() {
        return pathValueMode;
    }

    /**
     * Set the mode in which to compute the path values.
     * 
     * @param mode
     *            The mode in which the path values should be computed. One of
     *            the constants STRING_MODE,INDEX_MODE, or the name of a column
     *            that is then used for the leaf values.
     */
    public void setPathValueProperty(String mode) {
        if (mode.equals(STRING_MODE)) {
            mode = STRING_MODE;
        } else if (mode.equals(INDEX_MODE)) {
            mode = INDEX_MODE;
        }
        boolean changed = false;
        if (mode == STRING_MODE) {
            changed = pathValueMode != STRING_MODE;
            pathValueColumn = -1;
        } else if (mode == INDEX_MODE) {
            changed = pathValueMode != INDEX_MODE;
            pathValueColumn = -1;
        } else {
            int oldColumn = pathValueColumn;
            pathValueColumn = IlvColumnUtilities.getColumnIndexByName(this,
                    mode);
            changed = pathValueColumn != oldColumn;
        }
        pathValueMode = mode;
        if (changed) {
            firePathColumnDataChanged();
        }
    }

    private String pathValueSeparator = "/";

    /**
     * Get the current path value separator.
     * 
     * @return The current path value separator.
     */
    public String getPathValueSeparator() {
        return pathValueSeparator;
    }

    /**
     * Set the current path value separator
     * 
     * @param separator
     *            The new separator
     */
    public void setPathValueSeparator(String separator) {
        String oldSeparator = pathValueSeparator;
        pathValueSeparator = separator;
        if (!oldSeparator.equals(separator)) {
            firePathColumnDataChanged();
        }
    }

    /**
     * Access to the value stored at given row and column. For the path column
     * the computed path value is returned, otherwise the value of the tree
     * node of the given row.
     */
    @Override
    public Object getValueAt(int row, int column) {
        if (column != pathColumnIndex || column < 0) {
            Object node = rowIndexCache.getTreeNodeAt(row);
            if (node == null) {
                return null;
            }
            return treeModel.getValueAt(node, column);
        }
        TreePath path = rowIndexCache.getTreePathAt(row);
        if (path == null) {
            return null;
        }
        return computePathValue(path);
    }

    /**
     * Access to the value stored at given row and column.
     * 
     * @return the computed path value converted to a double for the path
     *         column, the double value of the tree node otherwise
     */
    @Override
    public double getDoubleAt(int row, int column) {
        if (column != pathColumnIndex || column < 0) {
            Object node = rowIndexCache.getTreeNodeAt(row);
            if (node == null) {
                return Double.NaN;
            }
            return treeModel.getDoubleAt(node, column);
        }
        TreePath path = rowIndexCache.getTreePathAt(row);
        if (path == null) {
            return Double.NaN;
        }
        return convertToDouble(computePathValue(path));
    }

    // Nesting depth of writes to the tree model; the tree's data change
    // events are ignored while it is positive.
    int writeDepth;

    /**
     * Set the value at given row and column.
     * <p>
     * The path column cannot be set; for other columns the value is set on the
     * tree node of the given row.
     */
    @Override
    protected boolean setValueAtInternal(Object value, int row, int column,
            boolean repaint) {
        if (column == pathColumnIndex && column >= 0) {
            return false;
        }
        Object node = rowIndexCache.getTreeNodeAt(row);
        if (node == null) {
            return false;
        }
        if (repaint) {
            writeDepth++;
            try {
                treeModel.setValueAt(value, node, column);
            } finally {
                writeDepth--;
            }
        }
        return true;
    }

    /**
     * Set the value at given row and column.
     * <p>
     * The path column cannot be set; for other columns the value is set on the
     * tree node of the given row.
     */
    @Override
    protected boolean setDoubleAtInternal(double value, int row, int column,
            boolean repaint) {
        if (column == pathColumnIndex && column >= 0) {
            return false;
        }
        Object node = rowIndexCache.getTreeNodeAt(row);
        if (node == null) {
            return false;
        }
        if (repaint) {
            writeDepth++;
            try {
                treeModel.setDoubleAt(value, node, column);
            } finally {
                writeDepth--;
            }
        }
        return true;
    }

    @Override
    protected boolean isColumnComputed(int column) {
        return column == pathColumnIndex;
    }

    /**
     * Return the events supported both by the underlying tree list model and
     * the mask given to the constructor, limited to the before column removed
     * event.
     */
    @Override
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    private TreeListModelListener treeListener;

    private void createTreeListener() {
        treeListener = new TreeListModelListener() {

            @Override
            public void eventSeriesBegin() {
                startBatch();
            }

            @Override
            public void eventSeriesEnd() {
                endBatch();
            }

            @Override
            public void dataChanged(TreeListModelEvent e) {
                if (writeDepth == 0) {
                    fireTreeDataChanged(e.getObject(), e.getObjectPath(),
                            e.isRecursive(), e.getColumn(), e.getColumnInfo());
                }
            }

            @Override
            public void beforeDataChange(TreeListModelEvent e) {
            }

            @Override
            public void objectsChanged(TreeListModelEvent e) {
                onObjectsChanged(e.getParent(), e.getParentPath(),
                        e.getOldObjects(), e.getNewObjects(), e.getFirstIndex());
            }

            @Override
            public void beforeObjectsRemoved(TreeListModelEvent e) {
            }

            @Override
            public void duringObjectsRemoved(TreeListModelEvent e) {
            }

            @Override
            public void columnAdded(TreeListModelEvent e) {
                onColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void columnRemoved(TreeListModelEvent e) {
                onColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(TreeListModelEvent e) {
                onBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(TreeListModelEvent e) {
                onColumnPropertyChanged(
                        (TreeListModelEvent.Type.ColumnPropertyChangeType) e
                                .getType(), e.getColumn(), e.getColumnInfo(),
                        e.getOldValue(), e.getNewValue());
            }
        };
    }

    void fireTreeDataChanged(Object object, TreePath path, boolean recursive,
            int column, IlvDataColumnInfo info) {
        if (column >= 0 && !columnsLinked) {
            column = IlvColumnUtilities.getColumnIndex(this, info);
            if (column < 0) {
                return;
            }
        }
        if (path.getPathCount() - 1 > rootLevel) {
            return;
        }
        int[] mm = rowIndexCache.getRowIntervalForPath(path);
        int n1 = mm[0];
        int n2 = mm[1];
        fireOrQueue(new FlatTableModelEvent(this,
                FlatTableModelEvent.Type.DATA_CHANGED, n1, (recursive ? n2
                        : n1), column));
        if (column >= 0
                && (pathValueMode == STRING_MODE || column == pathValueColumn)) {
            fireOrQueue(new FlatTableModelEvent(this,
                    FlatTableModelEvent.Type.DATA_CHANGED, n1, n2,
                    pathColumnIndex));
        }
    }

    void onObjectsChanged(Object parent, TreePath path, Object[] oldObjects,
            Object[] newObjects, int index) {
        incrementBatchDepth();
        if (oldObjects.length > 0) {
            for (int i = 0; i < oldObjects.length; i++) {
                TreePath subPath = path != null ? path
                        .pathByAddingChild(oldObjects[i])
                        : new TreePath(oldObjects[i]);
                rowIndexCache.noteBranchDeleted(subPath, index + i - i);
            }
        }
        if (newObjects.length > 0) {
            for (int i = 0; i < newObjects.length; i++) {
                TreePath subPath = path != null ? path
                        .pathByAddingChild(newObjects[i])
                        : new TreePath(newObjects[i]);
                rowIndexCache.noteBranchInserted(subPath);
            }
        }
        endBatchAndFlush();
        if (pathValueMode == INDEX_MODE) {
            rowIndexCache.noteBranchPartShifted(path, index + newObjects.length);
        }
    }

    void onColumnAdded(int columnIndex, IlvDataColumnInfo column) {
        if (columnsLinked) {
            pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex
                    + (pathColumnIndex >= columnIndex ? 1 : 0) : column == pathColumnInfo ? columnIndex
                    : -1;
            super.insertColumn(columnIndex, column);
            assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                    pathColumnInfo);
        } else {
            pathColumnIndex = IlvColumnUtilities.getColumnIndex(this,
                    pathColumnInfo);
        }
    }

    void onColumnRemoved(int columnIndex, IlvDataColumnInfo column) {
        if (!columnsLinked) {
            columnIndex = IlvColumnUtilities.getColumnIndex(this, column);
            if (columnIndex < 0) {
                return;
            }
        }
        pathColumnIndex = pathColumnIndex >= 0
                && columnIndex != pathColumnIndex ? pathColumnIndex
                - (pathColumnIndex >= columnIndex ? 1 : 0) : -1;
        super.removeColumn(columnIndex);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    void onBeforeColumnRemoved(int columnIndex, IlvDataColumnInfo column) {
        if ((getSupportedEventsMask() & 8) != 0) {
            if (!columnsLinked) {
                columnIndex = IlvColumnUtilities.getColumnIndex(this, column);
                if (columnIndex < 0) {
                    return;
                }
            }
            fireModelEvent(new FlatTableModelEvent(
                    this,
                    FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED,
                    columnIndex, column));
        }
    }

    void onColumnPropertyChanged(
            TreeListModelEvent.Type.ColumnPropertyChangeType type,
            int columnIndex, IlvDataColumnInfo column, Object oldValue,
            Object newValue) {
        if (!columnsLinked) {
            columnIndex = IlvColumnUtilities.getColumnIndex(this, column);
            if (columnIndex < 0) {
                return;
            }
        }
        fireModelEvent(new FlatTableModelEvent(
                this,
                new FlatTableModelEvent.Type.ColumnPropertyChangeType(
                        type.getName(), type.getPropertyName()), columnIndex,
                oldValue, newValue));
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void setRowCount(int count) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void addRow() {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void addRow(Object[] o) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void insertRows(int row, int n) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: adding a row is not
     * allowed.
     */
    @Override
    public void insertRow(int row, Object[] obj) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: removing a row is not
     * allowed.
     */
    @Override
    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws an {@link UnsupportedOperationException}: removing a row is not
     * allowed.
     */
    @Override
    public void removeRows(int index, int n) {
        throw new UnsupportedOperationException();
    }

    /**
     * Does nothing: this model does not use IlvColumnStorage.
     */
    @Override
    protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo column) {
        return null;
    }

    private void throwColumnsFixed() {
        throw new RuntimeException(
                "Changing the columns of this model is not allowed. "
                        + "You need to change the columns of the underlying model instead, "
                        + "or use a constructor that takes an array of columns.");
    }

    void applyColumnCount(int n) {
        pathColumnIndex = (pathColumnIndex >= n ? -1 : pathColumnIndex);
        super.setColumnCount(n);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Reduces/increments the number of columns. Not allowed when the columns
     * are taken from the underlying tree list model.
     */
    @Override
    public void setColumnCount(int n) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            applyColumnCount(n);
        }
    }

    final void insertColumnAndTrack(int columnIndex, IlvDataColumnInfo column) {
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex
                + (pathColumnIndex >= columnIndex ? 1 : 0) : column == pathColumnInfo ? columnIndex
                : -1;
        super.insertColumn(columnIndex, column);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Inserts a column. Not allowed when the columns are taken from the
     * underlying tree list model.
     */
    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo column) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            insertColumnAndTrack(columnIndex, column);
        }
    }

    void insertColumnWithObjects(int columnIndex, IlvDataColumnInfo column,
            Object[] values) {
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex
                + (pathColumnIndex >= columnIndex ? 1 : 0) : column == pathColumnInfo ? columnIndex
                : -1;
        super.insertColumn(columnIndex, column, values);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Inserts a column with given values at given index. Not allowed when the
     * columns are taken from the underlying tree list model.
     */
    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo column,
            Object[] values) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            insertColumnWithObjects(columnIndex, column, values);
        }
    }

    void insertColumnWithDoubles(int columnIndex, IlvDataColumnInfo column,
            double[] values) {
        pathColumnIndex = pathColumnIndex >= 0 ? pathColumnIndex
                + (pathColumnIndex >= columnIndex ? 1 : 0) : column == pathColumnInfo ? columnIndex
                : -1;
        super.insertColumn(columnIndex, column, values);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Inserts a double column with given values at given index. Not allowed
     * when the columns are taken from the underlying tree list model.
     */
    @Override
    public void insertColumn(int columnIndex, IlvDataColumnInfo column,
            double[] values) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            insertColumnWithDoubles(columnIndex, column, values);
        }
    }

    final void removeColumnAndTrack(int columnIndex) {
        fireModelEvent(new FlatTableModelEvent(
                this,
                FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED,
                columnIndex, getColumn(columnIndex)));
        pathColumnIndex = pathColumnIndex >= 0
                && columnIndex != pathColumnIndex ? pathColumnIndex
                - (pathColumnIndex >= columnIndex ? 1 : 0) : -1;
        super.removeColumn(columnIndex);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Removes the column at the given index. Not allowed when the columns are
     * taken from the underlying tree list model.
     */
    @Override
    public void removeColumn(int columnIndex) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            removeColumnAndTrack(columnIndex);
        }
    }

    void applyColumns(List<IlvDataColumnInfo> columns) {
        pathColumnIndex = columns.indexOf(pathColumnInfo);
        super.setColumns(columns);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Sets all columns from the given list. Not allowed when the columns are
     * taken from the underlying tree list model.
     */
    @Override
    public void setColumns(List<IlvDataColumnInfo> columns) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            applyColumns(columns);
        }
    }

    void setColumnAndTrack(int columnIndex, IlvDataColumnInfo column) {
        pathColumnIndex = column == pathColumnInfo ? columnIndex
                : (columnIndex < getColumnCount() && getColumn(columnIndex) == pathColumnInfo) ? -1
                        : pathColumnIndex;
        super.setColumn(columnIndex, column);
        assert pathColumnIndex == IlvColumnUtilities.getColumnIndex(this,
                pathColumnInfo);
    }

    /**
     * Sets the column at given index from the given column definition. Not
     * allowed when the columns are taken from the underlying tree list model.
     */
    @Override
    public void setColumn(int columnIndex, IlvDataColumnInfo column) {
        if (columnsLinked) {
            throwColumnsFixed();
        } else {
            setColumnAndTrack(columnIndex, column);
        }
    }

    private int combineEventMask(int modelMask, int requestedMask) {
        return (((modelMask & 8) != 0 ? 8
                : 0) & requestedMask);
    }

    private void initListening() {
        writeDepth = 0;
        createTreeListener();
        treeModel.addTreeListModelListener(treeListener);
    }

    /**
     * Create a new tree list model wrapper.
     * 
     * @param treeListModel
     *            the underling tree list model.
     * @param rootRowLevel
     *            the level of the root row.
     */
    public IlvTreeListToFlatTableModel(IlvTreeListModel treeListModel,
            int rootRowLevel) {
        this(treeListModel, rootRowLevel, 11);
    }

    /**
     * Create a new tree list model wrapper.
     * 
     * @param treeListModel
     *            the underling tree list model.
     * @param rootRowLevel
     *            the level of the root row.
     * @param eventsMask
     *            the event mask.
     */
    public IlvTreeListToFlatTableModel(IlvTreeListModel treeListModel,
            int rootRowLevel, int eventsMask) {
        super(0, IlvColumnUtilities.getColumnsArray(treeListModel));
        supportedEventsMask = combineEventMask(
                treeListModel.getSupportedEventsMask(), eventsMask);
        this.treeModel = treeListModel;
        this.rootLevel = rootRowLevel;
        this.columnsLinked = true;
        pathColumnIndex = -1;
        insertColumnAndTrack(getColumnCount(), pathColumnInfo);
        pathColumnIndex = IlvColumnUtilities
                .getColumnIndex(this, pathColumnInfo);
        initRowIndexCache();
        initListening();
    }

    /**
     * Create a new tree list model wrapper.
     * 
     * @param treeListModel
     *            the underling tree list model.
     * @param rootRowLevel
     *            the level of the root row.
     * @param columns
     *            the column infos
     */
    public IlvTreeListToFlatTableModel(IlvTreeListModel treeListModel,
            int rootRowLevel, IlvDataColumnInfo[] columns) {
        this(treeListModel, rootRowLevel, columns, 11);
    }

    /**
     * Create a new tree list model wrapper.
     * 
     * @param treeListModel
     *            the underling tree list model.
     * @param rootRowLevel
     *            the level of the root row.
     * @param columns
     *            the column infos
     * @param eventsMask
     *            the event mask.
     */
    public IlvTreeListToFlatTableModel(IlvTreeListModel treeListModel,
            int rootRowLevel, IlvDataColumnInfo[] columns, int eventsMask) {
        super(0, columns);
        supportedEventsMask = combineEventMask(
                treeListModel.getSupportedEventsMask(), eventsMask);
        this.treeModel = treeListModel;
        this.rootLevel = rootRowLevel;
        this.columnsLinked = false;
        pathColumnIndex = -1;
        addColumn(pathColumnInfo);
        pathColumnIndex = IlvColumnUtilities
                .getColumnIndex(this, pathColumnInfo);
        initRowIndexCache();
        initListening();

    }

    @Override
    public void dispose() {
        if (treeModel != null) {
            treeModel.removeTreeListModelListener(treeListener);
            rowIndexCache.dispose();
            treeModel = null;
            rowIndexCache = null;
            treeListener = null;
        }
        super.dispose();
    }

    /**
     * Remove the tree list model listener.
     * 
     * @see IlvTreeListModel#removeTreeListModelListener(TreeListModelListener)
     */
    @Override
    public void disconnect() {
        treeModel.removeTreeListModelListener(treeListener);
        super.disconnect();
    }

    @Override
    public Object clone() {
        IlvTreeListToFlatTableModel clone = (IlvTreeListToFlatTableModel) super
                .clone();
        clone.treeModel = treeModel;
        clone.rootLevel = rootLevel;
        clone.columnsLinked = columnsLinked;
        clone.pendingEvents = new ArrayList<FlatTableModelEvent>();
        clone.batchDepth = 0;
        clone.rowIndexCache = rowIndexCache.cloneForModel(clone);
        clone.pathColumnInfo = (IlvDefaultDataColumnInfo) pathColumnInfo
                .clone();
        if (pathColumnIndex >= 0) {
            clone.removeColumnAndTrack(pathColumnIndex);
            clone.insertColumnAndTrack(pathColumnIndex, clone.pathColumnInfo);
        }
        clone.pathColumnIndex = IlvColumnUtilities.getColumnIndex(clone,
                clone.pathColumnInfo);
        clone.pathValueMode = pathValueMode;
        clone.pathValueColumn = pathValueColumn;
        clone.pathValueSeparator = pathValueSeparator;
        clone.initListening();
        return clone;
    }

    static class NotifyingRowIndexCache extends IlvRowIndexCache {
        private IlvTreeListToFlatTableModel owner;

        @Override
        protected void afterRootShifted() {
            owner.fireAllRowsChanged();
        }

        @Override
        protected void afterBranchPartShifted(int row1, int row2) {
            owner.fireRowsDataChanged(row1, row2);
        }

        @Override
        protected void afterBranchPartInserted(int row, List objects) {
            owner.fireRowsAdded(row, objects);
        }

        @Override
        protected void afterBranchPartDeleted(int row, List objects) {
            owner.fireRowsRemoved(row, objects);
        }

        protected void afterBranchPartChanged(int row, List olds, List news) {
            owner.fireRowsReplaced(row, olds, news);
        }

        @Override
        public void noteBranchPartShifted(TreePath path, int fromIndex) {
            if (owner.pathColumnIndex >= 0) {
                super.noteBranchPartShifted(path, fromIndex);
            }
        }

        NotifyingRowIndexCache(IlvTreeListModel model, int rootRowLevel,
                boolean lazy) {
            super(model, rootRowLevel, lazy);
        }

        NotifyingRowIndexCache cloneForModel(
                IlvTreeListToFlatTableModel newModel) {
            NotifyingRowIndexCache clone = (NotifyingRowIndexCache) super
                    .clone();
            clone.owner = newModel;
            return clone;
        }
    };
}
