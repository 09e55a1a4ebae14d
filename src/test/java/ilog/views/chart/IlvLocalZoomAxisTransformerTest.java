/*
 * Checks the values that IlvLocalZoomAxisTransformer maps when it zooms [4,6] by a factor of 2,
 * which widens that range to [3,7]. Both the non-continuous and the continuous mode are tested,
 * and inverse is checked to undo apply.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IlvLocalZoomAxisTransformerTest {

    @Test
    void invertsWithoutAnAxis() throws IlvAxisTransformerException {
        IlvLocalZoomAxisTransformer zoom = new IlvLocalZoomAxisTransformer(4, 6, 2, false);
        assertEquals(3, zoom.apply(4));
        assertEquals(4, zoom.inverse(3));
        assertEquals(5.5, zoom.inverse(zoom.apply(5.5)), 1e-9);
        // 3.5 lies under the widened range and maps onto its edge at 3, while values outside, such
        // as 1, survive a round trip.
        assertEquals(3, zoom.apply(3.5));
        assertEquals(1, zoom.inverse(zoom.apply(1)));
    }

    @Test
    void continuousZoomStretchesBothSidesAndInvertsThem() throws IlvAxisTransformerException {
        // Eleven zero points give the transformer an axis whose data runs from 0 to 10.
        IlvChart chart = IlvChartTest.chart(new double[11]);
        IlvLocalZoomAxisTransformer zoom = new IlvLocalZoomAxisTransformer(4, 6, 2, true);
        chart.getXAxis().setTransformer(zoom);
        double[] values = { 1, 5, 8, 10 };
        // [0,4] is squeezed into [0,3], so 1 gives 3/4 = 0.75. [6,10] goes into [7,10], so 8 gives
        // 7 + 2 * 3/4 = 8.5. The center 5 and the end 10 stay put.
        double[] expected = { 0.75, 5, 8.5, 10 };
        for (int i = 0; i < values.length; i++) {
            assertEquals(expected[i], zoom.apply(values[i]), 1e-9);
            assertEquals(values[i], zoom.inverse(expected[i]), 1e-9);
        }
        // The array form gives the same values as apply on each value.
        assertArrayEquals(expected, zoom.apply(values.clone(), values.length), 1e-9);
        // a factor that would take the zoomed range past the visible one is refused
        assertFalse(zoom.setZoomFactor(20));
        assertEquals(2, zoom.getZoomFactor());
    }
}
