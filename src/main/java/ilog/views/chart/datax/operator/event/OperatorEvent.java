package ilog.views.chart.datax.operator.event;

import ilog.views.chart.datax.operator.IlvOperator;

import java.util.EventObject;

/**
 * Event sent by an operator when its value changes.
 */
public class OperatorEvent extends EventObject {

    /**
     * Creates an event.
     * @param source The operator.
     * @param oldValue The previous value of the operator.
     * @param newValue The new value of the operator.
     */
    public OperatorEvent(IlvOperator source, Object oldValue, Object newValue) {
        super(source);
    }
}
