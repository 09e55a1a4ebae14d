/*
 * Checks the events and bookkeeping of data sets. Recorder turns each DataSetListener call into a
 * string so that a whole sequence can be compared in one assertion. Tests cover the events of
 * batched edits and properties, X values that differ from the index, and ranges that skip
 * undefined points.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvAbstractDataSetTest {

    /** Records each event as "type:first-last" or "property:name". */
    static class Recorder implements DataSetListener {
        /**
         * Strings are kept in arrival order.
         */
        final List<String> events = new ArrayList<String>();

        public void dataSetContentsChanged(DataSetContentsEvent e) {
            events.add(e.getType() + ":" + e.getFirstIdx() + "-" + e.getLastIdx());
        }

        public void dataSetPropertyChanged(DataSetPropertyEvent e) {
            events.add("property:" + e.getPropertyName() + "=" + e.getOldValue() + ">" + e.getNewValue());
        }
    }

    @Test
    void eventCodesOfEdits() {
        // A null X array makes the X of each point its index.
        IlvDefaultDataSet ds = new IlvDefaultDataSet("s", null, new double[] {1, 2});
        Recorder r = new Recorder();
        ds.addDataSetListener(r);
        // The expected list holds each event once, so the second registration adds no second
        // delivery.
        ds.addDataSetListener(r);
        ds.startBatch();
        // Nested batches produce a single start event and a single end event, around the edits.
        ds.startBatch();
        // setData produces types 1 and 2 on index 1, addData produces 4 on index 2, and
        // setDataLabel produces 5 on index 0.
        ds.setData(1, 1, 5);
        ds.addData(2, 6);
        ds.setDataLabel(0, "p");
        ds.endBatch();
        ds.endBatch();
        // Only calls with true fire an event: q is stored silently, and a null value removes k.
        ds.putProperty("k", "v", true);
        ds.putProperty("k", null, true);
        ds.putProperty("q", "w", false);
        assertEquals(List.of("-2:0-0", "1:1-1", "2:1-1", "4:2-2", "5:0-0", "-1:0-0",
                             "property:k=null>v", "property:k=v>null"), r.events);
        assertEquals("w", ds.getProperty("q"));
        assertNull(ds.getProperty("k"));
        assertEquals("p", ds.getDataLabel(0));
        // The point added at index 2 has no label.
        assertNull(ds.getDataLabel(2));
        assertTrue(ds.isXValuesSorted());
    }

    @Test
    void xValueOtherThanIndexIsKept() {
        IlvDefaultDataSet ds = new IlvDefaultDataSet("s", null, new double[] {1, 2});
        ds.addData(10, 3);
        // Index 1 still reads its implicit X of 1.
        assertEquals(1, ds.getXData(1));
        assertEquals(10, ds.getXData(2));
        assertFalse(ds.isXValuesSorted());
    }

    @Test
    void rangesSkipUndefinedPoints() {
        // Y is undefined at index 0 through the undefined value and at index 2 as NaN, and X is
        // NaN at index 4.
        IlvDefaultDataSet ds = new IlvDefaultDataSet("s", new double[] {0, 1, 2, 3, Double.NaN},
                                                     new double[] {-1, 4, Double.NaN, 2, 9});
        ds.setUndefValue(-1.0);
        IlvDataInterval y = ds.getYRange(null);
        // The defined Y values 4, 2 and 9 give the range 2 to 9.
        assertEquals(2, y.min);
        assertEquals(9, y.max);
        IlvDataInterval x = new IlvDataInterval();
        // The passed interval is filled and returned; null asks for a new one.
        assertSame(x, ds.getXRange(x));
        assertEquals(1, x.min);
        // Indexes 1 and 3 are the only points with defined X and Y, giving the range 1 to 3.
        assertEquals(3, x.max);
        IlvDataInterval none = new IlvDefaultDataSet("e", null, new double[] {Double.NaN}).getYRange(null);
        IlvDataInterval empty = new IlvDataInterval();
        empty.empty();
        // A set with no defined point gives an interval equal to one emptied with empty().
        assertEquals(empty, none);
    }
}
