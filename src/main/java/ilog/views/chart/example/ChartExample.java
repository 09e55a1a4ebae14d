/*
 * Builds two demo charts and shows them. createChart fills an area renderer with three named
 * series and adds a draggable threshold on Sales, scroll interactors and an action interactor. It
 * then applies a CSS sheet, first to the chart and then to each data set's style. createTreemap
 * groups a flat list of cities by country into a tree for a treemap renderer. main paints both
 * into one image, the line chart above the treemap, or puts them in a two-row Swing frame.
 */
package ilog.views.chart.example;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.IlvFlatListToTreeListModel;
import ilog.views.chart.datax.adapter.partition.IlvDefaultClusterIdComparator;
import ilog.views.chart.datax.adapter.partition.IlvStringPartitionerFactory;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.interactor.IlvChartActionInteractor;
import ilog.views.chart.interactor.IlvChartXScrollInteractor;
import ilog.views.chart.interactor.IlvChartYScrollInteractor;
import ilog.views.chart.interactor.IlvTreemapChartFocusInteractor;
import ilog.views.chart.renderer.IlvAreaChartRenderer;
import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.chart.styling.IlvStylingSupport;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The library's start: a chart of three series drawn as filled areas with
 * markers, with its axes, scales, grid and legend, styled by a few lines of
 * CSS (the profit series too), and a target line on the sales that the mouse drags. The arrow keys scroll it, Z zooms in, U out and
 * F fits the data. Below it, a treemap of cities grouped by country, sized
 * and colored by population; double-clicking a country shows it alone. They
 * open in a window, or, without a display or with a file name argument, are
 * painted into a PNG file (chart.png by default).
 */
public class ChartExample {

    /** Builds the chart. */
    public static IlvChart createChart() {
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        renderer.setMarker(IlvMarkerFactory.getSquareMarker());
        // Each inner array is one series of twelve y values; the names given here are what the
        // threshold's series list names below, and Profit is also what the #Profit rule matches.
        renderer.setDataSource(new IlvDefaultDataSource(new double[][] {
            { 12, 18, 15, 24, 30, 27, 35, 41, 38, 45, 50, 48 },
            { 8, 10, 14, 13, 17, 21, 19, 24, 28, 27, 31, 34 },
            { 3, 5, 4, 8, 7, 11, 12, 10, 14, 16, 15, 19 }
        }, 0, new String[] { "Sales", "Costs", "Profit" }, null));
        chart.addRenderer(renderer);
        IlvThresholdIndicator target = new IlvThresholdIndicator(0, 40, "Target", new String[] { "target" });
        // Ties the threshold to a series by name, so this must match a name given to the data
        // source.
        target.setSeries(new String[] { "Sales" });
        target.setInteractive(true);
        chart.addDecoration(target);
        chart.addInteractor(new IlvChartXScrollInteractor());
        chart.addInteractor(new IlvChartYScrollInteractor());
        chart.addInteractor(new IlvChartActionInteractor());
        IlvStylingSupport styling = new IlvStylingSupport(chart);
        try {
            // The sheet has to be set before customizeChart and createDataSetStyle run, since both
            // read it.
            styling.setStyleSheets(new String[] { "chart { background: #f4f6fb }\n"
                                                  + "chartGrid { majorPaint: #b4bed2 }\n"
                                                  + "#yGrid { minorLineVisible: true; minorPaint: #e2e6ee }\n"
                                                  + "#Profit { color1: #ffd700; color2: #b8860b; lineWidth: 2.5 }" });
        } catch (IlvStylingException e) {
            // A bad sheet is rethrown unchecked, so createChart declares no checked exception.
            throw new IllegalStateException(e);
        }
        styling.customizeChart();
        // Each data set gets a style built from the sheet for this renderer, is bound to it in the
        // chart, then is customized from its CSS model, which is how per-series rules such as
        // #Profit apply.
        for (int i = 0; i < renderer.getDataSource().getDataSetCount(); i++) {
            IlvDataSet ds = renderer.getDataSource().getDataSet(i);
            IlvDataSetStyle style = styling.createDataSetStyle(ds, renderer);
            IlvDataSetStyle.set(chart, ds, style);
            styling.customizeBeans(style.getCSSModel(), ds, null, new Object[] { style }, null);
        }
        return chart;
    }

    /** Builds the treemap of the population of cities, rows of a flat list partitioned by country. */
    public static IlvChart createTreemap() {
        // The city name is no column; it is the row object added below.
        IlvDefaultFlatListModel rows = new IlvDefaultFlatListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("country", String.class),
            new IlvDefaultDataColumnInfo("population", Double.class) });
        Object[][] cities = {
            { "Paris", "France", 2100.0 }, { "Marseille", "France", 870.0 }, { "Lyon", "France", 520.0 },
            { "Toulouse", "France", 490.0 }, { "Berlin", "Germany", 3600.0 }, { "Hamburg", "Germany", 1800.0 },
            { "Munich", "Germany", 1500.0 }, { "Cologne", "Germany", 1100.0 }, { "Rome", "Italy", 2800.0 },
            { "Milan", "Italy", 1400.0 }, { "Naples", "Italy", 920.0 }, { "Madrid", "Spain", 3300.0 },
            { "Barcelona", "Spain", 1600.0 }, { "Valencia", "Spain", 790.0 }
        };
        for (Object[] city : cities) {
            // city[0] becomes the row object, and the other two values fill the country and
            // population columns in the declared order.
            rows.addObject(city[0], new Object[] { city[1], city[2] });
        }
        // Groups the rows by the string value of the country column, for example four cities under
        // France.
        IlvTreeListModel model = new IlvFlatListToTreeListModel(rows,
            new IlvStringPartitionerFactory(rows.getColumn(0)), new IlvDefaultClusterIdComparator(), 1);
        IlvTreemapChartRenderer renderer = new IlvTreemapChartRenderer();
        renderer.setModel(model);
        // The same population column sets both the area and the color of each cell.
        renderer.setAreaColumn(rows.getColumn(1));
        renderer.setColorColumn(rows.getColumn(1));
        IlvChart chart = new IlvChart();
        chart.addRenderer(renderer);
        chart.addInteractor(new IlvTreemapChartFocusInteractor());
        return chart;
    }

    /**
     * Off screen no window sizes or lays out the chart, so this does it by hand; the legend gets
     * its own layout call before painting.
     */
    private static void paint(IlvChart chart, Graphics2D g, int height) {
        chart.setSize(640, height);
        chart.doLayout();
        chart.getLegend().doLayout();
        chart.paint(g);
    }

    public static void main(String[] args) throws IOException {
        IlvChart chart = createChart();
        IlvChart treemap = createTreemap();
        if (GraphicsEnvironment.isHeadless() || args.length > 0) {
            File file = new File(args.length > 0 ? args[0] : "chart.png");
            // The height 720 is the sum of the two paint heights, 400 for the line chart and 320
            // for the treemap.
            BufferedImage image = new BufferedImage(640, 720, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            paint(chart, g, 400);
            // Moves the origin down 400 pixels so the treemap paints below the line chart, not
            // over it.
            g.translate(0, 400);
            paint(treemap, g, 320);
            g.dispose();
            ImageIO.write(image, "png", file);
            System.out.println("Chart painted into " + file);
        } else {
            // The frame is built and shown on the event dispatch thread.
            SwingUtilities.invokeLater(() -> {
                JFrame frame = new JFrame("Chart example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                // Two equal rows, so in the window each chart gets about half the height, unlike
                // the 400/320 split of the image.
                frame.getContentPane().setLayout(new GridLayout(2, 1));
                frame.getContentPane().add(chart);
                frame.getContentPane().add(treemap);
                frame.setSize(640, 720);
                frame.setVisible(true);
            });
        }
    }
}
