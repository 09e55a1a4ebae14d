package ilog.views.chart.styling;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvDataAnnotation;
import ilog.views.chart.graphic.IlvDataRenderingHint;
import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.graphic.IlvMarkerHint;
import ilog.views.chart.renderer.IlvSimpleChartRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.util.java2d.internal.IlvBasicStrokeCache;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Represents and manages the styling of a data point in an instance of
 * {@link IlvDataSet}. This style is made of several parameters
 * to be used with custom renderers. Default renderers contribute to the style
 * resolution by using the style paramaters for rendering.
 * 
 */
public class IlvDataPointStyle
        implements IlvDataRenderingHint,
        IlvMarkerHint {

    /**
     * The data set that contains the data point formatted by this style.
     */
    protected final IlvDataSet _dataSet;
    protected final IlvChartRenderer _mainRenderer;

    private Paint color1;
    private Paint color2;
    // tri-state: (1) primary stroke, (2) custom stroke, (3) no stroke
    private Stroke stroke = null;
    private int endCap = BasicStroke.CAP_BUTT;
    private int lineJoin = BasicStroke.JOIN_BEVEL;
    private float[] lineStyle = null;
    private float lineWidth = 1f;
    private float miterLimit = 10f;
    private boolean strokeCustomized = false;
    private boolean strokeDisabled = false;
    private IlvStyle style;
    private IlvDataAnnotation annotation;
    private boolean visible = true;
    private IlvMarker marker = IlvMarkerFactory.getNoneMarker();
    private boolean markerSet = false;

    /**
     * Creates a new instance of this class for the data point represented by
     * the given data set and data point position.
     * 
     * @param dataSet
     *            the data set that contains the point.
     * @param mainRenderer
     *            the main renderer to which the data point is attached.
     */
    public IlvDataPointStyle(IlvDataSet dataSet,
                             IlvChartRenderer mainRenderer) {
        this._dataSet = dataSet;
        this._mainRenderer = mainRenderer;
    }

    /**
     * Returns the data set that contains the data points formatted by this
     * instance.
     * 
     * @return the data set.
     */
    public final IlvDataSet getDataSet() {
        return _dataSet;
    }

    /**
     * Returns the first color to be used for this data point. The role of this
     * color depends on the renderer. If the color is null, default colors of
     * the default renderers are used.
     * 
     * @return the first color to be used for this data point.
     */
    public final Paint getColor1() {
        return color1;
    }

    /**
     * Sets the first color to be used for this data point. The role of this
     * color depends on the renderer. If the color is null, default colors of
     * the default renderers are used.
     * 
     * @param paint
     *            the first color to be used for this data point.
     */
    public void setColor1(Paint paint) {
        this.color1 = paint;
    }

    /**
     * Returns the second color to be used for this data point. The role of this
     * color depends on the renderer. If the color is null, default colors of
     * the default renderers are used.
     * 
     * @return the second color to be used for this data point.
     */
    public final Paint getColor2() {
        return color2;
    }

    /**
     * Sets the second color to be used for this data point. The role of this
     * color depends on the renderer. If the color is null, default colors of
     * the default renderers are used.
     * 
     * @param paint
     *            the second color to be used for this data point.
     */
    public void setColor2(Paint paint) {
        this.color2 = paint;
    }

    /**
     * Returns the custom line stroke to be used for this data point, or null
     * if none is set.
     * 
     * @return the custom line stroke.
     */
    public final Stroke getStroke() {
        return stroke;
    }

    /**
     * Sets the custom stroke to be used for this data point. If the stroke is
     * null, no stroke is used.
     * 
     * @param stroke
     *            the custom stroke.
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
        this.strokeCustomized = true;
        this.strokeDisabled = (stroke == null);
    }

    /**
     * Returns the end cap style to be used with the stroke. The default is
     * <code>BasicStroke.CAP_BUTT</code>.
     * 
     * @return the end cap style.
     */
    public final int getEndCap() {
        return endCap;
    }

    /**
     * Sets the end cap style to be used with the stroke. The default is
     * <code>BasicStroke.CAP_BUTT</code>.
     * 
     * @param endCap
     *            the end cap style.
     */
    public void setEndCap(int endCap) {
        this.endCap = endCap;
        this.strokeCustomized = true;
    }

    /**
     * Returns the line join style to be used with the stroke. The default is
     * <code>BasicStroke.JOIN_BEVEL</code>.
     * 
     * @return the line join style.
     */
    public final int getLineJoin() {
        return lineJoin;
    }

    /**
     * Sets the line join style to be used with the stroke. The default is
     * <code>BasicStroke.JOIN_BEVEL</code>.
     * 
     * @param lineJoin
     *            the line join style.
     */
    public void setLineJoin(int lineJoin) {
        this.lineJoin = lineJoin;
        this.strokeCustomized = true;
    }

    /**
     * Returns the line style (dash pattern) of the stroke. The default is
     * <code>null</code> (continuous line).
     * 
     * @return the line style.
     */
    public final float[] getLineStyle() {
        return lineStyle;
    }

    /**
     * Sets the line style (dash pattern) of the stroke. The default is
     * <code>null</code> (continuous line).
     * 
     * @param lineStyle
     *            the line style.
     */
    public void setLineStyle(float[] lineStyle) {
        this.lineStyle = lineStyle;
        this.strokeCustomized = true;
    }

    /**
     * Returns the line width of the stroke. The default is 1.
     * 
     * @return the line width.
     */
    public final float getLineWidth() {
        return lineWidth;
    }

    /**
     * Sets the line width of the stroke. The default is 1.
     * 
     * @param lineWidth
     *            the line width.
     */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        this.strokeCustomized = true;
    }

    /**
     * Returns the miter limit.
     * 
     * @return the miter limit.
     */
    public float getMiterLimit() {
        return miterLimit;
    }

    /**
     * Sets the miter limit.
     * 
     * @param miterLimit
     *            the new miter limit.
     */
    public void setMiterLimit(float miterLimit) {
        this.miterLimit = miterLimit;
        this.strokeCustomized = true;
    }

    /**
     * Returns the custom style attached to this data point. If the returned
     * style is not null, it overrides the data point style and pure Java2D
     * paint is used. This style is only used by default renderers.
     * 
     * @return The custom style attached to this data point.
     */
    public final IlvStyle getStyle() {
        return style;
    }

    /**
     * Sets the custom style attached to this data point. If not null, this
     * style overrides the data point style and pure Java2D paint is used. This
     * style is only used by default renderers.
     * 
     * @param style
     *            The new custom style for this data point.
     */
    public void setStyle(IlvStyle style) {
        this.style = style;
    }

    /**
     * Returns the custom annotation attached to this data point.
     * 
     * @return The custom annotation attached to this data point.
     */
    public final IlvDataAnnotation getAnnotation() {
        return annotation;
    }

    /**
     * Sets the custom annotation attached to this data point.
     * 
     * @param annotation
     *            The new custom annotation for this data point.
     */
    public void setAnnotation(IlvDataAnnotation annotation) {
        this.annotation = annotation;
    }

    /**
     * Returns <code>true</code> if the data point should be displayed.
     * 
     * @return <code>true</code> if the data point should be displayed.
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Sets the visibility of the data point.
     * 
     * @param visible
     *            the visibility.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the marker attached to this data point. The default value is
     * <code>IlvMarkerFactory.getNoneMarker()</code>. The marker can be set via
     * the <code>setMarker</code> method.
     * 
     * @return the marker attached to this data point.
     */
    public final IlvMarker getMarker() {
        return marker;
    }

    /**
     * Sets the marker attached to this data point. The default value is
     * <code>IlvMarkerFactory.getNoneMarker()</code>. The marker is only used by
     * default renderers.
     * 
     * @param marker
     *            the marker attached to this data point.
     */
    public void setMarker(IlvMarker marker) {
        this.marker = marker;
        this.markerSet = true;
    }

    /**
     * Returns the style of the data point for the given renderer.
     * 
     * @param r
     *            a referenced to the renderer.
     * @param defaultStyle
     *            the default style.
     * @return the style of the data point.
     */
    public final IlvStyle getStyle(IlvSingleChartRenderer r,
                                   IlvStyle defaultStyle) {
        if (style != null) {
            return style;
        } else {
            return computeStyle(r.isFilled(), defaultStyle);
        }
    }

    /**
     * Returns the style of the data point for the given renderer.
     * 
     * @param r
     *            a referenced to the renderer.
     * @param defaultStyle
     *            the default style.
     * @return the style of the data point.
     */
    public final IlvStyle getStyle(IlvSimpleChartRenderer r,
                                   IlvStyle defaultStyle) {
        if (style != null) {
            return style;
        } else {
            return computeStyle(true, defaultStyle);
        }
    }

    /*
     * Creates a new style parameter.
     */
    private IlvStyle computeStyle(boolean isFill,
                                  IlvStyle defaultStyle) {
        Stroke usedStroke = getUsedStroke();
        if (color1 == null && color2 == null) {
            if (strokeCustomized && defaultStyle != null
                    && !defaultStyle.getStroke().equals(usedStroke)) {
                return defaultStyle.setStroke(usedStroke);
            } else {
                return defaultStyle;
            }
        } else {
            if (!isFill) {
                if (color1 == null) {
                    return new IlvStyle(usedStroke, color2);
                } else if (color2 != null) {
                    return new IlvStyle(usedStroke,
                                        color1,
                                        color2);
                } else {
                    return new IlvStyle(usedStroke,
                                        color1);
                }
            } else {
                return new IlvStyle(usedStroke,
                                    (color2 != null)
                                            ? color2
                                            : (defaultStyle != null)
                                                    ? defaultStyle.getStrokePaint()
                                                    : null,
                                    (color1 != null)
                                            ? color1
                                            : (defaultStyle != null)
                                                    ? defaultStyle.getFillPaint()
                                                    : null);
            }
        }
    }

    public final Stroke getUsedStroke() {
        if (stroke != null || strokeDisabled) {
            return stroke;
        } else {
            return IlvBasicStrokeCache.get(getLineWidth(),
                                           getEndCap(),
                                           getLineJoin(),
                                           getMiterLimit(),
                                           getLineStyle(),
                                           0f);
        }
    }

    public IlvStyle getStyle(IlvDisplayPoint point,
                             IlvStyle defaultStyle) {
        if (!isVisible()) {
            return null;
        }
        if (style != null) {
            return style;
        }
        return computeStyle(defaultStyle != null && defaultStyle.isFillOn(), defaultStyle);
    }

    public IlvMarker getMarker(IlvDisplayPoint point,
                               IlvMarker defaultMarker) {
        if (markerSet) {
            return getMarker();
        } else {
            return defaultMarker;
        }
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        return "Point Style: visible=" + visible + " color1=" + color1
                + " color2=" + color2 + " stroke=" + stroke + " style=" + style
                + " annotation=" + annotation;
    }
}
