/*
 * Presents a column whose values are never stored but computed on each read, by passing the owning
 * flat set model and a row key to the column info. Writes by key are refused. Access by row index
 * throws. Row insertions, removals and resizes are ignored because there is nothing to keep in
 * step.
 */
package ilog.views.chart.datax.flat.set.internal;

import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.set.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;

/**
 * <code>IlvComputedColumnStorage</code> implements an £<code>IlvColumnStorage</code> where values are computed on the fly using an 
 * £<code>IlvComputedColumnInfo</code>.
 *
 */
public class IlvComputedColumnStorage implements IlvColumnStorage 
{	
	private IlvDefaultFlatSetModel model;
	private IlvComputedColumnInfo columnInfo;
	
	public Object getValueAt(final Object rowKey) {
		return columnInfo.computeValueAt(model, rowKey);
	}
	
	public double getDoubleAt(final Object rowKey) {
		return columnInfo.computeDoubleAt(model, rowKey);
	}
	
	/**
	 * Returning false reports the write as refused; nothing is stored by key, and setDoubleAt
	 * behaves the same.
	 */
	public boolean setValueAt(Object rowKey, Object value, boolean commit) {
		return false;
	}
	
	public boolean setDoubleAt(Object rowKey, double value, boolean commit) {
		return false;
	}

	/**
	 * Only key-based access is served; callers using row indexes, for reading or writing, get
	 * UnsupportedOperationException.
	 */
	@Override
	public Object getValueAt(final int row) {
		throw new UnsupportedOperationException();
	}

	@Override
	public double getDoubleAt(final int row) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setValueAt(int row, Object value, boolean commit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean setDoubleAt(int row, double value, boolean commit) {
		throw new UnsupportedOperationException();
	}

	/**
	 * With no per-row data held, changes to the row count need no work here.
	 */
	@Override
	public void growRowCount(int newRowCount, int oldRowCount) {
	}

	@Override
	public void shrinkRowCount(int newRowCount) {
	}

	@Override
	public void insertRows(int oldRowCount, int index, int count) {
	}

	@Override
	public void removeRows(int oldRowCount, int index, int count) {
	}
	
	/**
	 * rowCount is ignored. The copy reads through the same model and column info, so it reflects
	 * that model's current rows.
	 */
	@Override
	public IlvColumnStorage clone(int rowCount) {
		return new IlvComputedColumnStorage(model, columnInfo); 
	}

	public IlvComputedColumnStorage(final IlvDefaultFlatSetModel model, final IlvComputedColumnInfo columnInfo) {
		super();
		this.model = model;
		this.columnInfo = columnInfo;
	}
}
