package ilog.views.chart.util.internal;

/**
 * An interval of contiguous integers.
 */
public interface IlvIntInterval {

    /**
     * Returns the first integer of the interval.
     */
    int getFirst();

    /**
     * Returns the last integer of the interval (inclusive).
     */
    int getLast();
}
