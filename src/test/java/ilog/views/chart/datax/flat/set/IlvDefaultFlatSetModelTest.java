/*
 * Tests the default flat set model, which keeps values for unordered row objects, with events that
 * carry no index. A duplicate add and a write of an unchanged value send nothing. setObjects
 * reports only the difference between the old and new sets. Twice is a computed column that reads
 * through whichever model asks it, which the clone and column-shift test relies on.
 */
package ilog.views.chart.datax.flat.set;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IlvDefaultFlatSetModelTest {

    /**
     * This mirrors the list recorder, but set events have no first index, so only the objects are
     * logged.
     */
    static class Recorder implements FlatSetModelListener {
        final List<String> log = new ArrayList<>();

        public void eventSeriesBegin() { log.add("BEGIN"); }
        public void eventSeriesEnd() { log.add("END"); }
        public void dataChanged(FlatSetModelEvent e) { log.add("DATA_CHANGED " + e.getObject() + " " + e.getColumn()); }
        public void beforeDataChange(FlatSetModelEvent e) { log.add("BEFORE_DATA_CHANGE " + e.getObject() + " " + e.getColumn()); }
        public void objectsAdded(FlatSetModelEvent e) { log.add("OBJECTS_ADDED " + Arrays.toString(e.getObjects())); }
        public void objectsRemoved(FlatSetModelEvent e) { log.add("OBJECTS_REMOVED " + Arrays.toString(e.getObjects())); }
        public void beforeObjectsRemoved(FlatSetModelEvent e) { log.add("BEFORE_OBJECTS_REMOVED " + Arrays.toString(e.getObjects())); }
        public void columnAdded(FlatSetModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void columnRemoved(FlatSetModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void beforeColumnRemoved(FlatSetModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
        public void columnPropertyChanged(FlatSetModelEvent e) {
            log.add(e.getType().getName() + " " + e.getColumn() + " " + e.getColumnInfo().getName() + " " + e.getNewValue());
        }
    }

    @Test
    void unorderedRowObjects() {
        IlvDefaultFlatSetModel model = new IlvDefaultFlatSetModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("name", String.class),
            new IlvDefaultDataColumnInfo("v", Double.class) });
        Recorder rec = new Recorder();
        model.addFlatSetModelListener(rec);
        model.addObject("r1");
        model.addObject("r1");
        model.setValueAt("A", "r1", 0);
        model.setDoubleAt(2.5, "r1", 1);
        // Writing the same value again sends nothing, as the log has only one pair for column 1.
        model.setDoubleAt(2.5, "r1", 1);
        assertEquals("A", model.getValueAt("r1", 0));
        assertEquals(2.5, model.getDoubleAt("r1", 1));
        // A String that is not a number is still read as a number: "A" is expected to give 65.0,
        // which matches its character code.
        assertEquals(65.0, model.getDoubleAt("r1", 0));
        model.removeObject("r1");
        assertTrue(model.getObjects().isEmpty());
        assertEquals(List.of("OBJECTS_ADDED [r1]",
                             "BEFORE_DATA_CHANGE r1 0", "DATA_CHANGED r1 0",
                             "BEFORE_DATA_CHANGE r1 1", "DATA_CHANGED r1 1",
                             "BEFORE_OBJECTS_REMOVED [r1]", "OBJECTS_REMOVED [r1]"), rec.log);
    }

    @Test
    void setObjectsReportsOnlyTheDifferenceAndKeepsValues() {
        // The int argument gives a model with one column, read and written here as column 0.
        IlvDefaultFlatSetModel model = new IlvDefaultFlatSetModel(1);
        model.addObjects(new Object[] { "a", "b" });
        model.setValueAt("kept", "a", 0);
        Recorder rec = new Recorder();
        model.addFlatSetModelListener(rec);
        // Compared with a and b, only b is removed and only c is added.
        model.setObjects(List.of("a", "c"));
        assertEquals(Set.of("a", "c"), Set.copyOf(model.getObjects()));
        assertEquals("kept", model.getValueAt("a", 0));
        assertNull(model.getValueAt("c", 0));
        // The before-removal notice comes outside the series. Inside it, the addition comes before
        // the removal.
        assertEquals(List.of("BEFORE_OBJECTS_REMOVED [b]", "BEGIN", "OBJECTS_ADDED [c]", "OBJECTS_REMOVED [b]", "END"),
                     rec.log);
        assertThrows(IllegalArgumentException.class, () -> model.getValueAt("b", 0));
        assertThrows(IllegalArgumentException.class, () -> model.addObjects(new Object[] { "a" }));
    }

    /** Twice column 0. */
    static class Twice extends IlvDefaultDataColumnInfo implements IlvComputedColumnInfo {
        public Object computeValueAt(IlvDefaultFlatSetModel model, Object object) {
            return computeDoubleAt(model, object);
        }

        public double computeDoubleAt(IlvDefaultFlatSetModel model, Object object) {
            // This reads column 0 of the model it is given.
            return 2 * model.getDoubleAt(object, 0);
        }
    }

    @Test
    void computedColumnsReadTheirOwnModelAndColumnsShiftTheRowValues() {
        IlvDefaultFlatSetModel model = new IlvDefaultFlatSetModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("v", Double.class), new Twice() });
        model.addObject("r", new Object[] { 2.0, null });
        // Inserting label at 1 with "L" for r shifts Twice to column 2, but Twice still reads
        // column 0, so it gives 2 * 2.0 = 4.0.
        model.insertColumn(1, new IlvDefaultDataColumnInfo("label", String.class), new Object[] { "L" });
        assertEquals(4.0, model.getDoubleAt("r", 2));
        IlvDefaultFlatSetModel copy = (IlvDefaultFlatSetModel) model.clone();
        copy.setDoubleAt(5, "r", 0);
        // The clone computes from its own column 0: 2 * 5 = 10. The original keeps 4.0.
        assertEquals(10.0, copy.getValueAt("r", 2));
        assertEquals(4.0, model.getValueAt("r", 2));
        // Removing column 0 from the original moves label to index 0 there only; the copy still
        // has label at index 1.
        model.removeColumn(0);
        assertEquals("L", model.getValueAt("r", 0));
        assertEquals("L", copy.getValueAt("r", 1));
    }
}
