package ilog.views.chart.datax.flat.table.internal;

import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.table.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;

/**
 * A column storage that computes values on the fly rather than storing them.
 */
public class IlvComputedColumnStorage implements IlvColumnStorage {

	private IlvFlatTableModel table;
	private IlvComputedColumnInfo columnInfo;
	
	public Object getValueAt(int row) {
		return columnInfo.computeValueAt(table, row);
	}

	public double getDoubleAt(int row) {
		return columnInfo.computeDoubleAt(table, row);
	}

	@SuppressWarnings("unused")
	public boolean setValueAt(int row, Object value, boolean silently) {
		// We can't store directly in this column
		return false;
	}

	@SuppressWarnings("unused")
	public boolean setDoubleAt(int row, double value, boolean silently) {
		// We can't store directly in this column
		return false;
	}

	@SuppressWarnings("unused")
	public void growRowCount(int newRowCount, int oldRowCount) {
		// NOP
	}

	@SuppressWarnings("unused")
	public void shrinkRowCount(int newRowCount) {
		// NOP
	}

	@SuppressWarnings("unused")
	public void insertRows(int oldRowCount, int index, int count) {
		// NOP
	}

	@SuppressWarnings("unused")
	public void removeRows(int oldRowCount, int index, int count) {
		// NOP
	}

	public IlvColumnStorage clone(@SuppressWarnings("unused") int rowCount) {
		return new IlvComputedColumnStorage(table, columnInfo);
	}
	
	/**
	 * Creates a new computed column storage.
	 * 
	 * @param table
	 *            The table where the computed column is.
	 * @param columnInfo
	 *            The computed column info in the table.
	 */
	public IlvComputedColumnStorage(IlvFlatTableModel table,
			IlvComputedColumnInfo columnInfo) {
		this.table = table;
		this.columnInfo = columnInfo;
	}
	
}
