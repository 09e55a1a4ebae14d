package ilog.views.chart.event;

import java.util.EventListener;

/**
 * The listener interface for receiving the events of a data source.
 */
public interface DataSourceListener extends EventListener {

    /**
     * Invoked when data sets are added to or removed from a data source.
     * @param event The event describing the change.
     */
    public void dataSourceChanged(DataSourceEvent event);
}
