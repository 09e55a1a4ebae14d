package ilog.views.chart.util;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;

/**
 * Utilities of the charts.
 */
public final class IlvChartUtil {

    private IlvChartUtil() {
    }

    /**
     * Creates a cursor from an image, or returns a predefined cursor where
     * the toolkit cannot make it (no display, or a hot spot outside the
     * image).
     * @param image The image of the cursor.
     * @param hotSpot The hot spot of the cursor in the image.
     * @param name The name of the cursor.
     * @param defaultCursor The type of the predefined cursor returned
     * instead, such as <code>Cursor.MOVE_CURSOR</code>.
     */
    public static Cursor createCursor(Image image, Point hotSpot, String name, int defaultCursor) {
        try {
            return Toolkit.getDefaultToolkit().createCustomCursor(image, hotSpot, name);
        } catch (RuntimeException e) {
            return Cursor.getPredefinedCursor(defaultCursor);
        }
    }
}
