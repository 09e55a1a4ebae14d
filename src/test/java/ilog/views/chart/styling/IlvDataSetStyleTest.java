/*
 * Applies style sheets to the series and points of the example chart and checks the resulting
 * IlvDataSetStyle and IlvDataPointStyle beans. It also checks the pixels the renderers then draw.
 * A helper builds one data set style per series, registers it on the chart, and customizes a point
 * style for each index; later lookups by series and index read these back. The tests cover a
 * single point selector, series classes with symbol style attributes and point attribute matching.
 * They also compare painted output against a chart styled only by the shared series rule.
 */
package ilog.views.chart.styling;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.example.ChartExample;
import ilog.views.chart.graphic.marker.IlvCircleMarker;
import ilog.views.util.styling.IlvSymbolStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class IlvDataSetStyleTest {

    /** Styles each series of the example chart and each of its points, as a renderer would. */
    private static IlvChart styled(IlvChart chart, String sheet, IlvSymbolStyle symbolStyle) throws Exception {
        IlvChartRenderer renderer = chart.getRenderer(0);
        IlvStylingSupport css = new IlvStylingSupport(chart);
        // The parent symbol style supplies attribute values, such as theme, that selectors can
        // test.
        css.setParentSymbolStyle(symbolStyle);
        css.setStyleSheets(new String[] { sheet });
        for (int s = 0; s < renderer.getDataSource().getDataSetCount(); s++) {
            IlvDataSet ds = renderer.getDataSource().getDataSet(s);
            IlvDataSetStyle style = css.createDataSetStyle(ds, renderer);
            // Registering the style on the chart lets IlvDataSetStyle.get find it for this data
            // set afterwards.
            IlvDataSetStyle.set(chart, ds, style);
            css.customizeBeans(style.getCSSModel(), ds, null, new Object[] { style }, null);
            for (int i = 0; i < ds.getDataCount(); i++) {
                IlvDataSetPoint p = new IlvDataSetPoint(ds, i);
                // The CSS model must hold the current point before its point style is customized,
                // so that point selectors on index, name and y see this point.
                style.getCSSModel().setDataPoint(p);
                IlvDataPointStyle pointStyle = new IlvDataPointStyle(ds, renderer);
                css.customizeBeans(style.getCSSModel(), p, null, new Object[] { pointStyle }, null);
                // Point styles are keyed by point index.
                style.getPointStyles().put(i, pointStyle);
            }
        }
        return chart;
    }

    private static IlvStyle pointStyle(IlvChart chart, int series, int index) {
        IlvDataSet ds = chart.getRenderer(0).getDataSource().getDataSet(series);
        IlvDisplayPoint p = new IlvDisplayPoint(chart.getRenderer(0), ds);
        // Only the index matters for the lookup, so the display coordinates are left at 0.
        p.set(index, 0, 0);
        // A point that no rule reaches gives a null style, as the first test asserts.
        return IlvDataSetStyle.get(chart, ds).getPointStyle(index).getStyle(p, null);
    }

    /** Only point 2 of the series "Sales" is red. */
    @Test
    void stylesOnePointOfOneSeries() throws Exception {
        IlvChart chart = styled(ChartExample.createChart(), "series#Sales point[index=\"2\"] { color1: red }", null);
        // The example chart has three series of twelve points each, and only point 2 of series 0,
        // Sales, matches the rule.
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < 12; i++) {
                IlvStyle style = pointStyle(chart, s, i);
                if (s == 0 && i == 2) {
                    // color1 comes out as the style's stroke paint.
                    assertEquals(Color.red, style.getStrokePaint());
                } else {
                    assertNull(style, s + "/" + i);
                }
            }
        }
    }

    /** Series classes and the symbol style's attributes; a point matches by its series name and y; values through the BeanInfo's editors. */
    @Test
    void matchesSeriesClassesAndPointAttributes() throws Exception {
        IlvSymbolStyle symbol = new IlvSymbolStyle() {
            public String getParameterValue(String name) {
                // Every other parameter is null, so only theme can match.
                return name.equals("theme") ? "dark" : null;
            }
            public Object getParameterValueAsObject(String name) {
                return getParameterValue(name);
            }
        };
        IlvChart chart = ChartExample.createChart();
        IlvDataSet sales = chart.getRenderer(0).getDataSource().getDataSet(0);
        // The space-separated property gives Sales the classes top and main, so series.main
        // matches Sales and not Costs.
        sales.putProperty("CSSclass", "top main", false);
        styled(chart, "series.main[theme=\"dark\"] { labeling: 3; lineWidth: 2.5; lineStyle: \"4, 2\" }\n"
                      + "point[name=\"Costs\"][y=\"14.0\"] { visible: false; endCap: round; marker: Circle }", symbol);
        IlvDataSet costs = chart.getRenderer(0).getDataSource().getDataSet(1);
        assertEquals(3, IlvDataSetStyle.get(chart, sales).getLabeling());
        assertEquals(2.5f, IlvDataSetStyle.get(chart, sales).getLineWidth());
        // Costs is not of class main, so it keeps labeling 2.
        assertEquals(2, IlvDataSetStyle.get(chart, costs).getLabeling());
        assertArrayEquals(new float[] { 4, 2 }, IlvDataSetStyle.get(chart, sales).getLineStyle());
        // Point 2 of Costs is matched by its series name and its y of 14.0, while point 3 of Costs
        // and point 8 of Profit stay visible.
        IlvDataPointStyle point = IlvDataSetStyle.get(chart, costs).getPointStyle(2);
        assertFalse(point.isVisible());
        assertEquals(BasicStroke.CAP_ROUND, point.getEndCap());
        assertTrue(point.getMarker() instanceof IlvCircleMarker);
        assertTrue(IlvDataSetStyle.get(chart, costs).getPointStyle(3).isVisible());
        IlvDataSet profit = chart.getRenderer(0).getDataSource().getDataSet(2);
        assertTrue(IlvDataSetStyle.get(chart, profit).getPointStyle(8).isVisible());
    }

    private static BufferedImage paint(IlvChart chart) {
        // A fixed size and a layout pass come before painting off screen, so data-to-display
        // conversions match the image.
        chart.setSize(640, 400);
        chart.doLayout();
        BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    /** The color at the display point of (x, y), moved by (dx, dy) pixels. */
    private static int rgb(BufferedImage image, IlvChart chart, double x, double y, int dx, int dy) {
        IlvDoublePoints p = new IlvDoublePoints(1, new double[] { x }, new double[] { y });
        // The point is converted in place through y axis 0; the rounded position plus the offset
        // picks the pixel, and the mask drops alpha.
        chart.toDisplay(p, 0);
        return image.getRGB((int) Math.round(p.getX(0)) + dx, (int) Math.round(p.getY(0)) + dy) & 0xffffff;
    }

    /** The renderers draw the series and points with the styles their data set styles give. */
    @Test
    void renderersDrawTheStyledSeriesAndPoints() throws Exception {
        // Both charts share this rule, so their images differ only by the extra point and Profit
        // rules.
        String sales = "#Sales { color1: #ff0000; color2: #0000ff; lineWidth: 3 }\n";
        IlvChart chart = styled(ChartExample.createChart(),
                                sales + "series#Sales point[index=\"2\"] { marker: Diamond }\n"
                                + "series#Sales point[index=\"6\"] { visible: false }\n"
                                + "#Profit { visible: false }", null);
        BufferedImage image = paint(chart);
        BufferedImage base = paint(styled(ChartExample.createChart(), sales, null));
        // the Sales area is filled with color1
        assertEquals(0xff0000, rgb(image, chart, 5.5, 25, 0, 0));
        // point 2 has a diamond instead of the square the other points keep
        assertNotEquals(rgb(base, chart, 2, 15, 4, 4), rgb(image, chart, 2, 15, 4, 4));
        // Sampled 4 pixels right of and below each point, point 2's pixel differs from the base
        // while point 4's pixel matches it.
        assertEquals(rgb(base, chart, 4, 30, 4, 4), rgb(image, chart, 4, 30, 4, 4));
        // point 6 has no marker: the area's fill shows below it
        assertNotEquals(0xff0000, rgb(base, chart, 6, 35, 0, 3));
        assertEquals(0xff0000, rgb(image, chart, 6, 35, 0, 3));
        // the Profit series is not drawn: inside it, the Costs area over the Sales area
        assertNotEquals(rgb(base, chart, 5.5, 8, 0, 0), rgb(image, chart, 5.5, 8, 0, 0));
        assertEquals(rgb(image, chart, 5.5, 16, 0, 0), rgb(image, chart, 5.5, 8, 0, 0));
    }
}
