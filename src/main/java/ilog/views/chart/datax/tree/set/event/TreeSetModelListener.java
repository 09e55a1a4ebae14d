package ilog.views.chart.datax.tree.set.event;

import java.util.EventListener;

/**
 * Listener notified of the changes of a tree set model.
 */
public interface TreeSetModelListener extends EventListener {

    /** A series of events begins. */
    void eventSeriesBegin();

    /** A series of events ends. */
    void eventSeriesEnd();

    /** A value has changed. */
    void dataChanged(TreeSetModelEvent event);

    /** A value is about to change. */
    void beforeDataChange(TreeSetModelEvent event);

    /** Objects have been added. */
    void objectsAdded(TreeSetModelEvent event);

    /** Objects have been removed. */
    void objectsRemoved(TreeSetModelEvent event);

    /** Objects are about to be removed. */
    void beforeObjectsRemoved(TreeSetModelEvent event);

    /** Objects are being removed: they are no longer children, but their data can still be read. */
    void duringObjectsRemoved(TreeSetModelEvent event);

    /** A column has been added. */
    void columnAdded(TreeSetModelEvent event);

    /** A column has been removed. */
    void columnRemoved(TreeSetModelEvent event);

    /** A column is about to be removed. */
    void beforeColumnRemoved(TreeSetModelEvent event);

    /** A property of a column has changed. */
    void columnPropertyChanged(TreeSetModelEvent event);
}
