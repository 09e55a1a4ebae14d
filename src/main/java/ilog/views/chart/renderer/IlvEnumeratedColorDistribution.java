package ilog.views.chart.renderer;

import java.awt.Color;
import java.util.Collection;

/**
 * A mapping of the values of an enumeration to fill colors.
 * @see IlvValueColorScheme#createEnumeratedDistribution
 */
public interface IlvEnumeratedColorDistribution {

    /** Returns the values of the enumeration. */
    Collection allValues();

    /** Returns the normalized value, in [0, 1], of a value. */
    double normalize(Object value);

    /** Returns the fill color of a value. */
    Color getFillColor(Object value);
}
