/*
 * Tests of chart axes: how data points map to display coordinates and back through the visible
 * ranges and axis transformers, how visible ranges follow the data until one is set, and how a
 * local zoom transformer bounds the visible range. Charts come from the IlvChartTest helpers, with
 * one value series per array, indexed along x.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class IlvAxisTest {

    /**
     * No delta is passed, so the interval's own equality decides the match.
     */
    private static void assertRange(double min, double max, IlvDataInterval range) {
        assertEquals(new IlvDataInterval(min, max), range);
    }

    @Test
    void dataIsProjectedThroughTheVisibleRangesAndBack() {
        IlvChart chart = IlvChartTest.chart(new double[] { 0, 4, 2 });
        IlvChartTest.paint(chart);
        Rectangle plot = chart.getChartArea().getDrawRect();
        // The x values 0..2 and y values 0..4 fill the plot, so (0,0) lands at the bottom-left
        // corner and (2,4) at the top-right, since screen y grows downward.
        IlvDoublePoints p = new IlvDoublePoints(2, new double[] { 0, 2 }, new double[] { 0, 4 });
        chart.toDisplay(p, 0);
        assertEquals(plot.x, p.getX(0), 1e-9);
        assertEquals(plot.y + plot.height, p.getY(0), 1e-9);
        assertEquals(plot.x + plot.width, p.getX(1), 1e-9);
        assertEquals(plot.y, p.getY(1), 1e-9);

        chart.getXAxis().setVisibleRange(1, 3);
        p = new IlvDoublePoints(1, new double[] { 2 }, new double[] { 1 });
        chart.toDisplay(p, 0);
        // With x in 1..3, x=2 is at the middle; y=1 of 0..4 is a quarter up from the bottom, hence
        // plot.y + 0.75 * height.
        assertEquals(plot.x + plot.width / 2.0, p.getX(0), 1e-9);
        assertEquals(plot.y + plot.height * 0.75, p.getY(0), 1e-9);

        chart.getXAxis().setTransformer(new IlvLocalZoomAxisTransformer(1.5, 2.5, 1.5, true));
        p = new IlvDoublePoints(3, new double[] { 1.2, 2, 2.9 }, new double[] { 0, 1, 4 });
        chart.toDisplay(p, 0);
        // Mapping through the local zoom and back must give the data values again.
        chart.toData(p, 0);
        assertArrayEquals(new double[] { 1.2, 2, 2.9 }, new double[] { p.getX(0), p.getX(1), p.getX(2) }, 1e-9);
        assertArrayEquals(new double[] { 0, 1, 4 }, new double[] { p.getY(0), p.getY(1), p.getY(2) }, 1e-9);

        // a value the transformer refuses is dropped alone
        chart.getXAxis().setTransformer(new IlvAxisTransformer() {
            // Rejects non-positive values, so x=0 below cannot be mapped.
            public double apply(double value) throws IlvAxisTransformerException {
                if (value <= 0) {
                    throw new IlvAxisTransformerException();
                }
                return Math.log(value);
            }

            public double inverse(double value) {
                return Math.exp(value);
            }
        });
        p = new IlvDoublePoints(2, new double[] { 0, 2 }, new double[] { 0, 0 });
        chart.toDisplay(p, 0);
        assertTrue(Double.isNaN(p.getX(0)));
        assertFalse(Double.isNaN(p.getX(1)));
    }

    @Test
    void rangesFollowTheDataUntilAVisibleRangeIsSet() {
        assertRange(0, 1, new IlvChart().getXAxis().getVisibleRange());
        // The NaN is left out of the y range, and the longest series (three values) gives x 0..2.
        IlvChart chart = IlvChartTest.chart(new double[] { 1, 5 }, new double[] { -2, Double.NaN, 3 });
        IlvAxis x = chart.getXAxis();
        IlvAxis y = chart.getYAxis(0);
        assertRange(0, 2, x.getVisibleRange());
        assertRange(-2, 5, y.getVisibleRange());
        IlvDataSet ds = IlvChartTest.dataSet(chart, 0);
        ds.addData(7, 9);
        assertRange(0, 7, x.getVisibleRange());
        assertRange(-2, 9, y.getDataRange());

        x.setVisibleRange(2, 4);
        ds.addData(8, 1);
        assertRange(2, 4, x.getVisibleRange());
        assertRange(0, 8, x.getDataRange());
        // Scrolling by (1, -2) shifts x 2..4 to 3..5 and y -2..9 to -4..7.
        chart.scroll(1, -2, 0);
        assertRange(3, 5, x.getVisibleRange());
        assertRange(-4, 7, y.getVisibleRange());

        IlvChart flat = IlvChartTest.chart(new double[] { 3 });
        // A single value 3 gives an empty range, widened by one on each side.
        assertRange(2, 4, flat.getYAxis(0).getVisibleRange());
    }

    @Test
    void theTransformerValidatesTheVisibleRange() {
        IlvChart chart = IlvChartTest.chart(new double[] { 0, 1, 2 });
        IlvAxis x = chart.getXAxis();
        IlvLocalZoomAxisTransformer zoom = new IlvLocalZoomAxisTransformer(1, 5, 2, false);
        x.setTransformer(zoom);
        assertSame(x, zoom.getAxis());
        // The visible range 0..2 widens to hold the zoom range 1..5.
        assertRange(0, 5, x.getVisibleRange());
        assertFalse(zoom.setZoomRange(4, 8));
        assertRange(1, 5, zoom.getZoomRange());
        x.setVisibleRange(6, 7);
        // The range 6..7 is widened down to 1 to keep the zoom range visible.
        assertRange(1, 7, x.getVisibleRange());
        x.setTransformer(null);
        assertNull(zoom.getAxis());
    }
}
