package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * Draws a data set as a polyline with the area between it and the zero
 * value (kept within the plot) filled. The item of a point is the slice of
 * the area from half way to the previous point to half way to the next one.
 */
public class IlvSingleAreaRenderer extends IlvSinglePolylineRenderer {

    @Override
    public boolean isFilled() {
        return true;
    }

    /** Returns the display y coordinate of the zero value, kept within the plot. */
    private double getBaseline() {
        IlvChart chart = getChart();
        IlvDoublePoints zero = new IlvDoublePoints(1, new double[] { 0 }, new double[] { 0 });
        chart.toDisplay(zero, 0);
        Rectangle plot = chart.getChartArea().getDrawRect();
        return Math.min(Math.max(zero.getY(0), plot.y), plot.y + plot.height);
    }

    @Override
    public void draw(Graphics g) {
        IlvDoublePoints p = getDisplayPoints();
        if (p == null) {
            return;
        }
        double base = getBaseline();
        Path2D area = new Path2D.Double();
        int last = -1;
        for (int i = 0; i < p.size(); i++) {
            if (isDefined(p, i)) {
                if (last < 0) {
                    area.moveTo(p.getX(i), base);
                }
                area.lineTo(p.getX(i), p.getY(i));
                last = i;
            }
        }
        if (last >= 0) {
            area.lineTo(p.getX(last), base);
            area.closePath();
            getStyle().fill(g, area);
        }
        super.draw(g);
    }

    /** Fills and outlines the rectangle, with the marker in its middle. */
    @Override
    public void drawLegendSymbol(IlvDataSet dataSet, Graphics g, Rectangle r) {
        IlvStyle style = getStyle();
        style.fill(g, r);
        style.draw(g, r);
        if (getMarker() != null) {
            getMarker().draw(g, (int) r.getCenterX(), (int) r.getCenterY(), getMarkerSize(), style);
        }
    }

    @Override
    protected Shape getItemShape(IlvDoublePoints p, int index) {
        double x = p.getX(index);
        double y = p.getY(index);
        double base = getBaseline();
        Path2D slice = new Path2D.Double();
        int prev = index - 1;
        while (prev >= 0 && !isDefined(p, prev)) {
            prev--;
        }
        int next = index + 1;
        while (next < p.size() && !isDefined(p, next)) {
            next++;
        }
        double lx = prev >= 0 ? (p.getX(prev) + x) / 2 : x;
        double ly = prev >= 0 ? (p.getY(prev) + y) / 2 : y;
        double rx = next < p.size() ? (p.getX(next) + x) / 2 : x;
        double ry = next < p.size() ? (p.getY(next) + y) / 2 : y;
        slice.moveTo(lx, base);
        slice.lineTo(lx, ly);
        slice.lineTo(x, y);
        slice.lineTo(rx, ry);
        slice.lineTo(rx, base);
        slice.closePath();
        return slice;
    }
}
