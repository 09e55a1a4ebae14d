package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A base class for data sets: it holds the name, the undefined value, the
 * properties and the listeners, and notifies the listeners of the changes.
 */
public abstract class IlvAbstractDataSet implements IlvDataSet, Serializable {

    private String name;
    private Double undefValue;
    private HashMap<String, Object> properties;
    private transient ArrayList<DataSetListener> listeners;
    private transient int batchCount;

    /**
     * Returns the name of the data set.
     */
    public String getName() { return name; }

    /**
     * Sets the name of the data set.
     */
    public void setName(String name) { this.name = name; }

    /**
     * Returns the Y value that marks an undefined point, <code>null</code>
     * if there is none.
     */
    public Double getUndefValue() { return undefValue; }

    /**
     * Sets the Y value that marks an undefined point.
     */
    public void setUndefValue(Double undefValue) { this.undefValue = undefValue; }

    /**
     * Not supported: throws an <code>UnsupportedOperationException</code>.
     */
    public void addData(double x, double y) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns <code>false</code>: the points are not known to be sorted.
     */
    public boolean isXValuesSorted() { return false; }

    /**
     * Returns whether the X range includes the points whose Y value is
     * undefined. This implementation returns <code>false</code>.
     */
    protected boolean isXRangeIncludingUndefinedPoints() { return false; }

    private boolean isUndefined(double y) {
        return Double.isNaN(y) || (undefValue != null && y == undefValue.doubleValue());
    }

    /**
     * Returns the range of the X values, skipping the NaN X values and,
     * unless {@link #isXRangeIncludingUndefinedPoints}, the points whose Y
     * value is undefined.
     */
    public IlvDataInterval getXRange(IlvDataInterval result) {
        return range(result, true);
    }

    /**
     * Returns the range of the defined Y values.
     */
    public IlvDataInterval getYRange(IlvDataInterval result) {
        return range(result, false);
    }

    private IlvDataInterval range(IlvDataInterval result, boolean x) {
        if (result == null)
            result = new IlvDataInterval();
        boolean skipUndefined = !x || !isXRangeIncludingUndefinedPoints();
        double min = Double.POSITIVE_INFINITY;
        double max = Double.NEGATIVE_INFINITY;
        int count = getDataCount();
        for (int i = 0; i < count; i++) {
            if (skipUndefined && isUndefined(getYData(i)))
                continue;
            double v = x ? getXData(i) : getYData(i);
            if (Double.isNaN(v))
                continue;
            if (v < min) min = v;
            if (v > max) max = v;
        }
        if (min <= max) {
            result.min = min;
            result.max = max;
        } else {
            result.empty();
        }
        return result;
    }

    /**
     * Adds a listener; a listener already registered is not added twice.
     */
    public synchronized void addDataSetListener(DataSetListener listener) {
        if (listeners == null)
            listeners = new ArrayList<DataSetListener>();
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public synchronized void removeDataSetListener(DataSetListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    private synchronized DataSetListener[] getListeners() {
        return listeners == null ? new DataSetListener[0]
            : listeners.toArray(new DataSetListener[listeners.size()]);
    }

    /**
     * Notifies the listeners of a change in the contents of this data set.
     */
    protected void fireDataSetContentsEvent(DataSetContentsEvent event) {
        for (DataSetListener l : getListeners())
            l.dataSetContentsChanged(event);
    }

    /**
     * Notifies the listeners that the points from <code>firstIdx</code> to
     * <code>lastIdx</code> changed, with an event of the given type.
     */
    protected void fireDataChangedEvent(int firstIdx, int lastIdx, int type) {
        fireDataSetContentsEvent(new DataSetContentsEvent(this, type, firstIdx, lastIdx));
    }

    /**
     * Same as {@link #fireDataChangedEvent}.
     */
    protected void dataChanged(int firstIdx, int lastIdx, int type) {
        fireDataChangedEvent(firstIdx, lastIdx, type);
    }

    /**
     * Notifies the listeners that the points from <code>firstIdx</code> to
     * <code>lastIdx</code> were added.
     */
    protected void fireDataAddedEvent(int firstIdx, int lastIdx) {
        fireDataChangedEvent(firstIdx, lastIdx, 4);
    }

    /**
     * Starts a block of modifications; the listeners are notified when the
     * outermost block starts.
     */
    public void startBatch() {
        if (batchCount++ == 0)
            fireDataSetContentsEvent(new DataSetContentsEvent(this, -2, 0));
    }

    /**
     * Ends a block of modifications; the listeners are notified when the
     * outermost block ends.
     */
    public void endBatch() {
        if (batchCount > 0 && --batchCount == 0)
            fireDataSetContentsEvent(new DataSetContentsEvent(this, -1, 0));
    }

    public synchronized Object getProperty(String name) {
        return properties == null ? null : properties.get(name);
    }

    public void putProperty(String name, Object value, boolean notify) {
        Object old;
        synchronized (this) {
            if (properties == null)
                properties = new HashMap<String, Object>();
            old = value == null ? properties.remove(name) : properties.put(name, value);
        }
        if (notify) {
            DataSetPropertyEvent event = new DataSetPropertyEvent(this, name, old, value);
            for (DataSetListener l : getListeners())
                l.dataSetPropertyChanged(event);
        }
    }

    /**
     * Releases the listeners of this data set.
     */
    public synchronized void dispose() {
        listeners = null;
    }

    /**
     * Returns a copy of this data set with the same properties and no
     * listener.
     */
    @SuppressWarnings("unchecked")
    protected Object clone() throws CloneNotSupportedException {
        IlvAbstractDataSet ds = (IlvAbstractDataSet) super.clone();
        ds.listeners = null;
        ds.batchCount = 0;
        if (properties != null)
            ds.properties = (HashMap<String, Object>) properties.clone();
        return ds;
    }
}
