/*
 * Checks the value color schemes. It covers how min-max normalizers map values to [0, 1] and how
 * the sequential hue scheme turns a normalized value into a fill color. It also covers how
 * distributions built from a tree model column use that column's minimum, maximum, mean and
 * variance. The treemap test's city tree supplies real extremes, and a small hand-built tree shows
 * which node values enter the statistics.
 */
package ilog.views.chart.renderer;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvDefaultTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.renderer.internal.IlvVariousValueColorSchemes;
import ilog.views.util.internal.IlvInternalError;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvValueColorSchemeTest {

    /**
     * One shared sequential hue scheme gives the reference colors for every assertion.
     */
    static final IlvVariousValueColorSchemes HUE = new IlvVariousValueColorSchemes(IlvVariousValueColorSchemes.SEQUENTIAL_HUE);

    @Test
    void aContinuousDistributionMapsTheColumnsExtremaToTheSchemesEndColors() {
        // The value works out as (15 - 10) / (20 - 10) = 0.5.
        assertEquals(0.5, IlvMinMaxNormalizedValueColorScheme.createLinearNormalizer(null, 10, 20).normalize(15));
        assertEquals(Color.getHSBColor(0.45f, 0.9f, 1f), HUE.getFillColor(0.5));

        IlvTreeListModel model = IlvTreemapChartRendererTest.model(IlvTreemapChartRendererTest.rows());
        IlvContinuousColorDistribution d = HUE.createContinuousDistribution(model, model.getColumn(1), (IlvDataConverter) model);
        // The populations' minimum 520 and maximum 3600 map to the scheme's ends, and their
        // midpoint 2060 maps to 0.5.
        assertEquals(HUE.getFillColor(0), d.getFillColor(520));
        assertEquals(HUE.getFillColor(1), d.getFillColor(3600));
        assertEquals(HUE.getFillColor(0.5), d.getFillColor(2060));
    }

    @Test
    void normalizersAndDegenerateBounds() {
        IlvValueNormalizer linear = IlvMinMaxNormalizedValueColorScheme.createLinearNormalizer(null, 10, 20);
        // The inverse runs 10 + 0.5 * 10 = 15.
        assertEquals(15, linear.normalizeInverse(0.5));
        IlvValueNormalizer flat = IlvMinMaxNormalizedValueColorScheme.createLinearNormalizer(null, 5, 5);
        // With equal bounds, every finite value normalizes to 0, NaN stays NaN, and every inverse
        // gives the bound 5.
        assertEquals(0, flat.normalize(42));
        assertTrue(Double.isNaN(flat.normalize(Double.NaN)));
        assertEquals(5, flat.normalizeInverse(0.7));
        IlvValueNormalizer adjusted = IlvMinMaxNormalizedValueColorScheme.createAdjustedNormalizer(null, 0, 100, 25);
        // The adjusted normalizer sends its given point 25 to the middle, 0.5, and its inverse
        // sends 0.5 back to 25.
        assertEquals(0.5, adjusted.normalize(25), 1e-12);
        assertEquals(25, adjusted.normalizeInverse(0.5), 1e-9);
        // a point outside the bounds gives the linear normalizer
        assertEquals(0.25, IlvMinMaxNormalizedValueColorScheme.createAdjustedNormalizer(null, 0, 100, 100).normalize(25));
        // The constructor accepts an unknown scheme number, and the failure comes only when a
        // color is asked for.
        assertThrows(IlvInternalError.class, () -> new IlvVariousValueColorSchemes(12).getFillColor(0.5));
    }

    @Test
    void averageAndVarianceAreThoseOfTheValuesOfTheTree() {
        IlvDefaultTreeListModel model = new IlvDefaultTreeListModel(new IlvDefaultDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("v", Double.class) });
        model.setRoot("r");
        model.setChildren("r", List.of("a", "b"));
        model.setChildren("a", List.of("a1", "a2"));
        // The root's NaN is skipped, and the inner node a counts along with the leaves: values 2,
        // 6, 1 and 3 give mean 12 / 4 = 3 and variance (1 + 9 + 4 + 0) / 4 = 3.5.
        double[] values = { Double.NaN, 2, 6, 1, 3 };
        Object[] nodes = { "r", "a", "b", "a1", "a2" };
        for (int i = 0; i < nodes.length; i++) {
            model.setDoubleAt(values[i], nodes[i], 0);
        }
        double[] seen = new double[4];
        // Overriding the last factory step captures the statistics the scheme computed before it
        // builds the distribution.
        IlvMinMaxAvgVarNormalizedValueColorScheme scheme = new IlvMinMaxAvgVarNormalizedValueColorScheme() {
            public IlvContinuousColorDistribution createContinuousDistribution(
                IlvTreeListModel m, Evaluator e, IlvValueNormalizer n, double min, double max, double mean, double variance) {
                seen[0] = min;
                seen[1] = max;
                seen[2] = mean;
                seen[3] = variance;
                return v -> HUE.getFillColor(n.normalize(v));
            }
        };
        scheme.createContinuousDistribution(model, model.getColumn(0), model);
        assertArrayEquals(new double[] { 1, 6, 3, 3.5 }, seen, 1e-12);

        IlvEnumeratedColorDistribution e = HUE.createEnumeratedDistribution(model, model.getColumn(0), List.of("x", "y"));
        // In the enumerated distribution, the last listed value y normalizes to 1.0, and the
        // unlisted value z normalizes to 0.0.
        assertEquals(1.0, e.normalize("y"));
        assertEquals(0.0, e.normalize("z"));
        assertEquals(HUE.getFillColor(0.5), e.getFillColor("x"));
    }
}
