package ilog.views.chart.renderer;

/**
 * A renderer whose items have a width along the x axis.
 */
public interface IlvVariableWidthRenderer {

    /** Returns the width of an item, in data units. */
    double getWidth();

    /** Returns the width of an item, as a percentage of the space between two x values. */
    double getWidthPercent();

    /** Sets the width of an item, as a percentage of the space between two x values. */
    void setWidthPercent(double percent);
}
