package ilog.views.chart.action;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDataInterval;

import java.awt.event.ActionEvent;

/**
 * An action that sets the visible ranges of the x axis and of the y axes back
 * to their data ranges.
 */
public class IlvChartFitAction extends IlvChartAction {

    /**
     * Creates a fit action.
     * @param name The name of the action.
     */
    public IlvChartFitAction(String name) {
        super(name);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        IlvChart chart = getChart();
        fit(chart.getXAxis());
        for (int i = 0; i < chart.getYAxisCount(); i++) {
            fit(chart.getYAxis(i));
        }
    }

    private static void fit(IlvAxis axis) {
        IlvDataInterval range = axis.getDataRange();
        axis.setVisibleRange(range.getMin(), range.getMax());
    }
}
