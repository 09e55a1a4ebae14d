package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.operator.event.OperatorEvent;
import ilog.views.chart.datax.operator.event.OperatorListener;

import javax.swing.event.EventListenerList;

/**
 * An abstract operator.
 * This class maintains the list of registered listeners
 * and can notify correctly these listeners.
 * It is common for operators to inherit from this class.
 */
public abstract class IlvAbstractOperator implements IlvOperator {
	
	private transient EventListenerList listenerList = null;
	
	/**
	 * Creates an abstract operator.
	 */
	protected IlvAbstractOperator() {
	}
	
	/**
	 * Notifies all the registered operator listeners.
	 * @param event the operator event
	 */
	public void fireEvent(OperatorEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("null event");
		}
		final Object[] listeners;
		synchronized (this) {
			if (listenerList == null) {
				return;
			}
			listeners = listenerList.getListenerList();
		}
		final int _length_ = listeners.length;
		for (int i=1; i<_length_; i+=2) {
			((OperatorListener)listeners[i]).valueChanged(event);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addOperatorListener(OperatorListener listener) {
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		synchronized (this) {
			if (listenerList == null) {
				listenerList = new EventListenerList();
			}
			listenerList.add(OperatorListener.class, listener);
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void removeOperatorListener(OperatorListener listener) {
		synchronized (this) {
			if (listenerList != null) {
				listenerList.remove(OperatorListener.class, listener);
			}
		}
	}
}
