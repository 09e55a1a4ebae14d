package ilog.views.chart.data;

/**
 * This is the default implementation of the <code>DataSource</code> interface.
 */
public class IlvDefaultDataSource
    extends IlvAbstractDataSource
{
    /**
     * Creates an empty data source.
     */
    public IlvDefaultDataSource() {
        super();
    }

    /**
     * Creates a new data source for the given data sets.
     * @param sets An array of data sets to add to the data source.
     */
    public IlvDefaultDataSource(IlvDataSet[] sets) {
        setDataSets(sets);
    }

    /**
     * Creates a new data source from the given y values.
     * @param ydata An array of arrays representing the y values.
     * @param offset The starting offset.
     * @param labels The labels for the y values
     * @param colors The colors for representing each singleY data set
     */
    public IlvDefaultDataSource(double[][] ydata,
                                int offset,
                                String[] labels,
                                String[] colors)
    {
        setDataSets(IlvDefaultDataSet.create(ydata, offset, labels, colors));
    }

    /**
     * Replaces the data set at the specified index by the given one.
     * A <code>null</code> data set removes the data set at this index.
     * @param index The data set index you want to replace.
     * @param set The new data set.
     */
    public void setDataSet(int index, IlvDataSet set) {
        if (set == null) {
            dataSetList.removeDataSet(index);
        } else {
            dataSetList.setDataSet(index, set);
        }
    }

    /**
     * Adds the given data set at the end of the list (highest index) of this
     * data source.
     * @param set The data set.
     */
    public void addDataSet(IlvDataSet set) {
        dataSetList.addDataSet(set);
    }

    /**
     * Adds the given data set at the specified position (the data sets with
     * higher index are shifted to the right).
     * @param index The position to add the data set.
     * @param set The data set.
     */
    public void addDataSet(int index, IlvDataSet set) {
        dataSetList.addDataSet(index, set);
    }

    /**
     * Replaces all the data sets of this source with the given array of data
     * sets.
     * @param sets An array of data set references.
     */
    public void setDataSets(IlvDataSet[] sets) {
        initDataSets(sets);
    }


    /**
     * Returns the data set at the specified position.
     * This method may returns <code>null</code> if the requested position
     * is out of range.
     * @param pos The position.
     * @return The associated data set.
     */
    public IlvDataSet getDataSetAtPosition(int pos) {
        return dataSetList.getDataSetAtPosition(pos);
    }

    /**
     * Sets the data set at the specified position.
     * If the position is out of range, this method has no effect.
     * @param pos The position.
     * @param set The data set.
     * @see #setDataSet(int,IlvDataSet)
     * @see #getDataSetAtPosition(int)
     */
    public void setDataSetAtPosition(int pos, IlvDataSet set) {
        dataSetList.setDataSetAtPosition(pos, set);
    }
}
