/*
 * Tests the list filter, which passes reads and writes to a wrapped list model and sends that
 * model's events on to its own listeners. When the wrapped model is replaced, one series reports
 * the old rows removed, the old columns removed from the last one down, then the new rows and
 * columns added. After dispose, changes to the wrapped model no longer reach the filter's
 * listeners.
 */
package ilog.views.chart.datax.flat.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModelTest.Recorder;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterFlatListModelTest {

    @Test
    void wrapperRefiresTheChangesOfAReplaceableModel() {
        IlvDefaultFlatListModel first = IlvDefaultFlatListModelTest.nameAndValue();
        first.addObject("a");
        IlvFilterFlatListModel filter = new IlvFilterFlatListModel(first);
        Recorder rec = new Recorder();
        filter.addFlatListModelListener(rec);
        // The write goes through the filter into first, and first's events come back out through
        // the filter.
        filter.setValueAt("A", "a", 0);
        assertEquals("A", first.getValueAt("a", 0));
        assertEquals(List.of("BEFORE_DATA_CHANGE a 0", "DATA_CHANGED a 0"), rec.log);

        rec.log.clear();
        IlvDefaultFlatListModel second = IlvDefaultFlatListModelTest.nameAndValue();
        second.addObject("b");
        filter.setFilteredModel(second);
        assertEquals(List.of("b"), filter.getObjects());
        assertEquals(List.of("BEGIN", "OBJECTS_REMOVED [a] 0", "COLUMN_REMOVED 1 v", "COLUMN_REMOVED 0 name",
                             "OBJECTS_ADDED [b] 0", "COLUMN_ADDED 0 name", "COLUMN_ADDED 1 v", "END"), rec.log);

        rec.log.clear();
        // first was replaced, so its change sends nothing; only second's batch shows, as one
        // series.
        first.addObject("c");
        second.startBatch();
        second.removeObject("b");
        second.endBatch();
        assertEquals(List.of("BEGIN", "BEFORE_OBJECTS_REMOVED [b] 0", "OBJECTS_REMOVED [b] 0", "END"), rec.log);

        rec.log.clear();
        filter.dispose();
        second.addObject("d");
        assertEquals(List.of(), rec.log);
    }

    @Test
    void aWrapperRefusesAModelThatLacksItsEvents() {
        // The filter is built with the before-data-change mask. Giving it this property-based
        // model as its source is expected to throw.
        IlvFilterFlatListModel filter = new IlvFilterFlatListModel(IlvFlatListModel.BEFORE_DATA_CHANGE_MASK);
        IlvPropertyBasedFlatListModel noBeforeChange =
            new IlvPropertyBasedFlatListModel(new ilog.views.chart.datax.adapter.connector.IlvCollectionsConnector());
        assertThrows(IllegalArgumentException.class, () -> filter.setFilteredModel(noBeforeChange));
    }
}
