/*
 * Tests the adapter that shows a data source as a flat table. Each data set contributes an X and a
 * Y column, plus a label column when asked, and each point is a row. Edits made through the table
 * reach the data set, data set changes come back as row and data events, and adding or removing
 * data sets shifts the columns. The nested Recorder logs table events as "TYPE first..last column"
 * and ignores series markers, pre-removal column events and property changes.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvDataSourceToFlatTableModelTest {

    static class Recorder implements FlatTableModelListener {
        final List<String> log = new ArrayList<String>();

        private void add(FlatTableModelEvent e) {
            log.add(e.getType().getName() + " " + e.getFirstRow() + ".." + e.getLastRow() + " " + e.getColumn());
        }

        public void eventSeriesBegin() { }
        public void eventSeriesEnd() { }
        public void dataChanged(FlatTableModelEvent e) { add(e); }
        public void beforeDataChange(FlatTableModelEvent e) { add(e); }
        public void rowsAdded(FlatTableModelEvent e) { add(e); }
        public void rowsRemoved(FlatTableModelEvent e) { add(e); }
        public void beforeRowsRemoved(FlatTableModelEvent e) { add(e); }
        public void columnAdded(FlatTableModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn()); }
        public void columnRemoved(FlatTableModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn()); }
        public void beforeColumnRemoved(FlatTableModelEvent e) { }
        public void columnPropertyChanged(FlatTableModelEvent e) { }
    }

    @Test
    void dataSourceAsTable() {
        // The NaN Y at row 1 is expected to read back as null.
        IlvDefaultDataSet s = new IlvDefaultDataSet("S", new double[] {1, 2}, new double[] {10, Double.NaN});
        IlvDefaultDataSource src = new IlvDefaultDataSource(new IlvDataSet[] {s});
        IlvDataSourceToFlatTableModel table = new IlvDataSourceToFlatTableModel(src);
        assertEquals(2, table.getColumnCount());
        // A column name joins the data set's name with X or Y.
        assertEquals("S X", table.getColumn(0).getName());
        assertEquals("S Y", table.getColumn(1).getName());
        assertEquals(2, table.getRowCount());
        assertEquals(10.0, table.getValueAt(0, 1));
        assertNull(table.getValueAt(1, 1));

        Recorder r = new Recorder();
        table.addFlatTableModelListener(r);
        s.addData(3, 30);
        // Row 3 is one past the last point, so this write appends a point whose Y is 40 and whose
        // X is NaN.
        table.setValueAt(40.0, 3, 1);
        assertEquals(40, s.getYData(3));
        assertTrue(Double.isNaN(s.getXData(3)));
        // each data set event is relayed once
        assertEquals(List.of("ROWS_ADDED 2..2 -1", "ROWS_ADDED 3..3 -1", "DATA_CHANGED 3..3 0", "DATA_CHANGED 3..3 1"), r.log);
        // a point appended after a full update that shortened the set is a new row
        r.log.clear();
        // Shrinks the set from four points to one: rows 1..3 are reported removed, then the
        // remaining row's X and Y are reported changed.
        s.setYValues(new double[] {5});
        s.addData(6, 60);
        assertEquals(List.of("ROWS_REMOVED 1..3 -1", "DATA_CHANGED 0..0 0", "DATA_CHANGED 0..0 1", "ROWS_ADDED 1..1 -1"), r.log);
    }

    @Test
    void dataSetsAddedAndRemovedAsColumns() {
        // A has one value and B has two, so the table has two rows, and A's cells in row 1 are
        // empty.
        IlvDefaultDataSource src = new IlvDefaultDataSource(new double[][] {{1}, {2, 3}}, 0,
                                                            new String[] {"A", "B"}, null);
        // With labels on, each set adds a third column: 2 sets × 3 gives 6 columns, with B's label
        // last at index 5.
        IlvDataSourceToFlatTableModel table = new IlvDataSourceToFlatTableModel(src, true);
        assertEquals(6, table.getColumnCount());
        assertEquals("B Label", table.getColumn(5).getName());
        // A has no point 1, so its Y cell in row 1 is null.
        assertNull(table.getValueAt(1, 1));

        Recorder r = new Recorder();
        table.addFlatTableModelListener(r);
        // Removing A drops its three columns, highest index first, and B's columns move down to
        // 0..2.
        src.setDataSet(0, null);
        assertEquals("B X", table.getColumn(0).getName());
        assertEquals(3.0, table.getValueAt(1, 1));
        // C is appended after B and takes columns 3..5, so its Y lands at index 4.
        src.addDataSet(new IlvDefaultDataSet("C", null, new double[] {4}));
        assertEquals("C Y", table.getColumn(4).getName());
        assertEquals(List.of("COLUMN_REMOVED 2", "COLUMN_REMOVED 1", "COLUMN_REMOVED 0",
                             "COLUMN_ADDED 3", "COLUMN_ADDED 4", "COLUMN_ADDED 5"), r.log);
        // Column 5 is C's label column; a string written there reads back unchanged.
        table.setValueAt("c0", 0, 5);
        assertEquals("c0", table.getValueAt(0, 5));
    }
}
