package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvDoubleColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvObjectColumnStorage;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.internal.IlvComputedColumnStorage;
import ilog.views.util.event.IlvEventType;

import java.util.List;

/**
 * <code>IlvBasicFlatTableModel</code> provides an abstract implementation of £<code>IlvFlatTableModel</code>. It provides a basic columns management.
 * 
 */
public abstract class IlvBasicFlatTableModel extends IlvAbstractFlatTableModel implements Cloneable 
{
	Column[] columns;
	private int pendingRemovalIndex;

	@Override
	public int getColumnCount() {
		return this.columns.length;
	}

	@Override
	public abstract int getRowCount();

	@Override
	public IlvDataColumnInfo getColumn(final int columnIndex) {
		return this.columns[columnIndex].info;
	}

	/**
	 * Returns <code>true</code> if the specified column is computed, <code>false</code> otherwise.
	 * 
	 * @param columnIndex the column index
	 * 
	 * @return <code>true</code> if the specified column is computed, <code>false</code> otherwise
	 */
	protected boolean isColumnComputed(final int columnIndex) {
		return (this.columns[columnIndex].storage instanceof IlvComputedColumnStorage);
	}

	protected abstract boolean setValueAtInternal(Object value, int rowIndex, int columnIndex, boolean commit);
	protected abstract boolean setDoubleAtInternal(double value, int rowIndex, int columnIndex, boolean commit);

	@Override
	public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
		// try changing
		if(setValueAtInternal(value, rowIndex, columnIndex, false)) {
			// change succeeded, actually change data, and signal change node listeners
			fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.BEFORE_DATA_CHANGE, rowIndex, rowIndex, columnIndex));

			setValueAtInternal(value, rowIndex, columnIndex, true);

			fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.DATA_CHANGED, rowIndex, rowIndex, columnIndex));
		}
	}

	@Override
	public void setDoubleAt(final double value, final int rowIndex, final int columnIndex) {
		// try changing
		if(setDoubleAtInternal(value, rowIndex, columnIndex, false)) {
			// change succeeded, actually change data, and signal change node listeners
			fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.BEFORE_DATA_CHANGE, rowIndex, rowIndex, columnIndex));

			setDoubleAtInternal(value, rowIndex, columnIndex, true);

			fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.DATA_CHANGED, rowIndex, rowIndex, columnIndex));
		}
	}

	@Override
	public int getSupportedEventsMask() {
		return 9;
	}

	/**
	 * Notifies the listeners about the specified event.
	 * 
	 * @param event the event to notify
	 * @throws IllegalArgumentException if <code>event</code> is <code>null</code>
	 */
	@Override
	public void fireModelEvent(final FlatTableModelEvent event) {
		if(event == null) {
			throw new IllegalArgumentException("null event");
		} else {
			if(event.getType() == FlatTableModelEvent.Type.COLUMN_REMOVED) {
				this.pendingRemovalIndex = -1;
			} else if (event.getType() == FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED) {
				if(this.pendingRemovalIndex < 0) {
					this.pendingRemovalIndex = event.getColumn();
				} else if (this.pendingRemovalIndex == event.getColumn()) {
					return;
				}
			}

			super.fireModelEvent(event);
		}
	}

	/* package */ void createColumnListener(final Column column) {
		column.listener = new DataColumnListener() {
			@Override
			public void emptyValueChanged(DataColumnEvent ebvce) {
				fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, FlatTableModelEvent.Type.EMPTY_VALUE_CHANGED, 
						column.index, ebvce.getOldValue(), ebvce.getNewValue()));
			}
			
			@Override
			public void enumeratedChanged(DataColumnEvent ebvce) {
				fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, FlatTableModelEvent.Type.ENUMERATED_CHANGED, 
						column.index, ((Boolean)ebvce.getOldValue()).booleanValue(), ((Boolean)ebvce.getNewValue()).booleanValue()));
			}
			
			@Override
			public void enumValuesChanged(DataColumnEvent ebvce) {
				fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, FlatTableModelEvent.Type.ENUM_VALUES_CHANGED, 
						column.index, ebvce.getOldValue(), ebvce.getNewValue()));
			}
			
			@Override
			public void boundOfValueChanged(DataColumnEvent ebvce) {
				fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, (ebvce.getType() == DataColumnEvent.Type.MIN_VALUE_CHANGED) 
						? FlatTableModelEvent.Type.MIN_VALUE_CHANGED : FlatTableModelEvent.Type.MAX_VALUE_CHANGED, 
								column.index, ebvce.getOldValue(), ebvce.getNewValue()));
			}
			
			@Override
			public void otherPropertyChanged(DataColumnEvent event) {
				fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
						new FlatTableModelEvent.Type.ColumnPropertyChangeType(((IlvEventType)event.getType()).getName(), event.getType().getPropertyName()), column.index, event.getOldValue(), event.getNewValue()));
			}
		};
	}

	/**
	 * Creates the £<code>IlvColumnStorage</code> holding the values of a column described by the given column info.
	 * @param info the column info
	 * @return created column storage
	 */
	protected IlvColumnStorage createColumnStorage(final IlvDataColumnInfo info) {
		IlvColumnStorage storage;

		if(info instanceof IlvComputedColumnInfo) {
			storage = new IlvComputedColumnStorage(this, (IlvComputedColumnInfo)info);
		} else {
			if (info.getType() == Double.class) {
				storage = new IlvDoubleColumnStorage(this);
			} else {
				storage = new IlvObjectColumnStorage(this);
			}
		}

		return storage;
	}

	/* package */ void initStorage(final Column column) {
		column.storage = createColumnStorage(column.info);
	}

	/**
	 * Sets the number of columns.
	 * @param numColumns the number of columns. Must be greater or equal to 0
	 */
	public void setColumnCount(int numColumns) {
		if(numColumns < this.columns.length) {
			final Column[] oldColumns = this.columns;

			startBatch();
			try {
				for(int i = oldColumns.length-1; i >= numColumns; i--) {
					fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
							FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, i, oldColumns[i].info));
				}
			} finally {
				endBatch();
			}

			for(int i = numColumns; i < this.columns.length; i++) {
				Column cci = this.columns[i];
				cci.info.removeDataColumnListener(cci.listener);
			}

			final Column[] newColumns = new Column[numColumns];
			if(numColumns > 0) {
				System.arraycopy(this.columns, 0, newColumns, 0, numColumns);
			}
			this.columns = newColumns;

			startBatch();
			try {
				for(int i = oldColumns.length-1; i >= numColumns; i--) {
					fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
							FlatTableModelEvent.Type.COLUMN_REMOVED, i, oldColumns[i].info));
				}
			} finally {
				endBatch();
			}
		} else if (numColumns > this.columns.length) {
			final Column[] oldColumns = this.columns;
			final Column[] newColumns = new Column[numColumns];

			if(this.columns.length > 0) {
				System.arraycopy(this.columns, 0, newColumns, 0, this.columns.length);
			}

			// add default columns
			for(int i = this.columns.length; i < numColumns; i++) {
				final Column cci = new Column();

				cci.index = i;

				// create and initialize default DataColumnInfo
				final IlvDefaultDataColumnInfo dataColumnInfo = new IlvDefaultDataColumnInfo();
				dataColumnInfo.setName(IlvColumnUtilities.constructColumnName(i));
				dataColumnInfo.setType(Object.class);
				dataColumnInfo.setEmptyValue("");
				cci.info = dataColumnInfo;

				initStorage(cci);

				createColumnListener(cci);
				cci.info.addDataColumnListener(cci.listener);
				newColumns[i] = cci;
			}

			this.columns = newColumns;

			startBatch();
			try {
				for(int i = oldColumns.length; i < numColumns; i++) {
					fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
							FlatTableModelEvent.Type.COLUMN_ADDED, i, newColumns[i].info));
				}
			} finally {
				endBatch();
			}
		}
	}

	/**
	 * Adds an additional column at the end of the current columns set.
	 * @param columnInfo the additional column info.
	 */
	public void addColumn(final IlvDataColumnInfo columnInfo) {
		insertColumn(this.columns.length, columnInfo);
	}

	/**
	 * Adds an additional column at the end of the current columns set.
	 * @param columnInfo the additional column info.
	 * @param values  the additional column data, one value per row.
	 */
	public void addColumn(final IlvDataColumnInfo columnInfo, final Object[] values) {
		insertColumn(this.columns.length, columnInfo, values);
	}

	/**
	 * Adds an additional column at the end of the current columns set.
	 * @param columnInfo the additional column info.
	 * @param values the additional double column data, one value per row.
	 */
	public void addColumn(final IlvDataColumnInfo columnInfo, final double[] values) {
		insertColumn(this.columns.length, columnInfo, values);
	}
	
	/**
	 * Adds a new column at the specific index. This internal method adds the column but does not fire any event.
	 * 
	 * @param columnIndex the index at which to add the column
	 * @param columnInfo the column information
	 */
	void addColumnAt(final int columnIndex, final IlvDataColumnInfo columnInfo) {
		boolean valid = (columnIndex >= 0);

		if(valid) {
			valid = (columnIndex <= this.columns.length);

			if(valid) {
				final Column[] newColumns = new Column[this.columns.length+1];

				if(columnIndex > 0) {
					System.arraycopy(this.columns, 0, newColumns, 0, columnIndex);
				}

				if(columnIndex < this.columns.length) {
					System.arraycopy(this.columns, columnIndex, newColumns, columnIndex+1, this.columns.length-columnIndex);
					for(int i = columnIndex; i < this.columns.length; i++) {
						this.columns[i].index = i + 1;
					}
				}

				final Column cci = new Column();

				cci.index = columnIndex;
				cci.info = columnInfo;

				initStorage(cci);

				createColumnListener(cci);
				cci.info.addDataColumnListener(cci.listener);
				newColumns[columnIndex] = cci;

				this.columns = newColumns;
			}
		}

		if(!valid) {
			throw new IllegalArgumentException("columnIndex out of range");
		}
	}

	/**
	 * Inserts a column. The new column is inserted empty.
	 * @param columnIndex the index of the column to insert
	 * @param columnInfo the new column information
	 * @throws IllegalArgumentException if <code>columnIndex</code> is not valid (it must be higher or equal to 0 and lower or equal to the current column count)
	 */
	public void insertColumn(final int columnIndex, final IlvDataColumnInfo columnInfo) {
		insertColumnAndFire(columnIndex, columnInfo);
	}

	/* package */ void insertColumnAndFire(final int columnIndex, final IlvDataColumnInfo columnInfo) {
		addColumnAt(columnIndex, columnInfo);
		// generate event

		fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
				FlatTableModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
	}

	/**
	 * Inserts a column using the provided column information and values. The values are not stored if the column is computed.
	 * @param columnIndex the index of the column to insert
	 * @param columnInfo the new column information
	 * @param values the new column data, one value per row.
	 * @throws IllegalArgumentException if <code>columnIndex</code> is not valid (it must be higher or equal to 0 and lower or equal to
	 *             the current column count)
	 */
	public void insertColumn(final int columnIndex, final IlvDataColumnInfo columnInfo, final Object[] values) {
		insertObjectColumnData(columnIndex, columnInfo, values);
	}

	/* package */ void insertObjectColumnData(final int columnIndex, final IlvDataColumnInfo columnInfo, final Object[] values) {
		addColumnAt(columnIndex, columnInfo);

		if(!isColumnComputed(columnIndex)) {
			for(int row = 0, rowCount = getRowCount(); row < rowCount; row++) {
				setValueAtInternal(values[row], row, columnIndex, true);
			}
		}

		// generate event
		fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
				FlatTableModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
	}

	/**
	 * Inserts a column using the provided column information and values. The values are not stored if the column is computed.
	 * @param columnIndex the index at which the column should be inserted
	 * @param columnInfo the new column information
	 * @param values the new column data, one value per row.
	 * @throws IllegalArgumentException if <code>columnIndex</code> is not valid (it must be higher or equal to 0 and lower or equal to the
	 *             current column count)
	 */
	public void insertColumn(final int columnIndex, final IlvDataColumnInfo columnInfo, final double[] values) {
		insertDoubleColumnData(columnIndex, columnInfo, values);
	}

	/* package */ void insertDoubleColumnData(final int columnIndex, final IlvDataColumnInfo columnInfo, final double[] values) {
		addColumnAt(columnIndex, columnInfo);

		if(!isColumnComputed(columnIndex)) {
			for(int row = 0, rowCount = getRowCount(); row < rowCount; row++) {
				setDoubleAtInternal(values[row], row, columnIndex, true);
			}
		}

		// generate event
		fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
				FlatTableModelEvent.Type.COLUMN_ADDED, columnIndex, columnInfo));
	}
	
	/**
	 * Performs the removal of a column. Does not fire any event.
	 * 
	 * @param columnIndex the index of the column to remove
	 * @throws IllegalArgumentException if <code>columnIndex</code> is not valid (it must be higher or equal to 0 and lower to the current column
	 *             count)
	 */
	void removeColumnAt(final int columnIndex) {
		boolean valid = (columnIndex >= 0);

		if(valid) {
			valid = (columnIndex < this.columns.length);

			if(valid) {
				// create new columns array
				final Column[] newColumns = new Column[this.columns.length-1];

				if(columnIndex > 0) {
					System.arraycopy(this.columns, 0, newColumns, 0, columnIndex);
				}

				if(columnIndex < this.columns.length-1) { // remaining columns after removed column
					System.arraycopy(this.columns, columnIndex+1, newColumns, columnIndex, this.columns.length-1-columnIndex);
					for(int i = columnIndex+1; i < this.columns.length; i++) {
						this.columns[i].index = i - 1;
					}
				}

				final Column cci = this.columns[columnIndex];
				cci.info.removeDataColumnListener(cci.listener);

				// replace columns with new columns array
				this.columns = newColumns;
			}
		}

		if(!valid) {
			throw new IllegalArgumentException("columnIndex out of range");
		}
	}
	
	/**
	 * Removes a column.
	 * @param columnIndex the index of the column to remove
	 * @throws IllegalArgumentException if <code>columnIndex</code> is not valid (it must be higher or equal to 0 and lower to the current column count).
	 */
	public void removeColumn(final int columnIndex) {
		removeColumnAndFire(columnIndex);
	}
	
	/* package */ void removeColumnAndFire(final int columnIndex) {
		if((columnIndex < 0) || (columnIndex >= this.columns.length)) {
			throw new IllegalArgumentException("columnIndex out of range");
		} else {
			final IlvDataColumnInfo columnInfo = this.columns[columnIndex].info;

			// generate event
			fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
					FlatTableModelEvent.Type.BEFORE_COLUMN_REMOVED, columnIndex, columnInfo));

			removeColumnAt(columnIndex);

			// generate event
			fireModelEvent(new FlatTableModelEvent(IlvBasicFlatTableModel.this, 
					FlatTableModelEvent.Type.COLUMN_REMOVED,
					columnIndex, columnInfo));
		}
	}
	
	/**
	 * Returns the list of £<code>IlvDataColumnInfo</code> of the columns of this model, in column order.
	 * @return List of IlvDataColumnInfo
	 */
	public List<IlvDataColumnInfo> getColumns() {
		return IlvColumnUtilities.getColumnsList(this);
	}
	
	/**
	 * Modifies the columns in the flat table model.
	 * 
	 * @param columnInfoList <code>List </code> of £<code>IlvDataColumnInfo</code> representing the new data columns. Columns that differ from the
	 *            current ones (in the same position) are removed and inserted; data of a column that was already present is kept.
	 */
	public void setColumns(final List<IlvDataColumnInfo> columnInfoList) {
		// check if the new column set is identical to the old one
		int nbOldCol = this.columns.length;
		int nbNewCol = columnInfoList.size();
		int prefix = 0;

		// Scrolling over the columns and checking for common prefix elements
		while((prefix < nbOldCol) && (prefix < nbNewCol) && (this.columns[prefix].info == columnInfoList.get(prefix))) {
			prefix++;
		}
		
		int firstRemoved = prefix;
		int firstAdded = prefix;
		int suffix = 0;

		// Scrolling over the columns and checking for common suffix elements
		while((suffix < nbOldCol - firstRemoved) && (suffix < nbNewCol - firstAdded)
				&& (this.columns[nbOldCol - suffix - 1].info == columnInfoList.get(nbNewCol - suffix - 1))) {
			suffix++;
		}
		
		int lastRemoved = nbOldCol - suffix;
		int lastAdded = nbNewCol - suffix;

		if((firstRemoved < lastRemoved) || (firstAdded < lastAdded)) {
			// column set has been modified, merge of the two collections

			// the first and last common columns can not be modified, so they are the same object than the one declared within
			// the given or modified column collection. So they are not declared in the removed column

			// but, columns between both first and last common elements in the new collection could be part of the old collection.
			// This is why old columns are saved before removal, in order to check what columns have to be added
			startBatch();

			try {
				Column[] oldColumns = new Column[lastRemoved - firstRemoved];
				if(lastRemoved > firstRemoved) {
					System.arraycopy(this.columns, firstRemoved, oldColumns, 0, lastRemoved - firstRemoved);
				}

				// first removes the columns
				for(int colIndex = lastRemoved-1; colIndex >= firstRemoved; colIndex--) {
					removeColumnAndFire(colIndex);
				}

				// next adds the new columns, unless they are present in old columns collection
				// and retrieves data if it's the case
				for(int colIndex = firstAdded; colIndex < lastAdded; colIndex++) {
					final IlvDataColumnInfo columnInfo = columnInfoList.get(colIndex);

					// check if this column was present, to retrieve its data
					IlvColumnStorage s = null;

					for(int j = 0; j < lastRemoved - firstRemoved; j++) {
						if(oldColumns[j].info == columnInfo) {
							s = oldColumns[j].storage;

							break;
						}
					}

					if (s instanceof IlvDoubleColumnStorage) {
						insertDoubleColumnData(colIndex, columnInfo, ((IlvDoubleColumnStorage)s).getDataAsArray());
					} else if (s instanceof IlvObjectColumnStorage) {
						insertObjectColumnData(colIndex, columnInfo, ((IlvObjectColumnStorage)s).getDataAsArray());
					} else {
						insertColumnAndFire(colIndex, columnInfo);
					}
				}
			} finally {
				endBatch();
			}
		}
	}

	/**
	 * Modifies the columns in the flat table model.
	 * @param columnIndex The index of the column to set.
	 * @param columnInfo The new column information. If null, the column at the given index is removed.
	 */
	public void setColumn(final int columnIndex, final IlvDataColumnInfo columnInfo) {
		if(columnInfo == null) {
			if(this.columns.length > columnIndex) {
				removeColumn(columnIndex);
			}
		} else if (this.columns.length <= columnIndex) {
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

	private void resetState() {
		this.pendingRemovalIndex = -1;
	}

	/**
	 * Creates a new instance of this class. This creates a model with no column information.
	 */
	public IlvBasicFlatTableModel() {
		resetState();
		this.columns = new Column[0];
	}

	/**
	 * Creates a new instance of this class. This creates a model with the given number of columns whose type is <code>Object.class</code>.
	 * @param numColumns the number of columns
	 */
	public IlvBasicFlatTableModel(final int numColumns) {
		super();
		resetState();
		this.columns = new Column[numColumns];

		// add default columns
		for(int i = 0; i < numColumns; i++) {
			final Column cci = new Column();

			cci.index = i;

			final IlvDefaultDataColumnInfo dataColumnInfo = new IlvDefaultDataColumnInfo();
			dataColumnInfo.setName(IlvColumnUtilities.constructColumnName(i));
			dataColumnInfo.setType(Object.class);
			dataColumnInfo.setEmptyValue("");
			cci.info = dataColumnInfo;

			initStorage(cci);

			createColumnListener(cci);
			cci.info.addDataColumnListener(cci.listener);

			this.columns[i] = cci;
		}
	}

	/* package */ final void initColumns(final IlvDataColumnInfo[] infos) {
		final int length = infos.length;

		this.columns = new Column[length];
		for(int i = 0; i < length; i++) {
			final Column cci = new Column();

			cci.index = i;
			cci.info = infos[i];

			initStorage(cci);

			createColumnListener(cci);

			cci.info.addDataColumnListener(cci.listener);

			this.columns[i] = cci;
		}
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param infos array of £<code>IlvDataColumnInfo</code> objects representing the columns of the flat table model to create
	 */
	public IlvBasicFlatTableModel(final IlvDataColumnInfo[] infos) {
		resetState();

		initColumns(infos);
	}

	public void dispose() {
		if(this.columns != null) {
			for(int i = 0; i < this.columns.length; i++) {
				Column cci = this.columns[i];
				cci.info.removeDataColumnListener(cci.listener);
			}

			this.columns = null;
		}
	}

	/**
	 * Disconnects the flat table model that will not be used anymore.
	 */
	public void disconnect() {
		for(int i = 0; i < this.columns.length; i++) {
			Column cci = this.columns[i];
			cci.info.removeDataColumnListener(cci.listener);
		}
	}

	@Override
	public Object clone() {
		final IlvBasicFlatTableModel clone = (IlvBasicFlatTableModel)super.clone();

		clone.resetState();
		clone.initColumns(getColumns().toArray(new IlvDataColumnInfo[0]));
		for(int i = 0; i < this.columns.length; i++) {
			if(this.columns[i].storage != null && !isColumnComputed(i)) {
				clone.columns[i].storage = this.columns[i].storage.clone(getRowCount());
			}
		}

		return clone;
	}

	static /* package */ class Column {
		int index; // index of the column in the model, reported in the column events

		/**
		 * Column values.
		 */
		IlvColumnStorage storage;

		/**
		 * Column info (column name, domain, range, ...)
		 */
		IlvDataColumnInfo info;
		
		/**
		 * Column listener used to propagate events from column info to model.
		 */
		DataColumnListener listener;
	}
}
