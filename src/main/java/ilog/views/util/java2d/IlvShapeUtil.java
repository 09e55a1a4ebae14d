package ilog.views.util.java2d;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * Utilities on shapes.
 */
public final class IlvShapeUtil {

    private IlvShapeUtil() {
    }

    /**
     * Returns the tight bounds of a shape: the smallest rectangle that holds the outline of the
     * shape. Unlike {@link Shape#getBounds2D()}, which may hold the control points of the curves,
     * only the points of the curves themselves are taken into account.
     * @return The bounds; an empty rectangle at the origin for a shape without segments.
     */
    public static Rectangle2D getTightBounds2D(Shape shape) {
        Bounds bounds = new Bounds();
        double[] c = new double[6];
        double x = 0, y = 0, moveX = 0, moveY = 0;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
            case PathIterator.SEG_MOVETO:
                x = moveX = c[0];
                y = moveY = c[1];
                bounds.add(x, y);
                break;
            case PathIterator.SEG_LINETO:
                x = c[0];
                y = c[1];
                bounds.add(x, y);
                break;
            case PathIterator.SEG_QUADTO:
                // The extremum of a coordinate is at the root of the derivative
                // 2(1-t)(p1-p0) + 2t(p2-p1).
                bounds.addQuadExtremum(x, y, c[0], c[1], c[2], c[3], quadRoot(x, c[0], c[2]));
                bounds.addQuadExtremum(x, y, c[0], c[1], c[2], c[3], quadRoot(y, c[1], c[3]));
                x = c[2];
                y = c[3];
                bounds.add(x, y);
                break;
            case PathIterator.SEG_CUBICTO:
                bounds.addCubicExtrema(x, y, c, x, c[0], c[2], c[4]);
                bounds.addCubicExtrema(x, y, c, y, c[1], c[3], c[5]);
                x = c[4];
                y = c[5];
                bounds.add(x, y);
                break;
            case PathIterator.SEG_CLOSE:
                x = moveX;
                y = moveY;
                break;
            default:
                break;
            }
        }
        return bounds.empty
               ? new Rectangle2D.Double()
               : new Rectangle2D.Double(bounds.minX, bounds.minY,
                                        bounds.maxX - bounds.minX, bounds.maxY - bounds.minY);
    }

    /**
     * Returns the parameter where the derivative of the quadratic Bezier coordinate p0, p1, p2
     * vanishes, or NaN if it does not.
     */
    private static double quadRoot(double p0, double p1, double p2) {
        double d = p0 - 2 * p1 + p2;
        return d == 0 ? Double.NaN : (p0 - p1) / d;
    }

    private static final class Bounds {
        boolean empty = true;
        double minX, minY, maxX, maxY;

        void add(double x, double y) {
            if (empty) {
                minX = maxX = x;
                minY = maxY = y;
                empty = false;
            } else {
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
            }
        }

        /**
         * Adds the point of parameter t of the quadratic curve (x0,y0) (x1,y1) (x2,y2) when t is
         * strictly inside (0,1).
         */
        void addQuadExtremum(double x0, double y0, double x1, double y1, double x2, double y2,
                             double t) {
            if (t > 0 && t < 1) {
                double u = 1 - t;
                add(u * u * x0 + 2 * u * t * x1 + t * t * x2,
                    u * u * y0 + 2 * u * t * y1 + t * t * y2);
            }
        }

        /**
         * Adds the points of the cubic curve from (x0,y0) with control points c where the
         * derivative of the coordinate p0, p1, p2, p3 vanishes.
         */
        void addCubicExtrema(double x0, double y0, double[] c,
                             double p0, double p1, double p2, double p3) {
            // The derivative divided by 3 is a t^2 + b t + k.
            double a = -p0 + 3 * p1 - 3 * p2 + p3;
            double b = 2 * (p0 - 2 * p1 + p2);
            double k = p1 - p0;
            if (a == 0) {
                if (b != 0) {
                    addCubicPoint(x0, y0, c, -k / b);
                }
            } else {
                double disc = b * b - 4 * a * k;
                if (disc >= 0) {
                    double sq = Math.sqrt(disc);
                    addCubicPoint(x0, y0, c, (-b + sq) / (2 * a));
                    addCubicPoint(x0, y0, c, (-b - sq) / (2 * a));
                }
            }
        }

        private void addCubicPoint(double x0, double y0, double[] c, double t) {
            if (t > 0 && t < 1) {
                double u = 1 - t;
                double w0 = u * u * u, w1 = 3 * u * u * t, w2 = 3 * u * t * t, w3 = t * t * t;
                add(w0 * x0 + w1 * c[0] + w2 * c[2] + w3 * c[4],
                    w0 * y0 + w1 * c[1] + w2 * c[3] + w3 * c[5]);
            }
        }
    }
}
