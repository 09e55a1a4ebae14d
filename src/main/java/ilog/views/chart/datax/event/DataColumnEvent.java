package ilog.views.chart.datax.event;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.util.event.IlvEventType;

import java.util.EventObject;

/**
 * Event sent by a column info when one of its properties changes.
 */
public class DataColumnEvent extends EventObject {

    /**
     * The type of a column event: it names the changed property and calls the
     * matching listener method.
     */
    public static class Type extends IlvEventType<DataColumnListener, DataColumnEvent> {
        private static final int EMPTY_VALUE = 0;
        private static final int ENUMERATED = 1;
        private static final int ENUM_VALUES = 2;
        private static final int BOUND = 3;
        private static final int OTHER = 4;

        /** The empty value has changed. */
        public static final Type EMPTY_VALUE_CHANGED = new Type("EMPTY_VALUE_CHANGED", "emptyValue", EMPTY_VALUE);
        /** The enumerated flag has changed. */
        public static final Type ENUMERATED_CHANGED = new Type("ENUMERATED_CHANGED", "enumerated", ENUMERATED);
        /** The enumerated values have changed. */
        public static final Type ENUM_VALUES_CHANGED = new Type("ENUM_VALUES_CHANGED", "enumValues", ENUM_VALUES);
        /** The minimum value has changed. */
        public static final Type MIN_VALUE_CHANGED = new Type("MIN_VALUE_CHANGED", "minValue", BOUND);
        /** The maximum value has changed. */
        public static final Type MAX_VALUE_CHANGED = new Type("MAX_VALUE_CHANGED", "maxValue", BOUND);
        /** The name has changed. */
        public static final Type NAME_CHANGED = new Type("NAME_CHANGED", "name", OTHER);
        /** The type of the values has changed. */
        public static final Type TYPE_CHANGED = new Type("TYPE_CHANGED", "type", OTHER);

        private final String propertyName;
        private final int kind;

        private Type(String name, String propertyName, int kind) {
            super(name, 0);
            this.propertyName = propertyName;
            this.kind = kind;
        }

        /**
         * Returns the name of the changed property.
         */
        public String getPropertyName() {
            return propertyName;
        }

        @Override
        public void notify(DataColumnListener listener, DataColumnEvent event) {
            switch (kind) {
            case EMPTY_VALUE:
                listener.emptyValueChanged(event);
                break;
            case ENUMERATED:
                listener.enumeratedChanged(event);
                break;
            case ENUM_VALUES:
                listener.enumValuesChanged(event);
                break;
            case BOUND:
                listener.boundOfValueChanged(event);
                break;
            default:
                listener.otherPropertyChanged(event);
            }
        }
    }

    private final Type type;
    private final Object oldValue;
    private final Object newValue;

    /**
     * Creates an event.
     * @param source The column info whose property changed.
     * @param type The type of the change.
     * @param oldValue The previous value of the property.
     * @param newValue The new value of the property.
     */
    public DataColumnEvent(IlvDataColumnInfo source, Type type, Object oldValue, Object newValue) {
        super(source);
        this.type = type;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /** Returns the type of this event. */
    public Type getType() {
        return type;
    }

    /** Returns the previous value of the property. */
    public Object getOldValue() {
        return oldValue;
    }

    /** Returns the new value of the property. */
    public Object getNewValue() {
        return newValue;
    }
}
