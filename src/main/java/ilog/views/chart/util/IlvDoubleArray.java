package ilog.views.chart.util;

/**
 * A growable array of <code>double</code> values.
 */
public class IlvDoubleArray {

    private double[] data;

    private int size;

    /**
     * Creates an empty array.
     * @param capacity The initial capacity.
     */
    public IlvDoubleArray(int capacity) {
        data = new double[capacity];
    }

    /**
     * Appends a value, growing the storage when it is full.
     */
    public void add(double value) {
        if (size == data.length) {
            double[] newData = new double[Math.max(2 * size, 8)];
            System.arraycopy(data, 0, newData, 0, size);
            data = newData;
        }
        data[size++] = value;
    }

    /**
     * Returns the value at the given index.
     */
    public double get(int index) {
        return data[index];
    }

    /**
     * Returns the number of values.
     */
    public int size() {
        return size;
    }

    /**
     * Returns the internal storage; only the first {@link #size()} entries are values.
     */
    public double[] data() {
        return data;
    }
}
