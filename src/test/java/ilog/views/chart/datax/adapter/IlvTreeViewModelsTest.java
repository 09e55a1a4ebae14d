/*
 * Checks views stacked on trees: a list view that orders an unordered set tree, filtered and
 * sorted list views, views of the sub-tree below one node, and set views built back from lists.
 * Every view reads through to the model below it. A change at the bottom must show at the top,
 * both in the children each view returns and in the events it sends. TreeListRecorder logs those
 * events as strings, and the tests compare the logs exactly. Excluding is a filter whose excluded
 * objects can be swapped, telling its listeners each time.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.TreeListRecorder;
import ilog.views.chart.datax.tree.set.IlvDefaultTreeSetModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Filtered, sorted, sub-tree and list/set views of trees. */
class IlvTreeViewModelsTest {

    /** A filter that rejects the objects it is told to exclude. */
    static class Excluding implements IlvFilter {
        /**
         * exclude replaces this set with a new one; Set.of rejects null and duplicate elements.
         */
        private Set<Object> excluded;
        private final List<FilterListener> listeners = new ArrayList<>();

        Excluding(Object... excluded) { this.excluded = Set.of(excluded); }
        public boolean evaluate(Object object) { return !excluded.contains(object); }
        public void addFilterListener(FilterListener listener) { listeners.add(listener); }
        public void removeFilterListener(FilterListener listener) { listeners.remove(listener); }

        void exclude(Object... objects) {
            excluded = Set.of(objects);
            // Notifies over a copy of the list, so a listener that removes itself during
            // filterChanged does not break the loop.
            for (FilterListener l : new ArrayList<>(listeners)) {
                l.filterChanged(new FilterEvent(this));
            }
        }
    }

    /**
     * One Double column "v", so every value in these tests is at column 0.
     */
    static final IlvDataColumnInfo[] COLUMNS = { new IlvDefaultDataColumnInfo("v", Double.class) };

    /** r -> {c, a -> {a1, a2}, e} as an unordered tree. */
    static IlvDefaultTreeSetModel setSample() {
        IlvDefaultTreeSetModel set = new IlvDefaultTreeSetModel(COLUMNS);
        set.setRoot("r");
        set.addChildren(new Object[] { "c", "a", "e" }, "r");
        set.addChildren(new Object[] { "a2", "a1" }, "a");
        return set;
    }

    static TreePath path(Object... nodes) {
        return new TreePath(nodes);
    }

    @Test
    void filteredSortedSubTreeAndListSetViews() {
        IlvDefaultTreeSetModel set = setSample();
        // With a null comparator the children come out as a, c, e, although they were added as c,
        // a, e.
        IlvTreeListModel list = new IlvTreeSetToTreeListModel(set, null);
        assertEquals(List.of("a", "c", "e"), list.getChildren("r"));
        // The filter applies at every level: c goes from r's children and a2 from a's children.
        IlvFilteredTreeListModel filtered = new IlvFilteredTreeListModel(list, new Excluding("c", "a2"));
        assertEquals(List.of("a", "e"), filtered.getChildren("r"));
        assertEquals(List.of("a1"), filtered.getChildren("a"));
        // Reverse order on the already filtered children gives e before a.
        IlvSortedTreeListModel sorted = new IlvSortedTreeListModel(filtered, Comparator.reverseOrder());
        assertEquals(List.of("e", "a"), sorted.getChildren("r"));
        IlvSubTreeListModel sub = new IlvSubTreeListModel(sorted, "a");
        assertEquals("a", sub.getRoot());
        // Paths in the sub-tree view start at its own root a, not at r.
        assertEquals(path("a", "a1"), sub.getPath("a1"));

        IlvTreeSetModel backToSet = new IlvTreeListToTreeSetModel(list);
        IlvFilteredTreeSetModel filteredSet = new IlvFilteredTreeSetModel(backToSet, new Excluding("e"));
        // This chain is built on the unfiltered list, so c and a2 are visible again and only e is
        // excluded.
        assertEquals(Set.of("a", "c"), new HashSet<>(filteredSet.getChildren("r")));
        IlvSubTreeSetModel subSet = new IlvSubTreeSetModel(filteredSet, "a");
        assertEquals(Set.of("a1", "a2"), new HashSet<>(subSet.getChildren("a")));

        backToSet.setValueAt(9.0, "a2", 0);
        // A write through the list-to-set adapter passes down both adapters to the original set
        // tree.
        assertEquals(9.0, set.getDoubleAt("a2", 0));
        set.setDoubleAt(7, "a1", 0);
        // A change at the bottom set reaches views several layers up: the sorted sub-tree and the
        // filtered sub-set.
        assertEquals(7.0, sub.getDoubleAt("a1", 0));
        assertEquals(7.0, subSet.getDoubleAt("a1", 0));
        set.addChild("a3", "a");
        // a3 shows in reverse order before a1 in the sorted sub-tree, while a2 is still filtered
        // out there.
        assertEquals(List.of("a3", "a1"), sub.getChildren("a"));
        assertTrue(subSet.getChildren("a").contains("a3"));
    }

    @Test
    void severalInsertedChildrenLandAtTheirSortedPlaces() {
        IlvDefaultTreeSetModel set = new IlvDefaultTreeSetModel(COLUMNS);
        set.setRoot("r");
        set.addChildren(new Object[] { "e", "a", "c" }, "r");
        IlvTreeSetToTreeListModel fromSet = new IlvTreeSetToTreeListModel(set, null);
        // Reads r's children once before the recorder is attached, so the expected log starts from
        // this known order a, c, e.
        fromSet.getChildren("r");
        TreeListRecorder setRec = new TreeListRecorder();
        fromSet.addTreeListModelListener(setRec);
        set.addChildren(new Object[] { "d", "b" }, "r");
        assertEquals(List.of("a", "b", "c", "d", "e"), fromSet.getChildren("r"));
        // Both new children arrive in one BEGIN/END series, one insertion each at its sorted
        // index. b goes in at 1 between a and c; d then goes in at 3, counting b already inserted.
        assertEquals(List.of("BEGIN", "CHANGED r[][b]@1", "CHANGED r[][d]@3", "END"), setRec.log);

        IlvDefaultTreeListModel tree = new IlvDefaultTreeListModel(COLUMNS);
        tree.setRoot("r");
        tree.insertChildren(new Object[] { "e", "a", "c" }, "r", 0);
        IlvSortedTreeListModel sorted = new IlvSortedTreeListModel(tree, null);
        sorted.getChildren("r");
        TreeListRecorder rec = new TreeListRecorder();
        sorted.addTreeListModelListener(rec);
        // The sorted view ignores the position 1 given to the list and places the children by
        // order alone.
        tree.insertChildren(new Object[] { "d", "b" }, "r", 1);
        assertEquals(List.of("a", "b", "c", "d", "e"), sorted.getChildren("r"));
        assertEquals(List.of("BEGIN", "CHANGED r[][b]@1", "CHANGED r[][d]@3", "END"), rec.log);

        rec.log.clear();
        tree.removeChildren(new Object[] { "d", "b" }, "r", 1);
        assertEquals(List.of("a", "c", "e"), sorted.getChildren("r"));
        assertEquals("BEFORE_REMOVED r[b][]@1", rec.log.get(1));
        // After b leaves index 1, the list is a, c, d, e, so d is reported removed at index 2
        // rather than its earlier 3.
        assertEquals("CHANGED r[d][]@2", rec.log.get(6));
    }

    @Test
    void aChangedValueMovesTheNodeToItsSortedPlace() {
        IlvDefaultTreeListModel tree = new IlvDefaultTreeListModel(COLUMNS);
        tree.setRoot("r");
        tree.insertChildren(new Object[] { "x", "y", "z" }, "r", 0);
        tree.setDoubleAt(1, "x", 0);
        tree.setDoubleAt(2, "y", 0);
        tree.setDoubleAt(3, "z", 0);
        IlvSortedTreeListModel sorted = new IlvSortedTreeListModel(
                tree, Comparator.comparingDouble(o -> tree.getDoubleAt(o, 0)));
        assertEquals(List.of("x", "y", "z"), sorted.getChildren("r"));
        TreeListRecorder rec = new TreeListRecorder();
        sorted.addTreeListModelListener(rec);
        tree.setDoubleAt(5, "x", 0);
        assertEquals(List.of("y", "z", "x"), sorted.getChildren("r"));
        assertEquals(List.of("BEFORE_DATA_CHANGE [r, x] 0", "BEGIN", "BEFORE_REMOVED r[x][]@0",
                             "DURING_REMOVED r[x][]@0", "CHANGED r[x][]@0", "CHANGED r[][x]@2", "END"), rec.log);
        rec.log.clear();
        tree.setDoubleAt(2.5, "y", 0);
        // y at 2.5 still sorts before z at 3, so it stays put and only a data change is reported.
        assertEquals(List.of("BEFORE_DATA_CHANGE [r, y] 0", "DATA_CHANGED [r, y] 0"), rec.log);
    }

    @Test
    void aChangedFilterRemovesAndInsertsChildrenAtTheirFilteredIndex() {
        IlvDefaultTreeSetModel set = setSample();
        IlvTreeSetToTreeListModel list = new IlvTreeSetToTreeListModel(set, null);
        Excluding filter = new Excluding("c");
        IlvFilteredTreeListModel filtered = new IlvFilteredTreeListModel(list, filter);
        TreeListRecorder rec = new TreeListRecorder();
        filtered.addTreeListModelListener(rec);
        filter.exclude("a", "x");
        assertEquals(List.of("c", "e"), filtered.getChildren("r"));
        assertEquals(List.of("BEGIN", "BEFORE_REMOVED r[a][]@0", "CHANGED r[a][]@0", "CHANGED r[][c]@0", "END"),
                     rec.log, "the set model below sends no during-removal event");
        // A node the filter rejects is not part of the filtered tree, so asking for its children
        // throws.
        assertThrows(IllegalArgumentException.class, () -> filtered.getChildren("a"));

        rec.log.clear();
        set.addChildren(new Object[] { "x", "d" }, "e");
        assertEquals(List.of("d"), filtered.getChildren("e"));
        // x is still excluded, so of the two new children only d is inserted, at index 0.
        assertEquals(List.of("BEGIN", "CHANGED e[][d]@0", "END"), rec.log);
        filter.exclude("r");
        // Once the root is rejected, the filtered view has no root.
        assertNull(filtered.getRoot());
    }

    @Test
    void aSubTreeFollowsItsFocusOutOfAndBackIntoTheTree() {
        IlvDefaultTreeListModel tree = new IlvDefaultTreeListModel(COLUMNS);
        tree.setRoot("r");
        tree.addChild("r", "a");
        tree.addChild("a", "f");
        tree.addChild("f", "f1");
        // The view covers only f and the nodes below it.
        IlvSubTreeListModel sub = new IlvSubTreeListModel(tree, "f");
        TreeListRecorder rec = new TreeListRecorder();
        sub.addTreeListModelListener(rec);
        tree.setValueAt(2.0, "f1", 0);
        tree.addChild("f", "f2");
        tree.addChild("r", "b");
        // Changes inside f's subtree are reported with paths starting at f; adding b under r,
        // outside the subtree, sends nothing.
        assertEquals(List.of("BEFORE_DATA_CHANGE [f, f1] 0", "DATA_CHANGED [f, f1] 0", "CHANGED f[][f2]@1"), rec.log);

        rec.log.clear();
        tree.removeChild("r", "a");
        assertNull(sub.getRoot());
        // Removing a takes f out of the tree, so the view loses its root and reports f removed
        // under a null parent.
        assertEquals(List.of("BEFORE_REMOVED null[f][]@0", "DURING_REMOVED null[f][]@0", "CHANGED null[f][]@0"), rec.log);
        rec.log.clear();
        tree.addChild("b", "f");
        assertEquals("f", sub.getRoot());
        // Once f is back in the tree under b, the view takes it as its root again and reports it
        // inserted under a null parent. Its path is just f, whatever lies above it.
        assertEquals(List.of("CHANGED null[][f]@0"), rec.log);
        assertEquals(path("f"), sub.getPath("f"));
    }
}
