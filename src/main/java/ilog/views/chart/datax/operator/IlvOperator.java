package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.operator.event.OperatorListener;

/**
 * An operator computes a value from the content of a data model and keeps it
 * up to date, telling its listeners when it changes.
 */
public interface IlvOperator {

    /** Returns the current value of the operator. */
    Object getOperatorValue();

    /** Adds a listener notified when the operator value changes. */
    void addOperatorListener(OperatorListener listener);

    /** Removes a listener added by {@link #addOperatorListener}. */
    void removeOperatorListener(OperatorListener listener);
}
