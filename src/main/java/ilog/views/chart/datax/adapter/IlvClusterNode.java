package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;

/**
 * A node of a partitioned tree model that groups the objects of one cluster.
 */
public interface IlvClusterNode {

    /** Returns the identifier of the cluster. */
    IlvClusterId getId();

    /** Returns the partitioned model that created this node. */
    IlvObjectModelWithColumns getPartitionedModel();
}
