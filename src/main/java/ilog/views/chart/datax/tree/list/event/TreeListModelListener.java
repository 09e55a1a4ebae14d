package ilog.views.chart.datax.tree.list.event;

import java.util.EventListener;

/**
 * Listener notified of the changes of a tree list model.
 */
public interface TreeListModelListener extends EventListener {

    /** A series of events begins. */
    void eventSeriesBegin();

    /** A series of events ends. */
    void eventSeriesEnd();

    /** A value has changed. */
    void dataChanged(TreeListModelEvent event);

    /** A value is about to change. */
    void beforeDataChange(TreeListModelEvent event);

    /** Children of a node have been replaced: some removed, some added. */
    void objectsChanged(TreeListModelEvent event);

    /** Objects are about to be removed. */
    void beforeObjectsRemoved(TreeListModelEvent event);

    /** Objects are being removed: they are no longer children, but their data can still be read. */
    void duringObjectsRemoved(TreeListModelEvent event);

    /** A column has been added. */
    void columnAdded(TreeListModelEvent event);

    /** A column has been removed. */
    void columnRemoved(TreeListModelEvent event);

    /** A column is about to be removed. */
    void beforeColumnRemoved(TreeListModelEvent event);

    /** A property of a column has changed. */
    void columnPropertyChanged(TreeListModelEvent event);
}
