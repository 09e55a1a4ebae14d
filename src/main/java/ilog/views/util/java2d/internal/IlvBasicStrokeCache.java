package ilog.views.util.java2d.internal;

import java.awt.BasicStroke;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares the basic strokes of equal attributes.
 */
public final class IlvBasicStrokeCache {

    private static final Map<BasicStroke, BasicStroke> strokes =
        new HashMap<BasicStroke, BasicStroke>();

    private IlvBasicStrokeCache() {
    }

    /**
     * Returns a basic stroke with the given attributes, the same instance for equal attributes.
     * The arguments are those of the {@link BasicStroke} constructor.
     */
    public static BasicStroke get(float width, int cap, int join, float miterLimit,
                                  float[] dash, float dashPhase) {
        BasicStroke stroke = new BasicStroke(width, cap, join, miterLimit, dash, dashPhase);
        synchronized (strokes) {
            BasicStroke shared = strokes.get(stroke);
            if (shared == null) {
                strokes.put(stroke, stroke);
                shared = stroke;
            }
            return shared;
        }
    }
}
