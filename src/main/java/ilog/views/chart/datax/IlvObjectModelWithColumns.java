package ilog.views.chart.datax;

/**
 * A model with columns whose rows are objects: a value sits at the
 * intersection of an object and a column.
 */
public interface IlvObjectModelWithColumns extends IlvModelWithColumns {

    /**
     * Returns the value at the given object and column.
     */
    Object getValueAt(Object object, int columnIndex);

    /**
     * Sets the value at the given object and column.
     */
    void setValueAt(Object value, Object object, int columnIndex);

    /**
     * Returns the value at the given object and column, as a double.
     */
    double getDoubleAt(Object object, int columnIndex);

    /**
     * Sets the value at the given object and column, as a double.
     */
    void setDoubleAt(double value, Object object, int columnIndex);
}
