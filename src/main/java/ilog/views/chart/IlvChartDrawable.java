package ilog.views.chart;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

/**
 * Interface implemented by all objects that can be drawn by an
 * {@link IlvChart}.
 */
public interface IlvChartDrawable extends IlvChart3DSupport {

    /**
     * Draws the object on the Graphics object.
     * @param g The Graphics object.
     */
    void draw(Graphics g);

    /**
     * Returns the drawing priority of the object.
     */
    int getDrawOrder();

    /**
     * Indicates whether or not the object is visible.
     */
    boolean isVisible();
    
    /**
     * Tests whether this object is 3D-capable.
     * @return <code>true</code> if this object
     * can be drawn in 3D mode; <code>false</code> otherwise.
     */
    boolean has3DSupport();

    /**
     * Returns the bounding rectangle of this object.
     * The parameter <code>r</code> can be reused by the method.
     * @param r Bounding rectangle reused by the method.
     * @return The bounding rectangle.
     */
    Rectangle2D getBounds(Rectangle2D r);
}
