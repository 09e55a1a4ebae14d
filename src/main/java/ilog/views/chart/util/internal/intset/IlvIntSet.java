package ilog.views.chart.util.internal.intset;

/**
 * A set of non-negative integers seen as a sequence of bits, with rank
 * queries and shifting.
 */
public interface IlvIntSet extends Cloneable {

    /**
     * Returns the number of integers in the set.
     */
    int getBitCount();

    /**
     * Returns an iterator over the integers of the set, in increasing order.
     */
    IlvIntIterator iterator();

    /**
     * Returns the <code>index</code>-th integer of the set, counting from 0.
     */
    int getElementAt(int index);

    /**
     * Returns the rank of <code>elementValue</code> in the set, or -1 if it is
     * not in the set.
     */
    int getIndexOf(int elementValue);

    /**
     * Returns the number of integers of the set lower than <code>bitIndex</code>.
     */
    int getBitCountBefore(int bitIndex);

    /**
     * Shifts the integers at or above <code>indexFrom</code> up by
     * <code>nbElements</code>.
     */
    void insert(int indexFrom, int nbElements);

    /**
     * Removes the integers from <code>indexFrom</code> to
     * <code>indexFrom+nbElements-1</code> and shifts those above down by
     * <code>nbElements</code>.
     */
    void remove(int indexFrom, int nbElements);

    /**
     * Adds an integer to the set.
     */
    void set(int bitIndex);

    /**
     * Returns a copy of this set.
     */
    Object clone();
}
