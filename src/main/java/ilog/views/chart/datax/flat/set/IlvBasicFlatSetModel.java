/*
 * Keeps an ordered array of column records for a flat set model. Each record pairs a column info
 * with optional storage and with a listener that relays the info's property changes as model
 * events stamped with the column's current index. Inserts, removals and resizes rebuild the array,
 * renumber the shifted records, call the hooks onColumnCreated, onColumnsInserted and
 * onColumnsRemoved, and fire BEFORE_COLUMN_REMOVED, COLUMN_REMOVED or COLUMN_ADDED. fireModelEvent
 * filters what reaches the base dispatcher: it drops cell-change events for a column that is still
 * being filled, and drops repeated removal notices for the same column. Row objects and cell
 * writes come from subclasses.
 */
package ilog.views.chart.datax.flat.set;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvDoubleColumnStorage;
import ilog.views.chart.datax.flat.internal.storage.IlvObjectColumnStorage;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Collection;
import java.util.List;

/**
 * This class provides a full implementation of the
 * <code>IlvFlatSetModel</code> interface, except for the <code>getObjects()</code>,
 * <code>setValueAt()</code> and <code>setDoubleAt()</code> methods that must be
 * supplied by subclasses.
 */
public abstract class IlvBasicFlatSetModel extends IlvAbstractFlatSetModel implements Cloneable {

	/**
	 * Slot i holds the record whose index is i, and every method that shifts records rewrites
	 * their index fields to keep this true.
	 */
	Column[] columns;
	
	/**
	 * Index of a column whose cells are being filled during insertion, or -1 when none is.
	 */
	private int changingColumn;
	/**
	 * Column whose BEFORE_COLUMN_REMOVED has gone out but whose COLUMN_REMOVED has not yet, or -1.
	 */
	private int removingColumn;

	public int getColumnCount() {
		return columns.length;
	}

	public IlvDataColumnInfo getColumn(int columnIndex) {
		return columns[columnIndex].info;
	}

	boolean shouldSkipFill(int columnIndex) {
		return false;
	}
	
	@Override
	public int getSupportedEventsMask() {
		return 8;
	}

	@Override
	public void fireModelEvent(FlatSetModelEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("null event");
		}

		// While a new column is filled row by row, its per-cell change events are swallowed;
		// listeners learn of the data from the COLUMN_ADDED fired afterwards.
		if (changingColumn >= 0 &&
			(event.getType() == FlatSetModelEvent.Type.DATA_CHANGED
			 || event.getType() == FlatSetModelEvent.Type.BEFORE_DATA_CHANGE)
			&& event.getColumn() == changingColumn) {
			return;
		}
		
		// COLUMN_REMOVED clears the pending removal, and a second BEFORE_COLUMN_REMOVED for the
		// pending column is dropped. When setColumnCount removes columns 4 and 3, the first notice
		// records 4 and the notice for 3 differs from it, so both pass.
		if (event.getType() == FlatSetModelEvent.Type.COLUMN_REMOVED) {
			removingColumn = -1;
		} else if (event.getType() == FlatSetModelEvent.Type.BEFORE_COLUMN_REMOVED) {
			if (removingColumn < 0) {
				removingColumn = event.getColumn();
			} else if (removingColumn == event.getColumn()) {
				return;
			}
		}
		
		super.fireModelEvent(event);
	}

	void attachColumnListener(final Column column) {
		// Each handler reads column.index at the moment it fires, so events carry the right index
		// even after inserts or removals have shifted the column.
		column.listener = new DataColumnListener() {
			public void emptyValueChanged(DataColumnEvent event) {
				fireModelEvent(new FlatSetModelEvent(IlvBasicFlatSetModel.this,
						FlatSetModelEvent.Type.EMPTY_VALUE_CHANGED,
						column.index, event.getOldValue(), event.getNewValue()));
			}

			public void enumeratedChanged(DataColumnEvent event) {
				fireModelEvent(new FlatSetModelEvent(IlvBasicFlatSetModel.this,
						FlatSetModelEvent.Type.ENUMERATED_CHANGED,
						column.index,
						((Boolean) event.getOldValue()).booleanValue(),
						((Boolean) event.getNewValue()).booleanValue()));
			}

			public void enumValuesChanged(DataColumnEvent event) {
				fireModelEvent(new FlatSetModelEvent(IlvBasicFlatSetModel.this,
						FlatSetModelEvent.Type.ENUM_VALUES_CHANGED,
						column.index,
						event.getOldValue(), event.getNewValue()));
			}

			public void boundOfValueChanged(DataColumnEvent event) {
				fireModelEvent(new FlatSetModelEvent(IlvBasicFlatSetModel.this,
						event.getType() == DataColumnEvent.Type.MIN_VALUE_CHANGED
							? FlatSetModelEvent.Type.MIN_VALUE_CHANGED
							: FlatSetModelEvent.Type.MAX_VALUE_CHANGED,
						column.index,
						event.getOldValue(), event.getNewValue()));
			}

			public void otherPropertyChanged(DataColumnEvent event) {
				fireModelEvent(new FlatSetModelEvent(IlvBasicFlatSetModel.this,
						new FlatSetModelEvent.Type.ColumnPropertyChangeType(((IlvEventType) event.getType()).getName(),
						                                    		event.getType().getPropertyName()),
						column.index,
						event.getOldValue(), event.getNewValue()));
			}
		};
	}
	
	void onColumnCreated(Column column) {
	}

	void onColumnsInserted(int index, int count) {
	}

	void onColumnsRemoved(int index, int count) {
	}

	public void setColumnCount(int columnCount) {
		// When shrinking, all removal notices go out in one batch, highest index first, while the
		// array is unchanged, so listeners can still reach every column being dropped. The code
		// then detaches the dropped infos' listeners, truncates the array and fires COLUMN_REMOVED
		// in a second batch. Going from 5 columns to 3 fires BEFORE for 4 and 3, then REMOVED for
		// 4 and 3.
		if (columnCount < columns.length) {
			Column[] oldColumns = columns;
			startBatch();
			try {
				for (int i = oldColumns.length-1; i >= columnCount; i--) {
					fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.BEFORE_COLUMN_REMOVED, i, oldColumns[i].info));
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
			onColumnsRemoved(columnCount, oldColumns.length - columnCount);

			startBatch();
			try {
				for (int i = oldColumns.length-1; i >= columnCount; i--) {
					fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_REMOVED, i, oldColumns[i].info));
				}
			} finally {
				endBatch();
			}
		} else if (columnCount > columns.length) {
			Column[] oldColumns = columns;
			Column[] newColumns = new Column[columnCount];
			if (columns.length > 0) {
				System.arraycopy(columns, 0, newColumns, 0, columns.length);
			}
			// Each new column gets a name generated from its index and Object as its type;
			// COLUMN_ADDED fires only after the whole new array is installed.
			for (int i = columns.length; i < columnCount; i++) {
				Column column = new Column();
				column.index = i;
				IlvDefaultDataColumnInfo info = new IlvDefaultDataColumnInfo();
				info.setName(IlvColumnUtilities.constructColumnName(i));
				info.setType(Object.class);
				info.setEmptyValue("");
				column.info = info;
				onColumnCreated(column);
				attachColumnListener(column);
				column.info.addDataColumnListener(column.listener);
				newColumns[i] = column;
			}
			columns = newColumns;
			onColumnsInserted(oldColumns.length, columnCount - oldColumns.length);

			startBatch();
			try {
				for (int i = oldColumns.length; i < columnCount; i++) {
					fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_ADDED, i, newColumns[i].info));
				}
			} finally {
				endBatch();
			}
		}
	}
	
	public void addColumn(IlvDataColumnInfo info) {
		insertColumn(columns.length, info);
	}
	
	public void addColumn(IlvDataColumnInfo info, Object[] values) {
		insertColumn(columns.length, info, values);
	}

	public void addColumn(IlvDataColumnInfo info, double[] values) {
		insertColumn(columns.length, info, values);
	}
	
	void insertColumnInfo(int columnIndex, IlvDataColumnInfo info) {
		// columnIndex may equal the column count, which appends the column.
		if (columnIndex < 0 || columnIndex > columns.length) {
			throw new IllegalArgumentException("columnIndex out of range");
		}
		
		Column[] newColumns = new Column[columns.length + 1];
		if (columnIndex > 0) {
			System.arraycopy(columns, 0, newColumns, 0, columnIndex);
		}
		if (columnIndex < columns.length) {
			System.arraycopy(columns, columnIndex,
							 newColumns, columnIndex + 1,
							 columns.length - columnIndex);
			// Records after the insertion point move one slot right, so their index fields are
			// raised by one to match.
			for (int i = columnIndex; i < columns.length; i++) {
				columns[i].index = i + 1;
			}
		}
		Column column = new Column();
		column.index = columnIndex;
		column.info = info;
		onColumnCreated(column);
		attachColumnListener(column);
		column.info.addDataColumnListener(column.listener);
		newColumns[columnIndex] = column;
		columns = newColumns;
		// No event is fired here; callers fire COLUMN_ADDED once any data is in place.
		onColumnsInserted(columnIndex, 1);
	}

	public void insertColumn(int columnIndex, IlvDataColumnInfo info) {
		insertColumnAndFire(columnIndex, info);
	}

	void insertColumnAndFire(int columnIndex, IlvDataColumnInfo info) {
		insertColumnInfo(columnIndex, info);
		fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_ADDED, columnIndex, info));
	}

	public void insertColumn(int columnIndex, IlvDataColumnInfo info,
							 Object[] values) {
		insertColumnWithValues(columnIndex, info, values);
	}

	void insertColumnWithValues(int columnIndex, IlvDataColumnInfo info,
							 Object[] values) {
		insertColumnInfo(columnIndex, info);
		// values is read in the iteration order of getObjects and needs at least one entry per row
		// object, or the loop runs past its end.
		if (!shouldSkipFill(columnIndex)) {
			// Setting changingColumn suppresses the per-cell events this loop triggers, and the
			// finally block restores -1 even if a write throws.
			changingColumn = columnIndex;
			try {
				int rowIndex = 0;
				for (Object o : getObjects()) {
					setValueAt(values[rowIndex], o, columnIndex);
					rowIndex++;
				}
			} finally {
				changingColumn = -1;
			}
		}
		fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_ADDED, columnIndex, info));
	}

	public void insertColumn(int columnIndex, IlvDataColumnInfo info,
							 double[] values) {
		insertColumnWithDoubles(columnIndex, info, values);
	}

	void insertColumnWithDoubles(int columnIndex, IlvDataColumnInfo info,
							 double[] values) {
		insertColumnInfo(columnIndex, info);
		if (!shouldSkipFill(columnIndex)) {
			changingColumn = columnIndex;
			try {
				int rowIndex = 0;
				for (Object o : getObjects()) {
					setDoubleAt(values[rowIndex], o, columnIndex);
					rowIndex++;
				}
			} finally {
				changingColumn = -1;
			}
		}
		fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_ADDED, columnIndex, info));
	}

	void removeColumnInfo(int columnIndex) {
		if (columnIndex < 0 || columnIndex >= columns.length) {
			throw new IllegalArgumentException("columnIndex out of range");
		}

		Column[] newColumns = new Column[columns.length - 1];
		if (columnIndex > 0) {
			System.arraycopy(columns, 0, newColumns, 0, columnIndex);
		}
		if (columnIndex < columns.length - 1) {
			System.arraycopy(columns, columnIndex + 1,
							 newColumns, columnIndex,
							 columns.length - 1 - columnIndex);
			// Records after the removed slot move one slot left and have their index lowered by
			// one.
			for (int i = columnIndex+1; i < columns.length; i++) {
				columns[i].index = i - 1;
			}
		}
		Column column = columns[columnIndex];
		column.info.removeDataColumnListener(column.listener);
		columns = newColumns;
		onColumnsRemoved(columnIndex, 1);
	}

	public void removeColumn(int columnIndex) {
		removeColumnAndFire(columnIndex);
	}

	void removeColumnAndFire(int columnIndex) {
		if (columnIndex < 0 || columnIndex >= columns.length) {
			throw new IllegalArgumentException("columnIndex out of range");
		}
	
		IlvDataColumnInfo info = columns[columnIndex].info;
		// Both events carry the same info, so listeners can pair the notice with its completion.
		fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.BEFORE_COLUMN_REMOVED, columnIndex, info));
		removeColumnInfo(columnIndex);
		fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.COLUMN_REMOVED, columnIndex, info));
	}

	public List<IlvDataColumnInfo> getColumns() {
		return IlvColumnUtilities.getColumnsList(this);
	}
	
	public void setColumns(List<IlvDataColumnInfo> infos) {
		int oldColumnCount = columns.length;
		int newColumnCount = infos.size();
		
		int oldFirst;
		int newFirst;
		// Finds the longest common prefix, comparing info objects by identity.
		for (oldFirst = newFirst = 0; oldFirst < oldColumnCount && newFirst < newColumnCount; oldFirst++, newFirst++) {
			if (columns[oldFirst].info != infos.get(newFirst)) {
				break;
			}
		}
		
		int oldLast;
		int newLast;
		// Then finds the longest common suffix that does not overlap the prefix. For old [A,B,C,D]
		// and new [A,X,C,D], the prefix stops at 1 and the suffix walk stops at 2, so only old
		// index 1 is removed and X is inserted at 1.
		for (oldLast = oldColumnCount, newLast = newColumnCount; oldLast > oldFirst && newLast > newFirst; oldLast--, newLast--) {
			if (columns[oldLast - 1].info != infos.get(newLast - 1)) {
				break;
			}
		}
		
		if (oldFirst < oldLast || newFirst < newLast) {
			startBatch();
			try {
				// The old middle records are set aside before removal, because removing them drops
				// them from columns while their storage may still be reused.
				Column[] columnsToRemove = new Column[oldLast - oldFirst];
				if (oldLast > oldFirst) {
					System.arraycopy(columns, oldFirst, columnsToRemove, 0, oldLast - oldFirst);
				}

				// Columns are removed from the highest index down, so the lower indices stay
				// valid.
				for (int i = oldLast - 1; i >= oldFirst; i--) {
					removeColumnAndFire(i);
				}
				
				for (int i = newFirst; i < newLast; i++) {
					IlvDataColumnInfo newInfo = infos.get(i);
					IlvColumnStorage storage = null;
					// If a new info was among the removed ones, as when [A,B] becomes [B,A], its
					// old data is reinserted through the double or object path; otherwise the
					// column starts without data.
					for (int j = 0; j < oldLast - oldFirst; j++) {
						if (columnsToRemove[j].info == newInfo) {
							storage = columnsToRemove[j].storage;
							break;
						}
					}

					if (storage instanceof IlvDoubleColumnStorage) {
						insertColumnWithDoubles(i, newInfo, ((IlvDoubleColumnStorage) storage).getDataAsArray());
					} else if (storage instanceof IlvObjectColumnStorage) {
						insertColumnWithValues(i, newInfo, ((IlvObjectColumnStorage) storage).getDataAsArray());
					} else {
						insertColumnAndFire(i, newInfo);
					}
				}
			} finally {
				endBatch();
			}
		}
	}
	
	public void setColumn(int index, IlvDataColumnInfo info) {
		// A null info removes the column if the index exists. An index at or past the count
		// appends at the end rather than at index. The same info already in place changes nothing,
		// and any other info replaces the old one inside one batch.
		if (info == null) {
			if (columns.length > index) {
				removeColumn(index);
			}
		} else {
			if (columns.length <= index) {
				addColumn(info);
			} else if (getColumn(index) != info) {
				startBatch();
				try {
					removeColumn(index);
					insertColumn(index, info);
				} finally {
					endBatch();
				}
			}
		}
	}
	
	private void reset() {
		changingColumn = -1;
		removingColumn = -1;
	}

	/**
	 * Creates a flat set model with no columns.
	 */
	public IlvBasicFlatSetModel() {
		reset();
		columns = new Column[0];
	}

	/**
	 * Creates a flat set model with a given number of columns. Columns are
	 * automatically given default names and <code>Object</code> as their type.
	 * 
	 * @param columnCount  The number of columns.
	 */
	public IlvBasicFlatSetModel(int columnCount) {
		reset();
		columns = new Column[columnCount];
		for (int i = 0; i < columnCount; i++) {
			Column column = new Column();
			column.index = i;
			IlvDefaultDataColumnInfo info = new IlvDefaultDataColumnInfo();
			info.setName(IlvColumnUtilities.constructColumnName(i));
			info.setType(Object.class);
			info.setEmptyValue("");
			column.info = info;
			onColumnCreated(column);
			attachColumnListener(column);
			column.info.addDataColumnListener(column.listener);
			columns[i] = column;
		}
		// onColumnsInserted is called once for the whole range, and only when there is at least
		// one column.
		if (columnCount > 0) {
			onColumnsInserted(0, columnCount);
		}
	}

	/**
	 * Builds the records and attaches listeners without calling onColumnsInserted; clone uses it
	 * directly, while initColumns adds that hook call.
	 */
	private void createColumns(IlvDataColumnInfo[] columnInfos) {
		int columnCount = columnInfos.length;
		columns = new Column[columnCount];
		for (int i = 0; i < columnCount; i++) {
			Column column = new Column();
			column.index = i;
			column.info = columnInfos[i];
			onColumnCreated(column);
			attachColumnListener(column);
			column.info.addDataColumnListener(column.listener);
			columns[i] = column;
		}
	}

	void initColumns(IlvDataColumnInfo[] columnInfos) {
		createColumns(columnInfos);
		int columnCount = columnInfos.length;
		if (columnCount > 0) {
			onColumnsInserted(0, columnCount);
		}
	}

	/**
	 * Creates a flat set model with the given columns.
	 * 
	 * @param columnInfos  The columns infos.
	 */
	public IlvBasicFlatSetModel(IlvDataColumnInfo[] columnInfos) {
		reset();
		initColumns(columnInfos);
	}
	
	public void dispose() {
		// dispose detaches every info listener and drops the array, so column accessors cannot be
		// used afterwards; disconnect only detaches and keeps the columns.
		if (columns != null) {
			for (int i = 0; i < columns.length; i++) {
				Column column = columns[i];
				column.info.removeDataColumnListener(column.listener);
			}
			columns = null;
		}
	}

	public void disconnect() {
		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			column.info.removeDataColumnListener(column.listener);
		}
	}

	@Override
	public Object clone() {
		IlvBasicFlatSetModel clone = (IlvBasicFlatSetModel) super.clone();
		clone.reset();
		// The clone's columns reuse the same info objects, each now also watched by a listener of
		// the clone, and each storage but a computed one, which createColumns made on the clone,
		// is cloned for the current row count.
		clone.createColumns(getColumns().toArray(new IlvDataColumnInfo[0]));
		int count = getObjects().size();
		for (int i = 0; i < columns.length; i++) {
			Column column = columns[i];
			if (column.storage != null && !shouldSkipFill(i)) {
				clone.columns[i].storage = column.storage.clone(count);
			}
		}
		return clone;
	}

	@Override
	public abstract Collection getObjects();
	
	@Override
	public abstract void setValueAt(Object value, Object object, int columnIndex);
	
	@Override
	public abstract void setDoubleAt(double value, Object object, int columnIndex);
	
	static class Column {
		int index;
		IlvColumnStorage storage;
		IlvDataColumnInfo info;
		DataColumnListener listener;
	}
}
