package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;

/**
 * A class containing information about a picked point albeit in the original
 * data set domain.
 * <p>
 * A display point stores the original point index and the picked X and Y
 * coordinates knowing that a chart renderer can manage several data sets. It
 * also contains methods to set the coordinates and the data of the point.
 */
public class IlvDisplayPoint extends IlvDataSetPoint {

    double xCoord;

    double yCoord;

    private IlvChartRenderer renderer;

    /**
     * Creates an empty display point.
     */
    public IlvDisplayPoint() {
    }

    /**
     * Creates a display point with the given parameters.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param dataSet The dataset containing the picked point.
     */
    public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataSet) {
        this(renderer, dataSet, 0, 0, 0);
    }

    /**
     * Creates a display point with the given parameters.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param dataSet The dataset containing the picked point.
     * @param index The index of the picked point in the dataset.
     * @param xCoord The X coordinate of the picked point.
     * @param yCoord The Y coordinate of the picked point.
     */
    public IlvDisplayPoint(IlvChartRenderer renderer, IlvDataSet dataSet,
                           int index,
                           double xCoord, double yCoord) {
        super(dataSet, index);
        this.renderer = renderer;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    /**
     * Sets the parameters of the display point.
     *
     * @param index The new index of the point in the dataset.
     * @param xCoord The X coordinate of the point in the dataset.
     * @param yCoord The Y coordinate of the point in the dataset.
     */
    public void set(int index, double xCoord, double yCoord) {
        this.index = index;
        this.xCoord = xCoord;
        this.yCoord = yCoord;
    }

    /**
     * Returns the renderer managing the underlying dataset.
     *
     * @return The renderer managing the underlying dataset.
     */
    public final IlvChartRenderer getRenderer() {
        return renderer;
    }

    /**
     * Returns the X coordinate of the point.
     *
     * @return The X coordinate of the point.
     * @see #setCoords
     */
    public final double getXCoord() {
        return xCoord;
    }

    /**
     * Returns the Y coordinate of the point.
     *
     * @return The Y coordinate of the point.
     * @see #setCoords
     */
    public final double getYCoord() {
        return yCoord;
    }

    /**
     * Modifies the X and Y coordinates of the point.
     *
     * @param xCoord The new X coordinate.
     * @param yCoord The new Y coordinate.
     * @see #getXCoord
     * @see #getYCoord
     */
    public void setCoords(int xCoord, int yCoord) {
        if (isEditable()) {
            renderer.setDisplayPoint(dataSet, index, xCoord, yCoord);
            this.xCoord = xCoord;
            this.yCoord = yCoord;
        }
    }

    /**
     * Changes the data of the point.
     *
     * @param x The new X coordinate of the point value.
     * @param y The new Y coordinate of the point value.
     */
    public void setData(double x, double y) {
        renderer.setDataPoint(dataSet, index, x, y);
    }

    /**
     * Returns if the point is editable. The only way a point can be editable
     * if the in or out dataset are editable and the {@link
     * IlvChartRenderer#getVirtualDataSet renderer virtual dataset} is editable
     * as well.
     *
     * @return True if the point can be edited, false otherwise.
     */
    public boolean isEditable() {
        if (getDataSet().isEditable()) {
            IlvDataSet dataSet = getRenderer().getVirtualDataSet(getDataSet());
            if (dataSet != getDataSet()) {
                return dataSet.isEditable();
            }
            return true;
        }
        return false;
    }

    public boolean equals(Object object) {
        if (object instanceof IlvDisplayPoint) {
            if (super.equals(object)) {
                IlvDisplayPoint point = (IlvDisplayPoint) object;
                return (point.renderer == renderer && point.xCoord == xCoord &&
                        point.yCoord == yCoord);
            }
        }
        return false;
    }
}
