/*
 * Keeps a column's values in a double array whose length can exceed the row count; only the first
 * rowCount slots are rows, and slots past them may keep old values after a shrink or removal, so
 * growing and inserting zero the slots they expose. The array grows by doubling, and setters
 * compare before writing so a caller can test first and commit later.
 */
package ilog.views.chart.datax.flat.internal.storage;

import ilog.views.chart.datax.IlvDataConverter;

import java.util.Arrays;

/**
 * A column storage of doubles, for columns of type <code>Double</code>.
 * Objects set in it are converted by the model's data converter; a new row
 * holds 0.
 */
public class IlvDoubleColumnStorage implements IlvColumnStorage {

    private final IlvDataConverter converter;
    private double[] data;
    /**
     * Number of live rows; never more than data.length.
     */
    private int rowCount;

    /**
     * Creates an empty storage.
     * @param converter Converts the objects set in this storage to doubles.
     */
    public IlvDoubleColumnStorage(IlvDataConverter converter) {
        this.converter = converter;
        this.data = new double[0];
    }

    @Override
    public Object getValueAt(int row) {
        return Double.valueOf(data[row]);
    }

    @Override
    public double getDoubleAt(int row) {
        return data[row];
    }

    @Override
    public boolean setValueAt(int row, Object value, boolean commit) {
        // The object is converted before the comparison, so two objects that convert to the same
        // double report no change.
        return setDoubleAt(row, converter.convertToDouble(value), commit);
    }

    @Override
    public boolean setDoubleAt(int row, double value, boolean commit) {
        // Double.compare treats NaN as equal to NaN and 0.0 as differing from -0.0, so writing NaN
        // over NaN returns false while writing -0.0 over 0.0 returns true.
        if (Double.compare(data[row], value) == 0) {
            return false;
        }
        if (commit) {
            data[row] = value;
        }
        return true;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Grows to at least double the old length: length 4 needing 5 gives 8, and length 0
            // needing 3 gives 3. Only the rowCount live slots are copied, since the rest are not
            // rows.
            double[] newData = new double[Math.max(capacity, 2 * data.length)];
            System.arraycopy(data, 0, newData, 0, rowCount);
            data = newData;
        }
    }

    @Override
    public void growRowCount(int newRowCount, int oldRowCount) {
        ensureCapacity(newRowCount);
        // Zeroing is needed because shrinkRowCount only lowers the count and leaves old values in
        // the slots past it.
        Arrays.fill(data, oldRowCount, newRowCount, 0);
        rowCount = newRowCount;
    }

    @Override
    public void shrinkRowCount(int newRowCount) {
        rowCount = newRowCount;
    }

    @Override
    public void insertRows(int oldRowCount, int index, int count) {
        ensureCapacity(oldRowCount + count);
        // Shifts the tail up to open a gap that is then zeroed: rows a,b,c with index 1 and count
        // 2 become a,0,0,b,c and rowCount becomes 5.
        System.arraycopy(data, index, data, index + count, oldRowCount - index);
        Arrays.fill(data, index, index + count, 0);
        rowCount = oldRowCount + count;
    }

    @Override
    public void removeRows(int oldRowCount, int index, int count) {
        // Moves the tail down over the removed rows; the slots past the new count keep old values
        // until a later grow or insert zeroes them.
        System.arraycopy(data, index + count, data, index, oldRowCount - index - count);
        rowCount = oldRowCount - count;
    }

    /**
     * Returns a copy of the values of the rows.
     */
    public double[] getDataAsArray() {
        double[] result = new double[rowCount];
        System.arraycopy(data, 0, result, 0, rowCount);
        return result;
    }

    @Override
    public IlvColumnStorage clone(int rowCount) {
        IlvDoubleColumnStorage clone = new IlvDoubleColumnStorage(converter);
        clone.data = new double[rowCount];
        // Copies at most this storage's rows; any further rows of the copy stay 0 from the new
        // array.
        System.arraycopy(data, 0, clone.data, 0, Math.min(rowCount, this.rowCount));
        clone.rowCount = rowCount;
        return clone;
    }
}
