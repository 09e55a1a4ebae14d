package ilog.views.chart.util;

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
}
