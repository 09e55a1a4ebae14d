/*
 * Static helpers shared by the 3D chart code: vertex averaging, face normals, cube vertex layout,
 * bulk projection of point lists to screen, face shading colors, debug drawing and extraction of
 * x/y arrays for polygon drawing. The projection helpers either go through
 * Ilv3DTransform.transform with space 1 when perspective is on, or apply the first two rows of the
 * combined matrix directly. All methods are stateless; those taking a result or array argument
 * reuse it when given and allocate otherwise.
 */
package ilog.views.chart.view3d;

import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.util.internal.IlvArrayPool;

import java.awt.Color;
import java.awt.Graphics;

public final class Ilv3DUtil {
    private Ilv3DUtil() {
    }

    public static Ilv3DVector computeCenter(Ilv3DVector[] coords, Ilv3DVector result) {
        return computeCenter(coords, 0, coords.length - 1, result);
    }

    /**
     * Averages coords[first] through coords[last] inclusive; for example, first 2 and last 4 sum
     * three points and scale by 1/3. A reused result is zeroed first because add accumulates into
     * it.
     */
    public static Ilv3DVector computeCenter(Ilv3DVector[] coords, int first, int last, Ilv3DVector result) {
        if (result == null) {
            result = new Ilv3DVector();
        } else {
            result.set(0.0, 0.0, 0.0);
        }

        for(int i = first; i <= last; ++i) {
            result.add(coords[i]);
        }

        result.scale(1.0 / (double)(last - first + 1));
        return result;
    }

    /**
     * Averages the points named by indices; an index repeated in the array counts once per
     * occurrence.
     */
    public static Ilv3DVector computeCenter(Ilv3DVector[] coords, int[] indices, Ilv3DVector result) {
        if (result == null) {
            result = new Ilv3DVector();
        } else {
            result.set(0.0, 0.0, 0.0);
        }

        int l = indices.length;

        for(int i = 0; i < l; ++i) {
            result.add(coords[indices[i]]);
        }

        result.scale(1.0 / (double)l);
        return result;
    }

    /**
     * With fewer than three indices a freshly built vector is returned and result is left
     * untouched. Otherwise result becomes first minus the first point that differs from first, and
     * each later differing point gives third = first minus that point until one is not collinear
     * with result. Their cross product, normalized, is the normal, so its direction follows the
     * vertex order. If every point repeats first or lies on one line, result is set to zero and
     * returned.
     */
    public static Ilv3DVector computeNormal(Ilv3DVector[] coords, int[] indices, Ilv3DVector result) {
        int l = indices.length;
        if (l < 3) {
            return new Ilv3DVector();
        } else {
            Ilv3DVector first = coords[indices[0]];
            if (result == null) {
                result = first.copy();
            } else {
                result.set(first);
            }

            Ilv3DVector second = null;
            Ilv3DVector third = null;

            int i;
            for(i = 1; i < l; ++i) {
                Ilv3DVector next = coords[indices[i]];
                if (!next.equals(first)) {
                    if (second == null) {
                        second = next;
                        result.sub(second);
                    } else {
                        third = first.copy();
                        third.sub(next);
                        if (!third.isCollinear(result)) {
                            break;
                        }
                    }
                }
            }

            if (i == l) {
                result.set(0.0, 0.0, 0.0);
                return result;
            } else {
                result.cross(third);
                return result.normalize();
            }
        }
    }

    /**
     * Vertices 0 to 3 walk the z1 face as (x1,y1), (x1,y2), (x2,y2), (x2,y1), and vertices 4 to 7
     * repeat that walk on the z2 face, so vertex i + 4 sits opposite vertex i. A non-null array is
     * filled in place and must already hold eight vectors.
     */
    public static Ilv3DVector[] createCubeVertices(double x1, double y1, double x2, double y2, double z1, double z2, Ilv3DVector[] vertices) {
        if (vertices == null) {
            vertices = new Ilv3DVector[8];
            vertices[0] = new Ilv3DVector(x1, y1, z1);
            vertices[1] = new Ilv3DVector(x1, y2, z1);
            vertices[2] = new Ilv3DVector(x2, y2, z1);
            vertices[3] = new Ilv3DVector(x2, y1, z1);
            vertices[4] = new Ilv3DVector(x1, y1, z2);
            vertices[5] = new Ilv3DVector(x1, y2, z2);
            vertices[6] = new Ilv3DVector(x2, y2, z2);
            vertices[7] = new Ilv3DVector(x2, y1, z2);
        } else {
            vertices[0].set(x1, y1, z1);
            vertices[1].set(x1, y2, z1);
            vertices[2].set(x2, y2, z1);
            vertices[3].set(x2, y1, z1);
            vertices[4].set(x1, y1, z2);
            vertices[5].set(x1, y2, z2);
            vertices[6].set(x2, y2, z2);
            vertices[7].set(x2, y1, z2);
        }

        return vertices;
    }

    /**
     * Overwrites each point in place with its screen x and y, using z as the depth of every point.
     */
    public static IlvDoublePoints toScreen(Ilv3DTransform tr, IlvDoublePoints points, double z) {
        int npts = points.size();
        Ilv3DVector v;
        int i;
        double y;
        double x;
        if (tr.isUsingPerspective()) {
            v = new Ilv3DVector();

            for(i = 0; i < npts; ++i) {
                v.set(points.getX(i), points.getY(i), z);
                tr.transform(1, v);
                points.set(i, v.x, v.y);
            }
        } else {
            // Without perspective the projection is affine, so only the first two matrix rows are
            // needed and the per-point vector and the call to transform are avoided.
            Ilv3DMatrix t = tr.getMatrix();
            double m00 = t.m00;
            double m01 = t.m01;
            double m02 = t.m02;
            double m03 = t.m03;
            double m10 = t.m10;
            double m11 = t.m11;
            double m12 = t.m12;
            double m13 = t.m13;

            for(i = 0; i < npts; ++i) {
                x = points.getX(i);
                y = points.getY(i);
                points.set(i, x * m00 + y * m01 + z * m02 + m03, x * m10 + y * m11 + z * m12 + m13);
            }
        }

        return points;
    }

    /**
     * Same projection as the IlvDoublePoints form but with each point's own z; only x and y are
     * written back through set(i, x, y).
     */
    public static Ilv3DPoints toScreen(Ilv3DTransform tr, Ilv3DPoints points) {
        int npts = points.size();
        Ilv3DVector v;
        int i;
        double z;
        double y;
        double x;
        if (tr.isUsingPerspective()) {
            v = new Ilv3DVector();

            for(i = 0; i < npts; ++i) {
                v.set(points.getX(i), points.getY(i), points.getZ(i));
                tr.transform(1, v);
                points.set(i, v.x, v.y);
            }
        } else {
            Ilv3DMatrix t = tr.getMatrix();
            double m00 = t.m00;
            double m01 = t.m01;
            double m02 = t.m02;
            double m03 = t.m03;
            double m10 = t.m10;
            double m11 = t.m11;
            double m12 = t.m12;
            double m13 = t.m13;

            for(i = 0; i < npts; ++i) {
                x = points.getX(i);
                y = points.getY(i);
                z = points.getZ(i);
                points.set(i, x * m00 + y * m01 + z * m02 + m03, x * m10 + y * m11 + z * m12 + m13);
            }
        }

        return points;
    }

    /**
     * The diffuse coefficient is the dot product of normal and light, taken as an absolute value
     * when allowNegativeCoef is true, so back faces light like front faces, and floored at 0
     * otherwise. It is scaled by 1 - lighting and added to an ambient base of 255 * lighting.
     * Example: lighting 0.1, dot 0.8 and red 200 give coef 0.72 and red 25.5 + 144 = 169.5, stored
     * as 169. Alpha is kept from color.
     */
    public static Color computeFaceColor(Ilv3DVector faceNormal, Ilv3DVector light, Color color, float lighting, boolean allowNegativeCoef) {
        double coef = allowNegativeCoef ? Math.abs(faceNormal.dot(light)) : Math.max(0.0, faceNormal.dot(light));
        coef *= (double)(1.0F - lighting);
        lighting *= 255.0F;
        int r = clampToByte(lighting + coef * (double)color.getRed());
        int g = clampToByte(lighting + coef * (double)color.getGreen());
        int b = clampToByte(lighting + coef * (double)color.getBlue());
        return new Color(r, g, b, color.getAlpha());
    }

    /**
     * Values at or past the bounds snap to 0 or 255; values in between are truncated toward zero,
     * not rounded.
     */
    private static int clampToByte(double value) {
        int ret;
        if (value >= 255.0) {
            ret = 255;
        } else if (value <= 0.0) {
            ret = 0;
        } else {
            ret = (int)value;
        }

        return ret;
    }

    static void drawPoint(Graphics g, Ilv3DVector point) {
        drawColoredPoint(g, point, Color.black);
    }

    static void drawColoredPoint(Graphics g, Ilv3DVector point, Color c) {
        g.setColor(c);
        // Draws a 5 by 5 square spanning 2 pixels on each side of the truncated point.
        g.fillRect((int)point.x - 2, (int)point.y - 2, 5, 5);
    }

    /**
     * The label is centered horizontally on the point, with y used as the text baseline.
     */
    static void drawLabel(Graphics g, Ilv3DVector point, String label) {
        int x = (int)point.x;
        int y = (int)point.y;
        int textWidth = g.getFontMetrics().stringWidth(label);
        g.drawString(label, x - textWidth / 2, y);
    }

    static void drawDepthLabel(Graphics g, Ilv3DVector point) {
        String label = String.valueOf(point.z);
        drawLabel(g, point, label);
    }

    /**
     * Returns two arrays, x values in ret[0] and y values in ret[1], holding coords[first] through
     * coords[last]; z is dropped. When closed is true one extra slot repeats the first point, so
     * three points give arrays of length 4.
     */
    static double[][] extractCoords(Ilv3DVector[] coords, int first, int last, boolean closed, boolean usePools) {
        int size = last - first + 1;
        if (closed) {
            ++size;
        }

        double[][] ret;
        if (usePools) {
            ret = IlvArrayPool.allocDoubleCoords(size);
        } else {
            ret = new double[][]{new double[size], new double[size]};
        }

        double[] rx = ret[0];
        double[] ry = ret[1];
        int tmpIdx = 0;

        for(int i = first; i <= last; ++i) {
            Ilv3DVector v = coords[i];
            rx[tmpIdx] = v.x;
            ry[tmpIdx] = v.y;
            ++tmpIdx;
        }

        if (closed) {
            rx[tmpIdx] = rx[0];
            ry[tmpIdx] = ry[0];
        }

        return ret;
    }
}
