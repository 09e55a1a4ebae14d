/*
 * Checks IlvDefaultDataSource built from arrays of Y values: each array becomes one data set,
 * named in order, with X counting up from the given offset. A listener collects each
 * DataSourceEvent, and the tests check the type and index range produced by adding, removing and
 * replacing sets.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.event.DataSourceEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvDefaultDataSourceTest {

    private static IlvDefaultDataSource source() {
        // With offset 0, set b's point 2 has X 2 and Y 6.
        return new IlvDefaultDataSource(new double[][] {{1, 2, 3}, {4, 5, 6}}, 0,
                                        new String[] {"a", "b"}, null);
    }

    @Test
    void seriesFromArrays() {
        IlvDefaultDataSource src = source();
        assertEquals(2, src.getDataSetCount());
        IlvDataSet b = src.getDataSet(1);
        assertEquals("b", b.getName());
        assertEquals(3, b.getDataCount());
        assertEquals(6, b.getYData(2));
        assertEquals(2, b.getXData(2));
    }

    @Test
    void addRemoveAndReplaceEvents() {
        IlvDefaultDataSource src = source();
        IlvDataSet a = src.getDataSet(0), b = src.getDataSet(1);
        List<DataSourceEvent> events = new ArrayList<DataSourceEvent>();
        src.addDataSourceListener(events::add);

        IlvDataSet c = new IlvDefaultDataSet("c", null, new double[] {7});
        // c is appended at index 2, which gives an event of type 0 with first index 2.
        src.addDataSet(c);
        // A null set at position 0 removes a: the event has type 1, last index 0, and the old sets
        // a, b, c.
        src.setDataSet(0, null);
        assertArrayEquals(new IlvDataSet[] {b, c}, src.getDataSets());
        assertEquals(0, events.get(0).getType());
        assertEquals(2, events.get(0).getFirstIdx());
        assertEquals(1, events.get(1).getType());
        assertEquals(0, events.get(1).getLastIdx());
        assertArrayEquals(new IlvDataSet[] {a, b, c}, events.get(1).getOldDataSets());

        events.clear();
        // Replacing b and c with a gives type 1 up to index 1 for the two removed sets, then type
        // 0 at index 0 for a.
        src.setDataSets(new IlvDataSet[] {a});
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).getType());
        assertEquals(1, events.get(0).getLastIdx());
        assertEquals(0, events.get(1).getType());
        assertEquals(0, events.get(1).getLastIdx());
        assertEquals(0, src.getDataSetIndex(a));
        assertFalse(src.containsDataSet(b));
    }

    @Test
    void offsetGivesFirstXAndPositionsOutOfRange() {
        IlvDefaultDataSource src = new IlvDefaultDataSource(new double[][] {{5, 6}}, 10, null, null);
        // With offset 10, point 1 has X 11.
        assertEquals(11, src.getDataSet(0).getXData(1));
        assertNull(src.getDataSetAtPosition(1));
        // Placing the existing set at position 1 still leaves a single set.
        src.setDataSetAtPosition(1, src.getDataSet(0));
        assertEquals(1, src.getDataSetCount());
    }
}
