package ilog.views.chart.renderer;

/**
 * Maps values to the normalized range [0, 1] of a color scheme, and back.
 */
public interface IlvValueNormalizer {

    /** Returns the normalized value of a value. */
    double normalize(double value);

    /** Returns the value whose normalized value is given. */
    double normalizeInverse(double value);
}
