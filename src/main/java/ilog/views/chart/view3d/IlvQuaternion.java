package ilog.views.chart.view3d;

/**
 * A quaternion (x, y, z, w), used to represent rotations.
 */
public class IlvQuaternion {

    /**
     * The x component of the vector part.
     */
    public double x;

    /**
     * The y component of the vector part.
     */
    public double y;

    /**
     * The z component of the vector part.
     */
    public double z;

    /**
     * The scalar part.
     */
    public double w;

    /**
     * Creates the unit quaternion of the rotation by <code>angle</code> around
     * <code>axis</code>.
     * @param axis The rotation axis; it need not have length 1.
     * @param angle The rotation angle.
     * @param radians <code>true</code> if the angle is in radians,
     * <code>false</code> if it is in degrees.
     */
    public IlvQuaternion(Ilv3DVector axis, double angle, boolean radians) {
        double half = (radians ? angle : Math.toRadians(angle)) / 2;
        Ilv3DVector u = axis.copy().normalize();
        double s = Math.sin(half);
        x = u.x * s;
        y = u.y * s;
        z = u.z * s;
        w = Math.cos(half);
    }

    /**
     * Sets this quaternion to the product <code>this * q</code>, the rotation
     * <code>q</code> followed by this one.
     */
    public void mult(IlvQuaternion q) {
        double nw = w * q.w - x * q.x - y * q.y - z * q.z;
        double nx = w * q.x + x * q.w + y * q.z - z * q.y;
        double ny = w * q.y - x * q.z + y * q.w + z * q.x;
        double nz = w * q.z + x * q.y - y * q.x + z * q.w;
        x = nx;
        y = ny;
        z = nz;
        w = nw;
    }
}
