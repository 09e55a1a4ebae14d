/*
 * Tests threshold indicators drawn over a small area chart. An indicator writes its value, or its
 * range bounds, as named properties on the chosen series and removes them when taken off the
 * chart. It is drawn as a blue line with an annotation beside the scale, or as a filled band for a
 * range. The tests also check how the type code follows the constructor and axis arguments, that a
 * shared drag interactor lives as long as some indicator is interactive, and that dragging the
 * line changes the value. The helpers paint the chart off screen and map data points to pixels so
 * that assertions can sample colours.
 */
package ilog.views.chart.graphic;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvAreaChartRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class IlvThresholdIndicatorTest {

    /**
     * Single property name used by value thresholds, which take exactly one name.
     */
    static final String[] LIMIT = { "limit" };

    static IlvChart chart() {
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        // Sales runs 0, 10, 2, 8 and Costs stays at 1, over x from 0 to 3; the y scale therefore
        // reaches at least 10.
        renderer.setDataSource(new IlvDefaultDataSource(new double[][] { { 0, 10, 2, 8 }, { 1, 1, 1, 1 } }, 0,
                                                        new String[] { "Sales", "Costs" }, null));
        chart.addRenderer(renderer);
        chart.setSize(400, 300);
        // Laying out the chart at a fixed size lets toDisplay and getDrawRect give stable pixel
        // positions before any painting.
        chart.doLayout();
        return chart;
    }

    static BufferedImage paint(IlvChart chart) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    /**
     * Converts one data point to display coordinates in place, then rounds it to a pixel.
     */
    static Point at(IlvChart chart, double x, double y) {
        IlvDoublePoints p = new IlvDoublePoints(1, new double[] { x }, new double[] { y });
        chart.toDisplay(p, 0);
        return new Point((int) Math.round(p.getX(0)), (int) Math.round(p.getY(0)));
    }

    @Test
    void thresholdWritesItsValueOnTheSeriesAndIsDrawnWithItsAnnotation() {
        IlvChart chart = chart();
        IlvDataSet sales = chart.getRenderer(0).getDataSource().getDataSet(0);
        IlvDataSet costs = chart.getRenderer(0).getDataSource().getDataSet(1);
        // Axis 0 with a single value 5 gives a horizontal threshold that writes the property
        // "limit".
        IlvThresholdIndicator ind = new IlvThresholdIndicator(0, 5, "limit", LIMIT);
        ind.setSeries(new String[] { "Sales" });
        chart.addDecoration(ind);
        assertEquals(5.0, sales.getProperty("limit"));
        // Only the series named in setSeries get the property.
        assertNull(costs.getProperty("limit"));

        BufferedImage image = paint(chart);
        Point line = at(chart, 1.5, 5);
        Rectangle plot = chart.getChartArea().getDrawRect();
        int blue = Color.blue.getRGB();
        // The line pixel at y = 5 is blue, and 4 pixels above it is not, so the line is thin and
        // at the right height.
        assertEquals(blue, image.getRGB(line.x, line.y));
        assertNotEquals(blue, image.getRGB(line.x, line.y - 4));
        // the annotation's label, bordered in blue, right of the scale's labels at y = 5
        assertEquals(blue, image.getRGB(plot.x - 8, line.y));

        // Changing the value rewrites the property at once.
        ind.setValue(7);
        assertEquals(7.0, sales.getProperty("limit"));
        chart.removeDecoration(ind);
        // Removing the decoration clears the property and the annotation.
        assertNull(sales.getProperty("limit"));
        assertNotEquals(blue, paint(chart).getRGB(plot.x - 8, line.y));
        // a value set off the chart moves the annotation too
        ind.setValue(3);
        chart.addDecoration(ind);
        assertEquals(blue, paint(chart).getRGB(plot.x - 8, at(chart, 1.5, 3).y));

        // A single value needs exactly one property name, a range with one name is refused, and a
        // window with a null name array is refused.
        assertThrows(IllegalArgumentException.class,
                     () -> new IlvThresholdIndicator(0, 5, "limit", new String[] { "a", "b" }));
        assertThrows(IllegalArgumentException.class,
                     () -> new IlvThresholdIndicator(0, new IlvDataInterval(1, 2), "r", LIMIT));
        assertThrows(IllegalArgumentException.class,
                     () -> new IlvThresholdIndicator(0, new IlvDataWindow(0, 1, 0, 1), "w", null));
    }

    @Test
    void typesFollowTheConstructorAndTheAxis() {
        // Type codes: an axis of -1 with a value gives 0, axis 0 with a value gives 1, an interval
        // gives 2 on axis -1 or 3 on axis 0, and a data window gives 4.
        assertEquals(0, new IlvDataIndicator(-1, 3, null).getType());
        IlvDataIndicator y = new IlvDataIndicator(0, 3, null);
        assertEquals(1, y.getType());
        assertEquals(3, y.getDataWindow().getYMin());
        IlvDataIndicator xRange = new IlvDataIndicator(-1, new IlvDataInterval(1, 2), null);
        assertEquals(2, xRange.getType());
        assertEquals(new IlvDataInterval(1, 2), xRange.getDataWindow().xRange);
        // A range on the x axis leaves the window's y range unbounded.
        assertEquals(Double.NEGATIVE_INFINITY, xRange.getDataWindow().getYMin());
        IlvDataIndicator yRange = new IlvDataIndicator(0, new IlvDataInterval(1, 2), null);
        assertEquals(3, yRange.getType());
        assertEquals(new IlvDataInterval(1, 2), yRange.getDataWindow().yRange);
        IlvDataIndicator w = new IlvDataIndicator(0, new IlvDataWindow(0, 1, 2, 3), null);
        assertEquals(4, w.getType());
        // A window indicator keeps the axis index it was given.
        assertEquals(0, w.getAxisIndex());

        // a range threshold on the x axis writes both bounds and refuses a value
        IlvChart chart = chart();
        IlvDataSet sales = chart.getRenderer(0).getDataSource().getDataSet(0);
        IlvThresholdIndicator band = new IlvThresholdIndicator(-1, new IlvDataInterval(1, 2), "band",
                                                               new String[] { "lo", "hi" });
        band.setSeries(new String[] { "Sales" });
        chart.addDecoration(band);
        band.setRange(new IlvDataInterval(1, 3));
        // The two names receive the lower and upper bounds in order, here 1 and 3 after setRange.
        assertEquals(1.0, sales.getProperty("lo"));
        assertEquals(3.0, sales.getProperty("hi"));
        assertThrows(UnsupportedOperationException.class, () -> band.setValue(1));
        // the band is filled between x = 1 and x = 3 across the plot
        BufferedImage image = paint(chart);
        // Both points are at y = 9.5, above every data point, so only the band fill can make their
        // colours differ.
        Point in = at(chart, 2, 9.5);
        Point out = at(chart, 0.5, 9.5);
        assertNotEquals(image.getRGB(in.x, in.y), image.getRGB(out.x, out.y));
    }

    /**
     * Two interactive indicators share one interactor, which stays on the chart until the last of
     * them turns interaction off.
     */
    @Test
    void theSharedDragInteractorStaysWhileAnIndicatorUsesIt() {
        IlvChart chart = chart();
        IlvThresholdIndicator a = new IlvThresholdIndicator(0, 5, "a", LIMIT);
        IlvThresholdIndicator b = new IlvThresholdIndicator(0, 2, "b", new String[] { "low" });
        chart.addDecoration(a);
        chart.addDecoration(b);
        a.setInteractive(true);
        b.setInteractive(true);
        IlvChartInteractor shared = a.getInteractor();
        assertSame(shared, b.getInteractor());
        a.setInteractive(false);
        assertSame(chart, shared.getChart());
        b.setInteractive(false);
        assertNull(shared.getChart());

        // one indicator: turning it off removes the interactor
        a.setInteractive(true);
        IlvChartInteractor one = a.getInteractor();
        a.setInteractive(false);
        assertNull(one.getChart());
    }

    @Test
    void draggingTheLineMovesTheThresholdBesideAFixedOne() {
        IlvChart chart = chart();
        IlvDataSet sales = chart.getRenderer(0).getDataSource().getDataSet(0);
        IlvThresholdIndicator ind = new IlvThresholdIndicator(0, 5, "limit", LIMIT);
        ind.setSeries(new String[] { "Sales" });
        ind.setInteractive(true);
        chart.addDecoration(ind);
        IlvThresholdIndicator fixed = new IlvThresholdIndicator(0, 9, "fixed", new String[] { "max" });
        chart.addDecoration(fixed);
        IlvChartInteractor it = ind.getInteractor();
        // A press one data unit above the line, at y = 6, does not start a drag.
        Point away = at(chart, 1.5, 6);
        it.processEvent(mouse(chart, MouseEvent.MOUSE_PRESSED, away.x, away.y));
        assertFalse(it.isInOperation());
        drag(chart, 5, 8);
        // Pixel rounding limits the precision, hence the 0.1 tolerance; the property follows the
        // dragged value.
        assertEquals(8, ind.getValue(), 0.1);
        assertEquals(ind.getValue(), sales.getProperty("limit"));
        assertFalse(it.isInOperation());
        // removing the fixed indicator leaves the drag to the interactive one
        chart.removeDecoration(fixed);
        drag(chart, ind.getValue(), 3);
        assertEquals(3, ind.getValue(), 0.1);
    }

    /**
     * Presses 2 pixels below the line, so picking tolerates a small miss, then drags straight to
     * the target value at x = 1.5 and releases.
     */
    static void drag(IlvChart chart, double from, double to) {
        Point a = at(chart, 1.5, from);
        Point b = at(chart, 1.5, to);
        chart.getChartArea().dispatchEvent(mouse(chart, MouseEvent.MOUSE_PRESSED, a.x, a.y + 2));
        chart.getChartArea().dispatchEvent(mouse(chart, MouseEvent.MOUSE_DRAGGED, b.x, b.y));
        chart.getChartArea().dispatchEvent(mouse(chart, MouseEvent.MOUSE_RELEASED, b.x, b.y));
    }

    static MouseEvent mouse(IlvChart chart, int id, int x, int y) {
        // Each event is sourced at the chart area, with a click count of 1 and the first button.
        return new MouseEvent(chart.getChartArea(), id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
    }
}
