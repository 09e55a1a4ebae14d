/*
 * Tests a sorted view that orders a data set's points by X, keeps that order as the base gains or
 * edits points, and reports each move to its listeners. It also tests that a wholesale change in
 * the base re-sorts the view. The last test checks that a filter data set relays base events in
 * order, writes through to its base and falls back to the base's name. The xs and ys helpers copy
 * a set's coordinates into arrays, so a whole ordering can be checked in one assertion.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvXSortedDataSetTest {

    /**
     * Reads through the data set interface, so on a sorted view it returns the sorted order, not
     * the base's.
     */
    private static double[] xs(IlvDataSet ds) {
        double[] r = new double[ds.getDataCount()];
        for (int i = 0; i < r.length; i++) r[i] = ds.getXData(i);
        return r;
    }

    private static double[] ys(IlvDataSet ds) {
        double[] r = new double[ds.getDataCount()];
        for (int i = 0; i < r.length; i++) r[i] = ds.getYData(i);
        return r;
    }

    @Test
    void sortsByXAndKeepsAddedPointsSorted() {
        // The base X order is 3, 1, 2 and each Y is ten times its X, so a correct sort must carry
        // each Y along with its X.
        IlvDefaultDataSet base = new IlvDefaultDataSet("S", new double[] {3, 1, 2}, new double[] {30, 10, 20});
        IlvXSortedDataSet sorted = new IlvXSortedDataSet(base);
        assertArrayEquals(new double[] {1, 2, 3}, xs(sorted));
        assertArrayEquals(new double[] {10, 20, 30}, ys(sorted));
        assertEquals("S", sorted.getName());

        IlvAbstractDataSetTest.Recorder r = new IlvAbstractDataSetTest.Recorder();
        sorted.addDataSetListener(r);
        base.addData(0, 0);
        assertArrayEquals(new double[] {0, 1, 2, 3}, xs(sorted));
        assertArrayEquals(new double[] {0, 10, 20, 30}, ys(sorted));
        // the existing points moved up by one, then the new one was added
        assertEquals(List.of("3:0-2", "4:3-3"), r.events);

        r.events.clear();
        sorted.setData(3, 1.5, 15); // the point of X 3 moves between 1 and 2
        // Sorted index 3 held X 3 after the insert; once it is rewritten, X 2 shifts to index 3
        // and the edited point sits at index 2.
        assertArrayEquals(new double[] {0, 1, 1.5, 2}, xs(sorted));
        assertArrayEquals(new double[] {0, 10, 15, 20}, ys(sorted));
        assertEquals(List.of("1:3-3", "2:3-3", "3:2-2"), r.events);
        // The range is taken over the sorted contents, so its minimum is the inserted 0.
        assertEquals(0, sorted.getXRange(null).min);
    }

    /** A series whose values are all replaced at once, as a caller may write it. */
    static class Replaced extends IlvAbstractDataSet {
        /**
         * Replaced as a whole by replace and never edited in place, so a sorted wrapper has to
         * read every point again.
         */
        double[] x = {1, 2, 3};
        public int getDataCount() { return x.length; }
        public double getXData(int i) { return x[i]; }
        /**
         * Y is derived from X, so the test can check that Y values follow their X through a
         * re-sort.
         */
        public double getYData(int i) { return 10 * x[i]; }
        public void setData(int i, double x, double y) { }
        public String getDataLabel(int i) { return null; }
        public boolean isEditable() { return false; }
        void replace(double... values) {
            x = values;
            // Announces one change from index 0 to the last index of the new array.
            fireDataChangedEvent(0, x.length - 1, 3);
        }
    }

    @Test
    void wholeRangeChangeResorts() {
        Replaced base = new Replaced();
        IlvXSortedDataSet sorted = new IlvXSortedDataSet(base);
        base.replace(9, 7, 8);
        assertArrayEquals(new double[] {7, 8, 9}, xs(sorted));
        // A second replace checks that the first re-sort left no stale order behind.
        base.replace(6, 4, 5);
        assertArrayEquals(new double[] {4, 5, 6}, xs(sorted));
        assertArrayEquals(new double[] {40, 50, 60}, ys(sorted));
    }

    @Test
    void filterRelaysEventsAndFollowsName() {
        IlvDefaultDataSet base = new IlvDefaultDataSet("S", null, new double[] {1, 2});
        IlvFilterDataSet filter = new IlvFilterDataSet(base);
        IlvAbstractDataSetTest.Recorder r = new IlvAbstractDataSetTest.Recorder();
        filter.addDataSetListener(r);
        base.startBatch();
        // Written through the filter, yet the later check finds 5 in the base, so the filter
        // forwards edits to the base.
        filter.setData(0, 0, 5);
        base.addData(2, 3);
        base.setDataLabels(new String[] {"a", "b", "c"});
        base.endBatch();
        // Four calls inside one batch produce six entries: every event the base sent during the
        // batch, relayed in the same order.
        assertEquals(List.of("-2:0-0", "1:0-0", "2:0-0", "4:2-2", "5:0-2", "-1:0-0"), r.events);
        assertEquals("c", filter.getDataLabel(2));
        assertEquals(5, base.getYData(0));
        filter.setName("F");
        assertEquals("F", filter.getName());
        // Clearing the filter's own name makes it report the base's name again.
        filter.setName(null);
        assertEquals("S", filter.getName());

        // Taken before the next change to show that the original filter still relays exactly one
        // event and that the clone still wraps the same base.
        IlvFilterDataSet copy = (IlvFilterDataSet) filter.clone();
        r.events.clear();
        base.addData(3, 4);
        assertEquals(List.of("4:3-3"), r.events);
        assertSame(base, copy.getFilteredDataSet());
    }
}
