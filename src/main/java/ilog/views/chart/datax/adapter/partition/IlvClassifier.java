package ilog.views.chart.datax.adapter.partition;

/**
 * A Classifier defines a function that associates two objects representing the
 * same domain-related entity (i.e. objects "equal" in the mathematical sense but
 * not necessarily in the Java "equals" method sense). The returned classification
 * object is used to classify an event into a given partition. Like its associated
 * partitioner, the classifier can take into account the event classification
 * done by ancestors classifiers if any.
 *
 * @param <CIT>
 *            The class that the classifier uses to identify partitions.
 */
public interface IlvClassifier<CIT extends IlvClusterId> {

	/**
	 * Classifies the given event and returns the corresponding classification,
	 * or null if the event does not belong to any partition.
	 * 
	 * @param eventData
	 *            an instance of the type of event that is to be classified.
	 * @return the corresponding classification, or null if the event does not
	 *         belong to any partition
	 */
	public CIT classify(Object eventData);
	
	/**
	 * Release this classifier.
	 */
	public void dispose();
}
