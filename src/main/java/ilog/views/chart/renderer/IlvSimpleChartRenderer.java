package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A renderer that draws all its data with one style.
 */
public abstract class IlvSimpleChartRenderer extends IlvChartRenderer {

    private IlvStyle style = new IlvStyle(new BasicStroke(1f), Color.darkGray, Color.lightGray);

    /** Returns the style. */
    public IlvStyle getStyle() {
        return style;
    }

    /** Sets the style. */
    public void setStyle(IlvStyle style) {
        this.style = style;
        rendererChanged();
    }

    /** Draws the legend symbol: the rectangle in the style. */
    @Override
    public void drawLegendSymbol(IlvDataSet dataSet, Graphics g, Rectangle r) {
        style.renderRect(g, r.x, r.y, r.width, r.height);
    }
}
