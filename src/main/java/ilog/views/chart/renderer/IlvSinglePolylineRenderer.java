package ilog.views.chart.renderer;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.chart.styling.IlvDataSetStyle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * Draws a data set as a polyline through its defined points, with a marker
 * at each point if a marker is set. A point style of the data set style
 * gives the style and marker of its point, or hides it. The item of a point
 * is the square of its marker.
 */
public class IlvSinglePolylineRenderer extends IlvSingleChartRenderer {

    private IlvMarker marker;
    private int markerSize = 3;

    /** Returns the marker, or <code>null</code>. */
    public IlvMarker getMarker() {
        return marker;
    }

    /** Sets the marker; <code>null</code> for none. */
    public void setMarker(IlvMarker marker) {
        this.marker = marker;
        rendererChanged();
    }

    /** Returns the half size of the markers. */
    public int getMarkerSize() {
        return markerSize;
    }

    /** Sets the half size of the markers. */
    public void setMarkerSize(int markerSize) {
        this.markerSize = markerSize;
        rendererChanged();
    }

    @Override
    public boolean isFilled() {
        return false;
    }

    /** Returns the polyline through the defined points. */
    private static Path2D getPolyline(IlvDoublePoints p) {
        Path2D path = new Path2D.Double();
        boolean first = true;
        for (int i = 0; i < p.size(); i++) {
            if (isDefined(p, i)) {
                if (first) {
                    path.moveTo(p.getX(i), p.getY(i));
                    first = false;
                } else {
                    path.lineTo(p.getX(i), p.getY(i));
                }
            }
        }
        return path;
    }

    @Override
    public void draw(Graphics g) {
        IlvDoublePoints p = getDisplayPoints();
        if (p == null) {
            return;
        }
        IlvStyle style = getStyle();
        style.draw(g, getPolyline(p));
        IlvDataSetStyle dss = getDataSetStyle();
        for (int i = 0; i < p.size(); i++) {
            if (isDefined(p, i)) {
                IlvStyle s = style;
                IlvMarker m = marker;
                IlvDataPointStyle ps = dss != null ? dss.getPointStyle(i) : null;
                if (ps != null) {
                    IlvDisplayPoint dp = new IlvDisplayPoint(this, getDataSet(), i, p.getX(i), p.getY(i));
                    s = ps.getStyle(dp, style);
                    m = ps.getMarker(dp, marker);
                }
                if (m != null && s != null) {
                    m.draw(g, (int) Math.round(p.getX(i)), (int) Math.round(p.getY(i)), markerSize, s);
                }
            }
        }
    }

    /** Draws a line across the rectangle and the marker in its middle. */
    @Override
    public void drawLegendSymbol(IlvDataSet dataSet, Graphics g, Rectangle r) {
        IlvStyle style = getStyle();
        style.drawLine(g, r.x, (int) r.getCenterY(), r.x + r.width, (int) r.getCenterY());
        if (marker != null) {
            marker.draw(g, (int) r.getCenterX(), (int) r.getCenterY(), markerSize, style);
        }
    }

    @Override
    protected Shape getItemShape(IlvDoublePoints p, int index) {
        return new Rectangle2D.Double(p.getX(index) - markerSize, p.getY(index) - markerSize,
                                      2 * markerSize, 2 * markerSize);
    }
}
