/*
 * Checks adapters that present a flat list or a flat set as a table. The model's columns come
 * first, followed by a column named "object" that holds each row's object. Rows inserted through
 * the table get new objects from an IlvObjectFactory, and changes in the model reach table
 * listeners once, at the row of their object. Names is the factory used here.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IlvFlatToFlatTableModelTest {

    /** Makes the objects "n1", "n2", ... */
    static class Names implements IlvObjectFactory {
        /**
         * Starts at 0 and is pre-incremented, so the first object is "n1"; each new Names starts
         * its numbering again.
         */
        int count;

        public Object create() { return "n" + ++count; }
    }

    @Test
    void aListAndASetSeenAsTablesWithAnObjectColumn() {
        IlvDefaultFlatListModel list = IlvFilteredFlatModelsTest.list("a", "b");
        IlvFlatListToFlatTableModel table = new IlvFlatListToFlatTableModel(list, new Names());
        // The list has one value column, so the object column is index 1.
        assertEquals("object", table.getColumn(1).getName());
        assertEquals("b", table.getValueAt(1, 1));
        EventLog events = new EventLog();
        table.addFlatTableModelListener(events);
        // The arguments are a start and a count: two objects, n1 and n2, are created and placed
        // from index 1.
        table.insertRows(1, 2);
        assertEquals(List.of("a", "n1", "n2", "b"), list.getObjects());
        // A count of 2 from row 0 removes a and n1, which is reported as rows 0..1.
        table.removeRows(0, 2);
        assertEquals(List.of("n2", "b"), list.getObjects());
        assertEquals(List.of("ROWS_ADDED 1..2 -1", "BEFORE_ROWS_REMOVED 0..1 -1", "ROWS_REMOVED 0..1 -1"),
                     events.take());

        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList("a"),
                                                                IlvFilteredFlatModelsTest.valueColumn());
        IlvFlatSetToFlatTableModel setTable = new IlvFlatSetToFlatTableModel(set, new Names());
        setTable.insertRows(1, 1);
        assertEquals(List.of("a", "n1"), List.of(setTable.getValueAt(0, 1), setTable.getValueAt(1, 1)));
        setTable.removeRows(0, 1);
        // A set keeps no order, so the objects are compared as a set.
        assertEquals(Set.of("n1"), Set.copyOf(set.getObjects()));
        assertEquals(1, setTable.getRowCount());
    }

    @Test
    void insertRowTakesARowOfTheTableAndWritesTheModelColumns() {
        IlvDefaultFlatListModel list = IlvFilteredFlatModelsTest.list("a");
        IlvFlatListToFlatTableModel table = new IlvFlatListToFlatTableModel(list, new Names());
        // Column 0 of the given row is written to the model for the created object, while the null
        // in the object column is replaced by the factory's object.
        table.insertRow(0, new Object[] { 4.0, null });
        Object created = table.getValueAt(0, 1);
        assertEquals("n1", created);
        assertEquals(4.0, list.getValueAt(created, 0));

        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(IlvFilteredFlatModelsTest.valueColumn());
        IlvFlatSetToFlatTableModel setTable = new IlvFlatSetToFlatTableModel(set, new Names());
        EventLog events = new EventLog();
        setTable.addFlatTableModelListener(events);
        setTable.insertRow(0, new Object[] { 6.0, null });
        assertEquals(6.0, set.getValueAt("n1", 0));
        // Creating the object and writing its value still yield a single ROWS_ADDED.
        assertEquals(List.of("ROWS_ADDED 0..0 -1"), events.take());
    }

    @Test
    void modelChangesReachTheTableAtTheRowOfTheirObjectOnlyOnce() {
        IlvDefaultFlatListModel list = IlvFilteredFlatModelsTest.list("a", "b", "c");
        // No factory is given here, so inserting rows through the table throws.
        IlvFlatListToFlatTableModel table = new IlvFlatListToFlatTableModel(list);
        EventLog events = new EventLog();
        table.addFlatTableModelListener(events);
        // A change to c in the list shows up as table row 2, column 0, with a before event first.
        list.setDoubleAt(2, "c", 0);
        // Row 1 is b, which the assertion below confirms.
        table.setDoubleAt(3, 1, 0);
        list.removeObject("a");
        // Each change appears exactly once, even the one made through the table.
        assertEquals(List.of("BEFORE_DATA_CHANGE 2..2 0", "DATA_CHANGED 2..2 0",
                             "BEFORE_DATA_CHANGE 1..1 0", "DATA_CHANGED 1..1 0",
                             "BEFORE_ROWS_REMOVED 0..0 -1", "ROWS_REMOVED 0..0 -1"), events.take());
        assertEquals(3.0, list.getDoubleAt("b", 0));
        assertThrows(UnsupportedOperationException.class, () -> table.insertRows(0, 1));
        assertThrows(RuntimeException.class, () -> table.removeColumn(0));

        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList("a", "b"),
                                                                IlvFilteredFlatModelsTest.valueColumn());
        IlvFlatSetToFlatTableModel setTable = new IlvFlatSetToFlatTableModel(set);
        // The set's row order is not fixed, so the test takes whichever object sits in row 0.
        Object first = setTable.getValueAt(0, 1);
        setTable.addFlatTableModelListener(events);
        set.setDoubleAt(1, first, 0);
        set.removeObject(first);
        assertEquals(List.of("BEFORE_DATA_CHANGE 0..0 0", "DATA_CHANGED 0..0 0",
                             "BEFORE_ROWS_REMOVED 0..0 -1", "ROWS_REMOVED 0..0 -1"), events.take());
        assertEquals(1, setTable.getRowCount());
    }
}
