package ilog.views.chart.event;

import java.util.EventListener;

/**
 * The listener interface for receiving the events of a data set.
 */
public interface DataSetListener extends EventListener {

    /**
     * Invoked when the contents of a data set changed.
     * @param event The event describing the change.
     */
    public void dataSetContentsChanged(DataSetContentsEvent event);

    /**
     * Invoked when a property of a data set changed.
     * @param event The event describing the change.
     */
    public void dataSetPropertyChanged(DataSetPropertyEvent event);
}
