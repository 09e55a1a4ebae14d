package ilog.views.chart.util;

import ilog.views.chart.IlvDoublePoint;

import java.awt.geom.Rectangle2D;

/**
 * Geometric helpers shared by the chart drawing code.
 */
public final class IlvGraphicUtil {

    private IlvGraphicUtil() {
    }

    /**
     * Returns the largest integer that is not greater than <code>v</code>.
     */
    public static int toInt(double v) {
        return (int) Math.floor(v);
    }

    /**
     * Returns the x coordinate of the point of the line through (x1,y1) and
     * (x2,y2) whose y coordinate is <code>y</code>. A horizontal line gives
     * <code>x1</code>.
     */
    public static double computeXSeg(double x1, double y1, double x2, double y2, double y) {
        if (y1 == y2) {
            return x1;
        }
        return x1 + (y - y1) * (x2 - x1) / (y2 - y1);
    }

    /**
     * Returns the y coordinate of the point of the line through (x1,y1) and
     * (x2,y2) whose x coordinate is <code>x</code>. A vertical line gives
     * <code>y1</code>.
     */
    public static double computeYSeg(double x1, double y1, double x2, double y2, double x) {
        if (x1 == x2) {
            return y1;
        }
        return y1 + (x - x1) * (y2 - y1) / (x2 - x1);
    }

    /**
     * Adds <code>r</code> to <code>rect</code> and returns <code>rect</code>.
     * An empty rectangle adds nothing, and an empty <code>rect</code> takes the
     * bounds of <code>r</code>.
     */
    public static Rectangle2D addToRect(Rectangle2D rect, Rectangle2D r) {
        if (rect.isEmpty()) {
            rect.setRect(r);
        } else if (!r.isEmpty()) {
            rect.add(r);
        }
        return rect;
    }

    /**
     * Returns the angle in degrees, in [0,360), of the direction from
     * (x1,y1) to (x2,y2) in screen coordinates (y growing downward), counted
     * counterclockwise from the x axis.
     */
    public static double pointAngleDeg(double x1, double y1, double x2, double y2) {
        double angle = Math.toDegrees(Math.atan2(y1 - y2, x2 - x1));
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * Returns the center of a text box of size <code>w</code> x <code>h</code>
     * placed beside <code>p</code> in the direction <code>angle</code> (degrees,
     * screen coordinates), so that the box edge lies <code>offset</code> pixels
     * from <code>p</code>.
     */
    public static IlvDoublePoint computeTextLocation(IlvDoublePoint p, double angle, int offset,
                                                     int w, int h) {
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Distance from the box center to its edge along the direction.
        double half = Math.min(Math.abs(cos) > 1e-10 ? w / 2. / Math.abs(cos) : Double.MAX_VALUE,
                               Math.abs(sin) > 1e-10 ? h / 2. / Math.abs(sin) : Double.MAX_VALUE);
        double d = offset + half;
        return new IlvDoublePoint(p.x + d * cos, p.y - d * sin);
    }
}
