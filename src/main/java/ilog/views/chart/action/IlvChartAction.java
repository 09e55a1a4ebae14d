package ilog.views.chart.action;

import ilog.views.chart.IlvChart;

import javax.swing.AbstractAction;

/**
 * An action performed on a chart.
 */
public abstract class IlvChartAction extends AbstractAction {

    private transient IlvChart chart;

    /**
     * Creates an action.
     * @param name The name of the action.
     */
    protected IlvChartAction(String name) {
        super(name);
    }

    /** Returns the chart the action is performed on, or <code>null</code>. */
    public IlvChart getChart() {
        return chart;
    }

    /** Sets the chart the action is performed on. */
    public void setChart(IlvChart chart) {
        this.chart = chart;
    }
}
