package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.IlvClusterNode;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvColumnValueClusterId;

import java.util.Comparator;

/**
 * Compares a cluster node of a partitioned model with its siblings: two cluster
 * nodes by their identifiers, a cluster node and an object node by the placement
 * direction (a positive direction puts the cluster nodes first).
 * <p>
 * Stacked partitioners put a cluster of a next level beside the clusters of a
 * first level when the first partitioner leaves an object unclassified. Identifiers
 * of different kinds (classes, or columns of column value identifiers) are then
 * grouped by kind rather than compared.
 */
public class IlvClusterIdComparator<CIT extends IlvClusterId> implements Comparator<Object> {

    private final IlvObjectModelWithColumns model;
    private final Comparator<? super CIT> comparator;
    private final int direction;

    /**
     * Creates a comparator.
     * @param model The partitioned model whose cluster nodes are compared.
     * @param comparator The comparator of cluster identifiers, or <code>null</code>
     *   if the identifiers are {@link Comparable}.
     * @param direction The placement of object nodes relative to cluster nodes.
     */
    public IlvClusterIdComparator(IlvObjectModelWithColumns model, Comparator<? super CIT> comparator, int direction) {
        this.model = model;
        this.comparator = comparator;
        this.direction = direction;
    }

    private boolean isCluster(Object node) {
        return node instanceof IlvClusterNode && ((IlvClusterNode) node).getPartitionedModel() == model;
    }

    @SuppressWarnings("unchecked")
    public int compare(Object o1, Object o2) {
        boolean isCluster1 = isCluster(o1);
        boolean isCluster2 = isCluster(o2);
        if (isCluster1 && isCluster2) {
            IlvClusterId id1 = ((IlvClusterNode) o1).getId();
            IlvClusterId id2 = ((IlvClusterNode) o2).getId();
            if (id1.getClass() != id2.getClass())
                return id1.getClass().getName().compareTo(id2.getClass().getName());
            if (id1 instanceof IlvColumnValueClusterId
                && ((IlvColumnValueClusterId) id1).getColumn() != ((IlvColumnValueClusterId) id2).getColumn())
                return IlvColumnUtilities.getColumnIndex(model, ((IlvColumnValueClusterId) id1).getColumn())
                       - IlvColumnUtilities.getColumnIndex(model, ((IlvColumnValueClusterId) id2).getColumn());
            if (comparator != null)
                return comparator.compare((CIT) id1, (CIT) id2);
            return ((Comparable) id1).compareTo(id2);
        } else if (isCluster1)
            return -direction;
        else if (isCluster2)
            return direction;
        else
            return 0;
    }
}
