package ilog.views.chart.datax;

import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;

import java.util.Objects;

import javax.swing.event.EventListenerList;

/**
 * A column info whose properties can be changed. Each change is announced to
 * the registered {@link DataColumnListener}s.
 */
public class IlvDefaultDataColumnInfo implements IlvDataColumnInfo, Cloneable {

    private String name;
    private Class type;
    private Object emptyValue;
    private transient EventListenerList listenerList;

    /**
     * Creates a column info with no name and no type.
     */
    public IlvDefaultDataColumnInfo() {
    }

    /**
     * Creates a column info.
     * @param name The name of the column.
     * @param type The type of the values of the column.
     */
    public IlvDefaultDataColumnInfo(String name, Class type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the column.
     */
    public void setName(String name) {
        String old = this.name;
        this.name = name;
        fire(DataColumnEvent.Type.NAME_CHANGED, old, name);
    }

    @Override
    public Class getType() {
        return type;
    }

    /**
     * Sets the type of the values of the column.
     */
    public void setType(Class type) {
        Class old = this.type;
        this.type = type;
        fire(DataColumnEvent.Type.TYPE_CHANGED, old, type);
    }

    /**
     * Sets the value that stands for a missing value in the column.
     */
    public void setEmptyValue(Object emptyValue) {
        Object old = this.emptyValue;
        this.emptyValue = emptyValue;
        fire(DataColumnEvent.Type.EMPTY_VALUE_CHANGED, old, emptyValue);
    }

    /** Returns <code>null</code>: the column gives no smallest value. */
    @Override
    public Object getMinValue() {
        return null;
    }

    /** Returns <code>null</code>: the column gives no largest value. */
    @Override
    public Object getMaxValue() {
        return null;
    }

    @Override
    public synchronized void addDataColumnListener(DataColumnListener listener) {
        if (listenerList == null) {
            listenerList = new EventListenerList();
        }
        listenerList.add(DataColumnListener.class, listener);
    }

    @Override
    public synchronized void removeDataColumnListener(DataColumnListener listener) {
        if (listenerList != null) {
            listenerList.remove(DataColumnListener.class, listener);
        }
    }

    private void fire(DataColumnEvent.Type type, Object oldValue, Object newValue) {
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        DataColumnListener[] listeners;
        synchronized (this) {
            if (listenerList == null) {
                return;
            }
            listeners = listenerList.getListeners(DataColumnListener.class);
        }
        DataColumnEvent event = new DataColumnEvent(this, type, oldValue, newValue);
        for (DataColumnListener listener : listeners) {
            type.notify(listener, event);
        }
    }

    /**
     * Returns a copy of this column info, without its listeners.
     */
    @Override
    public Object clone() {
        try {
            IlvDefaultDataColumnInfo clone = (IlvDefaultDataColumnInfo) super.clone();
            clone.listenerList = null;
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
