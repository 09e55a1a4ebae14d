package ilog.views.chart;

import ilog.views.chart.util.internal.IlvDoubleArrayPool;

/**
 * A growable list of points with double precision coordinates, kept in two
 * parallel arrays of x and y values.
 */
public class IlvDoublePoints {

    private double[] xValues;

    private double[] yValues;

    private int size;

    /**
     * Creates an empty list.
     */
    public IlvDoublePoints() {
        this(0);
    }

    /**
     * Creates an empty list able to hold <code>capacity</code> points before
     * growing.
     */
    public IlvDoublePoints(int capacity) {
        xValues = IlvDoubleArrayPool.take(capacity, this);
        yValues = IlvDoubleArrayPool.take(capacity, this);
    }

    /**
     * Creates a list of <code>size</code> points that uses the given arrays
     * as its storage. Entries past <code>size</code> are ignored.
     */
    public IlvDoublePoints(int size, double[] xs, double[] ys) {
        xValues = xs;
        yValues = ys;
        this.size = size;
    }

    /**
     * Returns the number of points.
     */
    public int size() {
        return size;
    }

    /**
     * Returns the x coordinate of the point at index <code>i</code>.
     */
    public double getX(int i) {
        return xValues[i];
    }

    /**
     * Returns the y coordinate of the point at index <code>i</code>.
     */
    public double getY(int i) {
        return yValues[i];
    }

    /**
     * Returns the array of x coordinates. It may be longer than
     * {@link #size()}.
     */
    public double[] getXValues() {
        return xValues;
    }

    /**
     * Returns the array of y coordinates. It may be longer than
     * {@link #size()}.
     */
    public double[] getYValues() {
        return yValues;
    }

    /**
     * Changes the point at index <code>i</code>.
     */
    public void set(int i, double x, double y) {
        xValues[i] = x;
        yValues[i] = y;
    }

    /**
     * Appends a point.
     */
    public void add(double x, double y) {
        ensureCapacity(size + 1);
        xValues[size] = x;
        yValues[size] = y;
        ++size;
    }

    /**
     * Appends the first <code>numPoints</code> points of the given arrays.
     */
    public void add(double[] xs, double[] ys, int numPoints) {
        insert(size, xs, ys, numPoints);
    }

    /**
     * Inserts the first <code>numPoints</code> points of the given arrays at
     * index <code>at</code>.
     */
    public void add(int at, double[] xs, double[] ys, int numPoints) {
        insert(at, xs, ys, numPoints);
    }

    /**
     * Appends the points of the given list.
     */
    public void add(IlvDoublePoints points) {
        add(points.getXValues(), points.getYValues(), points.size());
    }

    /**
     * Removes <code>num</code> points starting at index <code>at</code>.
     */
    public void remove(int at, int num) {
        int end = at + num;
        System.arraycopy(xValues, end, xValues, at, size - end);
        System.arraycopy(yValues, end, yValues, at, size - end);
        size -= num;
    }

    /**
     * Removes all the points.
     */
    public void reset() {
        size = 0;
    }

    /**
     * Releases the storage; the list is empty afterwards.
     */
    public void dispose() {
        IlvDoubleArrayPool.release(xValues);
        IlvDoubleArrayPool.release(yValues);
        xValues = yValues = new double[0];
        size = 0;
    }

    private void insert(int at, double[] xs, double[] ys, int numPoints) {
        ensureCapacity(size + numPoints);
        System.arraycopy(xValues, at, xValues, at + numPoints, size - at);
        System.arraycopy(yValues, at, yValues, at + numPoints, size - at);
        System.arraycopy(xs, 0, xValues, at, numPoints);
        System.arraycopy(ys, 0, yValues, at, numPoints);
        size += numPoints;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > xValues.length) {
            int newCapacity = Math.max(capacity, 2 * xValues.length);
            xValues = IlvDoubleArrayPool.reAlloc(xValues, newCapacity, this);
            yValues = IlvDoubleArrayPool.reAlloc(yValues, newCapacity, this);
        }
    }
}
