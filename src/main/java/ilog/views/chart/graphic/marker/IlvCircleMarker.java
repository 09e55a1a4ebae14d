package ilog.views.chart.graphic.marker;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Circle point marker.
 */
public class IlvCircleMarker
    implements IlvMarker, Serializable
{
    /** 
     * Draws the marker at a given point.
     * @param g The graphics context on which drawing will be done
     * @param x The x coordinate of the point to be drawn
     * @param y The y coordinate of the point to be drawn
     * @param size The size of the point to be drawn
     * @param style The style of the point to be drawn
     */
    @Override
    public void draw(Graphics g, int x, int y, int size, IlvStyle style) {
        style.renderCircle(g, x, y, size);
    }

    @Override
    public String toString() {
        return "Circle";
    }
}
