/*
 * Checks IlvTableToFlatTableModel, which presents a Swing TableModel as a flat table. Values and
 * column names are read through it, and Swing table events become flat table events. Row and
 * column edits made through the flat table are applied to the DefaultTableModel. swing builds a
 * 2x2 table with columns a and b holding 1 to 4.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvTableToFlatTableModelTest {

    static DefaultTableModel swing() {
        return new DefaultTableModel(new Object[][] { { 1, 2 }, { 3, 4 } }, new Object[] { "a", "b" });
    }

    @Test
    void aSwingTableSeenAsAFlatTable() {
        DefaultTableModel swing = swing();
        IlvTableToFlatTableModel flat = new IlvTableToFlatTableModel(swing);
        assertEquals(4, flat.getValueAt(1, 1));
        assertEquals(2, flat.getColumnCount());
        assertEquals("b", flat.getColumn(1).getName());
        EventLog events = new EventLog();
        flat.addFlatTableModelListener(events);
        swing.setValueAt(5, 0, 1);
        assertEquals(List.of("DATA_CHANGED 0..0 1"), events.take());
        // The Integer 5 stored by Swing is read back as the double 5.0.
        assertEquals(5.0, flat.getDoubleAt(0, 1));
    }

    @Test
    void swingChangesBecomeFlatTableEventsWithinTheRows() {
        DefaultTableModel swing = swing();
        IlvTableToFlatTableModel flat = new IlvTableToFlatTableModel(swing);
        // A list view stacked on the flat table shows whether the flat table's events let
        // listeners keep up.
        IlvFlatTableToFlatListModel list = new IlvFlatTableToFlatListModel(flat);
        EventLog events = new EventLog();
        flat.addFlatTableModelListener(events);
        swing.fireTableDataChanged();
        swing.addRow(new Object[] { 5, 6 });
        swing.removeRow(0);
        flat.setValueAt(7, 0, 0);
        swing.setColumnIdentifiers(new Object[] { "a", "b", "c" });
        // Swing's full-data event covers rows 0..1 with column -1; the removal arrives with no
        // before event, and the third column identifier turns into a batched COLUMN_ADDED 2.
        assertEquals(List.of("DATA_CHANGED 0..1 -1", "ROWS_ADDED 2..2 -1", "ROWS_REMOVED 0..0 -1",
                             "DATA_CHANGED 0..0 0", "BEGIN", "COLUMN_ADDED 2", "END"), events.take());
        assertEquals(2, list.getObjects().size());
        // After row 0 was removed, the first row is the former {3, 4}, whose column 0 was then set
        // to 7.
        assertEquals(7, list.getValueAt(list.getObjects().get(0), 0));
        assertEquals(3, list.getColumnCount());
    }

    @Test
    void columnsChangedThroughTheFlatTableKeepTheOtherValues() {
        DefaultTableModel swing = swing();
        IlvTableToFlatTableModel flat = new IlvTableToFlatTableModel(swing);
        EventLog events = new EventLog();
        flat.addFlatTableModelListener(events);
        flat.removeColumn(0);
        assertEquals(List.of("BEFORE_COLUMN_REMOVED 0", "COLUMN_REMOVED 0"), events.take());
        assertEquals(1, swing.getColumnCount());
        // With column a gone, column 0 now holds b's values 2 and 4.
        assertEquals(List.of(2, 4), List.of(flat.getValueAt(0, 0), flat.getValueAt(1, 0)));
        flat.insertRows(1, 1);
        assertEquals(List.of("ROWS_ADDED 1..1 -1"), events.take());
        // The inserted row has no values, so its cell reads null.
        assertNull(flat.getValueAt(1, 0));
        // This table model is not a DefaultTableModel, so removing rows through the adapter throws
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class,
                     () -> new IlvTableToFlatTableModel(new javax.swing.table.AbstractTableModel() {
                         public int getRowCount() { return 0; }
                         public int getColumnCount() { return 0; }
                         public Object getValueAt(int r, int c) { return null; }
                     }).removeRows(0, 1));
    }
}
