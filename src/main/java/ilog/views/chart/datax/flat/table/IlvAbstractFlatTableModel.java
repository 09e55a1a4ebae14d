/*
 * Supplies listener registration, batched event delivery and a value-to-double conversion shared
 * by flat table models. Events go through fireModelEvent, which filters them against
 * getSupportedEventsMask and passes them to notifyListeners. Between startBatch and endBatch, the
 * first delivered event is preceded by one SERIES_BEGIN, and the outermost endBatch sends a
 * matching SERIES_END. Listeners joining or leaving while a begin is outstanding get the begin or
 * end on their own, so each sees balanced pairs. Listener list, batch counters and the two reused
 * bracket events are transient and rebuilt by resetState on construction and clone.
 */
package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.util.event.IlvEventType;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * <code>IlvAbstractFlatTableModel</code> provides an abstract implementation of £<code>IlvFlatTableModel</code>. It provides implementations of methods
 * that are common to all implementations.
 * 
 */
public abstract class IlvAbstractFlatTableModel implements IlvFlatTableModel, IlvDataConverter, Cloneable 
{
	private transient EventListenerList listeners;
	private transient FlatTableModelEvent seriesBeginEvent;
	private transient FlatTableModelEvent seriesEndEvent;

	/**
	 * Nesting depth of startBatch calls; only the call that brings it back to 0 can send
	 * SERIES_END.
	 */
	private transient int batchDepth;
	/**
	 * Set once SERIES_BEGIN has gone out in the current batch, so the begin is sent at most once
	 * and the end only if the begin was sent.
	 */
	private transient boolean batchEventPending;

	private void notifyListeners(final FlatTableModelEvent fcme) {
		if(fcme == null) {
			throw new IllegalArgumentException("null event");
		} else {
			final Object[] list;

			// The array is taken under the lock and listeners are called outside it. A listener
			// that adds or removes listeners gets a new array in EventListenerList, leaving this
			// loop's array unchanged.
			synchronized(this) {
				final EventListenerList l = this.listeners;

				if(l != null) {
					list = l.getListenerList();
				} else {
					return;
				}
			}

			// EventListenerList stores class and listener in alternating slots, so listeners sit
			// at odd indexes.
			for (int i = 1, length = list.length; i < length; i+=2) {
				((IlvEventType<FlatTableModelListener, FlatTableModelEvent>)fcme.getType()).notify((FlatTableModelListener)list[i], fcme);
			}
		}
	}

	@Override
	public void startBatch() {
		synchronized(this) {
			if(batchDepth++ == 0) {
				batchEventPending = false;
			}
		}
	}

	public void fireModelEvent(final FlatTableModelEvent fcme) {
		if(fcme == null) {
			throw new IllegalArgumentException("null event");
		} else {
			final int eventMask = fcme.getType().getMask();

			// An event passes if its mask is 0 or all of its bits are supported; with this class's
			// mask of 0, only events whose own mask is 0 get through.
			if(eventMask == 0 || (eventMask & ~getSupportedEventsMask()) == 0) {
				final boolean notifyBegin;

				synchronized(this) {
					notifyBegin = (batchDepth > 0) && !batchEventPending;

					if(notifyBegin) {
						batchEventPending = true;
					}
				}

				if(notifyBegin) {
					notifyListeners(this.seriesBeginEvent);
				}

				notifyListeners(fcme);
			}
		}
	}

	@Override
	public void endBatch() {
		final boolean fireEnd;

		synchronized(this) {
			if(--batchDepth == 0) {
				fireEnd = batchEventPending;
				batchEventPending = false;
			} else {
				fireEnd = false;
			}
		}

		if(fireEnd) {
			notifyListeners(this.seriesEndEvent);
		}
	}

	@Override
	public void addFlatTableModelListener(final FlatTableModelListener listener) {
		if(listener == null) {
			throw new IllegalArgumentException();
		} else {
			final boolean notifyBegin;

			synchronized(this) {
				EventListenerList l = this.listeners;

				if(l == null) {
					this.listeners = l = new EventListenerList();
				}

				l.add(FlatTableModelListener.class, listener);

				// A listener added after SERIES_BEGIN went out receives it directly, so the later
				// SERIES_END reaches it as a balanced pair.
				notifyBegin = batchEventPending;
			}

			if(notifyBegin) {
				((IlvEventType<FlatTableModelListener, FlatTableModelEvent>)this.seriesBeginEvent.getType()).notify(listener, this.seriesBeginEvent);
			}
		}
	}

	@Override
	public void removeFlatTableModelListener(final FlatTableModelListener listener) {
		final boolean notifyEnd;

		synchronized(this) {
			if(this.listeners == null) {
				return;
			}

			// Keeping the old array lets the identity check below tell whether remove found the
			// listener, since a real removal replaces the array.
			final Object[] list = this.listeners.getListenerList();

			this.listeners.remove(FlatTableModelListener.class, listener);

			// don't signal listener if we never signalled the 'batch begin' event for it
			notifyEnd = (list != this.listeners.getListenerList()) && batchEventPending;
		}


		if(notifyEnd) {
			((IlvEventType<FlatTableModelListener, FlatTableModelEvent>)this.seriesEndEvent.getType()).notify(listener, this.seriesEndEvent);
		}
	}

	@Override
	public int getSupportedEventsMask() {
		return 0;
	}

	@Override
	public double convertToDouble(final Object v) {
		double res;

		// Null maps to NaN, Boolean to 1 or 0, and Date to its epoch milliseconds.
		if(v == null) {
			res = Double.NaN;
		} else if (v instanceof Number) {
			res = ((Number)v).doubleValue();
		} else if (v instanceof Boolean) {
			res = ((Boolean)v).booleanValue() ? 1 : 0;
		} else if (v instanceof Date) {
			res = ((Date)v).getTime();
		} else {
			// Other objects use their text: at most the first 7 UTF-8 bytes are packed big-endian,
			// e.g. "AB" gives 65*256+66 = 16706. Texts sharing those first 7 bytes convert to the
			// same value.
			str: {
				final String str = v.toString();

				try {
					final byte[] bytes = str.getBytes("UTF-8");

					int length = bytes.length;
					if(length > 7) {
						length = 7;
					}

					res = 0.0d;

					for(int i = 0; i < length; i++) {
						res = res * 256.0 + (bytes[i] & 0xff);
					}

					break str;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				res = Double.NaN;
			}
		}

		return res;
	}

	private void resetState() {
		this.listeners = null;
		this.seriesBeginEvent = new FlatTableModelEvent(this, FlatTableModelEvent.Type.SERIES_BEGIN);
		this.seriesEndEvent = new FlatTableModelEvent(this, FlatTableModelEvent.Type.SERIES_END);
		this.batchDepth = 0;
		this.batchEventPending = false;
	}

	/**
	 * Creates a new instance of this class.
	 */
	public IlvAbstractFlatTableModel() {
		resetState();
	}

	@Override
	public Object clone() {
		try {
			final IlvAbstractFlatTableModel clone = (IlvAbstractFlatTableModel)super.clone();

			// The shallow copy would share the listener list and bracket events with this model;
			// resetting gives the clone its own empty state.
			clone.resetState();

			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(); // should never happen
		}
	}
}
