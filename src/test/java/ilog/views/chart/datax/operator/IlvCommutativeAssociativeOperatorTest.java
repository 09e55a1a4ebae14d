/*
 * Tests the commutative-associative operator base with Count, which gives every node the value 1,
 * adds the values together, and starts from 0. Attached to the five-node sample tree, the count
 * has to follow child replacements and additions.
 */
package ilog.views.chart.datax.operator;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModelTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvCommutativeAssociativeOperatorTest {

    /** Counts the nodes of a tree. */
    private static final class Count extends IlvCommutativeAssociativeOperator {
        protected Object neutralValue() { return 0; }
        protected Object identity(Object object) { return 1; }
        protected Object combine(Object a, Object b) { return (Integer) a + (Integer) b; }
        protected boolean equalValues(Object a, Object b) { return a.equals(b); }
    }

    @Test
    void replacedChildrenAreCountedOnce() {
        IlvDefaultTreeListModel tree = IlvDefaultTreeListModelTest.sample();
        Count count = new Count();
        count.attach(tree, null, tree.getColumn(0));
        assertEquals(5, count.getOperatorValue());
        List<Object> seen = new ArrayList<>();
        count.addOperatorListener(e -> seen.add(count.getOperatorValue()));
        // The two children of a are replaced by three: 5 - 2 + 3 = 6, with one notice.
        tree.setChildren("a", List.of("a3", "a4", "a5"));
        assertEquals(List.of(6), seen);
        tree.addChild("b", "b1");
        // Adding b1 under b brings the count to 7.
        assertEquals(List.of(6, 7), seen);
    }
}
