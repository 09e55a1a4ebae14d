package ilog.views.chart.util.internal;

/**
 * Hands out the <code>double</code> arrays of point lists. Arrays have exactly
 * the requested length; a released array is left to the garbage collector, since
 * point lists may share arrays with their callers.
 */
public final class IlvDoubleArrayPool {

    private IlvDoubleArrayPool() {
    }

    /**
     * Returns an array of length <code>size</code> for <code>owner</code>.
     */
    public static double[] take(int size, Object owner) {
        return new double[size];
    }

    /**
     * Returns an array of length <code>size</code> starting with the values of
     * <code>array</code> (as many as fit).
     */
    public static double[] reAlloc(double[] array, int size, Object owner) {
        double[] result = take(size, owner);
        System.arraycopy(array, 0, result, 0, Math.min(array.length, size));
        return result;
    }

    /**
     * Gives back an array that its owner no longer uses.
     */
    public static void release(double[] array) {
    }
}
