package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;

/**
 * A factory that builds partitioners for files and other hierarchical string
 * column values.
 * 
 * @see IlvPathPartitioner
 */
public class IlvPathPartitionerFactory implements
		IlvPartitionerFactory<IlvPathClusterId>, Serializable {

	private IlvDataColumnInfo columnInfo;
	private String separators;
	private boolean skipLeadingSeparators;
	private boolean skipTrailingSeparators;
	private int maxDepth;
	private boolean acceptIncompletePath;

	/**
	 * Creates a new instance of the path partitioner that can partition the
	 * data model according to the column that is associated with this factory.
	 * 
	 * @param model
	 *            the data model the clusters will be made from.
	 * @return a new path partitioner.
	 */
	@Override
	public IlvPartitioner<IlvPathClusterId> createPartitioner(
										   IlvObjectModelWithColumns model) {
		return new IlvPathPartitioner(model, columnInfo, separators,
				skipLeadingSeparators, skipTrailingSeparators, maxDepth,
				acceptIncompletePath);

	}

	/**
	 * Tests a path partitioner factory for equality
	 * 
	 * @param obj
	 *            the object to compare with this factory.
	 * @return true if the parameter refers to an equal path partitioner
	 *         factory.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == getClass()) {
			IlvPathPartitionerFactory f = (IlvPathPartitionerFactory) obj;
			return (columnInfo == f.columnInfo
					&& separators.equals(f.separators)
					&& skipLeadingSeparators == f.skipLeadingSeparators
					&& skipTrailingSeparators == f.skipTrailingSeparators
					&& maxDepth == f.maxDepth
					&& acceptIncompletePath == f.acceptIncompletePath);
		}
		return false;
	}

	/**
	 * Computes hash code
	 * 
	 * @return a hascode from this factory, based on this factory's separators,
	 *         skipping characters, depth limit and data column.
	 */
	@Override
	public int hashCode() {
		return getClass().hashCode()
				+ (int) (0.723492843 * System.identityHashCode(columnInfo))
				+ 71 * separators.hashCode() + (skipLeadingSeparators
				? 823423
				: 0) + (skipTrailingSeparators ? 23409284 : 0) + 149
				* maxDepth + (acceptIncompletePath ? -139283 : 0);
	}

	/**
	 * Builds a path partitioner factory.
	 * 
	 * @param column
	 *            the data column to partition, in practice
	 *            a column that may store paths.
	 * @param separators
	 *            a string listing all the characters used as path separators.
	 * @param skipLeadingSeparators
	 *            whether separators at the start of a path are skipped.
	 * @param skipTrailingSeparators
	 *            whether separators following a path component are skipped.
	 * @param maxDepth
	 *            the maximum depth for the cluster tree, including leaf nodes.
	 * @param acceptIncompletePath
	 *            whether the last component of a path also forms a cluster.
	 */
	public IlvPathPartitionerFactory(IlvDataColumnInfo column,
									 String separators,
									 boolean skipLeadingSeparators,
									 boolean skipTrailingSeparators,
									 int maxDepth,
									 boolean acceptIncompletePath) {
		columnInfo = column;
		this.separators = separators;
		this.skipLeadingSeparators = skipLeadingSeparators;
		this.skipTrailingSeparators = skipTrailingSeparators;
		this.maxDepth = maxDepth;
		this.acceptIncompletePath = acceptIncompletePath;
	}

	/**
	 * Builds a path partitioner factory with default options: leading and
	 * trailing separators are skipped, the depth is unlimited and the last
	 * component of a path forms no cluster.
	 * 
	 * @param column
	 *            the data column to partition, in practice a column that may
	 *            store paths.
	 * @param separators
	 *            a string listing all the characters used as path separators.
	 */
	public IlvPathPartitionerFactory(IlvDataColumnInfo column, String separators) {
		this(column, separators, true, true, Integer.MAX_VALUE, false);
	}

	/**
	 * Builds a path partitioner factory with default options, using the space,
	 * tab, new line and carriage return characters as separators.
	 * 
	 * @param column
	 *            the data column to partition, in practice a column that may
	 *            store paths.
	 */
	public IlvPathPartitionerFactory(IlvDataColumnInfo column) {
		this(column, " \t\n\r"); //$NON-NLS-1$
	}

}
