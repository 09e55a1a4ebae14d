package ilog.views.chart.datax;

import ilog.views.chart.datax.event.DataColumnListener;

/**
 * Describes a column of a data model: its name, the type of its values and
 * the bounds of these values.
 */
public interface IlvDataColumnInfo {

    /**
     * Returns the name of the column.
     */
    String getName();

    /**
     * Returns the type of the values of the column.
     */
    Class getType();

    /**
     * Returns the smallest value of the column, or <code>null</code> if unknown.
     */
    Object getMinValue();

    /**
     * Returns the largest value of the column, or <code>null</code> if unknown.
     */
    Object getMaxValue();

    /**
     * Adds a listener notified when a property of this column changes.
     */
    void addDataColumnListener(DataColumnListener listener);

    /**
     * Removes a listener added by {@link #addDataColumnListener}.
     */
    void removeDataColumnListener(DataColumnListener listener);
}
