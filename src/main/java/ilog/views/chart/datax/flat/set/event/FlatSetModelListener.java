package ilog.views.chart.datax.flat.set.event;

import java.util.EventListener;

/**
 * Listener notified of the changes of a flat set model.
 */
public interface FlatSetModelListener extends EventListener {

    /** A series of events begins. */
    void eventSeriesBegin();

    /** A series of events ends. */
    void eventSeriesEnd();

    /** A value has changed. */
    void dataChanged(FlatSetModelEvent event);

    /** A value is about to change. */
    void beforeDataChange(FlatSetModelEvent event);

    /** Objects have been added. */
    void objectsAdded(FlatSetModelEvent event);

    /** Objects have been removed. */
    void objectsRemoved(FlatSetModelEvent event);

    /** Objects are about to be removed. */
    void beforeObjectsRemoved(FlatSetModelEvent event);

    /** A column has been added. */
    void columnAdded(FlatSetModelEvent event);

    /** A column has been removed. */
    void columnRemoved(FlatSetModelEvent event);

    /** A column is about to be removed. */
    void beforeColumnRemoved(FlatSetModelEvent event);

    /** A property of a column has changed. */
    void columnPropertyChanged(FlatSetModelEvent event);
}
