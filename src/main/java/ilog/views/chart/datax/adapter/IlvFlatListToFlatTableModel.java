package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.table.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;

import java.util.Arrays;
import java.util.List;

/**
 * Adapter that allows to treat an IlvFlatListModel as an IlvFlatTableModel.
 * 
 * <p> Each object of the underlying model is one row. An additional column
 * holds the objects themselves. Rows can only be inserted if the underlying
 * model is an IlvDefaultFlatListModel and an object factory was given; the
 * factory creates the new objects.
 * 
 * @see IlvObjectFactory
 */
public class IlvFlatListToFlatTableModel
    extends IlvDefaultFlatTableModel
{
    private IlvFlatListModel                  underlyingModel;
    private boolean                           columnsFixed;
    private IlvDefaultDataColumnInfo          objectColumnInfo     =
                                                                       new IlvDefaultDataColumnInfo("object", //$NON-NLS-1$
                                                                                                    Object.class);
    private int                               objectColumnIndex;
    private IlvObjectFactory                  objectFactory;
    int         suppressCount;
    private FlatListModelListener             modelListener;
    private final int                         supportedEventsMask;

    /**
     * Returns the row count, that is, the number of objects in the underlying model.
     * 
     */
    @Override
    public int getRowCount() {
        return underlyingModel.getObjects().size();
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     * @param row    the row to access.
     * @param column the column to access.
     */
    @Override
    public Object getValueAt(int row,
                             int column) {
        if (column == objectColumnIndex && column >= 0) {
            return underlyingModel.getObjects().get(row);
        } else if (isColumnComputed(column)) {
            return super.getValueAt(row, column);
        } else {
            Object object = underlyingModel.getObjects().get(row);
            return underlyingModel.getValueAt(object, column);
        }
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     * @param row    the row to access.
     * @param column the column to access.
     */
    @Override
    public double getDoubleAt(int row,
                              int column) {
        if (column == objectColumnIndex && column >= 0) {
            Object object = underlyingModel.getObjects().get(row);
            return convertToDouble(object);

        } else if (isColumnComputed(column)) {
            return super.getDoubleAt(row, column);
        } else {
            Object object = underlyingModel.getObjects().get(row);
            return underlyingModel.getDoubleAt(object, column);
        }
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     * <p> The object column cannot be set; in that case <code>false</code>
     * is returned. Other non-computed values are written to the underlying
     * flat list model.
     * 
     * @param value    the value to set.
     * @param row      the row to modify.
     * @param column   the column to modify.
     * @param notify   if <code>true</code>, the value is set in the underlying data model.
     */
    @Override
    protected boolean setValueAtInternal(Object value,
                                         int row,
                                         int column,
                                         boolean notify) {
        if (column == objectColumnIndex && column >= 0) {
            return false;
        } else if (isColumnComputed(column)) {
            return super.setValueAtInternal(value, row, column, notify);
        } else {
            if (notify) {
                Object object = underlyingModel.getObjects().get(row);
                suppressCount++;
                try {
                    underlyingModel.setValueAt(value, object, column);
                } finally {
                    suppressCount--;
                }
            }
            return true;
        }
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     * <p> The object column cannot be set; in that case <code>false</code>
     * is returned. Other non-computed values are written to the underlying
     * flat list model.
     * 
     * @param value    the value to set.
     * @param row      the row to modify.
     * @param column   the column to modify.
     * @param notify   if <code>true</code>, the value is set in the underlying data model.
     */
    @Override
    protected boolean setDoubleAtInternal(double value,
                                          int row,
                                          int column,
                                          boolean notify) {
        if (column == objectColumnIndex && column >= 0) {
            return false;
        } else if (isColumnComputed(column)) {
            return super.setDoubleAtInternal(value, row, column, notify);
        } else {
            if (notify) {
                Object object = underlyingModel.getObjects().get(row);
                suppressCount++;
                try {
                    underlyingModel.setDoubleAt(value, object, column);
                } finally {
                    suppressCount--;
                }
            }
            return true;
        }
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     * @param column  the column to access.
     */
    @Override
    protected boolean isColumnComputed(int column) {
        return column == objectColumnIndex || super.isColumnComputed(column);
    }

    /**
     * The method implementation that has been adapted to the object-oriented
     * data model.
     * 
     */
    @Override
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    private void initListener() {
        modelListener = new FlatListModelListener() {

            @Override
            public void eventSeriesBegin() {
                startBatch();
            }

            @Override
            public void eventSeriesEnd() {
                endBatch();
            }

            @Override
            public void dataChanged(FlatListModelEvent event) {
                if (suppressCount == 0) {
                    Object object = event.getObject();
                    int pos = underlyingModel.getObjects().indexOf(object);
                    int column = event.getColumn();
                    if (column >= 0 && !columnsFixed) {
                        // For dynamic columns, adjust the column index.
                        column = IlvColumnUtilities.getColumnIndex
                                (IlvFlatListToFlatTableModel.this, 
                                 event.getColumnInfo());
                        if (column < 0)
                            return;
                    }
                    fireModelEvent(new FlatTableModelEvent
                                   (IlvFlatListToFlatTableModel.this, 
                                    FlatTableModelEvent.Type.DATA_CHANGED, pos,
                                    pos, column));
                }
            }

            @Override
            public void beforeDataChange(FlatListModelEvent event) {
                if ((getSupportedEventsMask() & 1) != 0 &&
                    suppressCount == 0) {
                    Object object = event.getObject();
                    int pos = underlyingModel.getObjects().indexOf(object);
                    int column = event.getColumn();
                    if (column >= 0 && !columnsFixed) {
                        // For dynamic columns, adjust the column index.
                        column = IlvColumnUtilities.getColumnIndex
                                (IlvFlatListToFlatTableModel.this, 
                                 event.getColumnInfo());
                        if (column < 0)
                            return;
                    }
                    fireModelEvent(new FlatTableModelEvent
                                   (IlvFlatListToFlatTableModel.this, 
                                    FlatTableModelEvent.Type.BEFORE_DATA_CHANGE, 
                                    pos,
                                    pos, column));
                }
            }

            @Override
            public void objectsAdded(FlatListModelEvent event) {
                Object[] objects = event.getObjects();
                if (objects.length > 0) {
                    int firstIndex = event.getFirstIndex();
                    fireModelEvent(new FlatTableModelEvent
                                   (IlvFlatListToFlatTableModel.this, 
                                    FlatTableModelEvent.Type.ROWS_ADDED, 
                                    firstIndex, firstIndex + objects.length - 1));
                }
            }

            @Override
            public void objectsRemoved(FlatListModelEvent event) {
                Object[] objects = event.getObjects();
                if (objects.length > 0) {
                    int firstIndex = event.getFirstIndex();
                    fireModelEvent(new FlatTableModelEvent
                                   (IlvFlatListToFlatTableModel.this, 
                                    FlatTableModelEvent.Type.ROWS_REMOVED, 
                                    firstIndex, firstIndex + objects.length - 1));
                }
            }

            @Override
            public void beforeObjectsRemoved(FlatListModelEvent event) {
                if ((getSupportedEventsMask() & 2) != 0) {
                    Object[] objects = event.getObjects();
                    if (objects.length > 0) {
                        int firstIndex = event.getFirstIndex();
                        fireModelEvent(new FlatTableModelEvent
                                       (IlvFlatListToFlatTableModel.this, 
                                    FlatTableModelEvent.Type.BEFORE_ROWS_REMOVED, 
                                        firstIndex, firstIndex + objects.length - 1));
                    }
                }
            }

            @Override
            public void columnAdded(FlatListModelEvent event) {
                onColumnAdded(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void columnRemoved(FlatListModelEvent event) {
                onColumnRemoved(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void beforeColumnRemoved(FlatListModelEvent event) {
                onBeforeColumnRemoved(event.getColumn(), event.getColumnInfo());
            }

            @Override
            public void columnPropertyChanged(FlatListModelEvent event) {
                onColumnPropertyChanged((FlatListModelEvent.Type.ColumnPropertyChangeType) event.getType(),
                                        event.getColumn(),
                                        event.getColumnInfo(),
                                        event.getOldValue(),
                                        event.getNewValue());
            }
        };
    }

    void onColumnAdded(int index,
                       IlvDataColumnInfo info) {
        if (columnsFixed) {
            // If columns are fixed, keep the cached index of the object column
            // up to date.
            objectColumnIndex = objectColumnIndex >= 0 ? objectColumnIndex +
                (objectColumnIndex >= index ? 1 : 0) :
                (info == objectColumnInfo ? index : -1);
            super.insertColumn(index, info);
            assert (objectColumnIndex == 
                    IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
        } else {
            objectColumnIndex = IlvColumnUtilities.getColumnIndex
                    (this, objectColumnInfo);
        }
    }

    void onColumnRemoved(int index,
                         IlvDataColumnInfo info) {
        if (!columnsFixed) {
            // For dynamic columns, adjust the column index.
            index = IlvColumnUtilities.getColumnIndex
                    (IlvFlatListToFlatTableModel.this, info);
            if (index < 0)
                return;
        }
        objectColumnIndex = objectColumnIndex >= 0 && index != objectColumnIndex ?
            objectColumnIndex - (objectColumnIndex >= index ? 1 : 0) : -1;
        super.removeColumn(index);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    void onBeforeColumnRemoved(int index,
                               IlvDataColumnInfo info) {
        if ((getSupportedEventsMask() & 8) != 0) {
            if (!columnsFixed) {
                // For dynamic columns, adjust the column index.
                index = IlvColumnUtilities.getColumnIndex
                        (IlvFlatListToFlatTableModel.this, info);
                if (index < 0)
                    return;
            }
            fireModelEvent(new FlatTableModelEvent
                           (this, 
                            FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, 
                            index, info));
        }
    }

    void onColumnPropertyChanged(FlatListModelEvent.Type.ColumnPropertyChangeType type,
                                 int index,
                                 IlvDataColumnInfo info,
                                 Object oldValue,
                                 Object newValue) {
        if (!columnsFixed) {
            // For dynamic columns, adjust the column index.
            index = IlvColumnUtilities.getColumnIndex(this, info);
            if (index < 0)
                return;
        }
        fireModelEvent(new FlatTableModelEvent
                       (this,
                        new FlatTableModelEvent.Type.ColumnPropertyChangeType
                          (type.getName(), type.getPropertyName()),
                        index, oldValue, newValue));
    }

    /**
     * Sets the row count by removing rows at the end or by inserting new
     * rows at the end.
     * 
     */
    @Override
    public void setRowCount(int rowCount) {
        int size = underlyingModel.getObjects().size();
        if (rowCount != size) {
            if (rowCount < size)
                removeRows(rowCount, size - rowCount);
            else
                insertRows(size, rowCount - size);
        }
    }

    /**
     * Inserts rows into the object model, if an object factory was set.
     * 
     * <p> The new objects are created by the object factory.
     * 
     */
    @Override
    public void insertRows(int rowIndex,
                           int rows) {
        if (rows <= 0)
            return;
        if (!(underlyingModel instanceof IlvDefaultFlatListModel) || 
            objectFactory == null)
            throw new UnsupportedOperationException();
        if (rowIndex < 0 || rowIndex > getRowCount())
            throw new IllegalArgumentException("rowIndex out of range");
        Object[] objects = new Object[rows];
        for (int i = 0; i < rows; i++)
            objects[i] = objectFactory.create();
        ((IlvDefaultFlatListModel)underlyingModel).insertObjects
                (objects, rowIndex);
    }

    /**
     * Insert a single row into the object model, if an object factory was
     * set.
     * 
     */
    @Override
    public void insertRow(int rowIndex,
                          Object[] rowData) {
        if (!(underlyingModel instanceof IlvDefaultFlatListModel) || 
            objectFactory == null)
            throw new UnsupportedOperationException();
        if (rowIndex < 0 || rowIndex > getRowCount())
            throw new IllegalArgumentException("rowIndex out of range");
        if (rowData.length != getColumnCount())
            throw new IllegalArgumentException("wrong number of columns in " +
                                               "rowData");
        Object object = objectFactory.create();
        ((IlvDefaultFlatListModel)underlyingModel).insertObject
                (object, Arrays.copyOf(rowData, underlyingModel.getColumnCount()), rowIndex);
    }

    /**
     * Removes rows from the object model.
     * 
     * <p> This is only supported if the underlying model is an
     * IlvDefaultFlatListModel.
     * 
     */
    @Override
    public void removeRows(int rowIndex,
                           int rows) {
        if (rows <= 0)
            return;
        if (!(underlyingModel instanceof IlvDefaultFlatListModel))
            throw new UnsupportedOperationException();
        if (rowIndex < 0 || rowIndex > getRowCount() - rows)
            throw new IllegalArgumentException("rowIndex out of range");
        Object[] objects = new Object[rows];
        for (int i = 0; i < rows; i++)
            objects[i] = underlyingModel.getObjects().get(rowIndex + i);
        ((IlvDefaultFlatListModel)underlyingModel).removeObjects
                (objects, rowIndex);
    }

    /**
     * Creates a column storage for the specified column info.
     * 
     * This implementation always returns null, except if the column info
     * is a computed column. As the data in this model is determined by
     * the passed object model, no column storage is needed. Operations
     * such as getting or setting column values needs to be delegated to
     * the underlying object model.
     * 
     */
    @Override
    protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo info) {
        return info instanceof IlvComputedColumnInfo ?
                super.createColumnStorage(info) : null;
    }

    private void rejectColumnChange() {
        throw new RuntimeException
                ("Changing the columns of this model is not allowed. "+
                 "You need to change the columns of the underlying "+
                 "model instead, or use a constructor that takes an "+
                 "array of columns.");
    }

    void setColumnCountInternal(int columnCount) {
        objectColumnIndex = (objectColumnIndex >= columnCount) ? -1 : objectColumnIndex;
        super.setColumnCount(columnCount);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Sets the column count, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param columnCount The number of columns.
    	*/
    @Override
    public void setColumnCount(int columnCount) {
        if (columnsFixed)
            rejectColumnChange();
        else
            setColumnCountInternal(columnCount);
    }

    final void insertColumnInternal(int index,
                              IlvDataColumnInfo info) {
        objectColumnIndex = objectColumnIndex >= 0 ? objectColumnIndex +
            (objectColumnIndex >= index ? 1 : 0) :
            (info == objectColumnInfo ? index : -1);
        super.insertColumn(index, info);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Inserts a new column, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param index The index at which to insert the column.
    	@param info  The column info.
    	*/
    @Override
    public void insertColumn(int index,
                             IlvDataColumnInfo info) {
        if (columnsFixed)
            rejectColumnChange();
        else
            insertColumnInternal(index, info);
    }

    void insertObjectColumn(int index,
                                   IlvDataColumnInfo info,
                                   Object[] values) {
        objectColumnIndex = objectColumnIndex >= 0 ? objectColumnIndex +
            (objectColumnIndex >= index ? 1 : 0) :
            (info == objectColumnInfo ? index : -1);
        super.insertColumn(index, info, values);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Inserts a new object column, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param index The index at which to insert the column.
    	@param info  The column info.
    	@param values The column values.
    	*/
    @Override
    public void insertColumn(int index,
                             IlvDataColumnInfo info,
                             Object[] values) {
        if (columnsFixed)
            rejectColumnChange();
        else
            insertObjectColumn(index, info, values);
    }

    void insertDoubleColumn(int index,
                                   IlvDataColumnInfo info,
                                   double[] values) {
        objectColumnIndex = objectColumnIndex >= 0 ? objectColumnIndex +
            (objectColumnIndex >= index ? 1 : 0) :
            (info == objectColumnInfo ? index : -1);
        super.insertColumn(index, info, values);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Inserts a new double column, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param index The index at which to insert the column.
    	@param info  The column info.
    	@param values The column values.
    	*/
    @Override
    public void insertColumn(int index,
                             IlvDataColumnInfo info,
                             double[] values) {
        if (columnsFixed)
            rejectColumnChange();
        else
            insertDoubleColumn(index, info, values);
    }

    final void removeColumnInternal(int index) {
        fireModelEvent(new FlatTableModelEvent
                       (this, 
                        FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, 
                        index, getColumn(index)));
        objectColumnIndex = objectColumnIndex >= 0 && index != objectColumnIndex ?
            objectColumnIndex - (objectColumnIndex >= index ? 1 : 0) : -1;
        super.removeColumn(index);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Removes a column, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param index The column to remove.
    	*/
    @Override
    public void removeColumn(int index) {
        if (columnsFixed)
            rejectColumnChange();
        else
            removeColumnInternal(index);
    }

    void setColumnsInternal(List<IlvDataColumnInfo> columns) {
        objectColumnIndex = columns.indexOf(objectColumnInfo);
        super.setColumns(columns);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Sets the columns, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param columns The column infos.
    	*/
    @Override
    public void setColumns(List<IlvDataColumnInfo> columns) {
        if (columnsFixed)
            rejectColumnChange();
        else
            setColumnsInternal(columns);
    }

    void setColumnInternal(int index,
                           IlvDataColumnInfo info) {
        objectColumnIndex =
                info == objectColumnInfo ? index 
                        : (index < getColumnCount() && getColumn(index) == objectColumnInfo) ? -1
                                : objectColumnIndex;
        super.setColumn(index, info);
        assert (objectColumnIndex == 
                IlvColumnUtilities.getColumnIndex(this, objectColumnInfo));
    }

    /**
    	Sets the column info, if this model has dynamic columns.
    	<p> If this model has fixed columns, an exception is thrown.
    	@param index The column index.
    	@param info the IlvDataColumnInfo object.
    	*/
    @Override
    public void setColumn(int index,
                          IlvDataColumnInfo info) {
        if (columnsFixed)
            rejectColumnChange();
        else
            setColumnInternal(index, info);
    }

    /**
     * Returns the underlying flat list model.
     * 
     */
    public IlvFlatListModel getUnderlyingModel() {
        return underlyingModel;
    }

    /**
    	Returns the data object at the specified index in the list of objects
    	of the underlying model.
    	@param indexInModel The index of the object.
    	@return An Object instance associated with the index.
    	@throws IllegalArgumentException if the index is out of range.
    	*/
    public Object getObjectAt(int indexInModel) {
        try {
            return underlyingModel.getObjects().get(indexInModel);
        } catch (IndexOutOfBoundsException e) {
            throw new IllegalArgumentException("index out of range");
        }
    }

    /**
    	Finds the index of the specified data object in the list of objects of
    	the underlying model.
    	@param object The input object.
    	@return The index.
    	@throws IllegalArgumentException if the object is not contained in the
    			model.
    	*/
    public int getIndexOf(Object object) {
        int index = underlyingModel.getObjects().indexOf(object);
        if (index >= 0)
            return index;
        throw new IllegalArgumentException("object not contained in "+
                                           "model: "+object);
    }

    // Keeps the bits 1, 2 and 8 that the underlying model supports and that
    // were requested.
    private int maskEventBits(int underlyingMask,
                              int maskRequest){
        int mask = 0;
        if ((underlyingMask & 1) != 0){
            mask |= 1;
        }

        if ((underlyingMask & 2) != 0){
            mask |= 2;
        }

        if ((underlyingMask & 8) != 0){
            mask |= 8;
        }

        return mask & maskRequest;
    }

    private void initModel(){
        suppressCount = 0;
        initListener();
        underlyingModel.addFlatListModelListener(modelListener);
    }
    
    /**
    	Creates an adapter whose columns follow the underlying model.
    		 	@param model The flat list model.
    	*/
    public IlvFlatListToFlatTableModel(IlvFlatListModel model) {
        this(model, 11);
    }

    /**
    	Creates an adapter whose columns follow the underlying model.
    		 	@param model The flat list model.
    		 	@param eventMask		A bit mask specifying the event types for which
    			events are delegated to registered listeners (bits 1, 2 and 8;
    			the other constructors use 11)
    	*/
    public IlvFlatListToFlatTableModel(IlvFlatListModel model,
                                       int eventMask) {
        super(0, IlvColumnUtilities.getColumnsArray(model));
        supportedEventsMask = maskEventBits(model.getSupportedEventsMask(), 
                                            eventMask);
        underlyingModel = model;
        columnsFixed = true;
        // Initialize the object column index.
        objectColumnIndex = -1;
        insertColumnInternal(getColumnCount(), objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex
                (this, objectColumnInfo);
        objectFactory = null;
        initModel();
    }

    /**
    	Creates an adapter whose columns follow the underlying model.
    		 	@param model The flat list model.
    		 	@param fact An object factory.
    	*/
    public IlvFlatListToFlatTableModel(IlvDefaultFlatListModel model,
                                       IlvObjectFactory fact) {
        this(model, fact, 11);
    }

    /**
    	Creates an adapter whose columns follow the underlying model.
    		 	@param model The flat list model.
    		 	@param fact An object factory.
    		 	@param eventMask		A bit mask specifying the event types for which
    			events are delegated to registered listeners (bits 1, 2 and 8;
    			the other constructors use 11)
    	*/
    public IlvFlatListToFlatTableModel(IlvDefaultFlatListModel model,
                                       IlvObjectFactory fact,
                                       int eventMask) {
        super(0, IlvColumnUtilities.getColumnsArray(model));
        supportedEventsMask = maskEventBits(model.getSupportedEventsMask(), 
                                            eventMask);
        underlyingModel = model;
        columnsFixed = true;
        // Initialize the object column index.
        objectColumnIndex = -1;
        insertColumnInternal(getColumnCount(), objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex
                (this, objectColumnInfo);
        objectFactory = fact;
        initModel();
    }

    /**
    	Creates a new IlvFlatListToFlatTableModel instance with the specified 
    	underlying flat list data model and array of IlvDataColumnInfo objects that 
    	specifies columns in the flat table model.
    		 	@param model The flat list model.
    		 	@param infos An array of IlvDataColumnInfo instances.
    	*/
    public IlvFlatListToFlatTableModel(IlvFlatListModel model,
                               IlvDataColumnInfo[] infos) {
        this(model, infos, 11);
    }

    /**
    	Creates a new IlvFlatListToFlatTableModel instance with the specified 
    	underlying flat list data model and array of IlvDataColumnInfo objects that 
    	specifies columns in the flat table model.
    		 	@param model The flat list model.
    		 	@param infos An array of IlvDataColumnInfo instances.
    		 	@param eventMask		A bit mask specifying the event types for which
    			events are delegated to registered listeners (bits 1, 2 and 8;
    			the other constructors use 11)
    	*/
    public IlvFlatListToFlatTableModel(IlvFlatListModel model,
                                       IlvDataColumnInfo[] infos,
                                       int eventMask) {
        super(0, infos);
        supportedEventsMask = maskEventBits(model.getSupportedEventsMask(), 
                                            eventMask);
        underlyingModel = model;
        columnsFixed = false;
        // Initialize the object column index.
        objectColumnIndex = -1;
        addColumn(objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex
                (this, objectColumnInfo);
        objectFactory = null;
        initModel();
    }

    /**
    	Creates a new IlvFlatListToFlatTableModel instance with the specified 
    	underlying flat list data model and array of IlvDataColumnInfo objects that 
    	specifies columns in the flat table model.
    		 	@param model The flat list model.
    		 	@param fact An object factory.
    		 	@param infos An array of IlvDataColumnInfo instances.
    	*/
    public IlvFlatListToFlatTableModel(IlvDefaultFlatListModel model,
                                       IlvObjectFactory fact,
                                       IlvDataColumnInfo[] infos) {
        this(model, fact, infos, 11);
    }

    /**
    	Creates a new IlvFlatListToFlatTableModel instance with the specified 
    	underlying flat list data model and array of IlvDataColumnInfo objects that 
    	specifies columns in the flat table model.
    		 	@param model The flat list model.
    		 	@param fact An object factory.
    		 	@param infos An array of IlvDataColumnInfo instances.
    		 	@param eventMask		A bit mask specifying the event types for which
    			events are delegated to registered listeners (bits 1, 2 and 8;
    			the other constructors use 11)
    	*/
    public IlvFlatListToFlatTableModel(IlvDefaultFlatListModel model,
                                       IlvObjectFactory fact,
                                       IlvDataColumnInfo[] infos,
                                       int eventMask) {
        super(0, infos);
        supportedEventsMask = maskEventBits(model.getSupportedEventsMask(), 
                                            eventMask);
        underlyingModel = model;
        columnsFixed = false;
        // Initialize the object column index.
        objectColumnIndex = -1;
        addColumn(objectColumnInfo);
        objectColumnIndex = IlvColumnUtilities.getColumnIndex
                (this, objectColumnInfo);
        objectFactory = fact;
        initModel();
    }

    @Override
    public void dispose() {
        if (underlyingModel != null) {
            underlyingModel.removeFlatListModelListener(modelListener);
            underlyingModel = null;
            objectFactory = null;
            modelListener = null;
        }
        super.dispose();
    }

    @Override
    public void disconnect() {
        underlyingModel.removeFlatListModelListener(modelListener);
        super.disconnect();
    }

    @Override
    public Object clone() {
        IlvFlatListToFlatTableModel model =
            (IlvFlatListToFlatTableModel)super.clone();
        model.underlyingModel = underlyingModel;
        model.columnsFixed = columnsFixed;
        model.objectColumnInfo = (IlvDefaultDataColumnInfo)
                objectColumnInfo.clone();
        if (objectColumnIndex >= 0) {
            model.removeColumnInternal(objectColumnIndex);
            model.insertColumnInternal(objectColumnIndex, 
                                               model.objectColumnInfo);
        }
        model.objectColumnIndex = 
                IlvColumnUtilities.getColumnIndex
                (model, model.objectColumnInfo);
        model.objectFactory = objectFactory;
        model.initModel();
        return model;
    }
}
