/*
 * Builds a cluster tree over a numeric column by cutting a range into intervalCount equal-width
 * intervals, with each level subdividing the interval of its parent cluster. The root range comes
 * from a bounds operator attached to the column, widened by the column's declared minimum and
 * maximum. Deeper levels take their range from the parent IlvIntervalClusterId. Listeners on the
 * operator and on the column fire a PartitionerEvent when bounds change, and dispose detaches
 * both.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.event.DataColumnEvent;
import ilog.views.chart.datax.event.DataColumnListener;
import ilog.views.chart.datax.operator.IlvBoundsOperator;
import ilog.views.chart.datax.operator.event.OperatorEvent;
import ilog.views.chart.datax.operator.event.OperatorListener;

/**
 * A partitioner based on a numerical column.
 * <p>
 * The cluster tree is made of recursively finer uniform intervals, thus
 * allowing you to drill down into the data set.
 * <p>
 * In your client programs, instances of this class are created by
 * {@link IlvUniformScalePartitionerFactory}.
 */
public class IlvUniformScalePartitioner extends
		IlvColumnValuePartitioner<IlvIntervalClusterId> {

	private int maxDepth;
	private int intervalCount;
	private IlvBoundsOperator boundsOperator;
	private OperatorListener operatorListener;
	private DataColumnListener dataColumnListener;

	/**
	 * Only creates operatorListener, so the constructor must call this before passing that field
	 * to addOperatorListener, or null would be registered.
	 */
	private void refreshColumnIndex() {
		// react to bounds operator change
		operatorListener = new OperatorListener() {
			@Override
			public void valueChanged(OperatorEvent e) {
				fireEvent(
						new PartitionerEvent(IlvUniformScalePartitioner.this));
			}
		};
	}

	/**
	 * Same ordering rule as above: the constructor registers dataColumnListener only after this
	 * method has assigned it.
	 */
	private void addModelListener() {
		// react to column bound changes
		dataColumnListener = new DataColumnListener() {
			@Override
			public void emptyValueChanged(DataColumnEvent event) {
			}

			@Override
			public void enumeratedChanged(DataColumnEvent event) {
			}

			@Override
			public void enumValuesChanged(DataColumnEvent event) {
			}

			@Override
			public void boundOfValueChanged(DataColumnEvent event) {
				fireEvent(new PartitionerEvent(IlvUniformScalePartitioner.this));
			}

			@Override
			public void otherPropertyChanged(DataColumnEvent event) {
			}
		};
	}

	// Partitioner implementation
	@Override
	public IlvClassifier<IlvIntervalClusterId> createClassifier(Object model,
										   IlvClassifier createdFrom,
										   IlvClusterId parentClusterId) {
		// The root classifier has depth 0, and each child classifier is one level deeper than the
		// one it came from. The cast assumes createdFrom was built by this partitioner.
		int depth = (createdFrom != null ? ((Classifier) createdFrom)
				.getNextDepth() : 0);
		if (depth >= maxDepth) {
			return null;
		}
		double minimum;
		double maximum;
		if (createdFrom == null) {
			IlvBoundsOperator.Bounds bounds =
					(IlvBoundsOperator.Bounds) boundsOperator.getOperatorValue();
			// Without computed bounds there is no range to split, so no classifier is made.
			if (bounds == null) {
				return null;
			}
			minimum = ((Number) bounds.min).doubleValue();
			maximum = ((Number) bounds.max).doubleValue();
			// widen the bounds to the column's declared min and max values, if any
			Object columnMin = getColumn().getMinValue();
			if (columnMin instanceof Number) {
				minimum = Math.min(minimum, ((Number) columnMin).doubleValue());
			}
			Object columnMax = getColumn().getMaxValue();
			if (columnMax instanceof Number) {
				maximum = Math.max(maximum, ((Number) columnMax).doubleValue());
			}
		} else {
			minimum = ((IlvIntervalClusterId) parentClusterId).getLowerBound();
			maximum = ((IlvIntervalClusterId) parentClusterId).getUpperBound();
		}
		// A zero-width range cannot be split, because bucketSize would be zero.
		if (minimum == maximum) {
			return null;
		}
		return new Classifier(minimum, maximum, depth);
	}

	@Override
	public void dispose() {
		// A null boundsOperator marks the partitioner as already disposed, so a second call skips
		// the removals.
		if (boundsOperator != null) {
			getColumn().removeDataColumnListener(dataColumnListener);
			boundsOperator.removeOperatorListener(operatorListener);
			boundsOperator.detach();
			boundsOperator = null;
			operatorListener = null;
			dataColumnListener = null;
		}
		super.dispose();
	}

	// Constructors
	public IlvUniformScalePartitioner(IlvObjectModelWithColumns model,
							   IlvDataColumnInfo column,
							   int maxDepth,
							   int intervalCount) {
		super(model, column);
		this.maxDepth = maxDepth;
		this.intervalCount = intervalCount;
		boundsOperator = new IlvBoundsOperator();
		boundsOperator.attach(model, column, null);
		refreshColumnIndex();
		boundsOperator.addOperatorListener(operatorListener);
		addModelListener();
		getColumn().addDataColumnListener(dataColumnListener);

	}

	/*
	 * Classifier
	 */
	private class Classifier implements IlvClassifier<IlvIntervalClusterId> {
		private double lowerBound;
		private double upperBound;
		private double bucketSize;
		private int depth;

		Classifier(double lowerBound, double upperBound, int depth) {
			this.lowerBound = lowerBound;
			this.upperBound = upperBound;
			// Example: bounds 0 to 100 with intervalCount 4 give a bucketSize of 25.
			bucketSize = (this.upperBound - this.lowerBound)
			/ intervalCount;
			this.depth = depth;
		}

		int getNextDepth() {
			return depth + 1;
		}

		@Override
		public IlvIntervalClusterId classify(Object child) {
			// With the example above, a value of 60 gives floor(60 / 25) = 2, which is the
			// interval [50, 75). A value of 100 gives 4, which is clamped to 3 so that the maximum
			// falls in the last interval. Values below lowerBound clamp to 0.
			int bucket = (int) Math.floor(
										 (getModel().getDoubleAt(child,
														   getColumnIndex())
												   - lowerBound) / bucketSize);
			if (bucket >= intervalCount) {
				bucket = intervalCount - 1;
			}
			if (bucket < 0) {
				bucket = 0;
			}
			// Both edges use the same formula, lowerBound + index * bucketSize. Neighbouring
			// buckets therefore share bit-identical bounds, which keeps the equals and compareTo
			// of the ids consistent.
			return new IlvIntervalClusterId(getModel(),
											getColumn(),
											lowerBound + bucket * bucketSize,
											lowerBound
													+ (bucket + 1) * bucketSize);
		}

		@Override
		public void dispose() {
		}

	}

}
