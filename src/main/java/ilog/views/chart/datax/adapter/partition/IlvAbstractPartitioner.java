package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;

import javax.swing.event.EventListenerList;

/**
 * An abstract implementation of {@link IlvPartitioner}. 
 * This class contains an {@link EventListenerList}: the
 * {@link PartitionerListener}s that register and unregister on this
 * partitioner are handled by it. Its method
 * {@link #fireEvent(PartitionerEvent)} will be used during the
 * implementation of the {@link IlvPartitioner}
 * to fire event to all registered listeners.
 * 
 * @see IlvPartitioner
 *
 * @param <CIT>
 *            The kind of {@link IlvClusterId} associated with this partitioner
 */
public abstract
class IlvAbstractPartitioner<CIT extends IlvClusterId> implements IlvPartitioner<CIT> {
	
	/**
	 * Sends a {@link PartitionerEvent} to all {@link PartitionerListener}s
	 * registered on this object. This can be invoked at various times to notify the listeners
	 * that some aspect of this partitioner has changed.
	 * @param evt the notification event.
	 * @exception IllegalArgumentException if evt is null
	 */
	public
	void fireEvent(PartitionerEvent evt) {
		if (evt == null) {
			throw new IllegalArgumentException("null event");
		}

		// Guaranteed to return a non-null array
		Object[] listeners = null;
		synchronized (this) {
			if (this.listenerList == null) {
				return;
			}
			listeners = this.listenerList.getListenerList();
		}
		int listenersCount = listeners.length;

		for (int i = 1; i < listenersCount; i += 2) {
			PartitionerListener l = (PartitionerListener) listeners[i];
			l.classificationChanged(evt);
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Note: in an attempt to minimize the number of objects that reference a
	 * Partitioner and thus to avoid retain cycles, the contract is that all
	 * listeners must be unregistered when they do not need to receive
	 * information from this Partitioner.
	 */
	public void addPartitionerListener(PartitionerListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}

		synchronized (this) {
			if (this.listenerList == null) {
				this.listenerList = new EventListenerList();
			}

			this.listenerList.add(PartitionerListener.class, l);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void removePartitionerListener(PartitionerListener l) {
		synchronized (this) {
			if (this.listenerList != null) {
				this.listenerList.remove(PartitionerListener.class, l);
			}
		}
	}

	/** List of registered listeners. */
	private transient EventListenerList listenerList;

	/**
	 * Creates a new instance.
	 */
	protected
	IlvAbstractPartitioner() {
	}

}
