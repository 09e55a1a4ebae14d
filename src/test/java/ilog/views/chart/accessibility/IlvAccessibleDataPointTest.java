/*
 * Checks identity and viewability of IlvAccessibleDataPoint on a series of four points. Points
 * built from the renderer and from an IlvAccessibleDataSet compare and hash equal when they have
 * the same index. A point stops being viewable when its index is past the end, when its Y is
 * undefined through the undefined value or NaN, or when its renderer is in no chart.
 */
package ilog.views.chart.accessibility;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvAreaChartRenderer;

import org.junit.jupiter.api.Test;

class IlvAccessibleDataPointTest {

    @Test
    void handlesOfTheSamePointAreEqualAndUndefinedPointsAreNotViewable() {
        IlvChart chart = new IlvChart();
        IlvChartRenderer r = new IlvAreaChartRenderer();
        r.setDataSource(new IlvDefaultDataSource(new double[][] { { 1, 2, 3, 4 } }, 0,
                                                 new String[] { "S" }, null));
        chart.addRenderer(r);
        IlvDataSet ds = r.getDataSource().getDataSet(0);

        IlvAccessibleDataPoint p = new IlvAccessibleDataPoint(r, ds, 2);
        IlvAccessibleDataPoint q = new IlvAccessibleDataPoint(new IlvAccessibleDataSet(r, ds), 2);
        assertEquals(p, q);
        assertEquals(p.hashCode(), q.hashCode());
        assertNotEquals(p, new IlvAccessibleDataPoint(r, ds, 1));
        assertTrue(p.isViewable());
        // Index 4 is one past the last of four points.
        assertFalse(new IlvAccessibleDataPoint(r, ds, 4).isViewable());

        ((IlvAbstractDataSet) ds).setUndefValue(3.0);
        assertFalse(p.isViewable());
        ((IlvAbstractDataSet) ds).setUndefValue(null);
        // With the undefined value cleared, a NaN Y at index 2 also hides the point, while index 1
        // stays viewable.
        ds.setData(2, 2, Double.NaN);
        assertFalse(p.isViewable());
        assertTrue(new IlvAccessibleDataPoint(r, ds, 1).isViewable());

        // This renderer was never added to a chart.
        assertFalse(new IlvAccessibleDataPoint(new IlvAreaChartRenderer(), ds, 1).isViewable());
        // A null renderer or data set is refused.
        assertThrows(IllegalArgumentException.class, () -> new IlvAccessibleDataSet(null, ds));
        assertThrows(IllegalArgumentException.class, () -> new IlvAccessibleDataSet(r, null));
    }
}
