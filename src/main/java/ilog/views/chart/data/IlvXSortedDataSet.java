/*
 * Presents a wrapped dataset with its points reordered by increasing x, and translates the wrapped
 * dataset's change notifications into index ranges of that reordered view. When the wrapped x
 * values are already in order the sorter field stays null and every index passes straight through;
 * otherwise the sorter maps a sorted position to a wrapped index with getIndex, and a wrapped
 * index back to its sorted position with inverse. Each note method first decides whether the
 * sorter can be kept, patched, dropped or rebuilt. It then fires events over the smallest sorted
 * range covering the affected points. noteBeforeDataChanged and noteAfterDataChanged must come as
 * a pair, because the first records its range in pendingMin and pendingMax and the second checks
 * and consumes it.
 */
package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.util.internal.sorter.IlvDoubleSorter;
import ilog.views.chart.util.internal.sorter.IlvFastDoubleSorter;

/**
 * An IlvXSortedDataSet is a dataset wrapping another dataset which makes sure
 * that the dataset notifications are mapped onto the correct indexes
 * and returns the data contained in the wrapped dataset while still
 * guaranteeing that the x values are in increasing order. If the
 * x values are already ordered, it simply acts as a flyweight.
 * If, however, the x values are not ordered, it will
 * construct a sorted index of those values and handle all the additions
 * and updates accordingly. <p>
 * Note that the <code>getXData</code> method is thus not guaranteed
 * to return the x value for the i-th data item of the wrapped dataset --
 * it may return the value for another index instead, if the wrapped
 * dataset has unordered x values.
 */
public class IlvXSortedDataSet
    extends IlvFilterDataSet implements Cloneable
{
    /**
     * Null means identity order; non-null holds every wrapped point keyed by x, with the sorted
     * position and the wrapped index convertible in both directions.
     */
    private IlvDoubleSorter sorter;

    /**
     * Rebuilds the index from scratch in O(n) adds over the wrapped data; the new sorter is
     * assigned only once it is fully built.
     */
    void rebuildSorter ()
    {
        IlvDoubleSorter newSorter = new IlvFastDoubleSorter();
        int count = super.getDataCount();
        for (int i = 0; i < count; ++i)
            newSorter.add(super.getXData(i), i);
        sorter = newSorter;
    }

    /**
     * A single pass over neighbouring pairs decides the mode: x = 1, 3, 2 fails at 3 <= 2 and
     * triggers a rebuild, while 1, 2, 2 passes and drops the sorter. Because the test is written
     * as !(a <= b), a NaN x value also counts as out of order.
     */
    void updateSorter ()
    {
        boolean isSorted = true;
        int count = super.getDataCount();
        for (int i = 1; i < count; ++i)
        {
            if (!(super.getXData(i - 1) <= super.getXData(i)))
            {
                isSorted = false;
                break;
            }
        }
        if (isSorted)
            sorter = null;
        else
            rebuildSorter();
    }

    public double getXData (int i)
    {
        if (sorter != null)
            return sorter.getX(i);
        else
            return super.getXData(i);
    }

    /**
     * The y value is read from the wrapped point that sits at sorted position i, so x and y stay
     * paired.
     */
    public double getYData (int i)
    {
        return super.getYData((sorter != null) ? sorter.getIndex(i) : i);
    }

    /**
     * Position i is a sorted position and is turned into the wrapped index before writing, so
     * writing a new x can leave the order stale until the wrapped dataset reports the change.
     */
    public void setData (int i, double x, double y)
    {
        super.setData((sorter != null) ? sorter.getIndex(i) : i, x, y);
    }

    public void addData (double x, double y)
    {
        super.addData(x, y);
    }

    public String getDataLabel (int i)
    {
        return super.getDataLabel((sorter != null) ? sorter.getIndex(i) : i);
    }

    /**
     * Because x is exposed in increasing order, the range is simply the x of the first and last
     * kept points, with no full scan. Points whose y is undefined are trimmed only from the two
     * ends: y = NaN, 5, 7, NaN keeps positions 1..2, and if every point is trimmed the interval is
     * emptied.
     */
    public IlvDataInterval getXRange (IlvDataInterval interval)
    {
        if (interval == null)
            interval = new IlvDataInterval();
        final int count = getDataCount();
        int min = 0;
        int max = count - 1;
        if (!isXRangeIncludingUndefinedPoints())
        {
            Double undefValue = getUndefValue();
            if (undefValue != null)
            {
                double undef = undefValue.doubleValue();
                // A point counts as undefined when its y equals the undefined value or is NaN.
                while (min <= max)
                {
                    final double y = getYData(min);
                    if (y != undef && !Double.isNaN(y))
                        break;
                    ++min;
                }
                while (max >= min)
                {
                    final double y = getYData(max);
                    if (y != undef && !Double.isNaN(y))
                        break;
                    --max;
                }
            }
            else
            {
                while (min <= max && Double.isNaN(getYData(min)))
                    ++min;
                while (max >= min && Double.isNaN(getYData(max)))
                    --max;
            }
        }
        if (min <= max)
        {
            interval.min = getXData(min);
            interval.max = getXData(max);
        }
        else
        {
            interval.empty();
        }
        return interval;
    }

    public boolean isXValuesSorted ()
    {
        // x values are always exposed in increasing order
        return true;
    }

    /**
     * Sorted range announced by the last noteBeforeDataChanged; 0..-1 marks that no change is
     * pending.
     */
    transient private int pendingMin;
    transient private int pendingMax;

    public void noteBeforeDataChanged (int min, int max)
    {
        if (min <= max)
        {
            int smin = min;
            int smax = max;
            // A whole-range change covers every sorted position, so it needs no mapping. Otherwise
            // the range is the bounding span of the members' sorted positions: with inverse = [2,
            // 0, 3, 1], wrapped 1..2 maps to positions 0 and 3, giving 0..3.
            if (sorter != null
                && !(min == 0 && max == sorter.size() - 1))
            {
                smin = Integer.MAX_VALUE;
                smax = Integer.MIN_VALUE;
                for (int i = min; i <= max; i++)
                {
                    int k = sorter.inverse(i);
                    if (k < smin) smin = k;
                    if (k > smax) smax = k;
                }
            }
            pendingMin = smin;
            pendingMax = smax;
            // 1: before data changed
            fireDataChangedEvent(smin, smax, 1);
        }
    }

    public void noteAfterDataChanged (int min, int max)
    {
        if (min <= max)
        {
            int smin;
            int smax;
            // A change covering every point may reorder anything, so the sort state is rechecked
            // from scratch and the range is kept as is.
            if (min == 0
                && max == ((sorter != null) ? sorter.size() : getDataCount())
                          - 1)
            {
                smin = min;
                smax = max;
                updateSorter();
            }
            else if (sorter == null)
            {
                if (min != pendingMin || max != pendingMax)
                    throw new IllegalStateException
                            ("unpaired BEFORE_DATA_CHANGED and"
                             + " AFTER_DATA_CHANGED events");
                // The changed block can stay in identity order only if it still fits its
                // neighbours outside the range; each side counts as fitting when it touches the
                // end of the data.
                boolean strictsort =

                    (!(min != 0
                       && !(super.getXData(min-1)
                            <= super.getXData(min))))
                    &&
                    (!(max != getDataCount() - 1
                       && !(super.getXData(max)
                            <= super.getXData(max+1))));
                if (strictsort)
                {
                    for (int i = min + 1; i <= max; i++)
                    {
                        if (!(super.getXData(i - 1)
                            <= super.getXData(i)))
                        {
                            strictsort = false;
                            break;
                        }
                    }
                }
                smin = min;
                smax = max;
                if (!strictsort)
                {
                    // Once a rebuild has happened, the changed points may have moved anywhere, so
                    // the range widens to take in their new sorted positions.
                    rebuildSorter();
                    for (int i = min; i <= max; i++)
                    {
                        int j = sorter.inverse(i);
                        if (j < smin) smin = j;
                        if (j > smax) smax = j;
                    }
                }
            }
            else
            {
                // With a sorter, each changed point is removed and reinserted at the position its
                // new x calls for. The removal shifts later positions down by one and the
                // insertion shifts positions at or after the new one up by one, so smax is
                // adjusted to keep spanning the points already touched.
                smin = Integer.MAX_VALUE;
                smax = Integer.MIN_VALUE;
                for (int i = min; i <= max; i++)
                {
                    int j = sorter.inverse(i);
                    if (j < smin) smin = j;
                    if (j > smax) smax = j;
                    sorter.remove(j);
                    --smax;
                    j = sorter.add(super.getXData(i), i);
                    if (j < smin) smin = j;
                    if (j > smax)
                        smax = j;
                    else
                        ++smax;
                }
            }
            // The range after the change must contain the announced range; otherwise the BEFORE
            // and AFTER notifications did not match.
            if (smin > pendingMin || pendingMax > smax)
                throw new IllegalStateException
                        ("unpaired BEFORE_DATA_CHANGED and AFTER_DATA_CHANGED"
                         + " events");
            // 2: after data changed, 3: data changed
            fireDataChangedEvent(pendingMin, pendingMax, 2);
            // Positions outside the announced range get a separate plain change event. With
            // pending 2..4, an after-range of 2..6 fires 5..6 and 1..4 fires 1..1, while 1..6
            // fires the whole 1..6.
            if (smin == pendingMin)
            {
                if (smax != pendingMax)
                    fireDataChangedEvent(pendingMax + 1, smax, 3);
            }
            else
            {
                if (smax == pendingMax)
                    fireDataChangedEvent(smin, pendingMin - 1, 3);
                else
                    fireDataChangedEvent(smin, smax, 3);
            }
            // Clears the pending range so the next change must again be announced first.
            resetPendingRange();
        }
    }

    /**
     * Handles a single change without a BEFORE/AFTER pair; its sorter handling matches
     * noteAfterDataChanged, but it fires only one change event over the resulting range.
     */
    public void noteDataChanged (int min, int max)
    {
        if (min <= max)
        {
            int smin;
            int smax;
            if (min == 0
                && max == ((sorter != null) ? sorter.size() : getDataCount())
                          - 1)
            {
                smin = min;
                smax = max;
                updateSorter();
            }
            else if (sorter == null)
            {
                boolean strictsort =
                    (!(min != 0
                       && !(super.getXData(min-1)
                            <= super.getXData(min))))
                    &&
                    (!(max != getDataCount() - 1
                       && !(super.getXData(max)
                            <= super.getXData(max+1))));
                if (strictsort)
                {
                    for (int i = min + 1; i <= max; i++)
                    {
                        if (!(super.getXData(i - 1)
                            <= super.getXData(i)))
                        {
                            strictsort = false;
                            break;
                        }
                    }
                }
                smin = min;
                smax = max;
                if (!strictsort)
                {
                    rebuildSorter();
                    for (int i = min; i <= max; i++)
                    {
                        int j = sorter.inverse(i);
                        if (j < smin) smin = j;
                        if (j > smax) smax = j;
                    }
                }
            }
            else
            {
                smin = Integer.MAX_VALUE;
                smax = Integer.MIN_VALUE;
                for (int i = min; i <= max; i++)
                {
                    int j = sorter.inverse(i);
                    if (j < smin) smin = j;
                    if (j > smax) smax = j;
                    sorter.remove(j);
                    --smax;
                    j = sorter.add(super.getXData(i), i);
                    if (j < smin) smin = j;
                    if (j > smax)
                        smax = j;
                    else
                        ++smax;
                }
            }
            // 3: data changed
            fireDataChangedEvent(smin, smax, 3);
        }
    }

    public void noteDataAdded (int min, int max)
    {
        if (min <= max)
        {
            // Only points appended at the end are handled incrementally. With a sorter present,
            // min must equal its old size. Any other addition falls back to a full update.
            if ((sorter != null && min != sorter.size())
                || max != super.getDataCount() - 1)
            {
                noteFullUpdate();
            }
            else
            {
                int smin;
                if (sorter == null)
                {
                    // For appended points only the left neighbour matters, since nothing follows
                    // them.
                    boolean strictsort =
                        (!(min != 0
                           && !(super.getXData(min-1)
                                <= super.getXData(min))));
                    if (strictsort)
                    {
                        for (int i = min + 1; i <= max; i++)
                        {
                            if (!(super.getXData(i - 1)
                                <= super.getXData(i)))
                            {
                                strictsort = false;
                                break;
                            }
                        }
                    }
                    smin = min;
                    if (!strictsort)
                    {
                        // Example: old x = 1, 3, 5 with one point appended at x = 2. The test 5 <=
                        // 2 fails, a rebuild puts wrapped index 3 at position 1, so smin = 1.
                        rebuildSorter();
                        for (int i = min; i <= max; i++)
                        {
                            int j = sorter.inverse(i);
                            if (j < smin) smin = j;
                        }
                    }
                }
                else
                {
                    smin = Integer.MAX_VALUE;
                    for (int i = min; i <= max; i++)
                    {
                        // The lowest insertion position shows where the already-exposed points
                        // start to shift.
                        int j = sorter.add(super.getXData(i), i);
                        if (j < smin) smin = j;
                    }
                }
                // 3: data changed
                if (smin < min)
                    fireDataChangedEvent(smin, min - 1, 3);
                fireDataAddedEvent(min, max);
            }
        }
    }

    public void noteDataLabelChanged (int min, int max)
    {
        if (min <= max)
        {
            int smin;
            int smax;
            // Labels do not affect order, so only the range mapping is needed and the sorter is
            // left untouched.
            if (sorter != null
                && !(min == 0 && max == sorter.size() - 1))
            {
                smin = Integer.MAX_VALUE;
                smax = Integer.MIN_VALUE;
                for (int i = min; i <= max; i++)
                {
                    int k = sorter.inverse(i);
                    if (k < smin) smin = k;
                    if (k > smax) smax = k;
                }
            }
            else
            {
                smin = min;
                smax = max;
            }
            // 5: data label changed
            fireDataChangedEvent(smin, smax, 5);
        }
    }

    public void noteFullUpdate ()
    {
        // The sorter is refreshed before listeners are notified, so they read the new order.
        updateSorter();
        fireDataSetContentsEvent(new DataSetContentsEvent(this));
    }

    private void resetPendingRange()
    {
        // An empty range (max below min) marks that no BEFORE notification is outstanding.
        pendingMin = 0;
        pendingMax = -1;
    }

    public IlvXSortedDataSet()
    {
        super();
    }

    public IlvXSortedDataSet(IlvDataSet dataset)
    {
        super();
        // Attaching the dataset also sets up the sorter through attachFilteredDataSet.
        setFilteredDataSet(dataset);
    }

    @Override
    void attachFilteredDataSet(IlvDataSet dataset)
    {
        super.attachFilteredDataSet(dataset);
        // A newly attached dataset may be in any order, so the sorter is recomputed from its
        // contents.
        updateSorter();
    }

    /**
     * Releases the sorted index and disposes this dataset.
     * @see ilog.views.chart.data.IlvDataSet#dispose()
     */
    public void dispose()
    {
        sorter = null;
        super.dispose();
    }

    public void disconnect()
    {
        // Drops the sorted index along with the connection to the wrapped dataset.
        sorter = null;
        super.disconnect();
    }

    public Object clone()
    {
        IlvXSortedDataSet clone = (IlvXSortedDataSet)super.clone();
        // The clone starts with no pending change and, if an index is needed, builds its own
        // sorter from its own data.
        clone.resetPendingRange();
        if (sorter != null)
            clone.rebuildSorter();
        return clone;
    }

}
