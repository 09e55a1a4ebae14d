package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;

/**
 * A class to partition a data table.
 * <p>
 * A partitioner is associated to a column in the data table. It is used to
 * create a classifier bound to the partitioner's column. The classifier is
 * responsible for classifying a node of the cluster
 * tree into a cluster identified by a keyword. The partitioner keeps
 * associating the classifier's results with the column, until it loses
 * interest (a null result).
 * 
 * @see IlvClassifier
 * @see IlvStringPartitioner
 *
 */
public interface IlvPartitioner<CIT extends IlvClusterId> {

	/**
	 * Creates a classifier based on an existing classifier for the same
	 * partitioner.
	 * 
	 * @param model
	 *            the model of the cluster tree.
	 * @param createdFrom
	 *            the classifier used for classifying the model children to
	 *            obtain the parent. May be null, in which case you should
	 *            return a root partitioning scheme.
	 * @param parentClusterId
	 *            the cluster to apply the classifier to. Even if this is does
	 *            not contain a keyword for this partitioner's column, you
	 *            should create a sub-classifier.
	 *
	 * @return a new classifier, or null if the model cannot be classified
	 *         using the partitioner.
	 * 
	 *         Returning null tells the cluster manager that the different
	 *         subbranches of the cluster tree share-and-share-alike. Identical
	 *         classifiers yield identical trees rooted at any common node.
	 *         Returning a new instance of a classifier leaves more flexebility.
	 */
	public IlvClassifier<CIT> createClassifier(Object model,
									 IlvClassifier createdFrom,
									 IlvClusterId parentClusterId);

	/**
	 * Disposes this Partitioner.
	 */
	public void dispose();

	/**
	 * Registers a partitioner listener.
	 * 
	 * @param listener
	 *            the listener to register.
	 * 
	 * @see PartitionerListener
	 */
	public void addPartitionerListener(PartitionerListener listener);

	/**
	 * Deregisters a partitioner listener.
	 * 
	 * @param listener
	 *            the listener to deregister.
	 * 
	 * @see PartitionerListener
	 */
	public void removePartitionerListener(PartitionerListener listener);
}
