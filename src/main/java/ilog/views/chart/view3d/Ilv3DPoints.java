/*
 * Extends the 2D point list with a z coordinate in one of two modes fixed at construction. In
 * per-point mode z values live in a pooled array kept alongside the inherited x/y storage, the 3D
 * add methods must be used, and the 2D add methods throw. In constant mode every point shares one
 * z, only the 2D add methods work, and the 3D add and setZ throw. getZValues builds a filled array
 * on demand in constant mode. dispose returns the z array to IlvDoubleArrayPool.
 */
package ilog.views.chart.view3d;

import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.util.internal.IlvDoubleArrayPool;

/**
 * An array of points that can be used in a 3d polyline series.
 * See {@link IlvDoublePoints}.
 * Each point has 3 coordinates; the z coordinate is stored in a array.
 * 
 */
public final class Ilv3DPoints
        extends IlvDoublePoints {

    /**
     * Per-point z storage; its length can exceed size(). In constant mode it stays null until
     * getZValues fills it.
     */
    private double[] zValues;
    private double constantZ;
    private boolean constant;

    /**
     * Create a new <code>Ilv3DPoints</code> from coordinate arrays.
     * @param size The number of points.
     * @param xs The array of x coordinates. If this array is greater than the 
     * requested size, then extra items are ignored.
     * @param ys The array of y coordinates. If this array is greater than the 
     * requested size, then extra items are ignored.
     * @param zs The array of z coordinates. If this array is greater than the 
     * requested size, then extra items are ignored.
     */
    public Ilv3DPoints(int size, double[] xs, double[] ys, double[] zs) {
        super(size, xs, ys);
        constant = false;
        // The caller's zs array is stored directly as the z storage.
        zValues = zs;
    }

    /**
     * Creates a new <code>Ilv3DPoints</code> with the specified size.
     * @param size The initial size to allocate.
     */
    public Ilv3DPoints(int size) {
        super(size);
        constant = false;
        zValues = IlvDoubleArrayPool.take(size, this);
    }
    /**
     * Creates a new <code>Ilv3DPoints</code> with all points having the same z coordinate.
     * @param size The initial size to allocate.
     */
    public Ilv3DPoints(int size, double sameZValue) {
        super(size);
        constant = true;
        // zValues is left null here; getZ answers from constantZ, and getZValues creates the array
        // only when first asked.
        constantZ = sameZValue;
    }

    @Override
    public void add(double x, double y) {
        // Per-point mode rejects 2D additions, since they would leave a point with no z value.
        if (!constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        super.add(x, y);
    }

    public void add(double x, double y, double z) {
        if (constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        final int sz = size();
        // When the z array is full, the point is wrapped in one-element arrays and passed to the
        // array form of add, which grows the storage.
        if (zValues.length == sz) {
            add(new double[]{x}, new double[]{y}, new double[]{z}, 1);
        } else {
            // The new z goes at index sz, the slot the x/y pair takes, before the superclass add
            // moves size past it.
            zValues[sz] = z;
            super.add(x, y);
        }
    }

    @Override
    public void add(double xs[], double ys[], int numPoints) {
        if (!constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        super.add(xs, ys, numPoints);
    }

    public void add(double xs[], double ys[], double zs[], int numPoints) {
        if (constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        // This is the z capacity needed once the new points are in; reAlloc is called only when
        // the current array is too short.
        final int totalSize = size() + numPoints;
        if (zValues != null) {
            if (totalSize > zValues.length) {
                zValues = IlvDoubleArrayPool.reAlloc
                        (zValues, totalSize, this);
            }

        } else {
            zValues = IlvDoubleArrayPool.take(numPoints, this);
        }
        // The z values are copied while size() still gives the old count, so they land at the
        // first free slot before the superclass appends x and y.
        System.arraycopy(zs, 0, zValues, size(), numPoints);
        super.add(xs, ys, numPoints);
    }

    @Override
    public void add(int at, double xs[], double ys[], int numPoints) {
        // Inserting at a position is only allowed in constant mode, where there is no z array to
        // shift.
        if (!constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        super.add(at, xs, ys, numPoints);
    }

    @Override
    public void remove(int at, int num) {
        super.remove(at, num);
        if (!constant) {
            final int endRemoved = at + num;
            final int copyLen = size() - at;
            if (copyLen > 0) {
                System.arraycopy(zValues, endRemoved, zValues, at, copyLen);
            }
        }
    }

    public final void set(int i, double x, double y, double z) {
        // setZ runs first, so in constant mode the exception is thrown before x and y are changed.
        setZ(i, z);
        super.set(i, x, y);
    }

    public final void setZ(int i, double z) {
        if (constant) {
            throw new java.lang.UnsupportedOperationException();
        }
        zValues[i] = z;
    }

    public final double getZ(int i) {
        // In constant mode the index is not checked against the array; every index gives
        // constantZ.
        return constant ? constantZ : zValues[i];
    }

    public final double[] getZValues() {
        // In constant mode the array is built or extended on demand, and its first size() slots
        // are set to constantZ. Once created it is kept, so later calls reuse it.
        if (constant) {
            final int n = size();
            if (zValues == null) {
                zValues = IlvDoubleArrayPool.take(n, this);
                for (int i=0; i<n; i++) {
                    zValues[i] = constantZ;
                }
            }
            else {
                int m = zValues.length;
                if (m < n) {
                    zValues = IlvDoubleArrayPool.reAlloc(zValues, n, this);
                }
                for (int i=0;i<n;i++) {
                    zValues[i] = constantZ;
                }
            }
        }
        // The array may be longer than size(); only the first size() entries are points.
        return zValues;
    }
    public final double[] getZValuesClone() {
        // Exactly size() values are copied into a fresh array, so the caller gets a correctly
        // sized array apart from the pooled storage.
        int l = size();
        double[] zs = new double[l];
        System.arraycopy(getZValues(), 0, zs, 0, l);
        return zs;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The z array, built in either mode, is returned to the same pool it came from.
        if (zValues!= null)
            IlvDoubleArrayPool.release(zValues);
    }


}
