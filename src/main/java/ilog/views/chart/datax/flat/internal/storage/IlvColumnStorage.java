package ilog.views.chart.datax.flat.internal.storage;

/**
 * Holds the values of one column of a flat model, one value a row.
 * <p>
 * The setters return whether the value would change, and write it only when
 * <code>commit</code> is true, so that a model can send a before-change event
 * between the test and the write.
 */
public interface IlvColumnStorage {

    /** Returns the value at the given row. */
    Object getValueAt(int row);

    /** Returns the value at the given row, as a double. */
    double getDoubleAt(int row);

    /**
     * Tells whether setting the value at the given row would change it, and
     * sets it if <code>commit</code> is true.
     */
    boolean setValueAt(int row, Object value, boolean commit);

    /**
     * Tells whether setting the double at the given row would change it, and
     * sets it if <code>commit</code> is true.
     */
    boolean setDoubleAt(int row, double value, boolean commit);

    /** Adds empty rows at the end, from oldRowCount to newRowCount. */
    void growRowCount(int newRowCount, int oldRowCount);

    /** Drops the rows from newRowCount on. */
    void shrinkRowCount(int newRowCount);

    /** Inserts count empty rows at the given index, shifting the later rows. */
    void insertRows(int oldRowCount, int index, int count);

    /** Removes count rows at the given index, shifting the later rows. */
    void removeRows(int oldRowCount, int index, int count);

    /** Returns a copy of this storage holding its first rowCount rows. */
    IlvColumnStorage clone(int rowCount);
}
