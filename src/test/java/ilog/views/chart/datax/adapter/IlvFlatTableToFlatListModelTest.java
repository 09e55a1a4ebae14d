/*
 * Checks an adapter that presents each row of a flat table as a list object. Values read and
 * written on either side must agree, and row inserts, cell changes and row removals in the table
 * reach list listeners as object events. Objects inserted through the list serve as the names of
 * their rows until removed. table builds a one-column table holding the given doubles, one row
 * each.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFlatTableToFlatListModelTest {

    static IlvDefaultFlatTableModel table(double... values) {
        IlvDefaultFlatTableModel table = new IlvDefaultFlatTableModel(values.length,
                                                                      IlvFilteredFlatModelsTest.valueColumn());
        for (int i = 0; i < values.length; i++) {
            table.setDoubleAt(values[i], i, 0);
        }
        return table;
    }

    @Test
    void aTableSeenAsAListOfRowObjects() {
        IlvDefaultFlatTableModel table = table(1, 2);
        IlvFlatTableToFlatListModel list = new IlvFlatTableToFlatListModel(table);
        // values reads column 0 of each object, so the list must show the table's rows in table
        // order.
        assertEquals(List.of(1.0, 2.0), IlvSortedFlatListModelTest.values(list, list.getObjects()));
        EventLog events = new EventLog();
        list.addFlatListModelListener(events);
        table.insertRow(1, new Object[] { 5.0 });
        // Row objects are read only after each table change so that the expected event strings can
        // name them.
        Object added = list.getObjects().get(1);
        table.setDoubleAt(6, 0, 0);
        Object first = list.getObjects().get(0);
        Object last = list.getObjects().get(2);
        table.removeRow(2);
        // Only the cell change arrives wrapped in BEGIN and END; the removal of row 2 sends a
        // before event and then the removed event, both at index 2.
        assertEquals(List.of("OBJECTS_ADDED [" + added + "] 1", "BEGIN", "DATA_CHANGED " + first + " 0", "END",
                             "BEFORE_OBJECTS_REMOVED [" + last + "] 2", "OBJECTS_REMOVED [" + last + "] 2"),
                     events.take());
        assertEquals(List.of(6.0, 5.0), IlvSortedFlatListModelTest.values(list, list.getObjects()));
        // Writing through the object of the inserted row lands in table row 1, where that row now
        // sits.
        list.setDoubleAt(7, added, 0);
        assertEquals(7.0, table.getDoubleAt(1, 0));
    }

    @Test
    void objectsInsertedThroughTheListNameTheirRowsUntilTheRowsGo() {
        IlvDefaultFlatTableModel table = table(1);
        IlvFlatTableToFlatListModel list = new IlvFlatTableToFlatListModel(table);
        Object row = list.getObjects().get(0);
        EventLog events = new EventLog();
        list.addFlatListModelListener(events);
        // "x" becomes the object for a new row 0, and "w" is then inserted ahead of it with a
        // value of 9.0, which pushes x to row 1.
        list.insertObject("x", 0);
        list.insertObject("w", new Object[] { 9.0 }, 0);
        // A write through the list reports itself plainly, while the table write to row 1 comes
        // wrapped in BEGIN and END and still names x.
        list.setDoubleAt(3, "x", 0);
        table.setDoubleAt(4, 1, 0);
        assertEquals(List.of("OBJECTS_ADDED [x] 0", "OBJECTS_ADDED [w] 0", "DATA_CHANGED x 0",
                             "BEGIN", "DATA_CHANGED x 0", "END"),
                     events.take());
        assertEquals(List.of(9.0, 4.0, 1.0), List.of(table.getDoubleAt(0, 0), table.getDoubleAt(1, 0),
                                                     table.getDoubleAt(2, 0)));
        // The original row object is removed and reinserted after y, and assertSame shows the same
        // instance comes back at index 2.
        list.removeObject(row);
        list.insertObjects(new Object[] { "y", row }, 1);
        assertSame(row, list.getObjects().get(2));
        assertEquals(4.0, list.getDoubleAt("x", 0));
        list.removeObject("x");
        assertFalse(list.getObjects().contains("x"));
        // After x's row is gone, x no longer names anything and reading it throws.
        assertThrows(IllegalArgumentException.class, () -> list.getValueAt("x", 0));
        // Row count trace: 3 rows, minus row, plus y and row, minus x, gives 3.
        assertEquals(3, table.getRowCount());
    }
}
