/*
 * Checks IlvSwingTableDataSource reading a Swing table model with series in columns or in rows.
 * The third constructor argument is the X column or row, with -1 meaning the point index, and the
 * fourth is the label column or row. Cell edits reach the matching set as events, and edits to a
 * set write back to its cells. Added or removed rows and columns rebuild the sets, and converters
 * follow the column classes.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;
import java.util.List;

import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class IlvSwingTableDataSourceTest {

    static DefaultTableModel table() {
        // Column Name holds text, and A and B hold numbers.
        return new DefaultTableModel(new Object[][] { { "x", 1.0, 10.0 }, { "y", 2.0, 20.0 } },
                                     new Object[] { "Name", "A", "B" });
    }

    @Test
    void seriesAsColumnsWithLabels() {
        DefaultTableModel table = table();
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMNS_SERIES, -1, 0);
        IlvDataSet[] sets = source.getDataSets();
        assertEquals(2, sets.length);
        assertEquals("A", sets[0].getName());
        assertEquals("B", sets[1].getName());
        assertEquals(2, sets[0].getDataCount());
        assertEquals(2.0, sets[0].getYData(1));
        assertEquals(20.0, sets[1].getYData(1));
        assertEquals(1.0, sets[0].getXData(1));
        assertEquals("x", sets[0].getDataLabel(0));
        assertEquals("y", sets[1].getDataLabel(1));
        // Labels taken from column 1 are the cell values as text.
        assertEquals("2.0", new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMNS_SERIES, -1, 1)
                     .getDataSets()[0].getDataLabel(1));
        IlvAbstractDataSetTest.Recorder a = new IlvAbstractDataSetTest.Recorder();
        IlvAbstractDataSetTest.Recorder b = new IlvAbstractDataSetTest.Recorder();
        sets[0].addDataSetListener(a);
        sets[1].addDataSetListener(b);
        // Editing A's row 0 notifies only A's set, with type 3 on index 0.
        table.setValueAt(5.0, 0, 1);
        assertEquals(List.of("3:0-0"), a.events);
        assertEquals(List.of(), b.events);
        assertEquals(5.0, sets[0].getYData(0));
    }

    @Test
    void seriesAsRowsFollowTheRowsOfTheTable() {
        DefaultTableModel table = new DefaultTableModel(
            new Object[][] { { 0.0, 1.0, 2.0 }, { 5.0, 6.0, 7.0 }, { 8.0, 9.0, 10.0 } },
            new Object[] { "c0", "c1", "c2" });
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.ROWS_SERIES, 0, -1);
        IlvDataSet[] sets = source.getDataSets();
        assertEquals(2, sets.length);
        assertEquals(3, sets[1].getDataCount());
        assertEquals(2.0, sets[1].getXData(2));
        assertEquals(9.0, sets[1].getYData(1));
        // Without a label row each label is empty.
        assertEquals("", sets[1].getDataLabel(1));
        assertEquals("6.0", new IlvSwingTableDataSource(table, IlvSwingTableDataSource.ROWS_SERIES, -1, 1)
                     .getDataSets()[0].getDataLabel(1));
        // an edited point writes its X and Y cells back
        sets[0].setData(1, 1.5, 6.5);
        assertEquals(1.5, table.getValueAt(0, 1));
        assertEquals(6.5, table.getValueAt(1, 1));
        // a removed row takes its series away, the others read their new rows
        table.removeRow(1);
        sets = source.getDataSets();
        assertEquals(1, sets.length);
        // After row 1 is removed, the remaining set reads the former row 2, whose column 1 holds
        // 9.0.
        assertEquals(9.0, sets[0].getYData(1));
        table.addRow(new Object[] { 3.0, 4.0, 5.0 });
        // The added row becomes a second series.
        assertEquals(2, source.getDataSets().length);
    }

    @Test
    void structureChangeMakesNewSets() {
        DefaultTableModel table = table();
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMNS_SERIES, -1, 0);
        IlvDataSet a = source.getDataSet(0);
        // The new column C becomes the third set.
        table.addColumn("C", new Object[] { 3.0, 30.0 });
        IlvDataSet[] sets = source.getDataSets();
        assertEquals(3, sets.length);
        assertEquals("C", sets[2].getName());
        assertEquals(30.0, sets[2].getYData(1));
        // the replaced set no longer reads the table
        assertEquals(0, a.getDataCount());
    }

    @Test
    void convertersFollowTheColumnClasses() {
        Date day = new Date(86400000L);
        DefaultTableModel table = new DefaultTableModel(
            new Object[][] { { "x", 1, day }, { "y", null, day } }, new Object[] { "n", "i", "d" }) {
            public Class<?> getColumnClass(int col) {
                return col == 0 ? String.class : col == 1 ? Integer.class : Date.class;
            }
        };
        IlvSwingTableDataSource source =
            new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMNS_SERIES, 2, 0);
        IlvDataSet ints = source.getDataSet(0);
        assertEquals(1.0, ints.getYData(0));
        // A null cell reads as NaN.
        assertTrue(Double.isNaN(ints.getYData(1)));
        // Date X values read as milliseconds.
        assertEquals(86400000.0, ints.getXData(1));
        ints.setData(0, 0.0, 4.0);
        // The X of 0.0 is written back as a Date of time 0.
        assertEquals(new Date(0), table.getValueAt(0, 2));
        // Column 0, the label column, has no converter.
        assertNull(source.getDataConverter(0));
        // a text column that is not the labels one cannot be a series
        assertThrows(IllegalArgumentException.class,
                     () -> new IlvSwingTableDataSource(table, IlvSwingTableDataSource.COLUMNS_SERIES, -1, -1));
    }
}
