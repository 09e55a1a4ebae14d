package ilog.views.chart.datax.operator.event;

import ilog.views.chart.datax.operator.IlvOperator;

import java.util.EventObject;

/**
 * Event sent by an operator when its value changes.
 */
public class OperatorEvent extends EventObject {

    private final Object oldValue;
    private final Object newValue;

    /**
     * Creates an event.
     * @param source The operator.
     * @param oldValue The previous value of the operator.
     * @param newValue The new value of the operator.
     */
    public OperatorEvent(IlvOperator source, Object oldValue, Object newValue) {
        super(source);
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Returns the previous value of the operator.
     */
    public Object getOldValue() {
        return oldValue;
    }

    /**
     * Returns the new value of the operator.
     */
    public Object getNewValue() {
        return newValue;
    }
}
