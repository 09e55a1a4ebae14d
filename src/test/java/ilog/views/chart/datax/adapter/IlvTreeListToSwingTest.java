/*
 * Checks that tree list models can be shown by Swing in two ways: through IlvTreeListToTreeModel,
 * a javax.swing TreeModel for a JTree, and through a tree table adapter. The tree table adapter is
 * asked by class to implement one of the interfaces declared here. Those interfaces and
 * TreeTableEvent only fix the shape the adapter must fill. The event keeps just a text form of its
 * constructor arguments, so the tests can compare what the adapter reported.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModelTest;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** Tree list models shown by Swing trees and tree tables. */
class IlvTreeListToSwingTest {

    /** The column methods of a tree table model. */
    public interface PlainTreeTableModel extends TreeModel {
        /**
         * The column methods only, with no way to add listeners, so an adapter targeting this
         * interface has no one to notify.
         */
        int getColumnCount();
        String getColumnName(int column);
        Class getColumnClass(int column);
        Object getValueAt(Object node, int column);
        void setValueAt(Object value, Object node, int column);
        boolean isCellEditable(Object node, int column);
    }

    /** A tree table model that also tells listeners of row changes. */
    public interface TreeTableModel extends PlainTreeTableModel {
        /**
         * Adds listener registration, so an adapter targeting this interface must report row
         * changes.
         */
        void addTreeTableModelListener(TreeTableListener listener);
        void removeTreeTableModelListener(TreeTableListener listener);
    }

    public interface TreeTableListener {
        void treeTableChanged(TreeTableEvent event);
    }

    /**
     * The adapter reports changes through one of these two constructors: a single-row structure
     * form and a row-range form with column and type. Each collapses into the text field.
     */
    public static class TreeTableEvent {
        final String text;

        public TreeTableEvent(TreeTableModel source, int row) { text = "STRUCTURE " + row; }
        public TreeTableEvent(TreeTableModel source, int first, int last, int column, int type) {
            text = "ROWS " + first + "-" + last + " " + column + " " + type;
        }
    }

    @Test
    void treeListModelsShownBySwing() {
        IlvDefaultTreeListModel tree = IlvDefaultTreeListModelTest.sample();
        JTree jtree = new JTree(new IlvTreeListToTreeModel(tree));
        jtree.expandPath(new TreePath(new Object[] { "r", "a" }));
        // Once a is expanded, the JTree shows 5 rows, and a's child a2 is the fourth visible row
        // (index 3).
        assertEquals(5, jtree.getRowCount());
        assertEquals(new TreePath(new Object[] { "r", "a", "a2" }), jtree.getPathForRow(3));
        tree.addChild("a", "a3");
        // The JTree gains a row for a3 without any call on it, so the adapter passed the insertion
        // on as a Swing event.
        assertEquals(6, jtree.getRowCount());
        jtree.setSize(200, 120);
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_ARGB);
        // Painting into an off-screen image runs the renderer over the adapter's nodes; the test
        // only requires that this does not throw.
        jtree.paint(image.getGraphics());

        // The factory returns an object that implements the interface passed in.
        TreeTableModel table = (TreeTableModel) new IlvTreeListToTreeTableModelFactory()
                .createAdapter(tree, TreeTableModel.class);
        assertEquals(3, table.getColumnCount());
        // The last column, named "treenode", holds the node itself, so a1's value there is "a1".
        assertEquals("treenode", table.getColumnName(2));
        assertEquals("a1", table.getValueAt("a1", 2));
        assertEquals(List.of("a1", "a2", "a3"), List.of(table.getChild("a", 0), table.getChild("a", 1), table.getChild("a", 2)));
        List<String> log = new ArrayList<>();
        // A lambda works because TreeTableListener has a single method.
        table.addTreeTableModelListener(e -> log.add(e.text));
        table.setValueAt("B", "b", 1);
        assertEquals("B", tree.getValueAt("b", 1));
        // The write on b reaches the tree and is reported as a range event for row 5, column 1.
        assertEquals(List.of("ROWS 5-5 1 0"), log);
    }

    @Test
    void treeListChangesBecomeSwingTreeEvents() {
        IlvDefaultTreeListModel tree = IlvDefaultTreeListModelTest.sample();
        IlvTreeListToTreeModel swing = new IlvTreeListToTreeModel(tree);
        List<String> log = new ArrayList<>();
        swing.addTreeModelListener(new TreeModelListener() {
            void add(String type, TreeModelEvent e) {
                log.add(type + " " + e.getTreePath() + Arrays.toString(e.getChildIndices()) + Arrays.toString(e.getChildren()));
            }
            public void treeNodesChanged(TreeModelEvent e) { add("CHANGED", e); }
            public void treeNodesInserted(TreeModelEvent e) { add("INSERTED", e); }
            public void treeNodesRemoved(TreeModelEvent e) { add("REMOVED", e); }
            public void treeStructureChanged(TreeModelEvent e) { add("STRUCTURE", e); }
        });
        tree.setDoubleAt(1, "a2", 0);
        tree.insertChild("r", "c", 1);
        tree.removeChild("r", "a");
        tree.setRoot("s");
        // A value change becomes treeNodesChanged with the parent path and child index.
        // insertChild and removeChild become insert and remove events under r. setRoot becomes two
        // structure events: one with a null path, then one for the new root s.
        assertEquals(List.of("CHANGED [r, a][1][a2]", "INSERTED [r][1][c]", "REMOVED [r][0][a]",
                             "STRUCTURE null[]null", "STRUCTURE [s][]null"), log);
        // The old root r is not a child of s, so the index lookup gives -1.
        assertEquals(-1, swing.getIndexOfChild("s", "r"));
    }

    @Test
    void aTargetWithoutListenersReleasesTheRowIndexOfThePreviousOne() {
        List<Object> removed = new ArrayList<>();
        // Counts each call to removeTreeListModelListener so the test can see when the adapter
        // stops listening.
        IlvDefaultTreeListModel tree = new IlvDefaultTreeListModel() {
            @Override
            public void removeTreeListModelListener(TreeListModelListener listener) {
                removed.add(listener);
                super.removeTreeListModelListener(listener);
            }
        };
        tree.setRoot("r");
        IlvTreeListToTreeTableModel adapter = new IlvTreeListToTreeTableModel(tree);
        // The target interface has listener methods, so, as the assertion message below says, the
        // adapter's row index listens to the tree.
        adapter.setTargetModelClass(TreeTableModel.class);
        assertEquals(1, adapter.getColumnCount());
        adapter.setTargetModelClass(PlainTreeTableModel.class);
        // Switching to an interface without listener methods removes exactly one listener from the
        // tree.
        assertEquals(1, removed.size(), "the row index stops listening to the tree");
        assertEquals(PlainTreeTableModel.class, adapter.getColumnClass(0));
        tree.addChild("r", "a");
        // Even with nothing listening, the adapter reads the tree directly, so the new child is
        // counted.
        assertEquals(1, adapter.getChildCount("r"));
    }
}
