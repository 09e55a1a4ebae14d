package ilog.views.chart.renderer;

import java.awt.Color;

/**
 * Utilities joining color schemes and normalizers.
 */
public final class IlvColorScheme {

    private IlvColorScheme() {
    }

    /**
     * Returns the distribution that colors a value with the color the scheme
     * gives to its normalized value.
     * @param scheme The color scheme.
     * @param normalizer The normalizer of the values.
     */
    public static IlvContinuousColorDistribution createContinuousColorDistribution(
        final IlvSimpleValueColorScheme scheme, final IlvValueNormalizer normalizer) {
        return new IlvContinuousColorDistribution() {
            public Color getFillColor(double value) {
                return scheme.getFillColor(normalizer.normalize(value));
            }
        };
    }
}
