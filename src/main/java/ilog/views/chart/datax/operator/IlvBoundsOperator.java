package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.util.internal.IlvComparatorUtil;

import java.util.Comparator;

import javax.swing.tree.TreePath;

/**
 * This operator computes the bounds (i.e. minimum and maximum) of the values
 * in a column of a list, a set or a tree, or a subset of such a tree, or the
 * values in a series of a flat table.
 * <p>
 * Bounds can be computed according to the natural order of values, provided
 * they conform to the <tt>Comparable</tt> interface, or according to a
 * user-defined comparator.
 */
public class IlvBoundsOperator extends IlvCommutativeAssociativeOperator {

	public static final class Bounds {

		public Object min;

		public Object max;
	}

	private Comparator comparator;

	/** The neutral value is null. */
	protected Object neutralValue() {
		return null;
	}

	/** A singleton is both the minimum and the maximum of itself. */
	protected Object identity(Object object) {
		if (object == null) {
			return null;
		}
		Bounds result = new Bounds();
		result.min = object;
		result.max = object;
		return result;
	}

	/** Computing the bounds of two bounds. */
	protected Object combine(Object object1, Object object2) {
		if (object2 == null) {
			return object1;
		}
		if (object1 == null) {
			return object2;
		}
		Bounds bounds1 = (Bounds) object1;
		Bounds bounds2 = (Bounds) object2;
		int minstatus = comparator != null ? comparator.compare(bounds1.min,
				bounds2.min) : IlvComparatorUtil.compare(bounds1.min,
				bounds2.min);
		int maxstatus = comparator != null ? comparator.compare(bounds1.max,
				bounds2.max) : IlvComparatorUtil.compare(bounds1.max,
				bounds2.max);
		if (minstatus <= 0 && maxstatus >= 0) {
			return object1;
		}
		if (minstatus >= 0 && maxstatus <= 0) {
			return object2;
		}
		Bounds result = new Bounds();
		result.min = minstatus <= 0 ? bounds1.min : bounds2.min;
		result.max = maxstatus >= 0 ? bounds1.max : bounds2.max;
		return result;
	}

	/** Testing whether two operator values are not significantly different. */
	protected boolean equalValues(Object object1, Object object2) {
		if (object1 == object2) {
			return true;
		}
		if (object1 == null || object2 == null) {
			return false;
		}
		Bounds bounds1 = (Bounds) object1;
		Bounds bounds2 = (Bounds) object2;
		return comparator != null ? comparator.compare(bounds1.min, bounds2.min) == 0
				&& comparator.compare(bounds1.max, bounds2.max) == 0
				: IlvComparatorUtil.compare(bounds1.min, bounds2.min) == 0
						&& IlvComparatorUtil.compare(bounds1.max, bounds2.max) == 0;
	}

	/**
	 * Attaches this operator to a certain column of a model.
	 * <p>
	 * Attaching an operator to a model means that whenever the content of the
	 * model changes, the operator value is updated.
	 * <p>
	 * An operator can be attached to at most one model at a time.
	 * 
	 * @param model
	 *            The model to attach.
	 * @param column
	 *            The column to consider, within the model.
	 * @param comparator
	 *            The comparator used to compare values, or null to use the
	 *            natural order of objects (<tt>Comparable</tt> interface).
	 * @exception IllegalStateException
	 *                The operator is already attached to a model.
	 */
	public void attach(IlvModelWithColumns model, IlvDataColumnInfo column,
			Comparator comparator) {
		this.comparator = comparator;
		super.attach(model, column);
	}

	/**
	 * Attaches this operator to a certain column of a model, by considering a
	 * specific path within the model.
	 * <p>
	 * Attaching an operator to a model means that whenever the content of the
	 * model changes, the operator value is updated.
	 * <p>
	 * An operator can be attached to at most one model at a time.
	 * 
	 * @param model
	 *            The model to attach.
	 * @param path
	 *            The path to consider within the model, or null to consider the
	 *            entire tree.
	 * @param column
	 *            The column to consider, within the model.
	 * @param comparator
	 *            The comparator used to compare values, or null to use the
	 *            natural order of objects (<tt>Comparable</tt> interface).
	 * @exception IllegalStateException
	 *                The operator is already attached to a model.
	 */
	public void attach(IlvTreeModelWithColumns model, TreePath path,
			IlvDataColumnInfo column, Comparator comparator) {
		this.comparator = comparator;
		super.attach(model, path, column);
	}

	/**
	 * Removes this operator from any model it is currently attached to.
	 * <p>
	 * The operator is detached from the model, so that it is not updated
	 * whenever the model changes.
	 * 
	 */
	public void detach() {
		super.detach();
		comparator = null;
	}
}
