package ilog.views.chart.graphic.marker;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Diamond point marker.
 */
public class IlvDiamondMarker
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
        int[] xp = new int[5];
        int[] yp = new int[5];

        xp[0] = x;
        yp[0] = y - size;

        xp[1] = x + size;
        yp[1] = y;

        xp[2] = x;
        yp[2] = y + size;

        xp[3] = x - size;
        yp[3] = y;

        xp[4] = xp[0];
        yp[4] = yp[0];

        style.renderPoints(g, xp, yp, 5);
    }

    @Override
    public String toString() {
        return "Diamond";
    }
}
