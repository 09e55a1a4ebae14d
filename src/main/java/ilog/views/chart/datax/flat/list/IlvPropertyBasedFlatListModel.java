package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.adapter.IlvPropertyConnector;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.internal.IlvComputedColumnStorage;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * An {@link IlvFlatListModel} that is able to manage a model value using JavaBean compliant objects.
 * <p>
 * Using a {@link IlvPropertyConnector}, an instance of this model is able to retrieve row values using the properties
 * exposed on the mapped objects. In the same way a value can be changed by calling the setter matching the selected
 * column property.
 * <p>
 * Computed columns are stored in their own column storage instead of being read through the
 * {@link IlvPropertyConnector}.
 * <p>
 * Property changes reported by the connector are forwarded as data change events, except the ones caused by this
 * model's own writes.
 */
public class IlvPropertyBasedFlatListModel extends IlvDefaultFlatListModel {

    // Associated connector with this model.
    private IlvPropertyConnector connector;

    // Does the connector supports only per object listening ?
    private boolean perObjectListening;

    // Nesting count of this model's own property writes; property changes are not forwarded while it is positive.
    int suppressCount;
    // Listener that gets the global or per object registration
    // according to the connector and that allows to dispatch event
    // between the model and the connector.
    private PropertyChangeListener propertyListener;

    /**
     * Returns the value at the intersection of the provided row object and column.
     * 
     * @param object
     *            the row object.
     * @param column
     *            the column.
     */
    public Object getValueAt(Object object,
                             int column) {
        Column c = columns[column];
        if (c.storage != null) {
            IlvComputedColumnStorage cc = (IlvComputedColumnStorage) c.storage;
            return cc.getValueAt(object);
        } else {
            return connector.getObjectProperty(object, c.info.getName());
        }
    }

    /**
     * Returns the value, interpreted as double at the intersection of the provided row object and column.
     * 
     * @param object
     *            the row object.
     * @param column
     *            the column.
     */
    public double getDoubleAt(Object object,
                              int column) {
        Column c = columns[column];
        if (c.storage != null) {
            IlvComputedColumnStorage cc = (IlvComputedColumnStorage) c.storage;
            return cc.getDoubleAt(object);
        }
        Object val = connector.getObjectProperty(object, c.info.getName());
        return convertToDouble(val);
    }

    /**
     * @see IlvAbstractFlatListModel#setValueAtInternal(java.lang.Object, java.lang.Object, int, boolean)
     */
    protected boolean setValueAtInternal(Object value,
                                         Object object,
                                         int column,
                                         boolean notify) {
        Column c = columns[column];
        if (c.storage != null) {
            IlvComputedColumnStorage cc = (IlvComputedColumnStorage) c.storage;
            return cc.setValueAt(object, value, notify);
        } else {
            if (notify) {
                suppressCount += 1;
                try {
                    connector.setObjectProperty(object, c.info.getName(), value);
                } finally {
                    --suppressCount;
                }
            }
            return true;
        }
    }

    /**
     * Sets the double value at the intersection of the provided row object and column.
     * <p>
     * If the column is computed, the value is set in its computed column storage.
     * 
     * @param value
     *            the value.
     * @param object
     *            the row object.
     * @param column
     *            the column.
     */
    protected boolean setDoubleAtInternal(double value,
                                          Object object,
                                          int column,
                                          boolean notify) {
        Column c = columns[column];
        if (c.storage != null) {
            IlvComputedColumnStorage cc = (IlvComputedColumnStorage) c.storage;
            return cc.setDoubleAt(object, value, notify);
        } else {
            if (notify) {
                suppressCount += 1;
                try {
                    connector.setObjectProperty(object, c.info.getName(), new Double(value));
                } finally {
                    --suppressCount;
                }
            }
            return true;
        }
    }

    /**
     * Returns the events mask supported by this model.
     */
    public int getSupportedEventsMask() {
        return IlvFlatListModel.BEFORE_OBJECTS_REMOVED_MASK | IlvFlatListModel.BEFORE_COLUMN_REMOVED_MASK;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////// BEAN INTROSPECTOR PART ///////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////

    // Initializes the callbacks used to listen to the objects.
    private void initialize() {
        propertyListener = new PropertyChangeListener() {
            /**
             * Forwards the property change as a data change event on the source object for all columns, unless the
             * change comes from this model's own writes.
             */
            public void propertyChange(PropertyChangeEvent e) {
                if (suppressCount == 0) {
                    Object o = e.getSource();
                    fireModelEvent(new FlatListModelEvent(IlvPropertyBasedFlatListModel.this,
                                                          FlatListModelEvent.Type.DATA_CHANGED,
                                                          o,
                                                          -1));
                }
            }
        };
    }

    // Method called each time an object is added to the list
    // used to add the listener on the object
    protected void internalObjectsAdd(int index,
                                      Object element) {
        if (perObjectListening) {
            if (element != null) {
                connector.addPropertyChangeListener(element, propertyListener);
            }
        }
        super.internalObjectsAdd(index, element);
    }

    // Method called each time an object is removed of the list
    // used to removed the listener on the object
    protected void internalObjectsRemove(int index) {
        if (perObjectListening) {
            Object element = getObjects().get(index);
            if (element != null) {
                connector.removePropertyChangeListener(element, propertyListener);
            }
        }
        super.internalObjectsRemove(index);
    }

    // Method called each time an object is set.
    // Used to remove the listener of the old element and to add the one
    // of the new.
    protected void internalObjectsSet(int index,
                                      Object element) {
        if (perObjectListening) {
            Object old = getObjects().get(index);
            if (old != element) {
                if (old != null) {
                    connector.removePropertyChangeListener(old, propertyListener);
                }
                if (element != null) {
                    connector.addPropertyChangeListener(element, propertyListener);
                }
            }
        }
        super.internalObjectsSet(index, element);
    }

    /**
     * @see IlvAbstractFlatListModel#createColumnStorage(IlvDataColumnInfo)
     * @return <code>null</code> for all not computed column.
     */
    protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo column) {
        if (column instanceof IlvComputedColumnInfo) {
            return super.createColumnStorage(column);
        }
        return null;
    }

    // Register listener either on the model or on each object
    // or nothing at all
    private void registerListeners() {
        perObjectListening = false;
        if (connector.supportsGlobalPropertyChangeListener()) {
            connector.addPropertyChangeListener(propertyListener);
        } else if (connector.supportsPerObjectPropertyChangeListener()) {
            List objects = getObjects();
            for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (object != null) {
                    connector.addPropertyChangeListener(object, propertyListener);
                }
            }
            perObjectListening = true;
        }
    }

    // Unregister the listeners associated with the objects or the global
    // listener
    private void unregisterListeners() {
        if (connector.supportsGlobalPropertyChangeListener()) {
            connector.removePropertyChangeListener(propertyListener);
        } else if (connector.supportsPerObjectPropertyChangeListener()) {
            List objects = getObjects();
            for (Iterator iterator = objects.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (object != null) {
                    connector.removePropertyChangeListener(object, propertyListener);
                }
            }
        }
    }

    // Resets the suppress count, creates the listener and registers it
    private void reset() {
        suppressCount = 0;
        initialize();
        registerListeners();
    }

    /**
     * Creates a model that uses the provided connector.
     *
     * @param connector
     *            the connector
     */
    public IlvPropertyBasedFlatListModel(IlvPropertyConnector connector) {
        this.connector = connector;
        reset();
    }

    /**
     * Creates a model that uses the provided connector. It adds the provided columns.
     *
     * @param connector
     *            the connector
     * @param columns
     *            the columns to add.
     */
    public IlvPropertyBasedFlatListModel(IlvPropertyConnector connector,
                                         IlvDataColumnInfo[] columns) {
        super(columns);
        this.connector = connector;
        reset();
    }

    /**
     * Creates a model that uses the provided connector. It adds the objects &amp; columns.
     *
     * @param objects
     *            the objects to add to the list.
     * @param connector
     *            the connector.
     * @param columns
     *            the columns to add.
     */
    public IlvPropertyBasedFlatListModel(Collection objects,
                                         IlvPropertyConnector connector,
                                         IlvDataColumnInfo[] columns) {
        super(objects, columns);
        this.connector = connector;
        reset();
    }

    /**
     * Disconnects and clean up.
     *
     */
    public void dispose() {
        if (connector != null) {
            unregisterListeners();
            connector = null;
        }
        super.dispose();
    }

    /**
     * Stops listening to property changes through the connector.
     *
     */
    public void disconnect() {
        if (connector != null) {
            unregisterListeners();
        }
        super.disconnect();
    }

    public Object clone() {
        IlvPropertyBasedFlatListModel ret = (IlvPropertyBasedFlatListModel) super.clone();
        ret.connector = this.connector;
        ret.reset();
        return ret;
    }

}
