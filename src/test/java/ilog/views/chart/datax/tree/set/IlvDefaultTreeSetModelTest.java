/*
 * Exercises the default tree set model on two node-data factories: the one the model is built with
 * and a plain one set through a field. Roots and children are added, typed cells are written and
 * read back, and the listener log is compared. The tests cover events for additions, edits and
 * removals, the silence on writes that change nothing, and cell values following inserted and
 * removed columns. They also check that a clone is independent and that bad children are refused
 * without disturbing the tree.
 */
package ilog.views.chart.datax.tree.set;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvBytecodedTreeNodeDataFactoryFactory;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeDataFactoryFactory;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class IlvDefaultTreeSetModelTest {

    /**
     * Logs tree set events as strings of parent plus objects, or object plus column. The filter
     * test reuses this class.
     */
    static class Recorder implements TreeSetModelListener {
        final List<String> log = new ArrayList<>();

        public void eventSeriesBegin() { log.add("BEGIN"); }
        public void eventSeriesEnd() { log.add("END"); }
        public void dataChanged(TreeSetModelEvent e) { log.add("DATA_CHANGED " + e.getObject() + " " + e.getColumn()); }
        public void beforeDataChange(TreeSetModelEvent e) { log.add("BEFORE_DATA_CHANGE " + e.getObject() + " " + e.getColumn()); }
        public void objectsAdded(TreeSetModelEvent e) { log.add("ADDED " + e.getParent() + Arrays.toString(e.getObjects())); }
        public void objectsRemoved(TreeSetModelEvent e) { log.add("REMOVED " + e.getParent() + Arrays.toString(e.getObjects())); }
        public void beforeObjectsRemoved(TreeSetModelEvent e) { log.add("BEFORE_REMOVED " + e.getParent() + Arrays.toString(e.getObjects())); }
        public void duringObjectsRemoved(TreeSetModelEvent e) { log.add("DURING_REMOVED " + e.getParent() + Arrays.toString(e.getObjects())); }
        public void columnAdded(TreeSetModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn()); }
        public void columnRemoved(TreeSetModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn()); }
        public void beforeColumnRemoved(TreeSetModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
        public void columnPropertyChanged(TreeSetModelEvent e) { log.add(e.getType().getName() + " " + e.getColumn()); }
    }

    /** A model with a Double and an Object column, whose node data are generated or simple. */
    static IlvDefaultTreeSetModel model(boolean generated) {
        // Column 0 holds Doubles and column 1 holds Strings; the tests below use these indices.
        IlvDefaultTreeSetModel model = new IlvDefaultTreeSetModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("v", Double.class), new IlvDefaultDataColumnInfo("name", String.class) });
        if (!generated) {
            // Replacing the field means node data come from the plain factory; when generated is
            // true the model keeps the factory it was built with.
            model.treeNodeDataFactoryFactory = new IlvTreeNodeDataFactoryFactory();
        }
        return model;
    }

    /**
     * Runs once with each factory, so both node-data variants must behave the same.
     */
    @ParameterizedTest
    @ValueSource(booleans = { true, false })
    void editableTreeWithTypedColumns(boolean generated) {
        IlvDefaultTreeSetModel model = model(generated);
        Recorder rec = new Recorder();
        model.addTreeSetModelListener(rec);
        model.setRoot("r");
        model.addChild("a", "r");
        model.setDoubleAt(3, "a", 0);
        assertEquals(3.0, model.getDoubleAt("a", 0));
        assertEquals(3.0, model.getValueAt("a", 0));
        assertEquals(new TreePath(new Object[] { "r", "a" }), model.getPath("a"));
        // Setting the root reports an addition under a null parent, and a cell write is bracketed
        // by a before event and an after event.
        assertEquals(List.of("ADDED null[r]", "ADDED r[a]", "BEFORE_DATA_CHANGE a 0", "DATA_CHANGED a 0"), rec.log);
    }

    @ParameterizedTest
    @ValueSource(booleans = { true, false })
    void nodeDataTellChangesAndFollowColumnChanges(boolean generated) {
        IlvDefaultTreeSetModel model = model(generated);
        model.setRoot("r");
        model.addChildren(new Object[] { "a", "b" }, "r");
        model.setDoubleAt(2, "a", 0);
        model.setValueAt("x", "a", 1);
        Recorder rec = new Recorder();
        model.addTreeSetModelListener(rec);
        // These writes repeat values already stored: 2 equals 2.0 in the Double column, "x" is
        // unchanged, and b's column 1 was never set, so it already holds null.
        model.setDoubleAt(2, "a", 0);
        model.setValueAt(2.0, "a", 0);
        model.setValueAt("x", "a", 1);
        model.setValueAt(null, "b", 1);
        assertEquals(List.of(), rec.log, "equal values change nothing");
        model.setValueAt(null, "a", 1);
        model.setValueAt("y", "b", 1);
        assertEquals(List.of("BEFORE_DATA_CHANGE a 1", "DATA_CHANGED a 1", "BEFORE_DATA_CHANGE b 1", "DATA_CHANGED b 1"),
                     rec.log);
        // The String column holds null for a, and reading it as a double gives NaN.
        assertTrue(Double.isNaN(model.getDoubleAt("a", 1)), "a null value converts to NaN");
        // A non-null String is read as a double through the model's own conversion.
        assertEquals(model.convertToDouble("y"), model.getDoubleAt("b", 1));

        // Inserting at index 0 shifts the old columns right by one: a's Double moves from 0 to 1
        // and b's name from 1 to 2.
        model.insertColumn(0, new IlvDefaultDataColumnInfo("w", Double.class));
        assertEquals(2.0, model.getDoubleAt("a", 1));
        assertEquals("y", model.getValueAt("b", 2));
        // The new Double column reads 0.0 for a node that never had it written.
        assertEquals(0.0, model.getDoubleAt("a", 0));
        // Removing index 1, the old Double column, brings the names back to index 1; the children
        // and their order are untouched.
        model.removeColumn(1);
        assertEquals("y", model.getValueAt("b", 1));
        assertEquals(List.of("a", "b"), model.getChildren("r"));

        // A write to the copy leaves the original's cell as it was, and the copy keeps its own
        // parent links, so getPath still works on it.
        IlvDefaultTreeSetModel copy = (IlvDefaultTreeSetModel) model.clone();
        copy.setValueAt("z", "b", 1);
        assertEquals("y", model.getValueAt("b", 1));
        assertEquals("z", copy.getValueAt("b", 1));
        assertEquals(new TreePath(new Object[] { "r", "b" }), copy.getPath("b"));
    }

    @Test
    void theSharedFactoryGeneratesNodeDataClasses() {
        // The shared singleton is the generating variant.
        assertInstanceOf(IlvBytecodedTreeNodeDataFactoryFactory.class, IlvTreeNodeDataFactoryFactory.getSingleton());
    }

    @Test
    void removalsTellListenersBeforeAndAfterAndForgetTheSubtree() {
        IlvDefaultTreeSetModel model = model(true);
        model.setRoot("r");
        model.addChild("a", "r");
        model.addChild("a1", "a");
        Recorder rec = new Recorder();
        model.addTreeSetModelListener(rec);
        model.removeChild("a", "r");
        // Only a before event and an after event are logged for the removal of a, and its child a1
        // goes with it.
        assertEquals(List.of("BEFORE_REMOVED r[a]", "REMOVED r[a]"), rec.log, "the model does not send during-removal events");
        // a1 is no longer in the model, so asking for its path throws.
        assertThrows(IllegalArgumentException.class, () -> model.getPath("a1"));
        // Removing a node that is not a child of r throws.
        assertThrows(IllegalArgumentException.class, () -> model.removeChild("b", "r"));
        model.addChild("a", "r");
        assertEquals(List.of("a"), model.getChildren("r"));
        // a child listed twice is refused before the old children go
        assertThrows(IllegalArgumentException.class, () -> model.setChildren("r", List.of("b", "b")));
        assertEquals(List.of("a"), model.getChildren("r"));
    }
}
