package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * Base class to represent the cluster id of a partitioner that does something
 * on a column value. This class holds the model and the column on which the
 * cluster id is defined.
 */
public class IlvColumnValueClusterId extends IlvAbstractClusterId {

	private IlvObjectModelWithColumns model;
	private IlvDataColumnInfo column;

	/**
	 * Returns the model on which this cluster id is defined.
	 * 
	 * @return the model on which this cluster id is defined.
	 */
	public IlvObjectModelWithColumns getModel() {
		return model;
	}

	/**
	 * Returns the column on which this cluster id is defined.
	 * 
	 * @return the column on which this cluster id is defined.
	 */
	public IlvDataColumnInfo getColumn() {
		return column;
	}

	/**
	 * Returns true if the given object is a cluster id of the same class as
	 * this one, false otherwise. Both are expected to be defined on the same
	 * model and column.
	 * 
	 * @param object
	 *            The cluster id to compare to this one.
	 * @return true if both cluster ids are equivalent.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == null || object.getClass() != this.getClass()) {
			return false;
		}

		IlvColumnValueClusterId edCI = (IlvColumnValueClusterId) object;
		assert (edCI.model == this.model);
		assert (edCI.column == this.column);

		return true;
	}

	@Override
	public int hashCode() {
		return 0;
	}

	/**
	 * Creates a new column value cluster id with the specified parameters
	 * 
	 * @param model
	 *            The model to which this cluster id applies.
	 * @param column
	 *            The column to which this cluster id applies.
	 */
	public IlvColumnValueClusterId(IlvObjectModelWithColumns model,
			IlvDataColumnInfo column) {
		this.model = model;
		this.column = column;
	}

}
