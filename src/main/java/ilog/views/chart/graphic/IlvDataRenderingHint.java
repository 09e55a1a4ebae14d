package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvStyle;

/**
 * Gives the style in which a data point is drawn.
 */
public interface IlvDataRenderingHint {

    /**
     * Returns the style of a point, or <code>null</code> if it is not drawn.
     * @param point The point.
     * @param defaultStyle The style the renderer would use.
     */
    IlvStyle getStyle(IlvDisplayPoint point, IlvStyle defaultStyle);
}
