package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;

/**
 * A flat table model that stores its values, one column storage a column.
 * Rows can be inserted and removed.
 */
public class IlvDefaultFlatTableModel extends IlvBasicFlatTableModel implements Cloneable {

	private int rowCount;

	/**
	 * Creates a table with no row and no column.
	 */
	public IlvDefaultFlatTableModel() {
	}

	/**
	 * Creates a table with the given number of empty rows and the given columns.
	 * @param rowCount the number of rows
	 * @param columnInfos the columns
	 */
	public IlvDefaultFlatTableModel(int rowCount, IlvDataColumnInfo[] columnInfos) {
		super(columnInfos);
		this.rowCount = rowCount;
		// Subclasses may not be ready to answer getRowCount here, so the storages are sized from the field.
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].storage != null) {
				columns[i].storage.growRowCount(rowCount, 0);
			}
		}
	}

	@Override
	void initStorage(Column column) {
		super.initStorage(column);
		// A column added to a table that already has rows gets one empty value a row.
		if (column.storage != null && rowCount > 0) {
			column.storage.growRowCount(rowCount, 0);
		}
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return columns[columnIndex].storage.getValueAt(rowIndex);
	}

	@Override
	public double getDoubleAt(int rowIndex, int columnIndex) {
		return columns[columnIndex].storage.getDoubleAt(rowIndex);
	}

	@Override
	protected boolean setValueAtInternal(Object value, int rowIndex, int columnIndex, boolean commit) {
		return columns[columnIndex].storage.setValueAt(rowIndex, value, commit);
	}

	@Override
	protected boolean setDoubleAtInternal(double value, int rowIndex, int columnIndex, boolean commit) {
		return columns[columnIndex].storage.setDoubleAt(rowIndex, value, commit);
	}

	@Override
	public int getSupportedEventsMask() {
		return BEFORE_DATA_CHANGE_MASK | BEFORE_ROWS_REMOVED_MASK | BEFORE_COLUMN_REMOVED_MASK;
	}

	/**
	 * Sets the number of rows, by removing rows at the end or by adding empty rows at the end.
	 * @param rowCount the new number of rows
	 */
	public void setRowCount(int rowCount) {
		if (rowCount > this.rowCount) {
			insertRows(this.rowCount, rowCount - this.rowCount);
		} else if (rowCount < this.rowCount) {
			removeRows(rowCount, this.rowCount - rowCount);
		}
	}

	private void insertEmptyRows(int rowIndex, int count) {
		if (rowIndex < 0 || rowIndex > rowCount) {
			throw new IllegalArgumentException("rowIndex out of range");
		}
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].storage != null) {
				columns[i].storage.insertRows(rowCount, rowIndex, count);
			}
		}
		rowCount += count;
	}

	/**
	 * Adds an empty row at the end.
	 */
	public void addRow() {
		insertRow(rowCount);
	}

	/**
	 * Adds a row holding the given values, one a column, at the end.
	 * @param rowData the values of the new row
	 */
	public void addRow(Object[] rowData) {
		insertRow(rowCount, rowData);
	}

	/**
	 * Inserts an empty row.
	 * @param rowIndex the index of the new row
	 */
	public void insertRow(int rowIndex) {
		insertRows(rowIndex, 1);
	}

	/**
	 * Inserts a row holding the given values, one a column.
	 * @param rowIndex the index of the new row
	 * @param rowData the values of the new row
	 */
	public void insertRow(int rowIndex, Object[] rowData) {
		insertEmptyRows(rowIndex, 1);
		for (int i = 0; i < columns.length; i++) {
			if (!isColumnComputed(i)) {
				setValueAtInternal(rowData[i], rowIndex, i, true);
			}
		}
		fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_ADDED, rowIndex, rowIndex));
	}

	/**
	 * Inserts empty rows.
	 * @param rowIndex the index of the first new row
	 * @param count the number of rows to insert
	 */
	public void insertRows(int rowIndex, int count) {
		if (count <= 0) {
			return;
		}
		insertEmptyRows(rowIndex, count);
		fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_ADDED, rowIndex, rowIndex + count - 1));
	}

	/**
	 * Removes a row.
	 * @param rowIndex the index of the row to remove
	 */
	public void removeRow(int rowIndex) {
		removeRows(rowIndex, 1);
	}

	/**
	 * Removes rows.
	 * @param rowIndex the index of the first row to remove
	 * @param count the number of rows to remove
	 */
	public void removeRows(int rowIndex, int count) {
		if (count <= 0) {
			return;
		}
		if (rowIndex < 0 || rowIndex > rowCount - count) {
			throw new IllegalArgumentException("rowIndex out of range");
		}
		fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.BEFORE_ROWS_REMOVED, rowIndex, rowIndex + count - 1));
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].storage != null) {
				columns[i].storage.removeRows(rowCount, rowIndex, count);
			}
		}
		rowCount -= count;
		fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_REMOVED, rowIndex, rowIndex + count - 1));
	}
}
