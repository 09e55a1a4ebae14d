package ilog.views.chart;

import ilog.views.chart.util.IlvGraphicUtil;

import java.io.Serializable;

/**
 * An object storing a point with double precision coordinates.
 */
@SuppressWarnings("serial")
public final class IlvDoublePoint implements Serializable {

    /**
     * The X coordinate.
     */
    public double x;

    /**
     * The Y coordinate.
     */
    public double y;

    /**
     * Creates a point at position (0,0).
     */
    public IlvDoublePoint() {
        this.x = 0;
        this.y = 0;
    }

    /**
     * Creates a point at position (x,y).
     * @param x The X coordinate.
     * @param y The Y coordinate.
     */
    public IlvDoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Creates a double precision point that takes the coordinates from
     * <code>p</code>.
     * @param p      The point to copy.
     */
    public IlvDoublePoint(IlvDoublePoint p) {
        this.x = p.x;
        this.y = p.y;
    }

    /**
     * Translates the point by (dx, dy).
     * @param dx Delta on the X axis.
     * @param dy Delta on the Y axis.
     */
    public void translate(double dx, double dy) {
        x += dx;
        y += dy;
    }

    /**
     * Sets the location of the point to (x, y).
     * @param x The new X coordinate.
     * @param y The new Y coordinate.
     */
    public void setLocation(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets the location of this point to <code>p</code>'s coordinates.
     * @param p      Point to take coordinates from.
     */
    public void setLocation(IlvDoublePoint p) {
        x = p.x;
        y = p.y;
    }

    /**
     * Floors x and y coordinates to integral values.
     */
    public void floor() {
        x = IlvGraphicUtil.toInt(x);
        y = IlvGraphicUtil.toInt(y);
    }

    /**
     * Returns floored x as an int.
     * @return The floored x as an int.
     */
    public int xFloor() {
        return IlvGraphicUtil.toInt(x);
    }

    /**
     * Returns floored y as an int.
     * @return The floored y as an int.
     */
    public int yFloor() {
        return IlvGraphicUtil.toInt(y);
    }

    public boolean equals(Object obj) {
        if (obj instanceof IlvDoublePoint)
            return this == obj || (x == ((IlvDoublePoint) obj).x && y == ((IlvDoublePoint) obj).y);
        return false;
    }
    
    public int hashCode() {
        final int magicValue = 31;
        long bits = Double.doubleToLongBits(x) ^ (magicValue * Double.doubleToLongBits(y));
        return (int) bits ^ (int) (bits >> 32);        
    }

    public String toString() {
        return String.valueOf(x) + " " + String.valueOf(y);
    }
}
