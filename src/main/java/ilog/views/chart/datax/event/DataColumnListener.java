package ilog.views.chart.datax.event;

import java.util.EventListener;

/**
 * Listener notified of the property changes of a column info.
 */
public interface DataColumnListener extends EventListener {

    /** The empty value of the column has changed. */
    void emptyValueChanged(DataColumnEvent event);

    /** The enumerated flag of the column has changed. */
    void enumeratedChanged(DataColumnEvent event);

    /** The enumerated values of the column have changed. */
    void enumValuesChanged(DataColumnEvent event);

    /** The minimum or the maximum value of the column has changed. */
    void boundOfValueChanged(DataColumnEvent event);

    /** Another property of the column, such as its name or type, has changed. */
    void otherPropertyChanged(DataColumnEvent event);
}
