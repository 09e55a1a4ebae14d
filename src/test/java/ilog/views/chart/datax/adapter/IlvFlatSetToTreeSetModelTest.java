/*
 * Checks that a flat set grouped by a string column becomes a tree with one child of the root per
 * distinct value and the rows as leaves under it. It also checks that the tree follows later
 * removals and additions in the base. render turns a subtree into one string with children sorted
 * by their text, so the assertions do not depend on set order.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.partition.IlvStringPartitionerFactory;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;

import java.util.List;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class IlvFlatSetToTreeSetModelTest {

    /** Renders a node and its children, sorted by name since a set keeps no order. */
    static String render(IlvTreeSetModel tree, Object node) {
        // Keyed by each child's text, so the map hands back the rendered children in sorted order
        // whatever order the set yields.
        TreeMap<String, String> children = new TreeMap<>();
        for (Object child : tree.getChildren(node))
            children.put(child.toString(), render(tree, child));
        // A leaf prints as its name alone, and a node with children prints as its name followed by
        // the bracketed children, as in "FR[a, c]".
        return children.isEmpty() ? node.toString() : node + children.values().toString();
    }

    @Test
    void setGroupedByCountry() {
        IlvDefaultFlatSetModel rows = new IlvDefaultFlatSetModel(List.of("a", "b", "c"),
            new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("country", String.class) });
        rows.setValueAt("FR", "a", 0);
        rows.setValueAt("US", "b", 0);
        rows.setValueAt("FR", "c", 0);
        IlvFlatSetToTreeSetModel tree = new IlvFlatSetToTreeSetModel(rows, new IlvStringPartitionerFactory(rows.getColumn(0)));
        assertEquals("(root)[FR[a, c], US[b]]", render(tree, tree.getRoot()));
        // Removing both FR rows empties that group, and the expected string shows the FR node gone
        // with them.
        rows.removeObjects(new Object[] { "a", "c" });
        assertEquals("(root)[US[b]]", render(tree, tree.getRoot()));
        rows.addObjects(new Object[] { "d" });
        // Row d never gets a country value; the expected string shows its group node printing as
        // nothing before the bracket, sorted ahead of US.
        assertEquals("(root)[[d], US[b]]", render(tree, tree.getRoot()));
    }

    @Test
    void rowsLeaveWhenTheBaseSendsNoBeforeRemovalEvent() {
        IlvDefaultFlatListModel list = IlvFlatListToTreeListModelTest.rows(String.class, "FR", "US");
        IlvFlatSetToTreeSetModel tree = new IlvFlatSetToTreeSetModel(new IlvFlatListToFlatSetModel(list, 8),
                                                                     new IlvStringPartitionerFactory(list.getColumn(0)));
        // The expected tree has the removed row gone, along with its emptied group.
        list.removeObjects(new Object[] { "a" }, 0);
        assertEquals("(root)[US[b]]", render(tree, tree.getRoot()));
    }
}
