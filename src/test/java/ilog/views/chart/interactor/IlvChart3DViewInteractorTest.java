/*
 * Drives the 3D view interactor with synthetic mouse drags on a two-series area chart shown in 3D.
 * Ctrl-drag turns the view, shift-drag zooms, and other modifiers, presses outside the plot or a
 * 2D chart are ignored. The view's angles and zoom are checked, and off-screen paints are
 * compared. The last test loads the cursor images and builds a cursor from one of them.
 */
package ilog.views.chart.interactor;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.util.IlvChartUtil;
import ilog.views.util.IlvImageUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IlvChart3DViewInteractorTest {

    private static IlvChart chart3D() {
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        // Two series over x from 0 to 4; in the default 3D view B sits in front of A.
        renderer.setDataSource(new IlvDefaultDataSource(new double[][] {
            { 12, 18, 15, 24, 30 }, { 8, 10, 14, 13, 17 }
        }, 0, new String[] { "A", "B" }, null));
        chart.addRenderer(renderer);
        chart.addInteractor(new IlvChart3DViewInteractor());
        chart.set3D(true);
        chart.setSize(400, 300);
        chart.doLayout();
        return chart;
    }

    /**
     * Returns the pixels in row-major order with a stride of 400, so the pixel at (x, y) is at
     * index y * 400 + x.
     */
    private static int[] paint(IlvChart chart) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image.getRGB(0, 0, 400, 300, null, 0, 400);
    }

    /** Presses at a point, drags by (dx, dy) and releases, with the given extended modifiers. */
    private static MouseEvent drag(IlvChart chart, Point p, int dx, int dy, int modifiers) {
        IlvChart.Area area = chart.getChartArea();
        // The button mask is held through the press and both drags, but the release carries only
        // the modifiers because the button is up by then.
        int button = modifiers | InputEvent.BUTTON1_DOWN_MASK;
        MouseEvent press = new MouseEvent(area, MouseEvent.MOUSE_PRESSED, 0, button, p.x, p.y, 1, false,
                                          MouseEvent.BUTTON1);
        area.dispatchEvent(press);
        // The move is split into a half step and a full step, so the interactor sees intermediate
        // drag events.
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, button, p.x + dx / 2,
                                          p.y + dy / 2, 0, false));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_DRAGGED, 0, button, p.x + dx, p.y + dy,
                                          0, false));
        area.dispatchEvent(new MouseEvent(area, MouseEvent.MOUSE_RELEASED, 0, modifiers, p.x + dx,
                                          p.y + dy, 1, false, MouseEvent.BUTTON1));
        return press;
    }

    private static Point center(IlvChart chart) {
        Rectangle plot = chart.getChartArea().getDrawRect();
        return new Point((int) plot.getCenterX(), (int) plot.getCenterY());
    }

    @Test
    void ctrlDragRotatesAndShiftDragZoomsTheDrawnView() {
        IlvChart chart = chart3D();
        IlvChart3DView view = chart.get3DView();
        double rotation = view.getRotation();
        double elevation = view.getElevation();
        int[] before = paint(chart);

        MouseEvent press = drag(chart, center(chart), 40, 0, InputEvent.CTRL_DOWN_MASK);
        assertTrue(press.isConsumed());
        // 40 pixels sideways add 10 degrees of rotation, that is 4 pixels per degree, and leave
        // the elevation alone.
        assertEquals(rotation + 10, view.getRotation(), 1e-9);
        assertEquals(elevation, view.getElevation(), 1e-9);
        assertFalse(Arrays.equals(before, paint(chart)), "the drawn image follows the rotation");

        double zoom = view.getZoom();
        drag(chart, center(chart), 0, 100, InputEvent.SHIFT_DOWN_MASK);
        // 100 pixels downward add 0.1 to the zoom without changing the rotation.
        assertEquals(zoom + 0.1, view.getZoom(), 1e-9);
        assertEquals(rotation + 10, view.getRotation(), 1e-9);
        assertFalse(chart.getChartArea().isCursorSet(), "the cursor is given back on release");
    }

    @Test
    void turningTheViewHalfWayRoundBringsTheFirstSeriesToTheFront() {
        IlvChart chart = chart3D();
        IlvAreaChartRenderer r = (IlvAreaChartRenderer) chart.getRenderer(0);
        Color[] colors = { Color.green, Color.red };
        for (int i = 0; i < 2; i++) {
            ((IlvSingleChartRenderer) r.getChild(r.getDataSource().getDataSet(i)))
                .setStyle(new IlvStyle(new BasicStroke(1), colors[i], colors[i]));
        }
        // A flat, unrotated view puts the second series (red) in front at the sampled point.
        chart.get3DView().setElevation(0);
        chart.get3DView().setRotation(0);
        Rectangle plot = chart.getChartArea().getDrawRect();
        // Index of the pixel 3 rows above the plot's bottom edge, in the column given by the
        // area's x plus the plot centre's x.
        int at = (plot.y + plot.height - 3) * 400 + chart.getChartArea().getX() + center(chart).x;
        assertEquals(Color.red.getRGB(), paint(chart)[at]);
        // At 4 pixels per degree, 720 pixels turn the view from 0 to 180 degrees, which brings the
        // green first series to the front.
        drag(chart, center(chart), 720, 0, InputEvent.CTRL_DOWN_MASK);
        assertEquals(180, chart.get3DView().getRotation(), 1e-9);
        assertEquals(Color.green.getRGB(), paint(chart)[at]);
    }

    @Test
    void pressesOutsideThePlotWithOtherModifiersOrOnA2DChartDoNothing() {
        IlvChart chart = chart3D();
        IlvChart3DView view = chart.get3DView();
        double rotation = view.getRotation();
        double zoom = view.getZoom();
        Rectangle plot = chart.getChartArea().getDrawRect();
        Point outside = new Point(plot.x - 5, plot.y + 10);

        // Each press here is left unconsumed: one outside the plot, one with ctrl and shift
        // together, one with alt, and one once the chart is back in 2D.
        assertFalse(drag(chart, outside, 40, 100, InputEvent.CTRL_DOWN_MASK).isConsumed());
        assertFalse(drag(chart, center(chart), 40, 100,
                         InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK).isConsumed());
        assertFalse(drag(chart, center(chart), 40, 100, InputEvent.ALT_DOWN_MASK).isConsumed());
        chart.set3D(false);
        assertFalse(drag(chart, center(chart), 40, 100, InputEvent.CTRL_DOWN_MASK).isConsumed());
        assertEquals(rotation, view.getRotation());
        assertEquals(zoom, view.getZoom());
    }

    @Test
    void cursorImagesLoadAndFallBackToThePredefinedCursorWithoutDisplay() throws Exception {
        for (String name : new String[] { "rotate3d_16.gif", "rotate3d_32.gif", "zoom3d_16.gif", "zoom3d_32.gif" }) {
            assertNotNull(IlvImageUtil.loadImageFromFile(IlvChart3DViewInteractor.class, name));
        }
        // The arguments are the image, a hotspot at (11, 11), a name and the predefined cursor
        // type; the test expects a cursor of that type.
        Cursor c = IlvChartUtil.createCursor(
            IlvImageUtil.loadImageFromFile(IlvChart3DViewInteractor.class, "rotate3d_32.gif"),
            new Point(11, 11), "Rotate3D", Cursor.MOVE_CURSOR);
        assertEquals(Cursor.MOVE_CURSOR, c.getType());
    }
}
