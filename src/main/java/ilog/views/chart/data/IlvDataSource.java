package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceListener;

import java.util.Iterator;

/**
 * <code>DataSource</code> is a collection of data sets.
 */
public interface IlvDataSource {

    /**
     * Returns the number of data sets in this source.
     *
     * @return Returns the number of data sets.
     */
    public int getDataSetCount();

    /**
     * Returns direct references to the data sets array. Calling this method
     * provides direct access to this source array, allowing modification
     * of this data source. When it was retrieved from the data source, 
     * this array should be considered as read only.
     * @return Returns direct references to the data sets.
     */
    public IlvDataSet[] getDataSets();

    /**
     * Returns an iterator over the list of data sets in this data source.
     * @return An iterator over the data sets.
     */
    public Iterator<IlvDataSet> getDataSetIterator();

    /**
     * Returns a direct reference to the data set at the specified index. 
     *
     * @return Returns the data set at the specified index in this source.
     */
    public IlvDataSet getDataSet(int index);

    /**
     * Returns the index of the given data set.
     * @param set The data set.
     * @return Returns the index of the specified data set, -1 if this data set is not
     * found.
     */
    public int getDataSetIndex(IlvDataSet set);

    /**
     * Replaces the data set at the specified index by the given one.
     * @param index The data set index you want to replace.
     * @param set The new data set.
     *
     */
    public void setDataSet(int index, IlvDataSet set);

    /**
     * Replaces all the data sets of this source by a new set of data sets.
     * @param sets An array of new data sets. 
     */
    public void setDataSets(IlvDataSet[] sets);

    /**
     * Adds the given data set at the specified position (the data sets with higher index 
     * are shifted to the right).
     * @param index The position to add the data set.
     * @param set The data set.
     */
    public void addDataSet(int index, IlvDataSet set);

    /**
     * Adds the given data set at the end of the list (highest index).
     * @param set The data set to add to this source.
     *
     */
    public void addDataSet(IlvDataSet set);

    /**
     * Queries if a data set belongs to this source.
     * @param set The data set.
     * @return Returns <code>true</code> if the data set belongs to
     * this source, <code>false</code> otherwise.
     */
    public boolean containsDataSet(IlvDataSet set);

    /**
     * Adds an event listener to the data source
     * @param listener The <code>DataSourceListener</code>
     */
    public void addDataSourceListener(DataSourceListener listener);

    /**
     * Removes a previously installed event listener from the data source
     * @param listener The <code>DataSourceListener</code> to be removed
     */
    public void removeDataSourceListener(DataSourceListener listener);
}
