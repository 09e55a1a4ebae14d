package ilog.views.chart.renderer;

import java.awt.Color;

/**
 * A mapping of numeric values to fill colors.
 * @see IlvValueColorScheme#createContinuousDistribution
 */
public interface IlvContinuousColorDistribution {

    /** Returns the fill color of a value. */
    Color getFillColor(double value);
}
