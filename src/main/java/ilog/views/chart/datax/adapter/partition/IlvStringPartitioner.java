package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A partitioner based on a string column.
 * 
 * <p>This class contains the actual classifier that creates the clusters for a
 * data table. In your client programs, instances of this class are created
 * by {@link IlvStringPartitionerFactory}, based on the column
 * you specify.
 * 
 * <p>The distinct string values used in the column become the first level of
 * the cluster tree.
 */
public class IlvStringPartitioner
		extends IlvColumnValuePartitioner<IlvStringClusterId> {

	/*
	 * Classifier
	 */
	private class Classifier implements IlvClassifier<IlvStringClusterId> {
		Classifier() {
			
		}

		@Override
		public IlvStringClusterId classify(Object child) {
			Object childValue = getModel().getValueAt(child, getColumnIndex());
			return new IlvStringClusterId(getModel(), getColumn(),
										  childValue != null
												  ? childValue.toString()
												  : ""); //$NON-NLS-1$
		}

        @Override
        public void dispose() {            
        }
	}

	private Classifier classifier;

	// IlvPartitioner implementation

	/**
	 * Returns a classifier from a string column
	 */
	@Override
	public IlvClassifier<IlvStringClusterId> createClassifier(Object model,
										 IlvClassifier createdFrom,
										 IlvClusterId parentClusterID) {
		if (createdFrom != null) {
			return null;
		}
		if (classifier == null) {
			classifier = new Classifier();
		}
		return classifier;
	}

	// Constructors
	public IlvStringPartitioner(IlvObjectModelWithColumns model,
	                     IlvDataColumnInfo column) {
		super(model, column);
	}

}
