/*
 * Tests IlvPointsClipper against a window that, by these expectations, runs from 0 to 10 on both
 * axes. Single segments are clipped in place, given as IlvDoublePoints, as coordinate arrays or as
 * Point2D, and return whether any part is left. Polygons and polylines are clipped into new point
 * lists. The points helper builds a list from x,y pairs and coords flattens one back, so each
 * expected array reads as x,y pairs.
 */
package ilog.views.chart.util.internal;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

class IlvPointsClipperTest {

    private static final IlvDataWindow WINDOW = new IlvDataWindow(0, 10, 0, 10);

    private static IlvDoublePoints points(double... xy) {
        IlvDoublePoints p = new IlvDoublePoints();
        for (int i = 0; i < xy.length; i += 2) {
            p.add(xy[i], xy[i + 1]);
        }
        return p;
    }

    private static double[] coords(IlvDoublePoints p) {
        double[] r = new double[2 * p.size()];
        for (int i = 0; i < p.size(); i++) {
            r[2 * i] = p.getX(i);
            r[2 * i + 1] = p.getY(i);
        }
        return r;
    }

    @Test
    void clipLineKeepsTheInsidePart() {
        // Only the left end (-5,5) is outside, and it moves along the horizontal line to x = 0.
        IlvDoublePoints seg = points(-5, 5, 5, 5);
        assertTrue(IlvPointsClipper.clipLine(seg, WINDOW));
        assertArrayEquals(new double[] {0, 5, 5, 5}, coords(seg));
    }

    @Test
    void clipLineCornersMissesAndRectangles() {
        double[] xs = {-2, 3};
        double[] ys = {3, -2};
        // Crosses the left and the top edges: each endpoint is moved once.
        assertTrue(IlvPointsClipper.clipLine(xs, ys, 0, 10, 0, 10));
        // Every point on the segment has x + y = 1, so at x = 0 the first end becomes (0, 1), and
        // at y = 0 the second end becomes (1, 0).
        assertArrayEquals(new double[] {0, 1}, xs, 1e-12);
        assertArrayEquals(new double[] {1, 0}, ys, 1e-12);

        double[] mx = {-2, 12};
        double[] my = {-1, -3};
        // Both ends lie below y = 0, so the segment misses the window: false is returned and the
        // arrays keep their values.
        assertFalse(IlvPointsClipper.clipLine(mx, my, 0, 10, 0, 10));
        assertArrayEquals(new double[] {-2, 12}, mx);

        Point2D p1 = new Point2D.Double(5, -5);
        Point2D p2 = new Point2D.Double(5, 15);
        assertTrue(IlvPointsClipper.clipLine(p1, p2, new Rectangle2D.Double(0, 0, 10, 10)));
        assertEquals(new Point2D.Double(5, 0), p1);
        assertEquals(new Point2D.Double(5, 10), p2);
        // The segment, now at x = 5, lies outside a rectangle of zero width at x = 0, so false is
        // returned.
        assertFalse(IlvPointsClipper.clipLine(p1, p2, new Rectangle2D.Double(0, 0, 0, 10)));
    }

    @Test
    void clipPolygonAndPolyline() {
        IlvDoublePoints square = points(-5, 5, 5, 5, 5, 15, -5, 15);
        // The square is cut down to its part with x from 0 to 5 and y from 5 to 10, and the input
        // list keeps its four points.
        IlvDoublePoints clipped = IlvPointsClipper.clip(square, WINDOW, true);
        assertArrayEquals(new double[] {0, 10, 0, 5, 5, 5, 5, 10}, coords(clipped));
        assertEquals(4, square.size());

        // As a polyline with no closing edge, (-1,0) to (1,2) is cut at x = 0 to start at (0,1),
        // and (1,2) to (12,2) is cut at x = 10.
        IlvDoublePoints line = IlvPointsClipper.clip(points(-1, 0, 1, 2, 12, 2), WINDOW, false);
        assertArrayEquals(new double[] {0, 1, 1, 2, 10, 2}, coords(line));
    }

    @Test
    void clipEntirelyOutsideGivesNoPoints() {
        // The first pass empties the buffer; later passes must see that, not the caller's list.
        assertEquals(0, IlvPointsClipper.clip(points(-3, 1, -2, 4, -1, 2), WINDOW, true).size());
        // Both points lie right of the window, so nothing remains.
        assertEquals(0, IlvPointsClipper.clip(points(20, 1, 30, 4), WINDOW, false).size());
    }

    @Test
    void clipXFlattensOnlyTheLeadingAndTrailingRuns() {
        IlvDoublePoints p = points(-2, 0, -1, 1, 1, 3, 5, -4, 12, 0, 14, 8);
        // The leading points left of 0 move to where the first inward segment, (-1,1) to (1,3),
        // crosses x = 0, which is y = 2. The trailing points right of 10 take the crossing of
        // (5,-4) to (12,0), y = -4 + 4·5/7 = -8/7. All six points remain.
        IlvPointsClipper.clipX(p, 0, 10);
        assertArrayEquals(new double[] {0, 2, 0, 2, 1, 3, 5, -4, 10, -8 / 7., 10, -8 / 7.}, coords(p), 1e-12);
    }
}
