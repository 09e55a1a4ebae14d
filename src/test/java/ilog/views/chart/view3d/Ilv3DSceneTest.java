/*
 * Tests the 3D layer: Ilv3DMatrix algebra and inversion, Ilv3DTransform rotation and projections,
 * the Ilv3DUtil helpers for normals, centers and face colors, storage in Ilv3DPoints, and
 * Ilv3DScene draw order, bounds and picking. The scene tests use Box, whose bounds are fixed at
 * one unit on each side of its center. Box records its name when drawn and the last transformation
 * id it was given, so tests can assert both draw order and whether the scene passed a transform
 * on.
 */
package ilog.views.chart.view3d;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class Ilv3DSceneTest {

    /** A caller-made object: a box around a fixed center, recording when it is drawn. */
    static class Box extends Ilv3DObject {
        final String name;
        final Ilv3DVector center;
        final List<String> drawn;
        /**
         * Stays -1 until applyTransform runs, so a test can tell whether the scene transformed the
         * box.
         */
        int lastTransformId = -1;

        Box(Ilv3DScene scene, String name, double x, double y, double z, List<String> drawn) {
            super(scene);
            this.name = name;
            this.center = new Ilv3DVector(x, y, z);
            this.drawn = drawn;
        }

        @Override
        public Ilv3DBounds getBounds(boolean input, Ilv3DBounds result) {
            // Fills the caller's bounds object when one is given and allocates otherwise; the
            // input flag is not used.
            Ilv3DBounds b = result == null ? new Ilv3DBounds() : result;
            b.xmin = center.x - 1; b.xmax = center.x + 1;
            b.ymin = center.y - 1; b.ymax = center.y + 1;
            b.zmin = center.z - 1; b.zmax = center.z + 1;
            return b;
        }

        @Override
        public Ilv3DVector getCenter(boolean local) {
            return center;
        }

        @Override
        public void draw(Graphics g) {
            drawn.add(name);
        }

        @Override
        public void applyTransform(Ilv3DTransform t, int transformationID) {
            lastTransformId = transformationID;
        }
    }

    private static Graphics graphics() {
        return new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    @Test
    void matrixInversionAndSceneDepthOrder() {
        Ilv3DMatrix m = new Ilv3DMatrix();
        m.setIdentity();
        m.scale(2, 2, 2);
        m.translate(4, 0, 0);
        Ilv3DVector v = new Ilv3DVector(8, 0, 0);
        // The one-argument transform overwrites v in place. The inverse maps (8,0,0) back to
        // (2,0,0), so the forward matrix takes 2 to 2·2 + 4 = 8.
        m.invert(null).transform(v);
        assertEquals(new Ilv3DVector(2, 0, 0), v);

        Ilv3DScene scene = new Ilv3DScene();
        List<String> drawn = new ArrayList<>();
        Box near = new Box(scene, "near", 0, 0, 10, drawn);
        Box far = new Box(scene, "far", 0, 0, -10, drawn);
        scene.addObject(near);
        scene.addObject(far);
        scene.draw(graphics());
        // The box at z = -10 is drawn before the one at z = 10.
        assertEquals(List.of("far", "near"), drawn);
        // Drawing passed transformation id 1 to the near box.
        assertEquals(1, near.lastTransformId);
    }

    @Test
    void matrixProductInverseAndSingularCase() {
        Ilv3DMatrix t = new Ilv3DMatrix();
        t.setIdentity();
        t.translate(1, 2, 3);
        Ilv3DMatrix s = new Ilv3DMatrix();
        s.setIdentity();
        s.scale(2, 3, 4);
        // s * t translates first, then scales.
        Ilv3DVector p = s.mult(t, null).transform(new Ilv3DVector(1, 1, 1), null);
        assertEquals(new Ilv3DVector(4, 9, 16), p);
        // For a pure scale the determinant is 2·3·4 = 24.
        assertEquals(24, s.determinant(), 1e-12);
        Ilv3DVector back = s.mult(t, null).untransform(p, null);
        assertEquals(1, back.x, 1e-12);
        assertEquals(1, back.y, 1e-12);
        assertEquals(1, back.z, 1e-12);

        Ilv3DMatrix flat = new Ilv3DMatrix();
        flat.setIdentity();
        // A z scale of 0 makes the matrix singular: invert returns null and leaves the target
        // matrix unchanged, so m03 is still 7, and untransform also returns null.
        flat.scale(1, 1, 0);
        Ilv3DMatrix kept = new Ilv3DMatrix();
        kept.m03 = 7;
        assertNull(flat.invert(kept));
        assertEquals(7, kept.m03);
        assertNull(flat.untransform(new Ilv3DVector(0, 0, 1), null));
    }

    @Test
    void transformRotationObliqueShearAndPerspective() {
        Ilv3DScene scene = new Ilv3DScene();
        Ilv3DTransform tr = scene.getTransform();
        tr.setRotation(0, 0, 90);
        Ilv3DVector v = new Ilv3DVector(1, 0, 0);
        // With the third rotation angle at 90, (1,0,0) goes to (0,-1) in view space.
        tr.transform(Ilv3DTransform.VIEW, v);
        assertEquals(0, v.x, 1e-12);
        assertEquals(-1, v.y, 1e-12);

        tr.setProjectionType(Ilv3DTransform.OBLIQUE);
        tr.setRotation(30, 0, 0);
        Ilv3DVector z = tr.transform(Ilv3DTransform.VIEW, new Ilv3DVector(0, 0, 1), null);
        // In the oblique projection, a first angle of 30 gives the unit z vector a y of 0.25, and
        // its z stays 1.
        assertEquals(0.25, z.y, 1e-12);
        assertEquals(1, z.z, 1e-12);

        tr.setProjectionType(Ilv3DTransform.ORTHOGRAPHIC);
        tr.setRotation(0, 0, 0);
        scene.setScreenPort(0, 0, 400, 200);
        scene.setPerspective(1);
        tr.setScreenDist(500);
        Ilv3DVector s = tr.transform(Ilv3DTransform.SCREEN, new Ilv3DVector(100, 0, 1000), null);
        // The point lands at (250, 100): y is the middle of the 200-high port, and x is 50 to the
        // right of the middle of the 400-wide port.
        assertEquals(250, s.x, 1e-9);
        assertEquals(100, s.y, 1e-9);
        // Given that screen point, the z axis and the value 1000, the inverse gives back the world
        // point (100, 0, 1000).
        Ilv3DVector w = tr.inverseScreenTransform(s.x, s.y, Ilv3DVector.Z_AXIS, 1000, null);
        assertEquals(100, w.x, 1e-9);
        assertEquals(0, w.y, 1e-9);
        assertEquals(1000, w.z, 1e-9);
    }

    @Test
    void normalsAndFaceColors() {
        Ilv3DVector[] c = {
            new Ilv3DVector(0, 0, 0), new Ilv3DVector(0, 0, 0), new Ilv3DVector(1, 0, 0),
            new Ilv3DVector(2, 0, 0), new Ilv3DVector(0, 1, 0) };
        // The repeated first vertex and the point collinear with the first edge are skipped.
        Ilv3DVector n = Ilv3DUtil.computeNormal(c, new int[] {0, 1, 2, 3, 4}, null);
        assertEquals(new Ilv3DVector(0, 0, 1), n);
        // Only collinear points leave no normal, and it comes back as the zero vector.
        assertEquals(new Ilv3DVector(0, 0, 0), Ilv3DUtil.computeNormal(c, new int[] {0, 2, 3}, null));
        // The center of (1,0,0) and (0,1,0) is their average.
        assertEquals(new Ilv3DVector(0.5, 0.5, 0), Ilv3DUtil.computeCenter(c, new int[] {2, 4}, null));

        Ilv3DVector light = new Ilv3DVector(0, 0, 1);
        Color lit = Ilv3DUtil.computeFaceColor(new Ilv3DVector(0, 0.6, 0.8), light, new Color(200, 0, 0), 0.1f, false);
        // The normal's dot product with the light is 0.8. Red falls from 200 to 169, and green
        // rises to 25 although the base color has none.
        assertEquals(169, lit.getRed());
        assertEquals(25, lit.getGreen());
        Color back = Ilv3DUtil.computeFaceColor(new Ilv3DVector(0, 0, -1), light, Color.red, 0.1f, false);
        // A face turned away from the light still gets red 25.
        assertEquals(25, back.getRed());
        // Allowing negative coefficients lights a back face like the front face.
        assertEquals(Ilv3DUtil.computeFaceColor(light, light, Color.red, 0.1f, false),
                     Ilv3DUtil.computeFaceColor(new Ilv3DVector(0, 0, -1), light, Color.red, 0.1f, true));
    }

    @Test
    void pointsKeepZAlignedOnRemoveAndGrowth() {
        Ilv3DPoints pts = new Ilv3DPoints(2);
        for (int i = 0; i < 5; i++) {
            pts.add(i, 10 * i, 100 * i);
        }
        // Removing the two points from index 1 leaves points 0, 3 and 4, and their z values (0,
        // 300, 400) stay aligned with their y values.
        pts.remove(1, 2);
        assertEquals(3, pts.size());
        assertArrayEquals(new double[] {0, 300, 400}, pts.getZValuesClone());
        assertEquals(30, pts.getY(1));
        // This list stores a z for each point and refuses the two-argument add. The list built
        // with a fixed z of 7 accepts that add, fills z with 7, and refuses setZ.
        assertThrows(UnsupportedOperationException.class, () -> pts.add(1, 2));

        Ilv3DPoints flat = new Ilv3DPoints(1, 7);
        flat.add(1, 2);
        flat.add(3, 4);
        assertArrayEquals(new double[] {7, 7}, flat.getZValuesClone());
        assertThrows(UnsupportedOperationException.class, () -> flat.setZ(0, 1));
    }

    @Test
    void nearestBoundsAndResortAfterChanges() {
        Ilv3DScene scene = new Ilv3DScene();
        List<String> drawn = new ArrayList<>();
        Box a = new Box(scene, "a", 0, 0, 5, drawn) {
            @Override
            public double distance(double x, double y, boolean noPriorities) {
                return 2;
            }
        };
        Box b = new Box(scene, "b", 10, 0, 1, drawn) {
            @Override
            public double distance(double x, double y, boolean noPriorities) {
                return 2;
            }
        };
        scene.addObject(a);
        scene.addObject(b);
        double[] d = new double[1];
        // Equal distances: the object nearer the end of the list wins.
        assertSame(b, scene.getNearest(0, 0, true, d));
        assertEquals(2, d[0]);

        // a covers x from -1 to 1 and z from 4 to 6, b covers x from 9 to 11, and the union spans
        // x from -1 to 11 and z up to 6.
        Ilv3DBounds bounds = scene.computeBounds(false, new Ilv3DBounds());
        assertEquals(-1, bounds.xmin);
        assertEquals(11, bounds.xmax);
        assertEquals(6, bounds.zmax);

        scene.draw(graphics());
        Box c = new Box(scene, "c", 0, 0, -3, drawn);
        // Added with true after a draw, c is transformed at once and gets the same id 1.
        scene.addObject(c, true);
        assertEquals(1, c.lastTransformId);
        drawn.clear();
        scene.draw(graphics());
        // c at z = -3 is drawn first, then b at 1, then a at 5, so the added object is placed by
        // depth rather than at the end.
        assertEquals(List.of("c", "b", "a"), drawn);
        // An empty scene finds nothing and reports an infinite distance in d[0].
        assertNull(new Ilv3DScene().getNearest(0, 0, true, d));
        assertEquals(Double.POSITIVE_INFINITY, d[0]);
    }
}
