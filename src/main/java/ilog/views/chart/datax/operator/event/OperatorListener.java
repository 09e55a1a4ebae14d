package ilog.views.chart.datax.operator.event;

import java.util.EventListener;

/**
 * Listener notified when the value of an operator changes.
 */
public interface OperatorListener extends EventListener {

    /** The value of the operator has changed. */
    void valueChanged(OperatorEvent event);
}
