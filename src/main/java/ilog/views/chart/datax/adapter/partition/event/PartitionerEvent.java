package ilog.views.chart.datax.adapter.partition.event;

import ilog.views.chart.datax.adapter.partition.IlvPartitioner;

import java.util.EventObject;

/**
 * Event sent by a partitioner when its classification changes.
 */
public class PartitionerEvent extends EventObject {

    /**
     * Creates an event.
     * @param source The partitioner.
     */
    public PartitionerEvent(IlvPartitioner source) {
        super(source);
    }
}
