/*
 * Stores one tree node's column values in two packed arrays, one of Objects and one of doubles,
 * and uses columnMap to find each column's slot. Each accessor decodes the column's map entry,
 * then reads, boxes or converts the value. Setters compute whether the value differs from the
 * stored one and write it only when forReal is true.
 */
package ilog.views.chart.datax.tree.internal;

import ilog.views.util.internal.IlvInternalError;

public class IlvSimpleTreeNodeData extends IlvTreeNodeData {
    // Per column: bit 0 is the storage kind (0 = Object, 1 = double), the other bits the index in that storage.
    private int[] columnMap;
    /**
     * Packed Object slots; left null when the layout has no Object column, so no map entry may
     * point into it.
     */
    private Object[] objectValues;
    private double[] doubleValues;

    @Override
    public Object getValueAt(int columnIndex) {
        if (columnIndex < columnMap.length) {
            int info = columnMap[columnIndex];
            int type = info & 0x1;
            // Example: entry 5 (binary 101) is type 1, index 2, meaning doubleValues[2]; entry 4
            // is objectValues[2]. The low bit is only ever 0 or 1, so the default branch is never
            // taken.
            int index = info >> 1;
            switch (type) {
                case 0: {
                    return objectValues[index];
                }
                case 1: {
                    return new Double(doubleValues[index]);
                }
                default: {
                    throw new IlvInternalError();
                }
            }
        } else {
            // Indices at or past the column count are rejected here.
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean setValueAt(Object value, int columnIndex, boolean forReal) {
        if (columnIndex < columnMap.length) {
            int info = columnMap[columnIndex];
            int type = info & 0x1;
            int index = info >> 1;
            switch (type) {
                case 0: {
                    Object currentValue = objectValues[index];
                    if (forReal) {
                        objectValues[index] = value;
                    }
                    // An Object column reports a change when exactly one side is null or when
                    // equals is false.
                    return value != null ? !value.equals(currentValue) : currentValue != null;
                }
                case 1: {
                    double currentValue = doubleValues[index];
                    // A double column needs a Number; null or another type throws before anything
                    // is stored.
                    double newValue = ((Number) value).doubleValue();
                    if (forReal) {
                        doubleValues[index] = newValue;
                    }
                    // Primitive comparison: NaN written over NaN reports a change.
                    return currentValue != newValue;
                }
                default: {
                    throw new IlvInternalError();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public double getDoubleAt(int columnIndex) {
        if (columnIndex < columnMap.length) {
            int info = columnMap[columnIndex];
            int type = info & 0x1;
            int index = info >> 1;
            switch (type) {
                case 0: {
                    return convertToDouble(objectValues[index]);
                }
                case 1: {
                    return doubleValues[index];
                }
                default: {
                    throw new IlvInternalError();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean setDoubleAt(double value, int columnIndex, boolean forReal) {
        if (columnIndex < columnMap.length) {
            int info = columnMap[columnIndex];
            int type = info & 0x1;
            int index = info >> 1;
            switch (type) {
                case 0: {
                    Object currentValue = objectValues[index];
                    Double newValue = new Double(value);
                    if (forReal) {
                        objectValues[index] = newValue;
                    }
                    // Double.equals compares bit patterns, so here NaN over NaN reports no change,
                    // while 0.0 over -0.0 does.
                    return !newValue.equals(currentValue);
                }
                case 1: {
                    double currentValue = doubleValues[index];
                    if (forReal) {
                        doubleValues[index] = value;
                    }
                    return currentValue != value;
                }
                default: {
                    throw new IlvInternalError();
                }
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    public IlvSimpleTreeNodeData(int[] columnMap, int objectValuesSize, int doubleValuesSize) {
        this.columnMap = columnMap;
        // The sizes come from the factory's counts of each storage kind; the map array is held as
        // passed, not copied here.
        objectValues = objectValuesSize > 0 ? new Object[objectValuesSize] : null;
        doubleValues = doubleValuesSize > 0 ? new double[doubleValuesSize] : null;
    }
}
