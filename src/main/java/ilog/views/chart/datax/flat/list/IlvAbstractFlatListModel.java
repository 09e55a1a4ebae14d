package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.util.event.IlvEventType;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.swing.event.EventListenerList;

/**
 * This class defines methods shared by all the flat list model
 * implementations: listeners, batching of events into one series and the
 * conversion of values to doubles.
 */
public abstract class IlvAbstractFlatListModel implements IlvFlatListModel, IlvDataConverter, Cloneable {

	private transient EventListenerList listenerList;
	private transient FlatListModelEvent seriesBeginEvent;
	private transient FlatListModelEvent seriesEndEvent;
	private transient int batchDepth;
	private transient boolean batchEventPending;
	
	private void dispatchEvent(FlatListModelEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("null event");
		}

		Object[] listeners;
		synchronized (this) {
			EventListenerList listenerList = this.listenerList;
			if (listenerList == null) {
				return;
			}
			listeners = listenerList.getListenerList();
		}
		
		int length = listeners.length;
		// EventListenerList stores class and listener in alternating slots, so the listeners sit
		// at the odd indices.
		for (int i = 1; i < length; i+=2) {
			((IlvEventType) event.getType()).notify((FlatListModelListener)listeners[i], event);
		}
	}
	
	public void startBatch() {
		synchronized (this) {
			if (batchDepth++ == 0) {
				batchEventPending = false;
			}
		}
	}
	
	public void fireModelEvent(FlatListModelEvent event) {
		if (event == null) {
			throw new IllegalArgumentException("null event");
		}

		int mask = event.getType().getMask();
		// A zero mask always passes. Otherwise any bit outside the supported mask drops the event:
		// with a supported mask of 8, an event mask of 4 gives 4 & ~8 = 4 and is dropped. The base
		// mask is 0, so at this level every event with a nonzero mask is dropped.
		if (mask != 0 && (mask & ~getSupportedEventsMask()) != 0) {
			return;
		}
		
		boolean shouldSendSeriesBegin;
		synchronized (this) {
			if (batchDepth > 0 && !batchEventPending) {
				batchEventPending = true;
				shouldSendSeriesBegin = true;
			} else {
				shouldSendSeriesBegin = false;
			}
		}
		
		if (shouldSendSeriesBegin) {
			dispatchEvent(seriesBeginEvent);
		}
		
		dispatchEvent(event);
	}

	public void endBatch() {
		boolean shouldSendSeriesEnd;
		synchronized (this) {
			// Each endBatch must match an earlier startBatch, and only the outermost one can send
			// SERIES_END.
			if (--batchDepth == 0) {
				shouldSendSeriesEnd = batchEventPending;
				batchEventPending = false;
			} else {
				shouldSendSeriesEnd = false;
			}
		}
		if (shouldSendSeriesEnd) {
			dispatchEvent(seriesEndEvent);
		}
	}

	public void addFlatListModelListener(FlatListModelListener l) {
		if (l == null) {
			throw new IllegalArgumentException();
		}

		boolean shouldSendSeriesBegin;
		synchronized (this) {
			if (listenerList == null) {
				listenerList = new EventListenerList();
			}
			listenerList.add(FlatListModelListener.class, l);
			// A listener that joins after a batch has already sent events gets its own
			// SERIES_BEGIN, so the later SERIES_END it receives is balanced.
			shouldSendSeriesBegin = batchEventPending;
		}

		if (shouldSendSeriesBegin) {
			((IlvEventType) seriesBeginEvent.getType()).notify(l, seriesBeginEvent);
		}
	}

	public void removeFlatListModelListener(FlatListModelListener l) {
		boolean shouldSendSeriesEnd;
		synchronized (this) {
			if (listenerList == null) {
				return;
			}
			Object[] oldItems = listenerList.getListenerList();
			listenerList.remove(FlatListModelListener.class, l);
			Object[] newItems = listenerList.getListenerList();
			// EventListenerList replaces its array only when the listener was found, so a changed
			// reference shows this listener was registered; if a series is open, it is closed for
			// that listener.
			shouldSendSeriesEnd = oldItems != newItems && batchEventPending; 
		}

		if (shouldSendSeriesEnd) {
			((IlvEventType) seriesEndEvent.getType()).notify(l, seriesEndEvent);
		}
	}

	public int getSupportedEventsMask() {
		return 0;
	}

	public double convertToDouble(Object object) {
		if (object == null) {
			return Double.NaN;
		} else if (object instanceof Number) {
			Number n = (Number) object;
			return n.doubleValue();
		} else if (object instanceof Boolean) {
			Boolean b = (Boolean) object;
			return b.booleanValue() ? 1.0 : 0.0;
		} else if (object instanceof Date) {
			Date d = (Date) object;
			return d.getTime();
		} else {
			String s = object.toString();
			try {
				byte[] ba = s.getBytes("UTF-8");
				int n = ba.length;
				// Any other object packs at most the first seven UTF-8 bytes of its string as
				// base-256 digits. For example, "AB" gives 0x41*256 + 0x42 = 16706, and strings
				// that share those seven bytes give the same value.
				if (n > 7) {
					n = 7;
				}
				double value = 0;
				for (int i = 0; i < n; i++) {
					value = value*0x100 + (ba[i] & 0xff);
				}
				return value;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return Double.NaN;
			}
		}
	}

	private void reset() {
		listenerList = null;
		seriesBeginEvent = new FlatListModelEvent(this, FlatListModelEvent.Type.SERIES_BEGIN);
		seriesEndEvent = new FlatListModelEvent(this, FlatListModelEvent.Type.SERIES_END);
		batchDepth = 0;
		batchEventPending = false;
	}

	public IlvAbstractFlatListModel() {
		reset();
	}

	@Override
	public Object clone() {
		try {
			IlvAbstractFlatListModel clone = (IlvAbstractFlatListModel) super.clone();
			// Without reset, the copy would share the listener list and keep series events whose
			// source is the original.
			clone.reset();
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}
}
