package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;

/**
 * A factory that builds partitioners for numerical column values.
 * 
 * @see IlvUniformScalePartitioner
 */

public class IlvUniformScalePartitionerFactory
		implements IlvPartitionerFactory<IlvIntervalClusterId>, Serializable {

	private IlvDataColumnInfo columnInfo;
	private int maxDepth;
	private int intervalCount;

	/**
	 * Creates a new instance of the interval partitioner that can partition the
	 * data model according to the column that is associated with this factory.
	 * 
	 * @param model
	 *            the data model the clusters will be made from.
	 * @return a new interval partitioner.
	 */
	@Override
	public IlvPartitioner<IlvIntervalClusterId> createPartitioner(
										  IlvObjectModelWithColumns model) {
		return new IlvUniformScalePartitioner(model,
										 columnInfo,
										 maxDepth,
										 intervalCount);
	}

	/**
	 * Tests an interval partitioner factory for equality
	 * 
	 * @param obj
	 *            the object to compare with this factory.
	 *            
	 * @return true if the parameter refers to an equal interval partitioner
	 *         factory.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == getClass()) {
			IlvUniformScalePartitionerFactory f =
					(IlvUniformScalePartitionerFactory) obj;
			return (columnInfo == f.columnInfo
					&& maxDepth == f.maxDepth
					&& intervalCount == f.intervalCount);
		}
		return false;
	}

	/**
	 * Computes hash code
	 * 
	 * @return a hascode from this factory, based on this factory's data
	 *         column, depth limit and interval count.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode()
				+ (int) (0.723492843 * System.identityHashCode(columnInfo))
				+ 149 * maxDepth - 1361 * intervalCount;
	}

	/**
	 * Builds an interval partitioner factory.
	 * 
	 * @param column
	 *            the data column to partition, in practice
	 *            a column with numerical values.
	 * @param maxDepth
	 *            the maximum depth for the cluster tree, including leaf nodes.
	 * 
	 * @param intervalCount
	 *            maximum number of intervals at each depth.
	 */
	public IlvUniformScalePartitionerFactory(IlvDataColumnInfo column,
											 int maxDepth,
											 int intervalCount) {
		columnInfo = column;
		this.maxDepth = maxDepth;
		this.intervalCount = intervalCount;
	}

}
