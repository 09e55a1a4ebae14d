package ilog.views.chart.datax.adapter.partition;

/**
 * An identifier of a partition created by an {@link IlvPartitioner}.
 * Two cluster ids should be considered equal if and only if
 * they both represent the same partitioner and the same partition identifier
 * within this partitioner.
 * 
 * @see IlvPartitioner
 *
 */
public interface IlvClusterId {

	public boolean equals(Object object);
	public int hashCode();
}
