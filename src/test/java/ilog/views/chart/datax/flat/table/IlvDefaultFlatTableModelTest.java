/*
 * Tests the default flat table model, which addresses values by row index and column index. Its
 * events report a first and a last row plus a column, and row events carry -1 as their column.
 * Recorder writes those three values after the event type. Sum is a computed column that adds
 * columns 0 and 1. xy builds the two-Double table shared with the filter test. The tests cover
 * cell writes, row insertion and removal, growing and shrinking the row count, columns added with
 * initial values, and clones.
 */
package ilog.views.chart.datax.flat.table;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvDefaultFlatTableModelTest {

    static class Recorder implements FlatTableModelListener {
        final List<String> log = new ArrayList<>();

        private void add(FlatTableModelEvent e) {
            // One format serves both the data events and the row events: type, first..last row,
            // then the column.
            log.add(e.getType().getName() + " " + e.getFirstRow() + ".." + e.getLastRow() + " " + e.getColumn());
        }

        public void eventSeriesBegin() { log.add("BEGIN"); }
        public void eventSeriesEnd() { log.add("END"); }
        public void dataChanged(FlatTableModelEvent e) { add(e); }
        public void beforeDataChange(FlatTableModelEvent e) { add(e); }
        public void rowsAdded(FlatTableModelEvent e) { add(e); }
        public void rowsRemoved(FlatTableModelEvent e) { add(e); }
        public void beforeRowsRemoved(FlatTableModelEvent e) { add(e); }
        public void columnAdded(FlatTableModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void columnRemoved(FlatTableModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void beforeColumnRemoved(FlatTableModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
        public void columnPropertyChanged(FlatTableModelEvent e) {
            log.add(e.getType().getName() + " " + e.getColumn() + " " + e.getColumnInfo().getName());
        }
    }

    /** x + y, from columns 0 and 1. */
    static class Sum extends IlvDefaultDataColumnInfo implements IlvComputedColumnInfo {
        Sum() {
            super("sum", Double.class);
        }

        public Object computeValueAt(IlvFlatTableModel model, int row) {
            return computeDoubleAt(model, row);
        }

        public double computeDoubleAt(IlvFlatTableModel model, int row) {
            // This reads through the model it is given, so a clone sums its own cells.
            return model.getDoubleAt(row, 0) + model.getDoubleAt(row, 1);
        }
    }

    static IlvDefaultFlatTableModel xy(int rows) {
        return new IlvDefaultFlatTableModel(rows, new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("x", Double.class), new IlvDefaultDataColumnInfo("y", Double.class) });
    }

    @Test
    void rowIndexedTable() {
        IlvDefaultFlatTableModel table = xy(2);
        Recorder rec = new Recorder();
        table.addFlatTableModelListener(rec);
        // The arguments are value, row, column: this writes 1 to row 0, column 0.
        table.setDoubleAt(1, 0, 0);
        table.setValueAt(2.0, 1, 1);
        table.insertRow(1, new Object[] { 5.0, 6.0 });
        // Inserting at 1 pushes the old row 1 to 2. Removing row 0 then leaves {5, 6} at 0 and the
        // row with y = 2.0 at 1.
        table.removeRow(0);
        assertEquals(2, table.getRowCount());
        assertEquals(5.0, table.getDoubleAt(0, 0));
        assertEquals(2.0, table.getValueAt(1, 1));
        assertEquals(List.of("BEFORE_DATA_CHANGE 0..0 0", "DATA_CHANGED 0..0 0",
                             "BEFORE_DATA_CHANGE 1..1 1", "DATA_CHANGED 1..1 1",
                             "ROWS_ADDED 1..1 -1",
                             "BEFORE_ROWS_REMOVED 0..0 -1", "ROWS_REMOVED 0..0 -1"), rec.log);
    }

    @Test
    void rowCountColumnsAndComputedColumnFollowTheRows() {
        IlvDefaultFlatTableModel table = xy(1);
        table.setDoubleAt(1, 0, 0);
        // Sum becomes column 2. label becomes column 3, with "one" for the only row.
        table.addColumn(new Sum());
        table.addColumn(new IlvDefaultDataColumnInfo("label", String.class), new Object[] { "one" });
        table.setRowCount(3);
        table.setDoubleAt(4, 2, 1);
        // Row 0 never had its y set, and the sum 1.0 shows that the null y is read as 0. Likewise
        // row 2 gives 0 + 4 = 4.0.
        assertEquals(1.0, table.getDoubleAt(0, 2));
        assertEquals(4.0, table.getValueAt(2, 2));
        assertEquals("one", table.getValueAt(0, 3));
        // Rows added by setRowCount start with null values.
        assertNull(table.getValueAt(2, 3));
        Recorder rec = new Recorder();
        table.addFlatTableModelListener(rec);
        table.setRowCount(1);
        table.removeColumn(1);
        // Shrinking from 3 rows to 1 removes rows 1..2 as one range.
        assertEquals(List.of("BEFORE_ROWS_REMOVED 1..2 -1", "ROWS_REMOVED 1..2 -1",
                             "BEFORE_COLUMN_REMOVED 1", "COLUMN_REMOVED 1 y"), rec.log);
        // Both calls reach past the only row left.
        assertThrows(IllegalArgumentException.class, () -> table.removeRows(0, 2));
        assertThrows(IllegalArgumentException.class, () -> table.insertRows(3, 1));
    }

    @Test
    void cloneCopiesTheValuesAndComputesOnTheClone() {
        IlvDefaultFlatTableModel table = xy(1);
        table.addColumn(new Sum());
        table.setDoubleAt(1, 0, 0);
        table.setDoubleAt(2, 0, 1);
        IlvDefaultFlatTableModel copy = (IlvDefaultFlatTableModel) table.clone();
        copy.setDoubleAt(10, 0, 0);
        assertEquals(1.0, table.getDoubleAt(0, 0));
        // The original still sums 1 + 2 = 3, while the copy sums 10 + 2 = 12.
        assertEquals(3.0, table.getDoubleAt(0, 2));
        assertEquals(12.0, copy.getDoubleAt(0, 2));
        // The insert changes only the copy, where the old row 0 moves to 1.
        copy.insertRow(0);
        assertEquals(1, table.getRowCount());
        assertEquals(10.0, copy.getDoubleAt(1, 0));
    }
}
