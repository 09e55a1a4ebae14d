package ilog.views.chart.view3d;

import ilog.views.chart.util.internal.IlvMathUtil;

/**
 * A vector (or point) of the 3D space. The arithmetic methods change this
 * vector in place.
 */
public class Ilv3DVector {

    /**
     * The unit vector along the x axis.
     */
    public static final Ilv3DVector X_AXIS = new Ilv3DVector(1, 0, 0);

    /**
     * The unit vector along the y axis.
     */
    public static final Ilv3DVector Y_AXIS = new Ilv3DVector(0, 1, 0);

    /**
     * The unit vector along the z axis.
     */
    public static final Ilv3DVector Z_AXIS = new Ilv3DVector(0, 0, 1);

    /**
     * The x coordinate.
     */
    public double x;

    /**
     * The y coordinate.
     */
    public double y;

    /**
     * The z coordinate.
     */
    public double z;

    /**
     * Creates the vector (0,0,0).
     */
    public Ilv3DVector() {
    }

    /**
     * Creates the vector (x,y,z).
     */
    public Ilv3DVector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Sets the coordinates.
     */
    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Sets the coordinates to those of <code>v</code>.
     */
    public void set(Ilv3DVector v) {
        set(v.x, v.y, v.z);
    }

    /**
     * Returns a copy of this vector.
     */
    public Ilv3DVector copy() {
        return new Ilv3DVector(x, y, z);
    }

    /**
     * Adds <code>v</code> to this vector.
     */
    public void add(Ilv3DVector v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    /**
     * Subtracts <code>v</code> from this vector.
     */
    public void sub(Ilv3DVector v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    /**
     * Multiplies this vector by <code>factor</code>.
     */
    public void scale(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    /**
     * Sets this vector to the cross product <code>this x v</code>.
     */
    public void cross(Ilv3DVector v) {
        set(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    /**
     * Returns the dot product of this vector and <code>v</code>.
     */
    public double dot(Ilv3DVector v) {
        return x * v.x + y * v.y + z * v.z;
    }

    /**
     * Scales this vector to length 1 and returns it. A null vector is left
     * unchanged.
     */
    public Ilv3DVector normalize() {
        double length = Math.sqrt(dot(this));
        if (length != 0) {
            scale(1 / length);
        }
        return this;
    }

    /**
     * Tests whether this vector and <code>v</code> lie on one line, that is
     * whether their cross product is near zero.
     */
    public boolean isCollinear(Ilv3DVector v) {
        return IlvMathUtil.isNear0(y * v.z - z * v.y)
               && IlvMathUtil.isNear0(z * v.x - x * v.z)
               && IlvMathUtil.isNear0(x * v.y - y * v.x);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Ilv3DVector)) {
            return false;
        }
        Ilv3DVector v = (Ilv3DVector) obj;
        return this == v || (x == v.x && y == v.y && z == v.z);
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, which equals treats alike.
        return 31 * (31 * Double.hashCode(x + 0.0) + Double.hashCode(y + 0.0))
               + Double.hashCode(z + 0.0);
    }
}
