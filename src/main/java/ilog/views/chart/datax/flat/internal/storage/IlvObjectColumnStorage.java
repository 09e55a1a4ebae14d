/*
 * Keeps a column's values in an Object array whose length can exceed the row count, reading
 * doubles through the converter and writing them as Double objects. Unlike the double storage, it
 * nulls every slot it drops, so slots past rowCount hold no references. The array grows by
 * doubling, and setters test for a change and write only when commit is true.
 */
package ilog.views.chart.datax.flat.internal.storage;

import ilog.views.chart.datax.IlvDataConverter;

import java.util.Arrays;

/**
 * A column storage of objects. Doubles are read through the model's data
 * converter and stored as <code>Double</code>s; a new row holds
 * <code>null</code>.
 */
public class IlvObjectColumnStorage implements IlvColumnStorage {

    private final IlvDataConverter converter;
    private Object[] data;
    private int rowCount;

    /**
     * Creates an empty storage.
     * @param converter Converts the values of this storage to doubles.
     */
    public IlvObjectColumnStorage(IlvDataConverter converter) {
        this.converter = converter;
        this.data = new Object[0];
    }

    @Override
    public Object getValueAt(int row) {
        return data[row];
    }

    @Override
    public double getDoubleAt(int row) {
        // The double is converted again on each read; nothing is cached.
        return converter.convertToDouble(data[row]);
    }

    @Override
    public boolean setValueAt(int row, Object value, boolean commit) {
        // Compares by identity, so an equal but distinct object reports a change and is written.
        if (data[row] == value) {
            return false;
        }
        if (commit) {
            data[row] = value;
        }
        return true;
    }

    @Override
    public boolean setDoubleAt(int row, double value, boolean commit) {
        Double newValue = Double.valueOf(value);
        // Double.equals matches only a Double with the same value bits, so a stored Integer 1
        // never matches 1.0 and is replaced, while NaN over a stored NaN returns false.
        if (newValue.equals(data[row])) {
            return false;
        }
        if (commit) {
            data[row] = newValue;
        }
        return true;
    }

    private void ensureCapacity(int capacity) {
        if (capacity > data.length) {
            // Arrays.copyOf pads the new slots with null; length 4 needing 5 gives 8.
            data = Arrays.copyOf(data, Math.max(capacity, 2 * data.length));
        }
    }

    @Override
    public void growRowCount(int newRowCount, int oldRowCount) {
        ensureCapacity(newRowCount);
        Arrays.fill(data, oldRowCount, newRowCount, null);
        rowCount = newRowCount;
    }

    @Override
    public void shrinkRowCount(int newRowCount) {
        // Nulls the dropped slots so the storage keeps no reference to removed values.
        Arrays.fill(data, newRowCount, rowCount, null);
        rowCount = newRowCount;
    }

    @Override
    public void insertRows(int oldRowCount, int index, int count) {
        ensureCapacity(oldRowCount + count);
        // Shifts the tail up by count, then nulls the gap; an index equal to oldRowCount appends
        // with nothing shifted.
        System.arraycopy(data, index, data, index + count, oldRowCount - index);
        Arrays.fill(data, index, index + count, null);
        rowCount = oldRowCount + count;
    }

    @Override
    public void removeRows(int oldRowCount, int index, int count) {
        System.arraycopy(data, index + count, data, index, oldRowCount - index - count);
        // After the shift, the last count slots hold stale copies of moved values and are nulled:
        // rows a,b,c,d with index 1 and count 2 become a,d with slots 2 and 3 null.
        Arrays.fill(data, oldRowCount - count, oldRowCount, null);
        rowCount = oldRowCount - count;
    }

    /**
     * Returns a copy of the values of the rows.
     */
    public Object[] getDataAsArray() {
        return Arrays.copyOf(data, rowCount);
    }

    @Override
    public IlvColumnStorage clone(int rowCount) {
        IlvObjectColumnStorage clone = new IlvObjectColumnStorage(converter);
        // Arrays.copyOf truncates or pads with null to exactly rowCount slots.
        clone.data = Arrays.copyOf(data, rowCount);
        if (rowCount > this.rowCount) {
            // Makes every row past this storage's count null in the copy.
            Arrays.fill(clone.data, this.rowCount, rowCount, null);
        }
        clone.rowCount = rowCount;
        return clone;
    }
}
