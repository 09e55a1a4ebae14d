package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayArea;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.chart.util.IlvHandlesSelectionStyle;
import ilog.views.util.IlvColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

/**
 * A renderer that draws one data set, the first of its data source, with a
 * style. Without a style set, the style takes a color by the position of the
 * data set among those of the chart. A data set style that the chart's styling
 * holds for the data set adjusts the style, or hides the data set.
 */
public abstract class IlvSingleChartRenderer extends IlvChartRenderer {

    private static final Color[] COLORS = {
        new Color(65, 105, 225), new Color(255, 140, 0), new Color(46, 139, 87),
        new Color(220, 20, 60), new Color(138, 43, 226), new Color(0, 139, 139)
    };

    private IlvStyle style;

    /** Returns the data set drawn, or <code>null</code>. */
    public IlvDataSet getDataSet() {
        IlvDataSource source = getDataSource();
        return source.getDataSetCount() > 0 ? source.getDataSet(0) : null;
    }

    /** Tells whether the renderer fills areas rather than only drawing lines. */
    public abstract boolean isFilled();

    /**
     * Returns the style, the default one if none was set: in the color the
     * "color" property of the data set gives as "#rrggbb", or else in a color
     * taken by the position of the data set in the chart; as the data set
     * style of the chart's styling gives it, if there is one.
     */
    public IlvStyle getStyle() {
        IlvStyle s = style;
        if (s == null) {
            Color c = getDefaultColor();
            BasicStroke stroke = new BasicStroke(1.5f);
            s = isFilled()
                ? new IlvStyle(stroke, IlvColorUtil.darker(c), new Color(c.getRed(), c.getGreen(), c.getBlue(), 150))
                : new IlvStyle(stroke, c);
        }
        IlvDataSetStyle dss = getDataSetStyle();
        return dss != null ? dss.getStyle(this, s) : s;
    }

    /**
     * Returns the style that the chart's styling holds for the data set drawn,
     * or <code>null</code>.
     */
    protected IlvDataSetStyle getDataSetStyle() {
        return getChart() != null ? IlvDataSetStyle.get(getChart(), getDataSet()) : null;
    }

    private Color getDefaultColor() {
        IlvDataSet ds = getDataSet();
        Object color = ds != null ? ds.getProperty("color") : null;
        if (color instanceof String) {
            try {
                return Color.decode((String) color);
            } catch (NumberFormatException e) {
                // not a color code: the default color is taken
            }
        }
        int index = 0;
        IlvChart chart = getChart();
        if (chart != null) {
            Iterator<IlvDataSet> it = chart.getDataSetIterator();
            for (int i = 0; it.hasNext(); i++) {
                if (it.next() == ds) {
                    index = i;
                }
            }
        }
        return COLORS[index % COLORS.length];
    }

    /** Sets the style; <code>null</code> for the default one. */
    public void setStyle(IlvStyle style) {
        this.style = style;
        rendererChanged();
    }

    /**
     * Returns the display coordinates of the points of the data set, NaN for
     * the undefined ones, or <code>null</code> if there is nothing to draw
     * (also when the data set style hides the data set).
     */
    protected IlvDoublePoints getDisplayPoints() {
        IlvDataSet ds = getDataSet();
        IlvChart chart = getChart();
        IlvDataSetStyle dss = getDataSetStyle();
        if (ds == null || chart == null || (dss != null && !dss.isVisible())) {
            return null;
        }
        int n = ds.getDataCount();
        double[] xs = new double[n];
        double[] ys = new double[n];
        Double undef = ds.getUndefValue();
        for (int i = 0; i < n; i++) {
            double y = ds.getYData(i);
            boolean defined = !Double.isNaN(y) && (undef == null || y != undef.doubleValue());
            xs[i] = ds.getXData(i) + getXShift();
            ys[i] = defined ? y : Double.NaN;
        }
        IlvDoublePoints points = new IlvDoublePoints(n, xs, ys);
        chart.toDisplay(points, 0);
        return points;
    }

    /** Tells whether a display point is defined. */
    protected static boolean isDefined(IlvDoublePoints points, int i) {
        return !Double.isNaN(points.getX(i)) && !Double.isNaN(points.getY(i));
    }

    /** Returns the shape of the item of a point in display coordinates. */
    protected abstract Shape getItemShape(IlvDoublePoints points, int index);

    @Override
    public IlvDisplayPoint pickDisplayPoint(int x, int y, int distance) {
        IlvDoublePoints p = getDisplayPoints();
        if (p == null) {
            return null;
        }
        Rectangle plot = getChart().getChartArea().getDrawRect();
        Rectangle2D closedPlot = new Rectangle2D.Double(plot.x - 0.5, plot.y - 0.5,
                                                        plot.width + 1, plot.height + 1);
        int best = -1;
        double bestDistance = (double) distance * distance;
        for (int i = 0; i < p.size(); i++) {
            if (isDefined(p, i) && closedPlot.contains(p.getX(i), p.getY(i))) {
                double d = Point2D.distanceSq(x, y, p.getX(i), p.getY(i));
                if (d <= bestDistance) {
                    best = i;
                    bestDistance = d;
                }
            }
        }
        return best < 0 ? null : new IlvDisplayPoint(this, getDataSet(), best, p.getX(best), p.getY(best));
    }

    @Override
    public IlvDisplayArea pickDisplayArea(int x, int y) {
        IlvDoublePoints p = getDisplayPoints();
        for (int i = 0; p != null && i < p.size(); i++) {
            Shape s = isDefined(p, i) ? getItemShape(p, i) : null;
            if (s != null && s.contains(x, y)) {
                IlvDisplayArea area = new IlvDisplayArea(this, getDataSet(), i);
                area.setShape(s);
                return area;
            }
        }
        return null;
    }

    /** Draws the outline and corner handles of the bounds of the drawn points. */
    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style, IlvDataSet dataSet) {
        IlvDoublePoints p = dataSet == getDataSet() ? getDisplayPoints() : null;
        Rectangle2D bounds = null;
        for (int i = 0; p != null && i < p.size(); i++) {
            if (isDefined(p, i)) {
                if (bounds == null) {
                    bounds = new Rectangle2D.Double(p.getX(i), p.getY(i), 0, 0);
                } else {
                    bounds.add(p.getX(i), p.getY(i));
                }
            }
        }
        if (bounds != null) {
            style.drawRectangle(g, bounds.getBounds());
        }
    }

    /** Draws a handle at a drawn point. */
    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                     IlvDataSet dataSet, int index) {
        IlvDoublePoints p = dataSet == getDataSet() ? getDisplayPoints() : null;
        if (p != null && index >= 0 && index < p.size() && isDefined(p, index)) {
            style.drawHandle(g, (int) Math.round(p.getX(index)), (int) Math.round(p.getY(index)));
        }
    }
}
