package ilog.views.util;

import java.awt.Color;

/**
 * Utilities on colors.
 */
public final class IlvColorUtil {

    private IlvColorUtil() {
    }

    /**
     * Returns a darker version of the given color, keeping its alpha value.
     */
    public static Color darker(Color color) {
        return color.darker();
    }
}
