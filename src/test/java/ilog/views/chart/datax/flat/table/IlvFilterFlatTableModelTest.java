/*
 * Tests the table filter, which is created empty and then given a model. It passes writes through
 * and sends the wrapped table's data and row events on to its own listeners. Replacing the table
 * sends one series with the old rows and columns removed and the new columns added. After
 * disconnect, no further events arrive, but reads still go to the current table.
 */
package ilog.views.chart.datax.flat.table;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModelTest.Recorder;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterFlatTableModelTest {

    @Test
    void wrapperRefiresTheChangesOfAReplaceableTable() {
        IlvDefaultFlatTableModel first = IlvDefaultFlatTableModelTest.xy(1);
        IlvFilterFlatTableModel filter = new IlvFilterFlatTableModel();
        filter.setFilteredModel(first);
        Recorder rec = new Recorder();
        filter.addFlatTableModelListener(rec);
        filter.setDoubleAt(3, 0, 1);
        assertEquals(3.0, first.getDoubleAt(0, 1));
        // insertRows(1, 2) adds rows 1 and 2, so after row 0 is removed, two rows remain.
        first.insertRows(1, 2);
        first.removeRow(0);
        assertEquals(2, filter.getRowCount());
        // The wrapper supports no before-change event, so only the changes themselves come through.
        assertEquals(List.of("DATA_CHANGED 0..0 1", "ROWS_ADDED 1..2 -1", "ROWS_REMOVED 0..0 -1"), rec.log);

        rec.log.clear();
        IlvDefaultFlatTableModel second = IlvDefaultFlatTableModelTest.xy(0);
        filter.setFilteredModel(second);
        assertEquals(0, filter.getRowCount());
        // The two old rows go as one range. The new table has no rows, so no ROWS_ADDED follows
        // the columns.
        assertEquals(List.of("BEGIN", "ROWS_REMOVED 0..1 -1", "COLUMN_REMOVED 1 y", "COLUMN_REMOVED 0 x",
                             "COLUMN_ADDED 0 x", "COLUMN_ADDED 1 y", "END"), rec.log);

        rec.log.clear();
        // first was replaced, so this insert is not heard.
        first.insertRow(0);
        filter.disconnect();
        second.insertRow(0);
        assertEquals(List.of(), rec.log);
        // The count of 1 shows that reads still reach second after disconnect, even though its
        // insert sent no event.
        assertEquals(1, filter.getRowCount());
    }
}
