package ilog.views.chart.datax.adapter.partition;

/**
 * An abstract base implementation of {@link IlvClusterId}.
 * This implementation does nothing besides abstracting
 * {@link #equals(Object)} and {@link #hashCode()}.
 * 
 * @see IlvClusterId
 */
public abstract class IlvAbstractClusterId implements IlvClusterId {

	public abstract boolean equals(Object object);

	public abstract int hashCode();

}
