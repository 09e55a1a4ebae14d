package ilog.views.chart.datax.adapter.partition.event;

import java.util.EventListener;

/**
 * Listener notified when the classification of a partitioner changes.
 */
public interface PartitionerListener extends EventListener {

    /** The partitioner classifies objects differently now. */
    void classificationChanged(PartitionerEvent event);
}
