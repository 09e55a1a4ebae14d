/*
 * Tests the adapter that presents a flat list model as a flat set: it holds the same objects,
 * writes go to the list, and list changes, column additions included, are relayed as set events. A
 * second adapter, built with an extra argument of 0, is expected to relay a removal without the
 * before-removal event.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IlvFlatListToFlatSetModelTest {

    @Test
    void aListSeenAsASet() {
        IlvDefaultFlatListModel list = IlvFilteredFlatModelsTest.list("a", "b");
        IlvFlatListToFlatSetModel set = new IlvFlatListToFlatSetModel(list);
        assertEquals(Set.of("a", "b"), Set.copyOf(set.getObjects()));
        EventLog events = new EventLog();
        set.addFlatSetModelListener(events);
        // Writing through the set addresses the row by object, and the value lands in the list for
        // "b".
        set.setDoubleAt(2, "b", 0);
        assertEquals(2.0, list.getDoubleAt("b", 0));
        list.addObject("c");
        list.removeObject("a");
        list.addColumn(new IlvDefaultDataColumnInfo("w", String.class));
        assertEquals(List.of("BEFORE_DATA_CHANGE b 0", "DATA_CHANGED b 0", "OBJECTS_ADDED [c]",
                             "BEFORE_OBJECTS_REMOVED [a]", "OBJECTS_REMOVED [a]", "COLUMN_ADDED 1"), events.take());
        // The added w column gives the set two columns as well.
        assertEquals(2, set.getColumnCount());

        IlvFlatListToFlatSetModel quiet = new IlvFlatListToFlatSetModel(list, 0);
        quiet.addFlatSetModelListener(events);
        set.removeFlatSetModelListener(events);
        // Only the second adapter is listening now, and it reports just the removal.
        list.removeObject("b");
        assertEquals(List.of("OBJECTS_REMOVED [b]"), events.take());
    }
}
