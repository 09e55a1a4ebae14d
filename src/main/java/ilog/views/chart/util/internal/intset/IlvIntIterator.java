package ilog.views.chart.util.internal.intset;

/**
 * An iterator over the integers of an {@link IlvIntSet}.
 */
public interface IlvIntIterator {

    /**
     * Tests whether there are more integers.
     */
    boolean hasNext();

    /**
     * Returns the next integer.
     */
    int next();

    /**
     * Removes the integer last returned by {@link #next()} from the set.
     */
    void remove();
}
