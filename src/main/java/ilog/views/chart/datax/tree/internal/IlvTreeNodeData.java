package ilog.views.chart.datax.tree.internal;

import ilog.views.chart.datax.IlvDataConverter;

/**
 * The links and the column values of a node of a tree model. The values of a
 * node are stored by a subclass made for the column types of the model,
 * possibly generated in another class loader: the members it uses are public
 * or protected.
 */
public abstract class IlvTreeNodeData extends IlvTreeNodeLinks {
    private IlvDataConverter dataConverter;

    /**
     * Creates the data of a node.
     */
    protected IlvTreeNodeData() {
    }

    /** Returns the converter that turns the values of the node into doubles. */
    public IlvDataConverter getDataConverter() {
        return dataConverter;
    }

    /** Sets the converter that turns the values of the node into doubles. */
    public void setDataConverter(IlvDataConverter dataConverter) {
        this.dataConverter = dataConverter;
    }

    /** Converts a value of the node into a double with the data converter. */
    public double convertToDouble(Object value) {
        return dataConverter.convertToDouble(value);
    }

    /** Returns the value of the node in a column. */
    public abstract Object getValueAt(int columnIndex);

    /**
     * Tells whether setting the value of a column would change it, and sets it
     * if <code>forReal</code> is <code>true</code>.
     * @return <code>true</code> if the new value differs from the current one.
     */
    public abstract boolean setValueAt(Object value, int columnIndex, boolean forReal);

    /** Returns the value of the node in a column, as a double. */
    public abstract double getDoubleAt(int columnIndex);

    /**
     * Tells whether setting the double value of a column would change it, and
     * sets it if <code>forReal</code> is <code>true</code>.
     * @return <code>true</code> if the new value differs from the current one.
     */
    public abstract boolean setDoubleAt(double value, int columnIndex, boolean forReal);
}
