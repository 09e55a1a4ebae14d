package ilog.views.chart.datax.flat.list.event;

import java.util.EventListener;

/**
 * Listener notified of the changes of a flat list model.
 */
public interface FlatListModelListener extends EventListener {

    /** A series of events begins. */
    void eventSeriesBegin();

    /** A series of events ends. */
    void eventSeriesEnd();

    /** A value has changed. */
    void dataChanged(FlatListModelEvent event);

    /** A value is about to change. */
    void beforeDataChange(FlatListModelEvent event);

    /** Objects have been added. */
    void objectsAdded(FlatListModelEvent event);

    /** Objects have been removed. */
    void objectsRemoved(FlatListModelEvent event);

    /** Objects are about to be removed. */
    void beforeObjectsRemoved(FlatListModelEvent event);

    /** A column has been added. */
    void columnAdded(FlatListModelEvent event);

    /** A column has been removed. */
    void columnRemoved(FlatListModelEvent event);

    /** A column is about to be removed. */
    void beforeColumnRemoved(FlatListModelEvent event);

    /** A property of a column has changed. */
    void columnPropertyChanged(FlatListModelEvent event);
}
