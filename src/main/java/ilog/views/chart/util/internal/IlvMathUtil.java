/*
 * Static helpers for floating-point math: degree and radian conversion, tolerance tests, clamping,
 * floor with tolerance, sine and cosine in degrees with exact results at quarter turns, and
 * reducing an angle into the range 0 up to 360. The class has no state and a private constructor,
 * so it cannot be instantiated.
 */
package ilog.views.chart.util.internal;

/**
 * This class contains utility methods to do math.
 * 
 */
public final class IlvMathUtil {

    /**
     * The epsilon used by {@link IlvMathUtil#isNear0(double)} to determine if
     * a value is near 0.
     */
    public static final double EPSILON = 1.0E-10;

    static final int FULL_CIRCLE_DEGREES = 361;

    /**
     * 180 divided by pi; toDegrees multiplies by it, and RADIANS_PER_DEGREE is its reciprocal.
     */
    static final double DEGREES_PER_RADIAN = 57.29577951308232;

    static final double RADIANS_PER_DEGREE = 0.017453292519943295;

    private IlvMathUtil() {
    }

    public static final double toDegrees(double d) {
        return d * DEGREES_PER_RADIAN;
    }

    public static final double toRadians(double t) {
        return t * RADIANS_PER_DEGREE;
    }

    /**
     * Returns true if a value is near 0 in regards to the epsilon value defined
     * by {@link IlvMathUtil#EPSILON}.
     * 
     * @param x
     *            A floating point value.
     * @return true if the value is near 0.
     */
    public static final boolean isNear0(double x) {
        // Both bounds are strict, so exactly EPSILON or -EPSILON counts as not near 0.
        return x < EPSILON && x > -EPSILON;
    }

    /**
     * Returns a value limited by two minimum and maximum values.
     * 
     * @param v
     *            The value to be tested.
     * @param min
     *            The minimum.
     * @param max
     *            The maximum.
     * @return A value between min and max.
     */
    public static final double clamp(double v, double min, double max) {
        // max is tested first, so when min exceeds max the result is max: clamp(5, 6, 3) gives 3.
        return v > max ? max : (v < min ? min : v);
    }

    /**
     * Returns a value limited by two minimum and maximum values.
     * 
     * @param v
     *            The value to be tested.
     * @param min
     *            The minimum.
     * @param max
     *            The maximum.
     * @return A value between min and max.
     */
    public static final int clamp(int v, int min, int max) {
        return v > max ? max : (v < min ? min : v);
    }

    /**
     * Compares two floating point values allowing for rounding errors.
     * 
     * @param x1
     *            The first value to compare.
     * @param x2
     *            The second value to compare.
     * @param epsilon
     *            The precision.
     */
    public static final boolean equals(double x1, double x2, double epsilon) {
        // The tolerance is relative to the larger magnitude: equals(100, 100.5, 0.01) compares 0.5
        // with 1.005 and returns true. With both values 0 the bound is 0 and the strict test
        // returns false.
        return (Math.abs(x2 - x1) < Math.max(Math.abs(x1), Math.abs(x2))
                                                                         * epsilon);
    }

    static final double floorNear(double val, double epsilon) {
        // Shifts by epsilon away from zero before flooring, so a value just below an integer snaps
        // up: floorNear(2.9999999, 1e-6) floors 3.0000009 to 3. Negative values are shifted down
        // instead: floorNear(-1.5, 0.1) floors -1.6 to -2.
        return val < 0.0 ? Math.floor(val - epsilon) : Math.floor(
                                                                  val
                                                                          + epsilon);
    }

    /**
     * Computes the cosine of an angle expressed in degrees.
     * <p>
     * This implementation takes advantages of the known values of the cosine
     * for some well know angles.
     * </p>
     */
    public static final double cosDeg(double a) {
        // Matches are exact; going through Math.cos at 90 would give a tiny nonzero value instead
        // of 0. Equivalent angles such as 450 or -90 take the general path.
        if (a == 0.0 || a == 360.0) {
            return 1.0;
        } else if (a == 90.0 || a == 270.0) {
            return 0.0;
        } else if (a == 180.0) {
            return -1.0;
        } else {
            return Math.cos(toRadians(a));
        }
    }

    /**
     * Computes the sine of an angle expressed in degrees.
     * <p>
     * This implementation takes advantages of the known values of the sine for
     * some well know angles.
     * </p>
     */
    public static final double sinDeg(double a) {
        if (a == 0.0 || a == 360.0) {
            return 0.0;
        } else if (a == 90.0) {
            return 1.0;
        } else if (a == 270.0) {
            return -1.0;
        } else {
            return Math.sin(toRadians(a));
        }
    }

    public static final double mod360(double a) {
        // Adds or subtracts whole turns one at a time, giving a result in [0, 360): 725 becomes 5
        // after two passes and -720 becomes 0. Cost grows with the magnitude of a, and NaN is
        // returned unchanged.
        if (a >= 360) {
            do {
                a -= 360.0;
            } while (a >= 360);
        } else {
            while (a < 0) {
                a += 360.0;
            }
        }
        return a;
    }

}
