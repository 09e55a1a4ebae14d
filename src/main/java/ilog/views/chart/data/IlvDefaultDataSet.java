package ilog.views.chart.data;

import ilog.views.chart.event.DataSetContentsEvent;

import java.util.Arrays;

/**
 * An editable data set that stores its values in arrays. Without X values,
 * the X value of a point is its index.
 */
public class IlvDefaultDataSet extends IlvAbstractDataSet {

    private double[] xValues;
    private double[] yValues;
    private String[] labels;
    private int count;

    /**
     * Creates a data set.
     * @param name The name of the data set.
     * @param xValues The X values, <code>null</code> to use the indexes.
     * @param yValues The Y values.
     */
    public IlvDefaultDataSet(String name, double[] xValues, double[] yValues) {
        setName(name);
        this.xValues = xValues;
        this.yValues = yValues;
        count = yValues.length;
    }

    /**
     * Creates one data set for each array of Y values.
     * @param ydata The Y values of each data set.
     * @param offset The X value of the first point of each data set.
     * @param names The names of the data sets, may be <code>null</code>.
     * @param colors The colors of the data sets, stored as their
     *        <code>color</code> property; may be <code>null</code>.
     */
    public static IlvDataSet[] create(double[][] ydata, int offset,
                                      String[] names, String[] colors) {
        IlvDataSet[] sets = new IlvDataSet[ydata.length];
        for (int i = 0; i < ydata.length; i++) {
            double[] x = null;
            if (offset != 0) {
                x = new double[ydata[i].length];
                for (int j = 0; j < x.length; j++)
                    x[j] = offset + j;
            }
            sets[i] = new IlvDefaultDataSet(names != null ? names[i] : null, x, ydata[i]);
            if (colors != null && colors[i] != null)
                sets[i].putProperty("color", colors[i], false);
        }
        return sets;
    }

    public int getDataCount() { return count; }

    public double getXData(int index) {
        return xValues != null ? xValues[index] : index;
    }

    public double getYData(int index) { return yValues[index]; }

    /**
     * Tells whether the set holds X values; without them the X value of a
     * point is its index.
     */
    public boolean isUsingXValues() { return xValues != null; }

    /**
     * Returns the X values of the points.
     */
    public double[] getXValues() {
        double[] x = new double[count];
        for (int i = 0; i < count; i++)
            x[i] = getXData(i);
        return x;
    }

    /**
     * Sets the X values of the points, <code>null</code> to use the indexes.
     */
    public void setXValues(double[] xValues) {
        this.xValues = xValues != null ? Arrays.copyOf(xValues, yValues.length) : null;
        fireDataSetContentsEvent(new DataSetContentsEvent(this));
    }

    /**
     * Returns the Y values of the points.
     */
    public double[] getYValues() { return Arrays.copyOf(yValues, count); }

    /**
     * Sets the Y values; the set then holds as many points as values.
     */
    public void setYValues(double[] yValues) {
        this.yValues = yValues.clone();
        count = yValues.length;
        if (xValues != null)
            xValues = Arrays.copyOf(xValues, count);
        fireDataSetContentsEvent(new DataSetContentsEvent(this));
    }

    /**
     * Sets the X value of the point at the given index.
     */
    public void setXData(int index, double x) { setData(index, x, getYData(index)); }

    /**
     * Sets the Y value of the point at the given index.
     */
    public void setYData(int index, double y) { setData(index, getXData(index), y); }

    /**
     * Returns <code>true</code>.
     */
    public boolean isEditable() { return true; }

    /**
     * Returns <code>true</code> when the X values are the indexes.
     */
    public boolean isXValuesSorted() { return xValues == null; }

    private void setValues(int index, double x, double y) {
        if (xValues == null && x != index) {
            xValues = new double[yValues.length];
            for (int i = 0; i < count; i++)
                xValues[i] = i;
        }
        if (xValues != null)
            xValues[index] = x;
        yValues[index] = y;
    }

    public void setData(int index, double x, double y) {
        fireDataChangedEvent(index, index, 1);
        setValues(index, x, y);
        fireDataChangedEvent(index, index, 2);
    }

    public void addData(double x, double y) {
        if (count == yValues.length) {
            int capacity = Math.max(8, count * 2);
            yValues = Arrays.copyOf(yValues, capacity);
            if (xValues != null)
                xValues = Arrays.copyOf(xValues, capacity);
        }
        setValues(count++, x, y);
        fireDataAddedEvent(count - 1, count - 1);
    }

    public String getDataLabel(int index) {
        return labels != null && index < labels.length ? labels[index] : null;
    }

    /**
     * Sets the label of the point at the given index.
     */
    public void setDataLabel(int index, String label) {
        if (labels == null || labels.length <= index)
            labels = Arrays.copyOf(labels != null ? labels : new String[0], Math.max(count, index + 1));
        labels[index] = label;
        fireDataChangedEvent(index, index, 5);
    }

    /**
     * Returns the labels of the points, <code>null</code> if none is set.
     */
    public String[] getDataLabels() { return labels; }

    /**
     * Sets the labels of the points.
     */
    public void setDataLabels(String[] labels) {
        this.labels = labels;
        fireDataChangedEvent(0, count - 1, 5);
    }
}
