package ilog.views.chart.action;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;

import java.awt.event.ActionEvent;

/**
 * An action that zooms the chart: the visible ranges of the x axis and of the
 * y axes are divided by a factor around their centre.
 */
public class IlvChartZoomAction extends IlvChartAction {

    private final double factor;

    /**
     * Creates a zoom action.
     * @param name The name of the action.
     * @param factor The zoom factor: above 1 zooms in, below 1 zooms out.
     */
    public IlvChartZoomAction(String name, double factor) {
        super(name);
        this.factor = factor;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        IlvChart chart = getChart();
        zoom(chart.getXAxis());
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            zoom(chart.getYAxis(i));
        }
    }

    private void zoom(IlvAxis axis) {
        IlvDataInterval range = axis.getVisibleRange();
        double half = range.getLength() / factor / 2;
        axis.setVisibleRange(range.getMiddle() - half, range.getMiddle() + half);
    }
}
