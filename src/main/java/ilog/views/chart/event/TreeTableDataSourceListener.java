package ilog.views.chart.event;

import java.util.EventListener;

/**
 * A listener notified when a tree table data source replaces the models it
 * builds.
 */
public interface TreeTableDataSourceListener extends EventListener {

    /**
     * Called after the data source has replaced some of its models.
     */
    public void dataSourceChanged(TreeTableDataSourceEvent event);
}
