/*
 * Checks Ilv3DPaint by filling rectangles with a subclass that restricts painting to the plane z =
 * 0 of a default Ilv3DScene. The subclass colors each pixel by the scene's light and records the
 * screen and world coordinates it is called with. One test compares the shading under two light
 * directions. The other checks that device pixels map back onto the plane.
 */
package ilog.views.chart.java2d;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.view3d.Ilv3DScene;
import ilog.views.chart.view3d.Ilv3DUtil;
import ilog.views.chart.view3d.Ilv3DVector;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class Ilv3DPaintTest {

    /** Shades the plane z = 0 with the scene's light, as a caller of the paint would. */
    static class ShadingPaint extends Ilv3DPaint {
        final Ilv3DScene scene;
        /**
         * The plane's normal is the same for every pixel, so all pixels of one fill get the same
         * color.
         */
        final Ilv3DVector normal = new Ilv3DVector(0, 0, 1);
        final List<double[]> world = new ArrayList<>();

        ShadingPaint(Ilv3DScene scene) {
            this.scene = scene;
        }

        @Override
        public int getPixelARGB(int screenX, int screenY, double planeX, double planeY,
                                double depth, double worldX, double worldY, double worldZ) {
            // Each row holds screenX, screenY, worldX, worldY and worldZ, which the mapping test
            // reads back.
            world.add(new double[] {screenX, screenY, worldX, worldY, worldZ});
            return Ilv3DUtil.computeFaceColor(normal, scene.getLightVector(), Color.white,
                                              scene.getAmbientLight(), false).getRGB();
        }

        @Override
        public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                          AffineTransform xform, RenderingHints hints) {
            // The plane-restricted paint for z = 0, under the scene's current transform, does the
            // per-pixel work and calls back getPixelARGB.
            return createPlaneRestrictedPaint(scene.getTransform(), normal, 0)
                .createContext(cm, deviceBounds, userBounds, xform, hints);
        }

        @Override
        public int getTransparency() {
            return Transparency.OPAQUE;
        }
    }

    private static int fill(ShadingPaint paint, double tx) {
        // The 10x10 fill lands at device x from tx to tx + 9, and the sample at (tx + 5, 5) lies
        // inside it; with tx 5 that is pixel (10, 5).
        BufferedImage img = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.translate(tx, 0);
        g.setPaint(paint);
        g.fillRect(0, 0, 10, 10);
        g.dispose();
        return img.getRGB((int) tx + 5, 5);
    }

    @Test
    void fillIsShadedByTheLight() {
        Ilv3DScene scene = new Ilv3DScene();
        ShadingPaint paint = new ShadingPaint(scene);
        int facing = fill(paint, 0);
        // A longitude of 75 turns the light away from the plane's normal, so the same white face
        // comes out darker.
        scene.setLightLongitude(75);
        int grazing = fill(paint, 0);
        assertEquals(0xff, facing >>> 24);
        // The low byte is the blue channel, and in it the facing fill must be more than 40 levels
        // brighter.
        assertTrue((facing & 0xff) > (grazing & 0xff) + 40,
                   Integer.toHexString(facing) + " vs " + Integer.toHexString(grazing));
    }

    @Test
    void pixelsMapBackThroughTheDeviceTransformOntoThePlane() {
        ShadingPaint paint = new ShadingPaint(new Ilv3DScene());
        fill(paint, 5);
        assertFalse(paint.world.isEmpty());
        for (double[] p : paint.world) {
            // With tx 5, screen x 12 must map to world x 7, so the device translation is undone; y
            // is kept and z stays 0.
            assertEquals(p[0] - 5, p[2], 1e-9);
            assertEquals(p[1], p[3], 1e-9);
            assertEquals(0, p[4], 1e-9);
        }
    }
}
