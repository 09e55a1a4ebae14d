package ilog.views.chart.styling;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.example.ChartExample;
import ilog.views.chart.graphic.marker.IlvCircleMarker;
import ilog.views.util.styling.IlvSymbolStyle;

import java.awt.BasicStroke;
import java.awt.Color;

import org.junit.jupiter.api.Test;

class IlvDataSetStyleTest {

    /** Styles each series of the example chart and each of its points, as a renderer would. */
    private static IlvChart styled(IlvChart chart, String sheet, IlvSymbolStyle symbolStyle) throws Exception {
        IlvChartRenderer renderer = chart.getRenderer(0);
        IlvStylingSupport css = new IlvStylingSupport(chart);
        css.setParentSymbolStyle(symbolStyle);
        css.setStyleSheets(new String[] { sheet });
        for (int s = 0; s < renderer.getDataSource().getDataSetCount(); s++) {
            IlvDataSet ds = renderer.getDataSource().getDataSet(s);
            IlvDataSetStyle style = css.createDataSetStyle(ds, renderer);
            IlvDataSetStyle.set(chart, ds, style);
            css.customizeBeans(style.getCSSModel(), ds, null, new Object[] { style }, null);
            for (int i = 0; i < ds.getDataCount(); i++) {
                IlvDataSetPoint p = new IlvDataSetPoint(ds, i);
                style.getCSSModel().setDataPoint(p);
                IlvDataPointStyle pointStyle = new IlvDataPointStyle(ds, renderer);
                css.customizeBeans(style.getCSSModel(), p, null, new Object[] { pointStyle }, null);
                style.getPointStyles().put(i, pointStyle);
            }
        }
        return chart;
    }

    private static IlvStyle pointStyle(IlvChart chart, int series, int index) {
        IlvDataSet ds = chart.getRenderer(0).getDataSource().getDataSet(series);
        IlvDisplayPoint p = new IlvDisplayPoint(chart.getRenderer(0), ds);
        p.set(index, 0, 0);
        return IlvDataSetStyle.get(chart, ds).getPointStyle(index).getStyle(p, null);
    }

    /** J43: only point 2 of the series "Sales" is red. */
    @Test
    void stylesOnePointOfOneSeries() throws Exception {
        IlvChart chart = styled(ChartExample.createChart(), "series#Sales point[index=\"2\"] { color1: red }", null);
        for (int s = 0; s < 3; s++) {
            for (int i = 0; i < 12; i++) {
                IlvStyle style = pointStyle(chart, s, i);
                if (s == 0 && i == 2) {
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
                return name.equals("theme") ? "dark" : null;
            }
            public Object getParameterValueAsObject(String name) {
                return getParameterValue(name);
            }
        };
        IlvChart chart = ChartExample.createChart();
        IlvDataSet sales = chart.getRenderer(0).getDataSource().getDataSet(0);
        sales.putProperty("CSSclass", "top main", false);
        styled(chart, "series.main[theme=\"dark\"] { labeling: 3; lineWidth: 2.5; lineStyle: \"4, 2\" }\n"
                      + "point[name=\"Costs\"][y=\"14.0\"] { visible: false; endCap: round; marker: Circle }", symbol);
        IlvDataSet costs = chart.getRenderer(0).getDataSource().getDataSet(1);
        assertEquals(3, IlvDataSetStyle.get(chart, sales).getLabeling());
        assertEquals(2.5f, IlvDataSetStyle.get(chart, sales).getLineWidth());
        assertEquals(2, IlvDataSetStyle.get(chart, costs).getLabeling());
        assertArrayEquals(new float[] { 4, 2 }, IlvDataSetStyle.get(chart, sales).getLineStyle());
        IlvDataPointStyle point = IlvDataSetStyle.get(chart, costs).getPointStyle(2);
        assertFalse(point.isVisible());
        assertEquals(BasicStroke.CAP_ROUND, point.getEndCap());
        assertTrue(point.getMarker() instanceof IlvCircleMarker);
        assertTrue(IlvDataSetStyle.get(chart, costs).getPointStyle(3).isVisible());
        IlvDataSet profit = chart.getRenderer(0).getDataSource().getDataSet(2);
        assertTrue(IlvDataSetStyle.get(chart, profit).getPointStyle(8).isVisible());
    }
}
