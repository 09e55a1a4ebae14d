/*
 * Static helpers that return a negative, zero or positive int to order two values. The primitive
 * overloads compare directly, while the Object overloads first rank each value by kind (numbers,
 * then Comparable, then other non-null values, then null). Ties within a kind are broken by
 * numeric value, by the top Comparable superclass and compareTo, or by toString.
 */
package ilog.views.chart.util.internal;

import ilog.views.util.internal.IlvInternalError;

public class IlvComparatorUtil {

    public static int compare(byte a, byte b) {
        // Both bytes are promoted to int, so the difference stays within -255..255 and cannot
        // overflow.
        return a - b;
    }

    public static int compare(short a, short b) {
        return a - b;
    }

    public static int compare(int a, int b) {
        // Subtraction could overflow here, e.g. Integer.MIN_VALUE - 1, so explicit comparisons are
        // used instead.
        return a < b ? -1 : a > b ? 1 : 0;
    }

    public static int compare(long a, long b) {
        return a < b ? -1 : a > b ? 1 : 0;
    }

    public static int compare(float a, float b) {
        return Float.compare(a, b);
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    /**
     * Climbs superclasses while they still implement Comparable and returns the highest one; for
     * Integer, Number is not Comparable, so Integer itself is returned.
     */
    private static Class topComparableClass(Class clazz) {
        Class c2 = clazz, result = clazz;
        for (;;) {
            clazz = c2.getSuperclass();
            if (!Comparable.class.isAssignableFrom(clazz))
                break;
            result = c2 = clazz;
        }
        return result;
    }

    public static int compare(Object a, Object b) {
        final double aa, ab;
        if (a instanceof Number && b instanceof Number) {
            final Number na = (Number) a;
            final Number nb = (Number) b;
            aa = na.doubleValue();
            ab = nb.doubleValue();
        } else {
            // Non-numeric values get placeholders, which are read only when both arguments rank as
            // numbers.
            aa = ab = 0.0;
        }
        return compare(a, b, aa, ab);
    }

    public static int compare(Object a, Object b, double aa, double ab) {
        // Order of objects is:
        // 1. numbers
        // 2. comparable objects, ordered according to the
        // top-most comparable class in the class hierarchy and
        // their own compare method.
        // 3. non comparable objects, ordered using their toString()
        // method.
        final int ra, rb;
        // A Number that is also Comparable ranks 1, because the Number test comes first.
        if (a instanceof Number) {
            ra = 1;
        } else if (a instanceof Comparable) {
            ra = 2;
        } else if (a != null) {
            ra = 3;
        } else {
            ra = 4;
        }
        if (b instanceof Number) {
            rb = 1;
        } else if (b instanceof Comparable) {
            rb = 2;
        } else if (b != null) {
            rb = 3;
        } else {
            rb = 4;
        }
        if (ra != rb) {
            // Different kinds order by rank, e.g. a number against null gives 1 - 4 = -3.
            return ra - rb;
        }
        int sc;
        switch (ra) {
        case 1: // Numbers
            return compare(aa, ab);
        case 2: // Comparable
            final Class ca = topComparableClass(a.getClass());
            final Class cb = topComparableClass(b.getClass());
            // Unrelated hierarchies order by class name, and equal names fall through to toString.
            if (ca != cb) {
                sc = ca.getName().compareTo(cb.getName());
                if (sc != 0) {
                    return sc;
                }
                break;
            }
            // Now try with comparable interface
            final Comparable ca2 = (Comparable) a;
            final Comparable cb2 = (Comparable) b;
            // compareTo is called on the object whose class accepts the other; otherwise the
            // reversed call's sign is flipped.
            if (ca2.getClass().isAssignableFrom(cb2.getClass())) {
                sc = ca2.compareTo(cb2);
                if (sc != 0) {
                    return sc;
                }
                break;
            }
            sc = cb2.compareTo(ca2);
            if (sc != 0) {
                return sc < 0 ? 1 : -1;
            }
            break;
        case 3: // Others
            break;
        case 4: // nulls
            // Two nulls are equal, which also avoids calling toString on null below.
            return 0;
        default:
            throw new IlvInternalError("unreached code");
        }
        // Ties are resolved using toString()
        sc = a.toString().compareTo(b.toString());
        if (sc != 0) {
            return sc;
        }
        return 0;
    }

    private IlvComparatorUtil() {
    }

}
