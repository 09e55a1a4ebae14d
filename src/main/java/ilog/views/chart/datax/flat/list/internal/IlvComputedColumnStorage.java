/*
 * Serves a column whose values are never stored. Each read asks the computed column info to derive
 * the value from the model and a row object, and row-index reads first map the index to its object
 * through the model. Writes always return false, and row inserts, removals and resizes do nothing,
 * because there is no per-row data to keep aligned.
 */
package ilog.views.chart.datax.flat.list.internal;

import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.list.IlvComputedColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;

public class IlvComputedColumnStorage implements IlvColumnStorage {

	private IlvDefaultFlatListModel model;
	private IlvComputedColumnInfo info;
	
	public Object getValueAt(Object object) {
		return info.computeValueAt(model, object);
	}

	public boolean setValueAt(Object object, Object value, boolean force) {
		return false;
	}

	public double getDoubleAt(Object object) {
		return info.computeDoubleAt(model, object);
	}

	public boolean setDoubleAt(Object object, double value, boolean force) {
		return false;
	}

	@Override
	public Object getValueAt(int rowIndex) {
		return info.computeValueAt(model, model.getObjectAt(rowIndex));
	}

	@Override
	public boolean setValueAt(int rowIndex, Object value, boolean force) {
		return false;
	}

	@Override
	public double getDoubleAt(int rowIndex) {
		return info.computeDoubleAt(model, model.getObjectAt(rowIndex));
	}

	@Override
	public boolean setDoubleAt(int rowIndex, double value, boolean force) {
		return false;
	}

	@Override
	public void growRowCount(int newRowCount, int oldRowCount) {}

	@Override
	public void shrinkRowCount(int newRowCount) {}

	@Override
	public void insertRows(int oldRowCount, int index, int count) {}

	@Override
	public void removeRows(int oldRowCount, int index, int count) {}

	/**
	 * numRows is ignored, because the copy reads through the same model and info and so always
	 * reflects the model's current rows.
	 */
	@Override
	public IlvColumnStorage clone(int numRows) {
		return new IlvComputedColumnStorage(model, info);
	}

	public IlvComputedColumnStorage(IlvDefaultFlatListModel model,
			IlvComputedColumnInfo info) {
		this.model = model;
		this.info = info;
	}
}
