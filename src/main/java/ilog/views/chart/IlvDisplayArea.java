package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.java2d.IlvShapeUtil;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A class containing informations about a picked point or shape albeit in the
 * original data set domain.
 * <p>
 * An area point stores the original point index and the picked shape knowing
 * that a chart renderer can manage several data sets.
 */
public class IlvDisplayArea extends IlvDisplayPoint {

    private Shape shape;

    /**
     * Returns the picked shape.
     *
     * @return The picked shape.
     */
    public Shape getShape() {
        return shape;
    }

    /**
     * Sets the picked shape.
     *
     * @param shape The shape. This parameter is usually set by the renderer.
     */
    public void setShape(Shape shape) {
        if (shape != this.shape) {
            this.shape = shape;
            if (this.shape != null) {
                // the coordinates become the center of the shape bounds
                Rectangle2D bounds = IlvShapeUtil.getTightBounds2D(this.shape);
                xCoord = bounds.getCenterX();
                yCoord = bounds.getCenterY();
            }
        }
    }

    /**
     * Creates an empty area point.
     */
    public IlvDisplayArea() {
    }

    /**
     * Creates an area point with the given parameters.
     *
     * @param renderer The renderer. The renderer that is managing the picking.
     * @param dataSet The dataset containing the picked point.
     * @param index The index of the picked point in the dataset.
     */
    public IlvDisplayArea(IlvChartRenderer renderer, IlvDataSet dataSet,
                          int index) {
        super(renderer, dataSet, index, 0, 0);
    }

    // Compares the point data and the shape.
    public boolean equals(Object object) {
        if (object instanceof IlvDisplayArea) {
            if (super.equals(object)) {
                IlvDisplayArea area = (IlvDisplayArea) object;
                return shape != null ? shape.equals(area.shape)
                    : area.shape == null;
            }
        }
        return false;
    }

    /**
     * Returns a string representation of the area.
     *
     * @return A string representation of the area.
     */
    public String toString() {
        return "Point#" + index + (getShape() != null ? " (" + getShape() + ")"
                                   : "");
    }
}
