package ilog.views.chart.data;

/**
 * A reference to the point of a data set at a given index.
 */
public class IlvDataSetPoint {

    /**
     * The data set of the point.
     */
    protected IlvDataSet dataSet;

    /**
     * The index of the point in the data set.
     */
    protected int index;

    /**
     * Creates an empty data point.
     */
    public IlvDataSetPoint() {
    }

    /**
     * Creates a reference to the point at the given index of a data set.
     */
    public IlvDataSetPoint(IlvDataSet dataSet, int index) {
        this.dataSet = dataSet;
        this.index = index;
    }

    /**
     * Returns the data set of the point.
     */
    public IlvDataSet getDataSet() { return dataSet; }

    /**
     * Returns the index of the point.
     */
    public int getIndex() { return index; }

    public boolean equals(Object object) {
        if (!(object instanceof IlvDataSetPoint))
            return false;
        IlvDataSetPoint p = (IlvDataSetPoint) object;
        return p.dataSet == dataSet && p.index == index;
    }

    public int hashCode() {
        return System.identityHashCode(dataSet) * 31 + index;
    }
}
