package ilog.views.chart.example;

import ilog.views.chart.IlvChart;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.interactor.IlvChartActionInteractor;
import ilog.views.chart.interactor.IlvChartXScrollInteractor;
import ilog.views.chart.interactor.IlvChartYScrollInteractor;
import ilog.views.chart.renderer.IlvAreaChartRenderer;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The library's start: a chart of three series drawn as filled areas with
 * markers, with its axes, scales, grid and legend, and a target line on the
 * sales that the mouse drags. The arrow keys scroll it, Z zooms in, U out and
 * F fits the data. It opens in a window, or, without a display or with a
 * file name argument, is painted into a PNG file (chart.png by default).
 */
public class ChartExample {

    /** Builds the chart. */
    public static IlvChart createChart() {
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        renderer.setMarker(IlvMarkerFactory.getSquareMarker());
        renderer.setDataSource(new IlvDefaultDataSource(new double[][] {
            { 12, 18, 15, 24, 30, 27, 35, 41, 38, 45, 50, 48 },
            { 8, 10, 14, 13, 17, 21, 19, 24, 28, 27, 31, 34 },
            { 3, 5, 4, 8, 7, 11, 12, 10, 14, 16, 15, 19 }
        }, 0, new String[] { "Sales", "Costs", "Profit" }, null));
        chart.addRenderer(renderer);
        IlvThresholdIndicator target = new IlvThresholdIndicator(0, 40, "Target", new String[] { "target" });
        target.setSeries(new String[] { "Sales" });
        target.setInteractive(true);
        chart.addDecoration(target);
        chart.addInteractor(new IlvChartXScrollInteractor());
        chart.addInteractor(new IlvChartYScrollInteractor());
        chart.addInteractor(new IlvChartActionInteractor());
        return chart;
    }

    public static void main(String[] args) throws IOException {
        IlvChart chart = createChart();
        if (GraphicsEnvironment.isHeadless() || args.length > 0) {
            File file = new File(args.length > 0 ? args[0] : "chart.png");
            BufferedImage image = new BufferedImage(640, 400, BufferedImage.TYPE_INT_RGB);
            chart.setSize(640, 400);
            chart.doLayout();
            chart.getLegend().doLayout();
            Graphics2D g = image.createGraphics();
            chart.paint(g);
            g.dispose();
            ImageIO.write(image, "png", file);
            System.out.println("Chart painted into " + file);
        } else {
            SwingUtilities.invokeLater(() -> {
                JFrame frame = new JFrame("Chart example");
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(chart);
                frame.setSize(640, 400);
                frame.setVisible(true);
            });
        }
    }
}
