package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * The grid of an axis: lines across the plot at the major and minor steps of
 * the axis scale. It is drawn before the renderers (draw order -1) unless
 * its draw order is set to 0 or more.
 */
public class IlvGrid extends IlvChartOwnedDrawable implements Serializable {

    private final IlvScale scale;
    private int drawOrder = -1;
    private boolean visible = true;
    private boolean majorLineVisible = true;
    private boolean minorLineVisible = false;
    private Stroke majorStroke = new BasicStroke(1f);
    private Paint majorPaint = new Color(210, 210, 210);
    private Stroke minorStroke = new BasicStroke(1f);
    private Paint minorPaint = new Color(235, 235, 235);

    IlvGrid(IlvScale scale) {
        this.scale = scale;
    }

    @Override
    public IlvChart getChart() {
        return scale.getAxis().getChart();
    }

    @Override
    protected void chartConnected(IlvChart chart, IlvChart oldChart) {
        // never called: a grid is created by its chart and stays with it
    }

    @Override
    public int getDrawOrder() {
        return drawOrder;
    }

    /** Sets the draw order. */
    public void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
        getChart().repaint();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the grid. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        getChart().repaint();
    }

    /** Tells whether the lines at the major steps are drawn. */
    public boolean isMajorLineVisible() {
        return majorLineVisible;
    }

    /** Shows or hides the lines at the major steps. */
    public void setMajorLineVisible(boolean visible) {
        majorLineVisible = visible;
        getChart().repaint();
    }

    /** Tells whether the lines at the minor steps are drawn. */
    public boolean isMinorLineVisible() {
        return minorLineVisible;
    }

    /** Shows or hides the lines at the minor steps. */
    public void setMinorLineVisible(boolean visible) {
        minorLineVisible = visible;
        getChart().repaint();
    }

    /** Returns the stroke of the major lines. */
    public Stroke getMajorStroke() {
        return majorStroke;
    }

    /** Sets the stroke of the major lines. */
    public void setMajorStroke(Stroke stroke) {
        majorStroke = stroke;
        getChart().repaint();
    }

    /** Returns the paint of the major lines. */
    public Paint getMajorPaint() {
        return majorPaint;
    }

    /** Sets the paint of the major lines. */
    public void setMajorPaint(Paint paint) {
        majorPaint = paint;
        getChart().repaint();
    }

    /** Returns the stroke of the minor lines. */
    public Stroke getMinorStroke() {
        return minorStroke;
    }

    /** Sets the stroke of the minor lines. */
    public void setMinorStroke(Stroke stroke) {
        minorStroke = stroke;
        getChart().repaint();
    }

    /** Returns the paint of the minor lines. */
    public Paint getMinorPaint() {
        return minorPaint;
    }

    /** Sets the paint of the minor lines. */
    public void setMinorPaint(Paint paint) {
        minorPaint = paint;
        getChart().repaint();
    }

    @Override
    public boolean has3DSupport() {
        return false;
    }

    /** Returns the plot rectangle, which the lines cross. */
    @Override
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }
        r.setRect(getChart().getChartArea().getDrawRect());
        return r;
    }

    /** Draws the visible lines, the minor ones first. */
    @Override
    public void draw(Graphics g) {
        Rectangle plot = getChart().getChartArea().getDrawRect();
        if (minorLineVisible) {
            drawLines((Graphics2D) g, scale.getSteps(false), minorStroke, minorPaint, plot);
        }
        if (majorLineVisible) {
            drawLines((Graphics2D) g, scale.getSteps(true), majorStroke, majorPaint, plot);
        }
    }

    private void drawLines(Graphics2D g, double[] steps, Stroke stroke, Paint paint, Rectangle plot) {
        double[] pos = steps.clone();
        IlvAxis axis = scale.getAxis();
        axis.toDisplay(pos, pos.length, plot);
        Stroke oldStroke = g.getStroke();
        Paint oldPaint = g.getPaint();
        g.setStroke(stroke);
        g.setPaint(paint);
        for (double p : pos) {
            g.draw(axis.isXAxis() ? new Line2D.Double(p, plot.y, p, plot.y + plot.height)
                                  : new Line2D.Double(plot.x, p, plot.x + plot.width, p));
        }
        g.setStroke(oldStroke);
        g.setPaint(oldPaint);
    }
}
