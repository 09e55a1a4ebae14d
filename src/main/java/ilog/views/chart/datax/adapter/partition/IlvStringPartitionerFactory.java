package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;

/**
 * A factory that builds partitioners for string column values.
 * 
 * @see IlvStringPartitioner
 */
public class IlvStringPartitionerFactory
		implements IlvPartitionerFactory<IlvStringClusterId>, Serializable {

	private IlvDataColumnInfo columnInfo;

	/**
	 * Creates a new instance of the string partitioner that can partition the
	 * data model according to the column that is associated with this factory.
	 * 
	 * @param model
	 *            the data model the clusters will be made from.
	 * @return a new string partitioner.
	 * 
	 */
	@Override
	public IlvPartitioner<IlvStringClusterId> createPartitioner(
										   IlvObjectModelWithColumns model) {
		return new IlvStringPartitioner(model, columnInfo);

	}

	/**
	 * Tests a string partitioner factory for equality.
	 * 
	 * @param obj
	 *            the object to compare with this factory.
	 * @return true if the parameter refers to an equal string partitioner
	 *         factory.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == getClass()) {
			IlvStringPartitionerFactory f = (IlvStringPartitionerFactory) obj;
			return (columnInfo == f.columnInfo);
		}
		return false;
	}

	/**
	 * Computes hash code
	 * 
	 * @return a hascode from this factory, based on this factory's data column.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode()
				+ (int) (0.723492843 * System.identityHashCode(columnInfo));
	}

	/**
	 * Builds a string partitioner factory.
	 * 
	 * @param column
	 *            the data column to partition, in practice a column with
	 *            string values.
	 */
	public IlvStringPartitionerFactory(IlvDataColumnInfo column) {
		columnInfo = column;
	}

}
