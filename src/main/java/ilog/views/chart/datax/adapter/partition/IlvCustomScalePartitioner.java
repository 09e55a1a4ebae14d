package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.util.Arrays;
import java.util.List;

/**
 * This class implements an IlvPartitioner that computes the partitions
 * according to the values in the column. The partitions are intervals
 * [a,b) between consecutive boundaries of the scale, where the b of any
 * interval is equal to the a of the next interval; values below the first
 * boundary fall in (-inf,first) and values at or above the last boundary
 * fall in [last,+inf).
 * 
 */
public class IlvCustomScalePartitioner extends
		IlvColumnValuePartitioner<IlvIntervalClusterId> {

	/**
	 * String to print on the scale if there is nothing below or above it.
	 */
	static final String INFINITY_SYMBOL = "\u221e";
	private double[] boundaries;

	/**
	 * Creates a classifier that puts an object of the model in the interval
	 * of the scale containing its value in the column. Returns null when a
	 * parent classifier is given.
	 * 
	 * @param sampleEventData
	 *            a sample object of the cluster.
	 * @param parentClassifier
	 *            the parent classifier, or null.
	 * @param parentId
	 *            the parent cluster id.
	 * @return a classifier returning IlvIntervalClusterId instances, or null.
	 */
	@Override
	public IlvClassifier<IlvIntervalClusterId> createClassifier(Object sampleEventData,
			IlvClassifier parentClassifier, IlvClusterId parentId) {
		if (parentClassifier != null)
			return null;
		return new Classifier(boundaries);
	}

	/**
	 * Creates a new
	 * <code>IlvCustomScalePartitioner</code> for the given column of the given model, with the given scale.
	 * @param model the model.
	 * @param column the tested column.
	 * @param scale the custom scale of boundaries.
	 */
	public IlvCustomScalePartitioner(IlvObjectModelWithColumns model,
			IlvDataColumnInfo column, List<? extends Number> scale) {
		super(model, column);
		int size = scale.size();
		double[] ds = new double[size];
		for (int i = 0; i < size; i++)
			ds[i] = scale.get(i).doubleValue();
		if (size > 1)
			java.util.Arrays.sort(ds);
		boundaries = ds;
	}

	private class Classifier implements IlvClassifier<IlvIntervalClusterId> {

		private double[] boundaries;

		Classifier(double[] boundaries) {
			this.boundaries = boundaries;
		}

		public IlvIntervalClusterId classify(Object obj) {
			double v = getModel().getDoubleAt(obj, getColumnIndex());
			int idx = 0, len = boundaries.length;
			while(idx < len && v >= boundaries[idx])
				++idx;
			return new IlvIntervalClusterId(getModel(), getColumn(),
				(idx == 0) ? Double.NEGATIVE_INFINITY : boundaries[idx - 1],
				(idx == len) ? Double.POSITIVE_INFINITY : boundaries[idx]);
		}
		
		public void dispose() {
		}

		public String toString () {
			StringBuffer sb = new StringBuffer("[-" + INFINITY_SYMBOL + " | " );
			for (int i = 0; i < boundaries.length; i++) {
				sb.append(Double.toString(boundaries[i]));
				sb.append(" | ");
			}
			sb.append('+' + INFINITY_SYMBOL + ']');
			return sb.toString();
		}
	}
}
