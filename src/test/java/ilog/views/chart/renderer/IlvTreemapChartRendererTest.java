/*
 * Builds a treemap of seven cities grouped by country and checks its layout, picking and coloring.
 * A flat list of rows is partitioned by its country column into a tree. A 400x300 chart draws the
 * tree, with area and color both taken from the population column. The chart is painted to an
 * image and picked on a 3-pixel grid. Its public static builders are reused by the focus
 * interactor and color scheme tests, which rely on the same rows and on their population extremes
 * of 520 and 3600.
 */
package ilog.views.chart.renderer;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayArea;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.IlvFlatListToTreeListModel;
import ilog.views.chart.datax.adapter.partition.IlvDefaultClusterIdComparator;
import ilog.views.chart.datax.adapter.partition.IlvStringPartitionerFactory;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.renderer.internal.IlvVariousValueColorSchemes;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

public class IlvTreemapChartRendererTest {

    /** Cities of two countries: name, country, population in thousands. */
    public static final Object[][] CITIES = {
        { "Paris", "France", 2100.0 }, { "Lyon", "France", 520.0 }, { "Marseille", "France", 870.0 },
        { "Berlin", "Germany", 3600.0 }, { "Hamburg", "Germany", 1800.0 }, { "Munich", "Germany", 1500.0 },
        { "Cologne", "Germany", 1100.0 }
    };

    /** The rows of the cities (country, population) in a flat list. */
    public static IlvDefaultFlatListModel rows() {
        // Column 0 holds the country and column 1 the population; the city name is the row's
        // object, not a column.
        IlvDefaultFlatListModel rows = new IlvDefaultFlatListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("country", String.class),
            new IlvDefaultDataColumnInfo("population", Double.class) });
        for (Object[] city : CITIES) {
            rows.addObject(city[0], new Object[] { city[1], city[2] });
        }
        return rows;
    }

    /** The rows partitioned by country into a tree. */
    public static IlvFlatListToTreeListModel model(IlvDefaultFlatListModel rows) {
        // The partitioner groups rows by the string in column 0, so tree paths run root, country,
        // city, as the picking assertions check.
        return new IlvFlatListToTreeListModel(rows, new IlvStringPartitionerFactory(rows.getColumn(0)),
                                              new IlvDefaultClusterIdComparator(), 1);
    }

    /** A chart of 400x300 drawing the model as a treemap sized and colored by population. */
    public static IlvChart chart(IlvTreeListModel model) {
        IlvChart chart = new IlvChart();
        IlvTreemapChartRenderer renderer = new IlvTreemapChartRenderer();
        renderer.setModel(model);
        // Area and color use the same column, so a bigger city also sits further along the color
        // scheme.
        renderer.setAreaColumn(model.getColumn(1));
        renderer.setColorColumn(model.getColumn(1));
        chart.addRenderer(renderer);
        // setSize and doLayout give the chart area a draw rectangle without showing the chart, and
        // both picking and painting need that rectangle.
        chart.setSize(400, 300);
        chart.doLayout();
        return chart;
    }

    public static BufferedImage paint(IlvChart chart) {
        // The image has the chart's size, so image pixels and pick coordinates coincide.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        chart.paint(g);
        g.dispose();
        return image;
    }

    /** The areas picked on a grid of the plot, by name of the picked object. */
    public static Map<String, IlvDisplayObjectArea> pickAll(IlvChart chart) {
        // Keys are String.valueOf of each picked object; putIfAbsent keeps the first area found
        // scanning column by column, and the LinkedHashMap keeps that order.
        Map<String, IlvDisplayObjectArea> areas = new LinkedHashMap<>();
        Rectangle plot = chart.getChartArea().getDrawRect();
        // A 3-pixel step can miss an area narrower or shorter than 3 pixels, so only areas at
        // least that large are sure to appear.
        for (int x = plot.x; x < plot.x + plot.width; x += 3) {
            for (int y = plot.y; y < plot.y + plot.height; y += 3) {
                IlvDisplayArea a = chart.pickDisplayArea(x, y);
                if (a != null) {
                    // The cast expects every picked area to be an IlvDisplayObjectArea.
                    areas.putIfAbsent(String.valueOf(((IlvDisplayObjectArea) a).getObject()), (IlvDisplayObjectArea) a);
                }
            }
        }
        return areas;
    }

    static double area(IlvDisplayArea a) {
        Rectangle2D r = a.getShape().getBounds2D();
        // This is the bounding box area, which equals the true area for the treemap's rectangles.
        return r.getWidth() * r.getHeight();
    }

    @Test
    void packsCitiesByPopulationInTheirCountryPicksThemAndColorsThem() {
        IlvFlatListToTreeListModel model = model(rows());
        IlvChart chart = chart(model);
        BufferedImage image = paint(chart);
        Map<String, IlvDisplayObjectArea> areas = pickAll(chart);
        Rectangle2D plot = chart.getChartArea().getDrawRect();
        IlvVariousValueColorSchemes scheme = new IlvVariousValueColorSchemes(IlvVariousValueColorSchemes.SEQUENTIAL_HUE);
        for (Object[] city : CITIES) {
            IlvDisplayObjectArea a = areas.get(city[0]);
            Rectangle2D country = areas.get(city[1]).getShape().getBounds2D();
            assertTrue(country.contains(a.getShape().getBounds2D()), city[0] + " in " + city[1]);
            assertTrue(plot.contains(country));
            // within a country, areas are proportional to the populations
            Object[] first = city[1].equals("France") ? CITIES[0] : CITIES[3];
            assertEquals((Double) city[2] / (Double) first[2], area(a) / area(areas.get(first[0])), 1e-6);
            // picking at the centre gives the city, with its path
            IlvDisplayObjectArea center = (IlvDisplayObjectArea) chart.pickDisplayArea((int) a.getXCoord(), (int) a.getYCoord());
            assertEquals(a, center);
            assertSame(model, center.getModel());
            assertEquals(List.of("(root)", city[1], city[0]),
                         Arrays.stream(center.getPath().getPath()).map(String::valueOf).toList());
            // colored by the scheme between the smallest (Lyon) and largest (Berlin) population
            double normalized = ((Double) city[2] - 520) / (3600 - 520);
            assertEquals(scheme.getFillColor(normalized).getRGB(), image.getRGB((int) a.getXCoord(), (int) a.getYCoord()));
        }
        // the countries, picked in their borders and headers, have the areas of their cities
        assertEquals(3490.0 / 8000.0, area(areas.get("France")) / area(areas.get("Germany")), 1e-6);
        // Seven cities and two countries make nine, so exactly one more picked object is expected.
        assertEquals(10, areas.size());
        // The chart's top left pixel lies outside the plot, where nothing is picked.
        assertNull(chart.pickDisplayArea(0, 0));
    }
}
