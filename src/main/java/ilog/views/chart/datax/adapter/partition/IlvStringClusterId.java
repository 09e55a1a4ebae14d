package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.text.Collator;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A keyword describing a value for a cluster tree representation of an object
 * model, based on an object model column.<br>
 * In your client programs, instances of this class are returned by classifiers
 * created by IlvStringPartitioner.
 */
public class IlvStringClusterId extends
		IlvColumnValueClusterId implements Comparable {

	private String columnValue;

	/**
	 * Gets the value belonging to the cluster.
	 * 
	 * @return a value according to the IlvStringClusterId's column value.
	 */
	public String getColumnValue() {
		return columnValue;
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj)
				&& (columnValue == null
						? ((IlvStringClusterId) obj).getColumnValue() == null
						: ((IlvStringClusterId) obj).getColumnValue()
								.equals(columnValue));
	}

	@Override
	public int hashCode() {
		return super.hashCode()
				+ (columnValue != null ? 237 * columnValue.hashCode() : 0);
	}

	@Override
	public String toString() {
		return columnValue;
	}

	/**
	 * Compares this object to another String IDcluster.
	 * 
	 * @param obj
	 *            the object to compare this object with.
	 * @return zero if the two String cluster IDs are equal, a negative value if
	 *         this object's String is less than the specified object's String,
	 *         and a positive value if this object's String is greater than the
	 *         specified object's String.
	 * @throws RuntimeException
	 *             if the values are not comparable because they are for a
	 *             different column
	 */
	@Override
	@SuppressWarnings("IncompatibleEquals")
	public int compareTo(Object obj) {
		IlvStringClusterId id = (IlvStringClusterId) obj;
		if (getModel() != id.getModel() || getColumn() != id.getColumn()) {
			throw new RuntimeException(
					"incomparable IlvStringClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return columnValue.compareTo(id.columnValue);
	}

	int collate(IlvStringClusterId id, Collator c) {
		if (getModel() != id.getModel() || getColumn() != id.getColumn()) {
			throw new RuntimeException(
					"incomparable IlvStringClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return c.compare(columnValue, id.columnValue);
	}

	// Constructors
	public IlvStringClusterId(IlvObjectModelWithColumns model,
					   IlvDataColumnInfo column,
					   String value) {
		super(model, column);
		columnValue = value;
	}

}
