/*
 * Tests the default flat list model, which keeps column values for each row object, keyed by that
 * object, and reports every change to listeners. Recorder turns each callback into one string, so
 * a test can compare the whole event sequence at once. nameAndValue builds the two-column model
 * that these tests and the filter tests share. The tests cover typed reads and writes, nested
 * batches, values that stay with their objects through removal, insertion and reordering, and
 * clones that are independent of the original, including for computed columns.
 */
package ilog.views.chart.datax.flat.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvDefaultFlatListModelTest {

    /** Records each event as "TYPE" plus, for data and objects events, its column or first index. */
    static class Recorder implements FlatListModelListener {
        /**
         * Entries are added in the order the model calls the listener, which is the order the
         * tests assert. The other list tests import this class, so a change to this format changes
         * their expected strings.
         */
        final List<String> log = new ArrayList<>();

        public void eventSeriesBegin() { log.add("BEGIN"); }
        public void eventSeriesEnd() { log.add("END"); }
        public void dataChanged(FlatListModelEvent e) { log.add("DATA_CHANGED " + e.getObject() + " " + e.getColumn()); }
        public void beforeDataChange(FlatListModelEvent e) { log.add("BEFORE_DATA_CHANGE " + e.getObject() + " " + e.getColumn()); }
        public void objectsAdded(FlatListModelEvent e) { log.add("OBJECTS_ADDED " + Arrays.toString(e.getObjects()) + " " + e.getFirstIndex()); }
        public void objectsRemoved(FlatListModelEvent e) { log.add("OBJECTS_REMOVED " + Arrays.toString(e.getObjects()) + " " + e.getFirstIndex()); }
        public void beforeObjectsRemoved(FlatListModelEvent e) { log.add("BEFORE_OBJECTS_REMOVED " + Arrays.toString(e.getObjects()) + " " + e.getFirstIndex()); }
        public void columnAdded(FlatListModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void columnRemoved(FlatListModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
        public void beforeColumnRemoved(FlatListModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
        public void columnPropertyChanged(FlatListModelEvent e) {
            // This logs the event type's name instead of a fixed label, so one handler covers
            // every kind of column property change.
            log.add(e.getType().getName() + " " + e.getColumn() + " " + e.getColumnInfo().getName() + " " + e.getNewValue());
        }
    }

    /**
     * Column 0 holds Strings and column 1 holds Doubles. The filter tests build their models here
     * too, so changing the columns changes their expected COLUMN_REMOVED and COLUMN_ADDED entries.
     */
    static IlvDefaultFlatListModel nameAndValue() {
        return new IlvDefaultFlatListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("name", String.class),
            new IlvDefaultDataColumnInfo("v", Double.class) });
    }

    @Test
    void rowObjectsWithTypedColumnsAndBatching() {
        IlvDefaultFlatListModel model = nameAndValue();
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        // The string itself is the row key: values are found by this object, not by a position.
        Object r1 = "r1";
        model.addObject(r1);
        model.setValueAt("A", r1, 0);
        model.setDoubleAt(3.5, r1, 1);
        assertEquals("A", model.getValueAt(r1, 0));
        assertEquals(3.5, model.getDoubleAt(r1, 1));
        // getValueAt on the Double column returns the boxed 3.5 that setDoubleAt stored.
        assertEquals(3.5, model.getValueAt(r1, 1));
        // Each write sends a before event and an after event carrying the object and the column.
        // The add reports index 0 because r1 becomes the first row.
        assertEquals(List.of("OBJECTS_ADDED [r1] 0",
                             "BEFORE_DATA_CHANGE r1 0", "DATA_CHANGED r1 0",
                             "BEFORE_DATA_CHANGE r1 1", "DATA_CHANGED r1 1"), rec.log);

        rec.log.clear();
        // Batches nest, and only the outer pair of calls yields BEGIN and END. The inner endBatch
        // therefore sends nothing, and r3 still falls inside the same series.
        model.startBatch();
        model.startBatch();
        model.addObject("r2");
        model.endBatch();
        model.addObject("r3");
        model.endBatch();
        // The indexes 1 and 2 follow from r1 already holding index 0.
        assertEquals(List.of("BEGIN", "OBJECTS_ADDED [r2] 1", "OBJECTS_ADDED [r3] 2", "END"), rec.log);
    }

    @Test
    void batchesSendASeriesOnlyAroundEventsAndLateListenersAreBalanced() {
        IlvDefaultFlatListModel model = nameAndValue();
        model.addObject("r1");
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        model.startBatch();
        model.setValueAt(null, "r1", 0); // no change: no event, so the batch stays empty
        model.endBatch();
        // BEGIN is only sent together with the first event of a batch, so a batch with no events
        // leaves the log empty.
        assertEquals(List.of(), rec.log);

        model.startBatch();
        model.setValueAt("x", "r1", 0);
        Recorder late = new Recorder();
        model.addFlatListModelListener(late);
        // rec leaves in the middle of the series but still receives the closing END, so the series
        // it saw is not left open.
        model.removeFlatListModelListener(rec);
        model.endBatch();
        assertEquals(List.of("BEGIN", "BEFORE_DATA_CHANGE r1 0", "DATA_CHANGED r1 0", "END"), rec.log);
        assertEquals(List.of("BEGIN", "END"), late.log);
    }

    @Test
    void removalsInsertionsAndReorderingKeepValuesWithTheirObjects() {
        IlvDefaultFlatListModel model = nameAndValue();
        for (String s : new String[] { "a", "b", "c", "d" }) {
            // Column 1 gets the character code of the key as a double, for example 97.0 for "a".
            model.addObject(s, new Object[] { s.toUpperCase(), (double) s.charAt(0) });
        }
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        model.removeObject("b");
        // After b is removed, e goes in at index 0, which gives e, a, c, d.
        model.insertObject("e", 0);
        assertEquals(List.of("e", "a", "c", "d"), model.getObjects());
        assertNull(model.getValueAt("e", 0));
        // An inserted object has only null values; getDoubleAt reads the null as 0.0.
        assertEquals(0.0, model.getDoubleAt("e", 1));
        assertEquals("C", model.getValueAt("c", 0));

        rec.log.clear();
        // The new list shares d, c and a with the old one. Their values survive, and f starts with
        // null values.
        model.setObjects(List.of("d", "c", "f", "a"));
        assertEquals(List.of("d", "c", "f", "a"), model.getObjects());
        assertEquals("D", model.getValueAt("d", 0));
        assertEquals((double) 'a', model.getDoubleAt("a", 1));
        assertNull(model.getValueAt("f", 0));
        // The before-removal notice goes out in a series of its own. Then the removal of the whole
        // old list and the addition of the whole new list come in a second series, both at index
        // 0, even for the objects that stay.
        assertEquals(List.of("BEGIN", "BEFORE_OBJECTS_REMOVED [e, a, c, d] 0", "END", "BEGIN",
                             "OBJECTS_REMOVED [e, a, c, d] 0", "OBJECTS_ADDED [d, c, f, a] 0", "END"), rec.log);
        // Adding an object that is already present is refused, and so is reading an object that is
        // not present, such as b after its removal.
        assertThrows(IllegalArgumentException.class, () -> model.addObject("d"));
        assertThrows(IllegalArgumentException.class, () -> model.getValueAt("b", 0));

        // The objects are given together with the index of the first one: in d, c, f, a, c sits at
        // 1 and f directly after it.
        model.removeObjects(new Object[] { "c", "f" }, 1);
        model.clear();
        assertEquals(List.of(), model.getObjects());
    }

    @Test
    void cloneCopiesValuesAndComputedColumnsReadTheClone() {
        IlvDefaultFlatListModel model = nameAndValue();
        // Twice becomes column 2. The null in the row's values fills its slot.
        model.addColumn(new Twice());
        model.addObject("r", new Object[] { "R", 2.0, null });
        IlvDefaultFlatListModel copy = (IlvDefaultFlatListModel) model.clone();
        copy.setDoubleAt(5, "r", 1);
        copy.setValueAt("S", "r", 0);
        assertEquals(4.0, model.getDoubleAt("r", 2));
        // The computed column is evaluated against the model that asks, so the clone gives 2 * 5 =
        // 10 and the original still gives 2 * 2 = 4.
        assertEquals(10.0, copy.getDoubleAt("r", 2));
        assertEquals("R", model.getValueAt("r", 0));
        Recorder rec = new Recorder();
        copy.addFlatListModelListener(rec);
        model.setDoubleAt(7, "r", 1);
        // The clone has its own listener list, so a change to the original reaches no listener
        // registered on the copy.
        assertEquals(List.of(), rec.log);
    }

    /** A computed column holding twice column 1. */
    static class Twice extends IlvDefaultDataColumnInfo implements IlvComputedColumnInfo {
        Twice() {
            super("twice", Double.class);
        }

        public Object computeValueAt(IlvDefaultFlatListModel model, Object object) {
            return computeDoubleAt(model, object);
        }

        public double computeDoubleAt(IlvDefaultFlatListModel model, Object object) {
            // This reads column 1 through the model it is given, so a clone computes from its own
            // values.
            return 2 * model.getDoubleAt(object, 1);
        }
    }
}
