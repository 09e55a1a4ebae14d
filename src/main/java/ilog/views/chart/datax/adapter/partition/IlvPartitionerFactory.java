package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A class to build partitioners.
 * 
 * <p>
 * The factory is used to build identical partitioners on the different views
 * of the same cluster tree.
 */
public interface IlvPartitionerFactory<CIT extends IlvClusterId> {
	/**
	 * Creates a new partitioner for a data table and the associated cluster
	 * manager.
	 * 
	 * @param model
	 *            the object model associated to the data table.
	 * 
	 * @return a new partitioner.
	 */
	public IlvPartitioner<CIT> createPartitioner(IlvObjectModelWithColumns model);

	/**
	 * Tests factories for equality, so that users of the factories can
	 * recognize that they reference the same cluster and share the same
	 * cluster tree.
	 * 
	 * @param obj
	 *            the object to test for equality.
	 * @return true if both factories should create equivalent partitioners.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj);

	/**
	 * Computes a hash code. In your implementation of this method, you should
	 * ensure that when two objects are equal according to the
	 * {@link #equals(java.lang.Object)} method, then calling hashCode() on each
	 * of the two objects produces the same result.
	 * 
	 * @return a hash code value for the object.
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode();
}
