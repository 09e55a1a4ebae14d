package ilog.views.chart.util.internal.sorter;

/**
 * A sorted index of (x, original index) pairs, ordered by x.
 */
public interface IlvDoubleSorter {

    /**
     * Adds the pair (<code>x</code>, <code>index</code>) and returns its
     * position in the sorted order. Among equal x values, the pair goes after
     * those added before it.
     */
    int add(double x, int index);

    /**
     * Removes the pair at the given sorted position.
     */
    void remove(int position);

    /**
     * Returns the number of pairs.
     */
    int size();

    /**
     * Returns the x value at the given sorted position.
     */
    double getX(int position);

    /**
     * Returns the original index at the given sorted position.
     */
    int getIndex(int position);

    /**
     * Returns the sorted position of the pair with the given original index.
     */
    int inverse(int index);
}
