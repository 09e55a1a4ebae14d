package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/**
 * An event that notifies the change of a property of a data set.
 */
public class DataSetPropertyEvent extends EventObject {

    private final String propertyName;
    private final Object oldValue;
    private final Object newValue;

    /**
     * Creates a new event.
     * @param dataSet The data set whose property changed.
     * @param propertyName The name of the property.
     * @param oldValue The old value, <code>null</code> if none.
     * @param newValue The new value, <code>null</code> if removed.
     */
    public DataSetPropertyEvent(IlvDataSet dataSet, String propertyName,
                                Object oldValue, Object newValue) {
        super(dataSet);
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the name of the property that changed.
     */
    public String getPropertyName() { return propertyName; }

    /**
     * Returns the old value of the property.
     */
    public Object getOldValue() { return oldValue; }

    /**
     * Returns the new value of the property.
     */
    public Object getNewValue() { return newValue; }
}
