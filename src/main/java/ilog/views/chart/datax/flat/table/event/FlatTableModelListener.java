package ilog.views.chart.datax.flat.table.event;

import java.util.EventListener;

/**
 * Listener notified of the changes of a flat table model.
 */
public interface FlatTableModelListener extends EventListener {

    /** A series of events begins. */
    void eventSeriesBegin();

    /** A series of events ends. */
    void eventSeriesEnd();

    /** A value has changed. */
    void dataChanged(FlatTableModelEvent event);

    /** A value is about to change. */
    void beforeDataChange(FlatTableModelEvent event);

    /** Rows have been added. */
    void rowsAdded(FlatTableModelEvent event);

    /** Rows have been removed. */
    void rowsRemoved(FlatTableModelEvent event);

    /** Rows are about to be removed. */
    void beforeRowsRemoved(FlatTableModelEvent event);

    /** A column has been added. */
    void columnAdded(FlatTableModelEvent event);

    /** A column has been removed. */
    void columnRemoved(FlatTableModelEvent event);

    /** A column is about to be removed. */
    void beforeColumnRemoved(FlatTableModelEvent event);

    /** A property of a column has changed. */
    void columnPropertyChanged(FlatTableModelEvent event);
}
