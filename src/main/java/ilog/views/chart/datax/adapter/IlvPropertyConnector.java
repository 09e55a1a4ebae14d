package ilog.views.chart.datax.adapter;

import java.beans.PropertyChangeListener;

/**
 * Reads and writes the named properties of objects, and tells how changes of
 * these properties can be listened to: on each object, for all objects at
 * once, or not at all.
 */
public interface IlvPropertyConnector {

    /** Returns the value of the given property of an object. */
    Object getObjectProperty(Object object, String property);

    /** Sets the value of the given property of an object. */
    void setObjectProperty(Object object, String property, Object value);

    /** Tells whether listeners can be added to each object. */
    boolean supportsPerObjectPropertyChangeListener();

    /** Adds a listener of the property changes of one object. */
    void addPropertyChangeListener(Object object, PropertyChangeListener listener);

    /** Removes a listener added to one object. */
    void removePropertyChangeListener(Object object, PropertyChangeListener listener);

    /** Tells whether one listener can be added for all objects. */
    boolean supportsGlobalPropertyChangeListener();

    /** Adds a listener of the property changes of all objects. */
    void addPropertyChangeListener(PropertyChangeListener listener);

    /** Removes a listener added for all objects. */
    void removePropertyChangeListener(PropertyChangeListener listener);
}
