/*
 * Builds a chart from arrays with an area renderer and square markers, paints it into a 400 by 300
 * image, and checks pixels at the display positions of data points. The at helper finds those
 * positions through toDisplay. Each test paints before it maps or picks, so that the chart has its
 * size and layout. Tests cover filled areas, markers and a legend icon, and the shift of drawn
 * points under a local zoom on the X axis. They also cover picking of points and areas, selection
 * handles, and the places where picking returns null.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;

class IlvChartTest {

    /**
     * Opaque colours compare equal to getRGB of a TYPE_INT_RGB image, which reports full alpha.
     */
    static final int GREEN = Color.green.getRGB();
    static final int WHITE = Color.white.getRGB();

    /** A chart drawing the series S0, S1... with an area renderer and square markers. */
    static IlvChart chart(double[]... ys) {
        // Series are named S0, S1... in the order of the arrays.
        String[] names = new String[ys.length];
        for (int i = 0; i < ys.length; i++) {
            names[i] = "S" + i;
        }
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        renderer.setMarker(IlvMarkerFactory.getSquareMarker());
        // An X offset of 0 makes the X of point i equal to i.
        renderer.setDataSource(new IlvDefaultDataSource(ys, 0, names, null));
        chart.addRenderer(renderer);
        return chart;
    }

    static IlvDataSet dataSet(IlvChart chart, int index) {
        // Reads from the first renderer, which is the one chart() adds.
        return chart.getRenderer(0).getDataSource().getDataSet(index);
    }

    /** Fills the first series in opaque green. */
    static void greenFill(IlvChart chart) {
        // The area renderer holds a child renderer for each data set, and only the first series'
        // child gets a black stroke and a green fill.
        IlvAreaChartRenderer r = (IlvAreaChartRenderer) chart.getRenderer(0);
        ((IlvSingleChartRenderer) r.getChild(dataSet(chart, 0)))
            .setStyle(new IlvStyle(new BasicStroke(1), Color.black, Color.green));
    }

    static BufferedImage paint(IlvChart chart) {
        chart.setSize(400, 300);
        // The chart is not shown in a window, so the chart and its legend are laid out by hand;
        // the legend items need bounds for the icon check.
        chart.doLayout();
        chart.getLegend().doLayout();
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    /** Where a data point is drawn, in the coordinates of the chart area (at 0,0 in the chart). */
    static Point at(IlvChart chart, double x, double y) {
        IlvDoublePoints p = new IlvDoublePoints(1, new double[] { x }, new double[] { y });
        // The point is converted in place, then rounded to the nearest pixel.
        chart.toDisplay(p, 0);
        return new Point((int) Math.round(p.getX(0)), (int) Math.round(p.getY(0)));
    }

    @Test
    void drawsSeriesAsFilledAreasWithMarkersAndALegend() {
        // Points at X 0 to 3 with Y 10, 30, 20, 25.
        IlvChart chart = chart(new double[] { 10, 30, 20, 25 });
        greenFill(chart);
        chart.getLegend().add(new IlvIconLegendItem("icon", new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(Color.red);
                g.fillRect(x, y, 8, 8);
            }
            public int getIconWidth() { return 8; }
            public int getIconHeight() { return 8; }
        }));
        BufferedImage image = paint(chart);
        // Y 20 at X 1 lies under the value 30, so inside the fill. At X 0.5 the line is at (10 +
        // 30) / 2 = 20, so Y 28 lies above it.
        Point inside = at(chart, 1, 20);
        Point above = at(chart, 0.5, 28);
        Point marker = at(chart, 2, 20);
        assertEquals(GREEN, image.getRGB(inside.x, inside.y));
        assertEquals(WHITE, image.getRGB(above.x, above.y));
        // 3 pixels right of the point at X 2 falls on the marker, while 5 pixels right is past it
        // and back in the green fill.
        assertNotEquals(GREEN, image.getRGB(marker.x + 3, marker.y + 2));
        assertEquals(GREEN, image.getRGB(marker.x + 5, marker.y + 2));

        IlvLegend legend = chart.getLegend();
        // The legend holds the S0 item and the added icon item, which comes second.
        assertEquals(2, legend.getComponentCount());
        Rectangle icon = legend.getComponent(1).getBounds();
        // Item bounds are relative to the legend, so the legend's position is added; 10 pixels in
        // and halfway down lands on the red icon.
        assertEquals(Color.red.getRGB(),
                     image.getRGB(legend.getX() + icon.x + 10, legend.getY() + icon.y + icon.height / 2));
    }

    @Test
    void localZoomMovesTheDrawnPoints() {
        // Eleven points at X 0 to 10, all zero except a peak of 10 at X 6.
        IlvChart chart = chart(new double[] { 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0 });
        greenFill(chart);
        BufferedImage before = paint(chart);
        // The series is 0 at X 7, so height 7 is above the fill before the zoom.
        Point p = at(chart, 7, 7);
        assertEquals(WHITE, before.getRGB(p.x, p.y));
        // [4,6] zoomed twice becomes [3,7]: the peak at 6 is drawn where 7 was
        chart.getXAxis().setTransformer(new IlvLocalZoomAxisTransformer(4, 6, 2, true));
        assertEquals(GREEN, paint(chart).getRGB(p.x, p.y));
    }

    @Test
    void picksPointsAndAreasAndDrawsTheirHandles() {
        // Points at X 0, 1, 2 with Y 10, 30, 20.
        IlvChart chart = chart(new double[] { 10, 30, 20 });
        BufferedImage image = paint(chart);
        Point p = at(chart, 1, 30);
        // The pick is a couple of pixels off the point, within the distance of 5, and still finds
        // index 1.
        IlvDisplayPoint point = chart.pickDisplayPoint(p.x + 2, p.y + 1, 5);
        assertSame(dataSet(chart, 0), point.getDataSet());
        assertEquals(1, point.getIndex());
        assertEquals(p.x, point.getXCoord(), 0.5);

        // (1.2, 12) lies under the segment from index 1 to index 2, inside the area piece for
        // index 1.
        Point in = at(chart, 1.2, 12);
        IlvDisplayArea area = chart.pickDisplayArea(in.x, in.y);
        assertEquals(1, area.getIndex());
        assertTrue(area.getShape().contains(in.x, in.y));

        Graphics2D g = image.createGraphics();
        // Handles are drawn in the default handle style, and the pixel on the point itself turns
        // red.
        point.getRenderer().drawSelectionHandles(g, new IlvHandlesSelectionStyle(),
                                                 point.getDataSet(), point.getIndex());
        g.dispose();
        assertEquals(Color.red.getRGB(), image.getRGB(p.x, p.y));
    }

    @Test
    void pickingMissesFarLocationsUndefinedPointsHiddenRenderersAndTheMargins() {
        // The NaN makes index 2 undefined, and the visible range from 1 to 4 leaves X 0 out.
        IlvChart chart = chart(new double[] { 10, 30, Double.NaN, 20, 25 });
        chart.getXAxis().setVisibleRange(1, 4);
        paint(chart);
        Point p1 = at(chart, 1, 30);
        assertEquals(1, chart.pickDisplayPoint(p1.x, p1.y, 5).getIndex());
        // Ten pixels off in each direction is beyond the distance of 5.
        assertNull(chart.pickDisplayPoint(p1.x + 10, p1.y + 10, 5));
        Point p2 = at(chart, 2, 22);
        // Even with a distance of 1000, the undefined point is never the one picked.
        assertNotEquals(2, chart.pickDisplayPoint(p2.x, p2.y, 1000).getIndex());
        Point p0 = at(chart, 0, 10);
        // X 0 lies outside the visible range, so it cannot be picked.
        assertNull(chart.pickDisplayPoint(p0.x, p0.y, 5));
        Point margin = at(chart, 0.7, 12);
        // X 0.7 lies in the margin before the visible range starts at 1, so no area is picked
        // there.
        assertNull(chart.pickDisplayArea(margin.x, margin.y));
        Point in = at(chart, 1.2, 12);
        assertEquals(1, chart.pickDisplayArea(in.x, in.y).getIndex());
        chart.getRenderer(0).setVisible(false);
        // A hidden renderer yields no pick, even at a point that was picked before.
        assertNull(chart.pickDisplayPoint(p1.x, p1.y, 5));
    }
}
