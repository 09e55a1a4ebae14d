/*
 * Holds the drawing settings for a selected rectangle (a marker shape and size for the handles, a
 * style for the handles and a style for the outline) and draws with them. The constructors chain
 * from the no-argument form through the two-argument form into the full form, which only stores
 * values. drawRectangle renders the outline with the outline style, then calls drawHandle once per
 * corner. drawHandle passes the handle marker, size and style to the marker's draw method. The
 * setters can change any setting between draws.
 */
package ilog.views.chart.util;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.util.IlvColorUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This object describes the style used to draw the outline and the handles of a selected rectangle.
 */
public class IlvHandlesSelectionStyle {

    /**
     * Type of the markers used for the handles.
     * Default: IlvMarkerFactory.getSquareMarker()
     */
    private IlvMarker handlesType;

    /**
     * Size of the handles.
     * Default: 3
     */
    private int handlesSize;

    /**
     * Style to use to draw the handles.
     * Default: new IlvStyle(solidStroke, IlvColorUtil.darker(Color.red), Color.red)
     */
    private IlvStyle handlesStyle;

    /**
     * Style to use to draw the outline.
     * Default: new IlvStyle(dashedStroke, Color.red)
     */
    private IlvStyle outlineStyle;

    /**
     * Type of the markers used for the handles.
     * @see #setHandlesType(IlvMarker)
     */
    public IlvMarker getHandlesType() {
        return handlesType;
    }

    /**
     * Type of the markers used for the handles.
     * @see #getHandlesType() 
     */
    public void setHandlesType(IlvMarker handlesType) {
        this.handlesType = handlesType;
    }

    /**
     * Size of the handles.
     * @see #setHandlesSize(int)
     */
    public int getHandlesSize() {
        return handlesSize;
    }

    /**
     * Size of the handles.
     * @see #getHandlesSize() 
     */
    public void setHandlesSize(int handlesSize) {
        this.handlesSize = handlesSize;
    }

    /**
     * Style to use to draw the handles.
     * @see #setHandlesStyle(IlvStyle)
     */
    public IlvStyle getHandlesStyle() {
        return handlesStyle;
    }

    /**
     * Style to use to draw the handles.
     * @see #getHandlesStyle() 
     */
    public void setHandlesStyle(IlvStyle handlesStyle) {
        this.handlesStyle = handlesStyle;
    }

    /**
     * Style to use to draw the outline.
     * @see #setOutlineStyle(IlvStyle)
     */
    public IlvStyle getOutlineStyle() {
        return outlineStyle;
    }

    /**
     * Style to use to draw the outline.
     * @see #getOutlineStyle() 
     */
    public void setOutlineStyle(IlvStyle outlineStyle) {
        this.outlineStyle = outlineStyle;
    }

    /**
     * Constructs a default style with parameters as follows:
     * <pre>
     * {@link #setHandlesType(IlvMarker) IlvMarkerFactory.getSquareMarker()}
     * {@link #setHandlesSize(int) 3}
     * {@link #setHandlesStyle(IlvStyle) new IlvStyle(solidStroke, IlvColorUtil.darker(Color.red), Color.red)}
     * {@link #setOutlineStyle(IlvStyle) new IlvStyle(dashedStroke, Color.red)}
     * </pre>
     */
    public IlvHandlesSelectionStyle() {
        // Delegates to the two-argument constructor with a square marker of size 3, so the default
        // red styles come from that constructor.
        this(IlvMarkerFactory.getSquareMarker(), 3);
    }

    /**
     * Constructs a rendering style with:
     * <ul>
     * <li>Red handles of the given shape and size.
     * <li>A dashed red outline.
     * </ul>
     * @param type the shape of the handles.
     * @param size the size of the handles.
     */
    public IlvHandlesSelectionStyle(IlvMarker type, int size) {
        // The static strokes used here are initialized when the class loads, before any
        // constructor runs, so they are set even though they are declared further down. Each
        // instance gets its own two new IlvStyle objects.
        this(type, size, new IlvStyle(solidStroke, IlvColorUtil.darker(Color.red), Color.red),
                          new IlvStyle(dashedStroke, Color.red));
    }

    /**
     * Constructs an IlvHandlesSelectionStyle with all its parameters.
     * @param handlesType Type of the markers used for the handles. {@link #setHandlesType(IlvMarker)}
     * @param handlesSize Size of the handles. {@link #setHandlesSize(int)}
     * @param handlesStyle Style to use to draw the handles. {@link #setHandlesStyle(IlvStyle)}
     * @param outlineStyle Style to use to draw the outline. {@link #setOutlineStyle(IlvStyle)}
     */
    public IlvHandlesSelectionStyle(IlvMarker handlesType, int handlesSize, IlvStyle handlesStyle, IlvStyle outlineStyle) {
        // Stores the four values as given, without checks or copies. drawHandle calls draw on
        // handlesType and drawRectangle calls renderRect on outlineStyle, so both must be non-null
        // before drawing.
        this.handlesType = handlesType;
        this.handlesSize = handlesSize;
        this.handlesStyle = handlesStyle;
        this.outlineStyle = outlineStyle;
    }

    /**
     * One-pixel solid stroke, used for the default handle style.
     */
    private static final Stroke solidStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
    /**
     * Two-pixel dashed stroke: 5 units drawn, then 5 skipped, starting at dash phase 0. The miter
     * limit of 10 has no effect with bevel joins.
     */
    private static final Stroke dashedStroke = new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10,
            new float[]{5, 5}, 0);

    /**
     * Draws a single handle at the specified location.
     *
     * @param g the graphic context in use.
     * @param x the x coordinate of the handle.
     * @param y the y coordinate of the handle.
     */
    public void drawHandle(Graphics g, int x, int y) {
        // Reads type, size and style through the getters on every call, so a setter change shows
        // on the next draw.
        getHandlesType().draw(g, x, y, getHandlesSize(), getHandlesStyle());
    }

    /**
     * Draws the outline and the handles of the specified rectangle.
     *
     * @param g    the graphic context in use.
     * @param rect the rectangle to draw.
     */
    public void drawRectangle(Graphics g, Rectangle rect) {
        drawRectangle(g, rect.x, rect.y, rect.width, rect.height);

    }

    /**
     * Draws the outline of the specified rectangle and a handle at each of its corners.
     *
     * @param g      the graphic context in use.
     * @param left   the left of the rectangle to draw.
     * @param top    the top of the rectangle to draw.
     * @param width  the width of the rectangle to draw.
     * @param height the height of the rectangle to draw.
     */
    public void drawRectangle(Graphics g, int left, int top, int width, int height) {
        // The outline is drawn first so the handles paint over its corners. For left 10, top 20,
        // width 30 and height 40, handles go at (10,20), (40,20), (10,60) and (40,60).
        getOutlineStyle().renderRect(g, left, top, width, height);
        drawHandle(g, left, top);
        drawHandle(g, left + width, top);
        drawHandle(g, left, top + height);
        drawHandle(g, left + width, top + height);

    }


}
