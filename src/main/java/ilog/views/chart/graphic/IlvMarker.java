package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;

import java.awt.Graphics;

/**
 * A symbol drawn at a point.
 */
public interface IlvMarker {

    /**
     * Draws the marker.
     * @param g The graphics context.
     * @param x The x coordinate of the point.
     * @param y The y coordinate of the point.
     * @param size The half size of the marker.
     * @param style The style of the marker.
     */
    void draw(Graphics g, int x, int y, int size, IlvStyle style);
}
