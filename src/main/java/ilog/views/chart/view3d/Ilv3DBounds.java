package ilog.views.chart.view3d;

import java.awt.geom.Rectangle2D;

/**
 * An axis-aligned box of the 3D space. A box whose minimum exceeds its
 * maximum along an axis is empty.
 */
public class Ilv3DBounds {

    /**
     * The bounds along the x axis.
     */
    public double xmin, xmax;

    /**
     * The bounds along the y axis.
     */
    public double ymin, ymax;

    /**
     * The bounds along the z axis.
     */
    public double zmin, zmax;

    /**
     * Creates an empty box.
     */
    public Ilv3DBounds() {
        empty();
    }

    /**
     * Makes this box empty.
     */
    public void empty() {
        xmin = ymin = zmin = Double.POSITIVE_INFINITY;
        xmax = ymax = zmax = Double.NEGATIVE_INFINITY;
    }

    /**
     * Extends this box so that it also covers <code>b</code>.
     */
    public void add(Ilv3DBounds b) {
        xmin = Math.min(xmin, b.xmin);
        xmax = Math.max(xmax, b.xmax);
        ymin = Math.min(ymin, b.ymin);
        ymax = Math.max(ymax, b.ymax);
        zmin = Math.min(zmin, b.zmin);
        zmax = Math.max(zmax, b.zmax);
    }

    /**
     * Returns the projection of this box on the xy plane, stored in
     * <code>result</code> when it is not null. An empty box gives an empty
     * rectangle.
     */
    public Rectangle2D getXYBounds(Rectangle2D result) {
        if (result == null) {
            result = new Rectangle2D.Double();
        }
        if (xmin > xmax || ymin > ymax) {
            result.setRect(0, 0, 0, 0);
        } else {
            result.setRect(xmin, ymin, xmax - xmin, ymax - ymin);
        }
        return result;
    }
}
