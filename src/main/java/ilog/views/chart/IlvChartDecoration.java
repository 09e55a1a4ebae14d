package ilog.views.chart;

import java.io.Serializable;

/**
 * Base class of the objects drawn in the plot of a chart besides its data,
 * added with {@link IlvChart#addDecoration}. Decorations with a negative draw
 * order are drawn before the renderers, the others after them; the default
 * draw order is 1.
 */
public abstract class IlvChartDecoration extends IlvChartOwnedDrawable implements Serializable {

    private IlvChart chart;
    private boolean visible = true;
    private int drawOrder = 1;

    @Override
    public IlvChart getChart() {
        return chart;
    }

    /** Connects this decoration to a chart, or disconnects it with <code>null</code>. */
    void setChart(IlvChart chart) {
        IlvChart oldChart = this.chart;
        this.chart = chart;
        chartConnected(chart, oldChart);
    }

    /**
     * Invoked when this decoration is added to or removed from a chart. This
     * implementation redraws the charts.
     */
    @Override
    protected void chartConnected(IlvChart chart, IlvChart oldChart) {
        if (oldChart != null) {
            oldChart.repaint();
        }
        if (chart != null) {
            chart.repaint();
        }
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides the decoration. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        if (chart != null) {
            chart.repaint();
        }
    }

    @Override
    public int getDrawOrder() {
        return drawOrder;
    }

    /** Sets the draw order. */
    public void setDrawOrder(int drawOrder) {
        this.drawOrder = drawOrder;
        if (chart != null) {
            chart.repaint();
        }
    }

    @Override
    public boolean has3DSupport() {
        return false;
    }
}
