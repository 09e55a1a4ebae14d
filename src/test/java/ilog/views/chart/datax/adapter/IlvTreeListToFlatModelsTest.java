/*
 * Checks that a tree list model flattened into a flat list or a flat table gives one row per node
 * in depth-first order, with the tree's column "v" at index 0 and a "path" column after it at
 * index 1. The list adapter is keyed by node and the table adapter by row number, but both read
 * and write the same tree. ListRecorder and TableRecorder turn the adapters' events into strings.
 * Each test builds a fresh tree, wraps it, attaches the recorders, changes the tree and compares
 * the exact event sequences.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A tree flattened into rows with a path column. */
class IlvTreeListToFlatModelsTest {

    /**
     * Logs only data changes, additions and removals, each with its objects and first index, so
     * the other callbacks never appear in the expected lists.
     */
    static class ListRecorder implements FlatListModelListener {
        final List<String> log = new ArrayList<>();

        public void eventSeriesBegin() { }
        public void eventSeriesEnd() { }
        public void dataChanged(FlatListModelEvent e) { log.add("DATA_CHANGED " + e.getObject() + " " + e.getColumn()); }
        public void beforeDataChange(FlatListModelEvent e) { }
        public void objectsAdded(FlatListModelEvent e) { log.add("ADDED " + Arrays.toString(e.getObjects()) + "@" + e.getFirstIndex()); }
        public void objectsRemoved(FlatListModelEvent e) { log.add("REMOVED " + Arrays.toString(e.getObjects()) + "@" + e.getFirstIndex()); }
        public void beforeObjectsRemoved(FlatListModelEvent e) { }
        public void columnAdded(FlatListModelEvent e) { }
        public void columnRemoved(FlatListModelEvent e) { }
        public void beforeColumnRemoved(FlatListModelEvent e) { }
        public void columnPropertyChanged(FlatListModelEvent e) { }
    }

    /**
     * Logs the same three kinds of event as ListRecorder, but as row ranges such as "1-3" instead
     * of objects.
     */
    static class TableRecorder implements FlatTableModelListener {
        final List<String> log = new ArrayList<>();

        public void eventSeriesBegin() { }
        public void eventSeriesEnd() { }
        public void dataChanged(FlatTableModelEvent e) { log.add("DATA_CHANGED " + e.getFirstRow() + "-" + e.getLastRow() + " " + e.getColumn()); }
        public void beforeDataChange(FlatTableModelEvent e) { }
        public void rowsAdded(FlatTableModelEvent e) { log.add("ADDED " + e.getFirstRow() + "-" + e.getLastRow()); }
        public void rowsRemoved(FlatTableModelEvent e) { log.add("REMOVED " + e.getFirstRow() + "-" + e.getLastRow()); }
        public void beforeRowsRemoved(FlatTableModelEvent e) { }
        public void columnAdded(FlatTableModelEvent e) { }
        public void columnRemoved(FlatTableModelEvent e) { }
        public void beforeColumnRemoved(FlatTableModelEvent e) { }
        public void columnPropertyChanged(FlatTableModelEvent e) { }
    }

    /** r -> {a -> {a1}, b} with a Double column "v". */
    static IlvDefaultTreeListModel tree() {
        // The single Double column "v" is column 0 in both adapters, which is why the tests read
        // and write values at column 0.
        IlvDefaultTreeListModel tree = new IlvDefaultTreeListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("v", Double.class) });
        tree.setRoot("r");
        tree.addChild("r", "a");
        tree.addChild("a", "a1");
        tree.addChild("r", "b");
        return tree;
    }

    @Test
    void treeFlattenedIntoRowsWithAPathColumn() {
        IlvDefaultTreeListModel tree = tree();
        // Integer.MAX_VALUE as the depth leaves no depth limit, so every node gets a row.
        IlvTreeListToFlatListModel list = new IlvTreeListToFlatListModel(tree, Integer.MAX_VALUE);
        int path = IlvColumnUtilities.getColumnIndexByName(list, "path");
        // The order is pre-order depth first: a1 comes right after its parent a and before the
        // root's second child b.
        assertEquals(List.of("r", "a", "a1", "b"), list.getObjects());
        // By default the path joins the node names from the root down with "/".
        assertEquals("r/a/a1", list.getValueAt("a1", path));

        IlvTreeListToFlatTableModel table = new IlvTreeListToFlatTableModel(tree, Integer.MAX_VALUE);
        assertEquals(4, table.getRowCount());
        // Row 2 of the table is a1, in the same order as the list.
        assertEquals("r/a/a1", table.getValueAt(2, IlvColumnUtilities.getColumnIndexByName(table, "path")));

        // A value written to the tree is visible through both adapters without any refresh call.
        tree.setDoubleAt(2, "a1", 0);
        assertEquals(2.0, list.getDoubleAt("a1", 0));
        assertEquals(2.0, table.getDoubleAt(2, 0));
    }

    @Test
    void rowsFollowTheTreeAndWritesReachIt() {
        IlvDefaultTreeListModel tree = tree();
        IlvTreeListToFlatListModel list = new IlvTreeListToFlatListModel(tree, Integer.MAX_VALUE);
        IlvTreeListToFlatTableModel table = new IlvTreeListToFlatTableModel(tree, Integer.MAX_VALUE);
        ListRecorder listRec = new ListRecorder();
        list.addFlatListModelListener(listRec);
        TableRecorder tableRec = new TableRecorder();
        table.addFlatTableModelListener(tableRec);
        tree.addChild("a", "a2");
        tree.removeChild("r", "a");
        // The new a2 lands at flat index 3, right after a1 at 2. Removing a takes its whole
        // subtree a, a1, a2 out as one event starting at index 1.
        assertEquals(List.of("ADDED [a2]@3", "REMOVED [a, a1, a2]@1"), listRec.log);
        assertEquals(List.of("ADDED 3-3", "REMOVED 1-3"), tableRec.log);
        assertEquals(List.of("r", "b"), list.getObjects());

        // Writes through either adapter reach the tree; after the removal b is table row 1.
        list.setValueAt(5.0, "b", 0);
        assertEquals(5.0, tree.getDoubleAt("b", 0));
        table.setValueAt(6.0, 1, 0);
        assertEquals(6.0, tree.getDoubleAt("b", 0));
        // The table cannot add a row, because each row must be a node of the tree.
        assertThrows(UnsupportedOperationException.class, () -> table.addRow());
    }

    @Test
    void aRootChangeNamesThePathColumn() {
        IlvDefaultTreeListModel tree = tree();
        IlvTreeListToFlatListModel list = new IlvTreeListToFlatListModel(tree, Integer.MAX_VALUE);
        ListRecorder rec = new ListRecorder();
        list.addFlatListModelListener(rec);
        tree.setDoubleAt(1, "r", 0);
        // The change to r gives a column-0 event for r, then a column-1 (path) event whose object
        // is null instead of a single row.
        assertEquals(List.of("DATA_CHANGED r 0", "DATA_CHANGED null 1"), rec.log);
    }

    @Test
    void nodesBelowTheDepthGetNoRowAndTheirChangesAreIgnored() {
        IlvDefaultTreeListModel tree = tree();
        // With depth 1 only the root and its children get rows, so a1 at depth 2 is left out.
        IlvTreeListToFlatListModel list = new IlvTreeListToFlatListModel(tree, 1);
        IlvTreeListToFlatTableModel table = new IlvTreeListToFlatTableModel(tree, 1);
        assertEquals(List.of("r", "a", "b"), list.getObjects());
        assertEquals(3, table.getRowCount());
        ListRecorder listRec = new ListRecorder();
        list.addFlatListModelListener(listRec);
        TableRecorder tableRec = new TableRecorder();
        table.addFlatTableModelListener(tableRec);
        tree.setDoubleAt(4, "a1", 0);
        tree.addChild("a1", "a11");
        tree.setDoubleAt(4, "a", 0);
        // Changes to a1 and a new child a11 below it send nothing. Only the change to a is
        // reported: on column 0 and on the path column 1, at table row 1.
        assertEquals(List.of("DATA_CHANGED a 0", "DATA_CHANGED a 1"), listRec.log);
        assertEquals(List.of("DATA_CHANGED 1-1 0", "DATA_CHANGED 1-1 1"), tableRec.log);
    }

    @Test
    void indexPathsFollowTheSiblingPositions() {
        IlvDefaultTreeListModel tree = tree();
        IlvTreeListToFlatListModel list = new IlvTreeListToFlatListModel(tree, Integer.MAX_VALUE);
        // With "%index" each path step is the node's position among its siblings, so a1 (root,
        // child 0, child 0) reads "0.0.0" with the "." separator.
        list.setPathValueProperty("%index");
        list.setPathValueSeparator(".");
        assertEquals("0.0.0", list.getValueAt("a1", 1));
        ListRecorder rec = new ListRecorder();
        list.addFlatListModelListener(rec);
        tree.insertChild("r", "c", 0);
        assertEquals("0.1.0", list.getValueAt("a1", 1));
        // Inserting c at position 0 under r moves a to position 1. c appears at flat index 1, and
        // a, a1 and b each get a path-column event, so a1 now reads "0.1.0".
        assertEquals(List.of("ADDED [c]@1", "DATA_CHANGED a 1", "DATA_CHANGED a1 1", "DATA_CHANGED b 1"), rec.log);
    }
}
