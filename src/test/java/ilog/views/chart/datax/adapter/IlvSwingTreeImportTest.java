/*
 * Checks adapters that import a Swing tree. IlvTreeToTreeListModel and IlvTreeToFlatTableModel
 * read node values through an IlvPropertyConnector, and IlvTreeTableToTreeListModel reads them
 * from a tree model that offers column methods. Each node holds a map of its properties as its
 * user object. NodeConnector reads and writes that map and tells the node's listeners of each
 * change, and TreeTable reads the same map by column name. JUnit creates an instance per test, so
 * each test gets a fresh fixture tree r -> {a -> {a1}, b}. The tests cover values, structure,
 * Swing changes turned into model events, and listeners being dropped for removed nodes.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.list.TreeListRecorder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/** Swing trees imported through a property connector. */
class IlvSwingTreeImportTest {

    /** Reads the properties of a node from the map it holds, and tells each node's listeners of its changes. */
    static class NodeConnector implements IlvPropertyConnector {
        /**
         * Listeners are kept per node; once removed, a node's list stays present but empty, which
         * the assertions on a and a1 depend on.
         */
        final Map<Object, List<PropertyChangeListener>> listeners = new HashMap<>();

        @SuppressWarnings("unchecked")
        static Map<String, Object> properties(Object node) {
            // Expects a DefaultMutableTreeNode whose user object is a property map; anything else
            // fails the cast.
            return (Map<String, Object>) ((DefaultMutableTreeNode) node).getUserObject();
        }

        public Object getObjectProperty(Object object, String property) { return properties(object).get(property); }

        public void setObjectProperty(Object object, String property, Object value) {
            // put returns the previous value, which goes into the event as its old value, and
            // listeners hear of the change only after it is stored.
            Object old = properties(object).put(property, value);
            // A node that nobody listens to is updated without any notification.
            for (PropertyChangeListener l : listeners.getOrDefault(object, List.of())) {
                l.propertyChange(new PropertyChangeEvent(object, property, old, value));
            }
        }

        /**
         * Only per-node listening is supported and the global methods do nothing, so an adapter
         * has to register on each node it wants to hear from.
         */
        public boolean supportsPerObjectPropertyChangeListener() { return true; }
        public void addPropertyChangeListener(Object o, PropertyChangeListener l) { listeners.computeIfAbsent(o, k -> new ArrayList<>()).add(l); }
        /**
         * Assumes a listener was added for this node earlier, since get gives null for a node that
         * was never registered.
         */
        public void removePropertyChangeListener(Object o, PropertyChangeListener l) { listeners.get(o).remove(l); }
        public boolean supportsGlobalPropertyChangeListener() { return false; }
        public void addPropertyChangeListener(PropertyChangeListener l) { }
        public void removePropertyChangeListener(PropertyChangeListener l) { }
    }

    /** A Swing tree model that also gives column values, as tree table models do. */
    public static class TreeTable extends DefaultTreeModel {
        public TreeTable(DefaultMutableTreeNode root) { super(root); }
        public int getColumnCount() { return 2; }
        /**
         * The column names double as the keys of each node's property map.
         */
        public String getColumnName(int column) { return column == 0 ? "name" : "size"; }
        public Class getColumnClass(int column) { return column == 0 ? String.class : Double.class; }
        public Object getValueAt(Object node, int column) { return NodeConnector.properties(node).get(getColumnName(column)); }
        public void setValueAt(Object value, Object node, int column) { NodeConnector.properties(node).put(getColumnName(column), value); }
    }

    /**
     * The same columns as TreeTable; the values read below show the connector being asked for the
     * property named by each column, e.g. size of a1 is 3.0.
     */
    static final IlvDataColumnInfo[] COLUMNS = {
        new IlvDefaultDataColumnInfo("name", String.class), new IlvDefaultDataColumnInfo("size", Double.class) };

    static DefaultMutableTreeNode node(String name, double size) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("name", name);
        properties.put("size", size);
        // toString returns the name, so event logs and paths show names such as "r" or "a1".
        return new DefaultMutableTreeNode(properties) {
            @Override
            public String toString() { return name; }
        };
    }

    DefaultMutableTreeNode r = node("r", 1), a = node("a", 2), a1 = node("a1", 3), b = node("b", 4);
    TreeTable swing;

    /** r -> {a -> {a1}, b}. */
    IlvSwingTreeImportTest() {
        r.add(a);
        a.add(a1);
        r.add(b);
        // The tree is complete before the model wraps it, so building it sends no events.
        swing = new TreeTable(r);
    }

    @Test
    void swingTreesImportedThroughAPropertyConnector() {
        NodeConnector connector = new NodeConnector();
        IlvTreeToTreeListModel list = new IlvTreeToTreeListModel(swing, connector, COLUMNS);
        assertEquals(r, list.getRoot());
        assertEquals(List.of(a, b), list.getChildren(list.getRoot()));
        assertEquals(List.of(a1), list.getChildren(a));
        // Column 1 is size, and a1's size is 3.0.
        assertEquals(3.0, list.getDoubleAt(a1, 1));
        list.setValueAt(5.0, b, 1);
        assertEquals(5.0, NodeConnector.properties(b).get("size"));

        IlvDataColumnInfo[] columns = { COLUMNS[0], COLUMNS[1], new IlvDefaultDataColumnInfo("path", String.class) };
        IlvTreeToFlatTableModel table = new IlvTreeToFlatTableModel(swing, Integer.MAX_VALUE, connector, columns);
        // Path values are built from each node's name and joined with "/".
        table.setPathValueProperty("name");
        // Rows follow a depth-first order, r, a, a1, b, which puts a1 at row 2 and b at row 3.
        assertEquals(4, table.getRowCount());
        assertEquals("a1", table.getValueAt(2, 0));
        assertEquals("r/a/a1", table.getValueAt(2, IlvColumnUtilities.getColumnIndexByName(table, "path")));
        // The 5.0 written to b through the tree list earlier is read here from the same map.
        assertEquals(5.0, table.getDoubleAt(3, 1));

        // No connector or columns are given; names and types come from TreeTable's column methods.
        IlvTreeTableToTreeListModel fromTable = new IlvTreeTableToTreeListModel(swing);
        assertEquals("size", fromTable.getColumn(1).getName());
        assertEquals(Double.class, fromTable.getColumn(1).getType());
        assertEquals(List.of(a, b), fromTable.getChildren(fromTable.getRoot()));
        assertEquals(List.of(a1), fromTable.getChildren(a));
        assertEquals("a1", fromTable.getValueAt(a1, 0));
    }

    @Test
    void swingChangesBecomeTreeListEventsAndRemovedNodesAreNoLongerListenedTo() {
        NodeConnector connector = new NodeConnector();
        IlvTreeToTreeListModel list = new IlvTreeToTreeListModel(swing, connector, COLUMNS);
        // r's and a's children are read before listening, so these nodes have been visited when
        // the Swing changes arrive.
        list.getChildren(list.getRoot());
        list.getChildren(a);
        TreeListRecorder rec = new TreeListRecorder();
        list.addTreeListModelListener(rec);
        // A change from the connector is reported with the path from the root and column -1.
        connector.setObjectProperty(b, "size", 6.0);
        swing.insertNodeInto(node("c", 0), r, 1);
        swing.removeNodeFromParent(a);
        assertEquals(List.of("DATA_CHANGED [r, b] -1", "CHANGED r[][c]@1", "BEFORE_REMOVED r[a][]@0",
                             "DURING_REMOVED r[a][]@0", "CHANGED r[a][]@0"), rec.log);
        // Removing a drops the listeners on a and its child a1, while b keeps its single one.
        assertEquals(List.of(), connector.listeners.get(a));
        assertEquals(List.of(), connector.listeners.get(a1));
        assertEquals(1, connector.listeners.get(b).size());

        rec.log.clear();
        list.startBatch();
        list.setValueAt(7.0, b, 1);
        list.endBatch();
        // A write through the model reports column 1 once, even though the connector also fires
        // its own per-node event.
        assertEquals(List.of("BEGIN", "DATA_CHANGED [r, b] 1", "END"), rec.log,
                     "a write of the model tells its own event, not the connector's");
    }

    @Test
    void swingChangesBecomeTableRowEvents() {
        IlvDataColumnInfo[] columns = { COLUMNS[0], new IlvDefaultDataColumnInfo("path", String.class) };
        NodeConnector connector = new NodeConnector();
        IlvTreeToFlatTableModel table = new IlvTreeToFlatTableModel(swing, Integer.MAX_VALUE, connector, columns);
        IlvTreeListToFlatModelsTest.TableRecorder rec = new IlvTreeListToFlatModelsTest.TableRecorder();
        table.addFlatTableModelListener(rec);
        // Renaming a1 marks its row 2; c is then inserted as a's first child at row 2, and b, now
        // at row 4, is removed.
        connector.setObjectProperty(a1, "name", "a1'");
        swing.insertNodeInto(node("c", 0), a, 0);
        swing.removeNodeFromParent(b);
        DefaultMutableTreeNode d = node("d", 0);
        // Adding d sends no event on its own; nodeStructureChanged(a) then reports rows 1 to 3 as
        // changed and adds d at row 4.
        a1.add(d);
        swing.nodeStructureChanged(a);
        assertEquals(List.of("DATA_CHANGED 2-2 -1", "ADDED 2-2", "REMOVED 4-4", "DATA_CHANGED 1-3 -1", "ADDED 4-4"),
                     rec.log);
        assertEquals("d", table.getValueAt(4, 0));
        assertEquals(List.of(), connector.listeners.get(b), "removed rows are no longer listened to");

        // index paths: emptying a node leaves no sibling to renumber
        table.setPathValueProperty("%index");
        rec.log.clear();
        swing.removeNodeFromParent(d);
        assertEquals(List.of("REMOVED 4-4"), rec.log);
        assertEquals("0/0/1", table.getValueAt(3, 1));

        // a tree that gets its root later
        DefaultTreeModel empty = new DefaultTreeModel(null);
        IlvTreeToFlatTableModel late = new IlvTreeToFlatTableModel(empty, Integer.MAX_VALUE, connector, columns);
        late.addFlatTableModelListener(rec);
        rec.log.clear();
        empty.setRoot(b);
        assertEquals(List.of("ADDED 0-0"), rec.log);
        assertEquals("b", late.getValueAt(0, 0));
        empty.setRoot(null);
        assertEquals(List.of("ADDED 0-0", "REMOVED 0-0"), rec.log);
        assertEquals(0, late.getRowCount());
    }

    @Test
    void treeTableChangesBecomeTreeListEvents() {
        IlvTreeTableToTreeListModel list = new IlvTreeTableToTreeListModel(swing);
        list.getChildren(list.getRoot());
        TreeListRecorder rec = new TreeListRecorder();
        list.addTreeListModelListener(rec);
        swing.nodeChanged(b);
        DefaultMutableTreeNode c = node("c", 0);
        swing.insertNodeInto(c, r, 0);
        list.setValueAt(8.0, c, 1);
        assertEquals(8.0, NodeConnector.properties(c).get("size"));
        assertEquals(List.of("DATA_CHANGED [r, b] -1", "CHANGED r[][c]@0", "DATA_CHANGED [r, c] 1"), rec.log);
        assertThrows(UnsupportedOperationException.class, () -> list.addChild(r, node("x", 0)));
    }
}
