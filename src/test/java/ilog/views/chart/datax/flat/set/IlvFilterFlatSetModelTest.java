/*
 * Tests the set filter: writes reach the wrapped model, that model's events come back out, and
 * replacing the wrapped model sends, in one series, the old objects removed and then the columns
 * swapped. After the replacement, the old model is no longer heard.
 */
package ilog.views.chart.datax.flat.set;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModelTest.Recorder;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterFlatSetModelTest {

    @Test
    void wrapperRefiresAndReplaysTheModelItReplaces() {
        IlvDefaultFlatSetModel first = new IlvDefaultFlatSetModel(1);
        first.addObject("a");
        IlvFilterFlatSetModel filter = new IlvFilterFlatSetModel(first);
        Recorder rec = new Recorder();
        filter.addFlatSetModelListener(rec);
        filter.setValueAt("x", "a", 0);
        filter.setFilteredModel(new IlvDefaultFlatSetModel(1));
        // first was replaced, so adding b leaves no trace in the log.
        first.addObject("b");
        assertEquals("x", first.getValueAt("a", 0));
        assertEquals(List.of("BEFORE_DATA_CHANGE a 0", "DATA_CHANGED a 0",
                             "BEGIN", "OBJECTS_REMOVED [a]", "COLUMN_REMOVED 0 A", "COLUMN_ADDED 0 A", "END"), rec.log);
    }
}
