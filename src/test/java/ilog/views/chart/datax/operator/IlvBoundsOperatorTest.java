/*
 * Tests the bounds operator, which tracks the smallest and largest value of one column across a
 * list or table model. It recomputes as the model changes, tells its operator listeners, and waits
 * for a batch to end before doing so. text turns the operator value into "{min,max}", or "null"
 * when there is no value.
 */
package ilog.views.chart.datax.operator;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvBoundsOperatorTest {

    private static String text(Object bounds) {
        IlvBoundsOperator.Bounds b = (IlvBoundsOperator.Bounds) bounds;
        // The cast also accepts null, which the operator returns when it has no value.
        return b == null ? "null" : "{" + b.min + "," + b.max + "}";
    }

    @Test
    void liveColumnBounds() {
        IlvDataColumnInfo v = new IlvDefaultDataColumnInfo("v", Double.class);
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(new IlvDataColumnInfo[] { v });
        model.addObject("a", new Object[] { 3.0 });
        model.addObject("b", new Object[] { 7.0 });
        model.addObject("c", new Object[] { 5.0 });
        IlvBoundsOperator bounds = new IlvBoundsOperator();
        // The third argument is a comparator. With null, values are compared in their natural
        // order, which gives {3.0,7.0} here.
        bounds.attach(model, v, null);
        assertEquals("{3.0,7.0}", text(bounds.getOperatorValue()));
        List<String> seen = new ArrayList<>();
        bounds.addOperatorListener(e -> seen.add(text(bounds.getOperatorValue())));
        // One change brings exactly one notice, which already shows the new maximum.
        model.addObject("d", new Object[] { 10.0 });
        assertEquals(List.of("{3.0,10.0}"), seen);
    }

    @Test
    void batchesDeferTheRecomputationAndColumnRemovalClearsTheValue() {
        IlvDataColumnInfo x = new IlvDefaultDataColumnInfo("x", Double.class);
        IlvDefaultFlatTableModel table = new IlvDefaultFlatTableModel(2, new IlvDataColumnInfo[] { x });
        table.setDoubleAt(4, 0, 0);
        table.setDoubleAt(-1, 1, 0);
        IlvBoundsOperator bounds = new IlvBoundsOperator();
        // Values are ranked by absolute value, so -1.0 is the minimum and 4.0 the maximum.
        bounds.attach(table, x, Comparator.<Object, Double>comparing(o -> Math.abs((Double) o)));
        assertEquals("{-1.0,4.0}", text(bounds.getOperatorValue()));
        List<String> seen = new ArrayList<>();
        bounds.addOperatorListener(e -> seen.add(text(bounds.getOperatorValue())));
        table.startBatch();
        table.setDoubleAt(-9, 0, 0);
        table.removeRow(1);
        // Nothing is reported while the batch is open.
        assertEquals(List.of(), seen);
        table.endBatch();
        // One notice after the batch: only row 0, holding -9, is left, so min = max = -9.0.
        assertEquals(List.of("{-9.0,-9.0}"), seen);
        table.removeColumn(0);
        // Removing the watched column sends one more notice and leaves the value null.
        assertEquals(List.of("{-9.0,-9.0}", "null"), seen);
        // A second attach throws while the operator is still attached, even though its column is
        // gone.
        assertThrows(IllegalStateException.class, () -> bounds.attach(table, x, null));
        bounds.detach();
        assertNull(bounds.getOperatorValue());
    }
}
