package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.annotation.NoWarning;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * A keyword describing an interval for a cluster tree representation of a data
 * table, based on a numeric column.<br>
 * <br>
 * In your client programs, instances of this class are returned by classifiers
 * created by IlvUniformScalePartitioner.
 */
public class IlvIntervalClusterId
		extends IlvColumnValueClusterId implements Comparable {

	private double lowerBound;
	private double upperBound;
	private String label;

	static final String infinitySymbol = "\u221e"; //$NON-NLS-1$
	// number format is locale independent
	static final NumberFormat integerFormat = createIntegerFormat();

	/**
	 * Gets the inclusive minimum of the interval.
	 */
	public double getLowerBound() {
		return lowerBound;
	}

	protected void setLowerBound(double value) {
		lowerBound = value;
	}

	/**
	 * Gets the exclusive maximum of the interval.
	 */
	public double getUpperBound() {
		return upperBound;
	}

	protected void setUpperBound(double value) {
		upperBound = value;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			IlvIntervalClusterId id = (IlvIntervalClusterId) obj;
			return (id.lowerBound == lowerBound && id.upperBound == upperBound);
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();

		long aux = Double.doubleToLongBits(lowerBound);
		result += 239 * (int) (aux ^ (aux >>> 32));

		aux = Double.doubleToLongBits(upperBound);
		result += 241 * (int) (aux ^ (aux >>> 32));

		return result;
	}

	@Override
	public String toString() {
		return label;
	}

	/**
	 * Compares this object to another interval cluster id.
	 * 
	 * @param obj
	 *            the object to compare this object.
	 * @return zero if the two interval cluster ids are equal, a negative value
	 *         if this id's interval is less than the specified object's
	 *         interval, and a positive value if the interval is greater.
	 * @throws RuntimeException
	 *             if the intervals are not comparable because they are for a
	 *             different column, or if they overlap.
	 */
	@Override
	@SuppressWarnings("IncompatibleEquals")
	public int compareTo(Object obj) {
		IlvIntervalClusterId id = (IlvIntervalClusterId) obj;
		if (getModel() != id.getModel() || getColumn() != id.getColumn()) {
			throw new RuntimeException(
					"incomparable IlvIntervalClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (lowerBound == id.lowerBound && upperBound == id.upperBound) {
			return 0;
		}
		if (lowerBound <= id.lowerBound && upperBound <= id.upperBound) {
			return -1;
		}
		if (lowerBound >= id.lowerBound && upperBound >= id.upperBound) {
			return 1;
		}
		throw new RuntimeException(
				"incomparable IlvIntervalClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*
	 * number format is locale independent
	 */
	@NoWarning("java.text.NumberFormat.getIntegerInstance(java.util.Locale)")
	private static NumberFormat createIntegerFormat() {
		return NumberFormat.getIntegerInstance(
				Locale.US);
	}

	// Constructors
	public IlvIntervalClusterId(IlvObjectModelWithColumns model,
						 IlvDataColumnInfo column,
						 double lowerBound,
						 double upperBound) {
		super(model, column);
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;

		// create label
		Class valueType = column.getType();
		boolean useIntegerFormat =
				valueType == Integer.class
				|| valueType == Long.class
				|| valueType == Short.class
				|| valueType == Byte.class
				|| valueType == BigInteger.class;

		label = "[" //$NON-NLS-1$
				+ (lowerBound == Double.NEGATIVE_INFINITY
						? "-" + infinitySymbol //$NON-NLS-1$
						: (useIntegerFormat
								? integerFormat.format(Math.ceil(lowerBound))
								: Double.toString(lowerBound)))
				+ ", " //$NON-NLS-1$
				+ (upperBound == Double.POSITIVE_INFINITY
						? "+" + infinitySymbol //$NON-NLS-1$
						: (useIntegerFormat
								? integerFormat.format(Math.floor(upperBound))
								: Double.toString(upperBound)))
				+ "]"; //$NON-NLS-1$
	}

}
