package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.text.Collator;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * A keyword describing a string for a cluster tree representation of a data
 * table using an IlvPathPartitioner.
 * <p>
 * In your client programs, instances of this class are returned by the
 * classifiers of {@link IlvPathPartitioner}.
 */
public class IlvPathClusterId extends IlvColumnValueClusterId implements
		Comparable {

	private String fullPath;
	private String lastPathComponent;

	/**
	 * Gets the full path, up to and including the last path component.
	 * 
	 * @return The full path string.
	 */
	public String getFullPath() {
		return fullPath;
	}

	/**
	 * Gets the last element of the full path.
	 * 
	 * @return The last path string.
	 */
	public String getLastPathComponent() {
		return lastPathComponent;
	}

	@Override
	public boolean equals(Object obj) {
		if (super.equals(obj)) {
			IlvPathClusterId id = (IlvPathClusterId) obj;
			return id.lastPathComponent.equals(lastPathComponent);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return super.hashCode() + 293 * lastPathComponent.hashCode();
	}

	/**
	 * Returns the last path component, as a printable string.
	 * <p>
	 * If you want the full path, use {@link #getFullPath()}
	 * 
	 * @see Object#toString
	 */
	@Override
	public String toString() {
		return lastPathComponent;
	}

	/**
	 * Compares this object to another path cluster id.
	 * <p>
	 * The comparison is based on the {@link #getLastPathComponent last path
	 * component}, not the {@link #getFullPath full path}.
	 * 
	 * @param obj
	 *            the object to compare this object.
	 * @return zero if the two path cluster ids are equal, a negative value if
	 *         this object's path component is less than the specified object's
	 *         path component, and a positive value if the path component is
	 *         greater.
	 * @throws RuntimeException
	 *             if the paths are not comparable because they are for a
	 *             different column.
	 */
	@Override
	@SuppressWarnings("IncompatibleEquals")
	public int compareTo(Object obj) {
		IlvPathClusterId id = (IlvPathClusterId) obj;
		if (getModel() != id.getModel() || getColumn() != id.getColumn()) {
			throw new RuntimeException(
					"incomparable IlvPathClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lastPathComponent.compareTo(id.lastPathComponent);
	}

	int collate(IlvPathClusterId id, Collator c) {
		if (getModel() != id.getModel() || getColumn() != id.getColumn()) {
			throw new RuntimeException(
					"incomparable IlvPathClusterIds: " + this + " " + id); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return c.compare(lastPathComponent, id.lastPathComponent);
	}

	// constructors
	public IlvPathClusterId(IlvObjectModelWithColumns model,
					 IlvDataColumnInfo column,
					 String fullPath,
					 String lastPathComponent) {
		super(model, column);
		this.fullPath = fullPath;
		this.lastPathComponent = lastPathComponent;
	}

}
