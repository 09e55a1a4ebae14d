/*
 * Tests the default tree list model: a rooted tree of objects whose children keep their order,
 * with column values per node. Listeners get entries that read as parent[removed][added]@index.
 * sample builds the five-node tree that the operator test also uses, and list collects an iterator
 * into a list. The tests cover child edits, root replacement, column shifts, clone independence,
 * and pre-order and post-order traversal.
 */
package ilog.views.chart.datax.tree.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

public class IlvDefaultTreeListModelTest {

    /** r -> {a -> {a1, a2}, b}, with a Double column "v" and an Object column "name". */
    public static IlvDefaultTreeListModel sample() {
        IlvDefaultTreeListModel model = new IlvDefaultTreeListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("v", Double.class), new IlvDefaultDataColumnInfo("name", String.class) });
        model.setRoot("r");
        model.addChild("r", "a");
        model.addChild("r", "b");
        // Both children go to index 0 of a in the given order, giving a1, a2.
        model.insertChildren(new Object[] { "a1", "a2" }, "a", 0);
        return model;
    }

    static List<Object> list(Iterator it) {
        List<Object> result = new ArrayList<>();
        it.forEachRemaining(result::add);
        return result;
    }

    @Test
    void childrenAreOrderedAndChangesAreToldWithTheirIndex() {
        IlvDefaultTreeListModel model = sample();
        TreeListRecorder rec = new TreeListRecorder();
        model.addTreeListModelListener(rec);
        // c goes in between a and b.
        model.insertChild("r", "c", 1);
        model.removeChild("a", "a2");
        model.setChildren("b", List.of("b1"));
        assertEquals(List.of("a", "c", "b"), model.getChildren("r"));
        // A removal sends three entries for the same change, a2 at index 1. An insertion or a
        // setChildren on an empty node sends one.
        assertEquals(List.of("CHANGED r[][c]@1",
                             "BEFORE_REMOVED a[a2][]@1", "DURING_REMOVED a[a2][]@1", "CHANGED a[a2][]@1",
                             "CHANGED b[][b1]@0"), rec.log);
        assertEquals("b", model.getParent("b1"));
        assertEquals(new TreePath(new Object[] { "r", "b", "b1" }), model.getPath("b1"));
        // a child listed twice is refused before the old children go
        assertThrows(IllegalArgumentException.class, () -> model.setChildren("b", List.of("b2", "b2")));
        assertEquals(List.of("b1"), model.getChildren("b"));

        rec.log.clear();
        model.removeAllChildren("r");
        // After two entries for the before and during stages, the final entry lists all three
        // removed children at index 0.
        assertEquals("CHANGED r[a, c, b][]@0", rec.log.get(2));
        // a1 went out with its parent a, so it has no path.
        assertThrows(IllegalArgumentException.class, () -> model.getPath("a1"));
        // r is already in the tree, so it cannot be added under itself.
        assertThrows(IllegalArgumentException.class, () -> model.addChild("r", "r"));
        model.setRoot("s");
        assertEquals("CHANGED null[r][]@0", rec.log.get(5));
        // Entries 5 and 6 are the removal of the old root and the addition of the new one, both
        // with null as the parent.
        assertEquals("CHANGED null[][s]@0", rec.log.get(6));
    }

    @Test
    void valuesFollowColumnChangesAndClonesAreIndependent() {
        IlvDefaultTreeListModel model = sample();
        model.setDoubleAt(1.5, "a1", 0);
        model.setValueAt("B", "b", 1);
        TreeListRecorder rec = new TreeListRecorder();
        model.addTreeListModelListener(rec);
        // Writing an equal value sends no event.
        model.setValueAt("B", "b", 1);
        assertEquals(List.of(), rec.log);
        model.insertColumn(1, new IlvDefaultDataColumnInfo("w", Object.class));
        model.removeColumn(0);
        assertEquals("B", model.getValueAt("b", 1));
        // w goes in at 1 and v is removed from 0, so name moves from 2 to 1, and a1's column 0 is
        // now w, which holds null.
        assertNull(model.getValueAt("a1", 0));
        assertEquals(List.of("COLUMN_ADDED 1 w", "BEFORE_COLUMN_REMOVED 0", "COLUMN_REMOVED 0 v"), rec.log);

        IlvDefaultTreeListModel copy = (IlvDefaultTreeListModel) model.clone();
        copy.setValueAt("C", "b", 1);
        assertEquals("B", model.getValueAt("b", 1));
        // The copy keeps the children, and its writes leave the original unchanged.
        assertEquals(List.of("a1", "a2"), copy.getChildren("a"));
    }

    @Test
    void iteratorsVisitNodesBeforeOrAfterTheirChildren() {
        IlvDefaultTreeListModel model = sample();
        // Pre-order visits each node before its children, and post-order visits it after them, in
        // child order.
        assertEquals(List.of("r", "a", "a1", "a2", "b"), list(model.preOrderIterator()));
        assertEquals(List.of("a1", "a2", "a", "b", "r"), list(model.postOrderIterator()));
        // A model with no root yields empty iterators.
        assertFalse(new IlvDefaultTreeListModel().preOrderIterator().hasNext());
        assertFalse(new IlvDefaultTreeListModel().postOrderIterator().hasNext());
    }
}
