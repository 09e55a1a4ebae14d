package ilog.views.chart.util.internal;

/**
 * Allocates the coordinate arrays used while drawing.
 */
public final class IlvArrayPool {

    private IlvArrayPool() {
    }

    /**
     * Returns a pair of arrays of the given length: x values in the first,
     * y values in the second.
     */
    public static double[][] allocDoubleCoords(int size) {
        return new double[2][size];
    }
}
