package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvStyle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A decoration that marks data values in the plot of a chart: a value of an
 * axis as a line across the plot, a range of an axis as a band, or a data
 * window as a rectangle, with a label.
 * <p>
 * The type follows from the constructor and the axis: 0 is a value of the x
 * axis, 1 a value of a y axis, 2 a range of the x axis, 3 a range of a y axis
 * and 4 a data window. The data window of a value or range leaves the other
 * axis unbounded.
 */
public class IlvDataIndicator extends IlvChartDecoration {

    private static final IlvStyle STYLE =
        new IlvStyle(new BasicStroke(2), Color.blue, new Color(0, 0, 255, 40));
    private static final int MARGIN = 10;

    private final int type;
    private final int axisIndex;
    private final String label;
    private final IlvDataWindow window;
    private final IlvLabelRenderer labelRenderer = new IlvLabelRenderer();

    /**
     * Creates an indicator of a value.
     * @param axisIndex The index of the y axis, or -1 for the x axis.
     * @param value The value.
     * @param label The label, or <code>null</code>.
     */
    public IlvDataIndicator(int axisIndex, double value, String label) {
        this(axisIndex == -1 ? 0 : 1, axisIndex, label,
             axisIndex == -1 ? new IlvDataWindow(value, value, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
                             : new IlvDataWindow(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, value, value));
    }

    /**
     * Creates an indicator of a range.
     * @param axisIndex The index of the y axis, or -1 for the x axis.
     * @param range The range.
     * @param label The label, or <code>null</code>.
     */
    public IlvDataIndicator(int axisIndex, IlvDataInterval range, String label) {
        this(axisIndex == -1 ? 2 : 3, axisIndex, label,
             axisIndex == -1 ? new IlvDataWindow(range.min, range.max, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY)
                             : new IlvDataWindow(Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, range.min, range.max));
    }

    /**
     * Creates an indicator of a data window.
     * @param axisIndex The index of the y axis of the window.
     * @param window The window.
     * @param label The label, or <code>null</code>.
     */
    public IlvDataIndicator(int axisIndex, IlvDataWindow window, String label) {
        this(4, axisIndex, label, new IlvDataWindow(window.getXMin(), window.getXMax(),
                                                     window.getYMin(), window.getYMax()));
    }

    private IlvDataIndicator(int type, int axisIndex, String label, IlvDataWindow window) {
        this.type = type;
        this.axisIndex = axisIndex;
        this.label = label;
        this.window = window;
    }

    /** Returns the type: 0/1 value of the x/y axis, 2/3 range of the x/y axis, 4 window. */
    public int getType() {
        return type;
    }

    /** Returns the index of the y axis, -1 for the x axis. */
    public int getAxisIndex() {
        return axisIndex;
    }

    private IlvDataInterval getInterval() {
        return axisIndex == -1 ? window.xRange : window.yRange;
    }

    /** Returns the value of a value indicator. */
    public double getValue() {
        return getInterval().min;
    }

    /** Sets the value of a value indicator. */
    public void setValue(double value) {
        getInterval().set(value, value);
        repaint();
    }

    /** Returns the range of a range indicator. */
    public IlvDataInterval getRange() {
        return new IlvDataInterval(getInterval());
    }

    /** Sets the range of a range indicator. */
    public void setRange(IlvDataInterval range) {
        getInterval().set(range.min, range.max);
        repaint();
    }

    /** Returns the data window; for a value or a range, the other axis is unbounded. */
    public IlvDataWindow getDataWindow() {
        return new IlvDataWindow(window.getXMin(), window.getXMax(), window.getYMin(), window.getYMax());
    }

    /** Sets the data window of a window indicator. */
    public void setDataWindow(double minX, double maxX, double minY, double maxY) {
        window.xRange.set(minX, maxX);
        window.yRange.set(minY, maxY);
        repaint();
    }

    private void repaint() {
        if (getChart() != null) {
            getChart().repaint();
        }
    }

    /**
     * Returns the window in display coordinates, its unbounded or hidden
     * sides just outside the plot.
     */
    private Rectangle2D getDisplayRect(Rectangle plot) {
        IlvDoublePoints p = new IlvDoublePoints(2, new double[] { window.getXMin(), window.getXMax() },
                                                new double[] { window.getYMin(), window.getYMax() });
        getChart().toDisplay(p, Math.max(0, axisIndex));
        double x1 = clamp(Math.min(p.getX(0), p.getX(1)), plot.x, plot.x + plot.width);
        double x2 = clamp(Math.max(p.getX(0), p.getX(1)), plot.x, plot.x + plot.width);
        double y1 = clamp(Math.min(p.getY(0), p.getY(1)), plot.y, plot.y + plot.height);
        double y2 = clamp(Math.max(p.getY(0), p.getY(1)), plot.y, plot.y + plot.height);
        return new Rectangle2D.Double(x1, y1, x2 - x1, y2 - y1);
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min - MARGIN, Math.min(max + MARGIN, v));
    }

    /** Returns the part of the plot the indicator covers. */
    @Override
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }
        Rectangle plot = getChart().getChartArea().getDrawRect();
        Rectangle2D.intersect(getDisplayRect(plot), plot, r);
        return r;
    }

    /** Draws the line, band or window, and the label at its top left. */
    @Override
    public void draw(Graphics g) {
        IlvChart chart = getChart();
        Rectangle plot = chart.getChartArea().getDrawRect();
        Rectangle2D r = getDisplayRect(plot);
        if (type == 0) {
            STYLE.draw(g, new Line2D.Double(r.getX(), r.getY(), r.getX(), r.getMaxY()));
        } else if (type == 1) {
            STYLE.draw(g, new Line2D.Double(r.getX(), r.getY(), r.getMaxX(), r.getY()));
        } else {
            STYLE.fill(g, r);
            STYLE.draw(g, r);
        }
        if (label != null) {
            Dimension d = labelRenderer.getSize(chart.getChartArea(), label);
            int x = (int) Math.max(plot.x, r.getX()) + 3;
            int y = (int) Math.max(plot.y, r.getY()) + (type == 1 ? -d.height - 1 : 3);
            labelRenderer.paintLabel(chart.getChartArea(), g, label, new Rectangle(x, y, d.width, d.height));
        }
    }
}
