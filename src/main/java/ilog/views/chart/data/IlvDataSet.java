package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetListener;

/**
 * A series of data points, each with an X and a Y value and an optional
 * label.
 */
public interface IlvDataSet {

    /**
     * Returns the number of data points.
     */
    public int getDataCount();

    /**
     * Returns the X value of the point at the given index.
     */
    public double getXData(int index);

    /**
     * Returns the Y value of the point at the given index.
     */
    public double getYData(int index);

    /**
     * Sets the X and Y values of the point at the given index.
     */
    public void setData(int index, double x, double y);

    /**
     * Adds a data point at the end of the data set.
     */
    public void addData(double x, double y);

    /**
     * Returns the label of the point at the given index.
     */
    public String getDataLabel(int index);

    /**
     * Returns the name of the data set.
     */
    public String getName();

    /**
     * Returns whether the data can be modified by <code>setData</code> and
     * <code>addData</code>.
     */
    public boolean isEditable();

    /**
     * Returns the Y value that marks an undefined point, <code>null</code>
     * if there is none. A <code>NaN</code> Y value is always undefined.
     */
    public Double getUndefValue();

    /**
     * Returns the range of the X values of the defined points.
     * @param result An interval that is reused, may be <code>null</code>.
     */
    public IlvDataInterval getXRange(IlvDataInterval result);

    /**
     * Returns the range of the defined Y values.
     * @param result An interval that is reused, may be <code>null</code>.
     */
    public IlvDataInterval getYRange(IlvDataInterval result);

    /**
     * Returns whether the points are stored by increasing X values.
     */
    public boolean isXValuesSorted();

    /**
     * Adds a listener to the events of this data set.
     */
    public void addDataSetListener(DataSetListener listener);

    /**
     * Removes a listener of the events of this data set.
     */
    public void removeDataSetListener(DataSetListener listener);

    /**
     * Returns the value of the given property, <code>null</code> if not set.
     */
    public Object getProperty(String name);

    /**
     * Sets the value of the given property; a <code>null</code> value
     * removes it.
     * @param notify Whether the listeners are notified of the change.
     */
    public void putProperty(String name, Object value, boolean notify);

    /**
     * Releases the resources held by this data set.
     */
    public void dispose();
}
