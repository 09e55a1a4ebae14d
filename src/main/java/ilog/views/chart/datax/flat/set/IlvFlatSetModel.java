package ilog.views.chart.datax.flat.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.util.IlvBatchable;

import java.util.Collection;

/**
 * The interface for flat set models.
 * 
 */
public interface IlvFlatSetModel extends IlvObjectModelWithColumns, IlvBatchable {
	/** Mask value for <code>BEFORE_DATA_CHANGE</code> events. */
	public static final int BEFORE_DATA_CHANGE_MASK = 0x00000001;

	/** Mask value for <code>BEFORE_OBJECTS_REMOVED</code> events. */
	public static final int BEFORE_OBJECTS_REMOVED_MASK = 0x00000002;

	/** Mask value for <code>BEFORE_COLUMN_REMOVED</code> events. */
	public static final int BEFORE_COLUMN_REMOVED_MASK = 0x00000008;

	/**
	 * Return the objects defined in this model. The returned collection must be
	 * considered read-only.
	 * @return The objects defined in this model.
	 */
	Collection getObjects();

	/**
	 * Returns the number of columns. A column contains values for the objects
	 * present in the model.
	 * @return The number of columns.
	 */
	@Override
	int getColumnCount();

	/**
	 * Return the value located at the intersection of the given object and
	 * column.
	 * @param object An object that must return true to {@link #contains}.
	 * @param columnIndex A valid index for the given column.
	 * @return A value, which type depends of the implementation.
	 */
	@Override
	Object getValueAt(Object object, int columnIndex);

	/**
	 * Sets the value located at the intersection of the given object and the
	 * given column. The underlying model does not need to check whether the
	 * specified type corresponds to certain values, such a verification may be
	 * useful for the implementation of certain model but not for another one.
	 * <p>The interface does not specify the situation when the value is a
	 * number and the specified column in the model is a number column. If this
	 * call does not throw <code>IllegalArgumentException</code>, the value
	 * must be converted in the underlying model.
	 * @param object An object that must return true for {@link
	 * ilog.views.chart.datax.IlvObjectModel#contains}.
	 * @param aValue The value to set, which type depends of the
	 * implementation.
	 * @param columnIndex A valid index for the given column.
	 * @exception IllegalArgumentException The specified value cannot be set in
	 * this position in the model (the implementation potentially supports scalar
	 * values only, or does not supports null values).
	 */
	@Override
	void setValueAt(Object aValue, Object object, int columnIndex);

	/**
	 * Return the value located at the intersection of the given object and
	 * column, as a double.
	 * <p>The interface does not specify the situation when the managed value is
	 * not a numeric value. If this call does not throw <code>
	 * IllegalArgumentException</code>, the value must be converted in the
	 * underlying model.
	 * @param object An object that must return true to {@link #contains}.
	 * @param columnIndex A valid index for the given column.
	 * @return A value that is read as a double.
	 * @exception IllegalArgumentException The specified value returned from the
	 * model cannot be converted to double.
	 */
	@Override
	double getDoubleAt(Object object, int columnIndex);

	/**
	 * Sets the value located at the intersection of the given object and the
	 * given column.
	 * <p>The interface does not specify the situation when the value that is
	 * set is not a number. If this call does not throw <code>
	 * IllegalArgumentException</code>, the value must be converted in the
	 * underlying model.
	 * @param aValue The value to set.
	 * @param object An object that must return true to {@link #contains}.
	 * @param columnIndex A valid index for the given column.
	 * @exception IllegalArgumentException The specified value cannot be set at
	 * this position in the model (the implementation potentially does not
	 * support doubles or numbers, or does not support null values).
	 */
	@Override
	void setDoubleAt(double aValue, Object object, int columnIndex);

	/**
	 * Returns the column info for the column specified.
	 * @param columnIndex The column for which a column info is requested.
	 * @return The requested column info.
	 */
	@Override
	IlvDataColumnInfo getColumn(int columnIndex);

	/**
	 * Starts aggregation of events. If this model does not support events
	 * aggregation, calling this method has no effect.
	 * @see #endBatch
	 * @see FlatSetModelListener#eventSeriesBegin()
	 */
	void startBatch();

	/**
	 * Ends aggregation of events. If this model does not support events
	 * aggregation, calling this method has no effect.
	 * @see #startBatch
	 * @see FlatSetModelListener#eventSeriesEnd()
	 */
	void endBatch();

	/**
	 * Adds a flat set model listener through which events will be sent by the
	 * model when they occur.
	 * @param listener A new listener for events.
	 */
	void addFlatSetModelListener(FlatSetModelListener listener);

	/**
	 * Removes a flat set model listener from this model.
	 * @param listener A local listener to remove.
	 */
	void removeFlatSetModelListener(FlatSetModelListener listener);

	/**
	 * Returns the mask of the events that are supported. This method does not
	 * include the masks of underlying models.
	 * @return A mask for the supported event.
	 * @see #BEFORE_DATA_CHANGE_MASK
	 * @see #BEFORE_OBJECTS_REMOVED_MASK
	 * @see #BEFORE_COLUMN_REMOVED_MASK
	 */
	int getSupportedEventsMask();
}
