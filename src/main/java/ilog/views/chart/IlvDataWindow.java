package ilog.views.chart;

import java.io.Serializable;

/**
 * A rectangle in data space, made of an x range and a y range.
 */
@SuppressWarnings("serial")
public class IlvDataWindow implements Serializable {

    /**
     * The range along the x axis.
     */
    public IlvDataInterval xRange;

    /**
     * The range along the y axis.
     */
    public IlvDataInterval yRange;

    /**
     * Creates the window [xmin,xmax] x [ymin,ymax].
     */
    public IlvDataWindow(double xmin, double xmax, double ymin, double ymax) {
        xRange = new IlvDataInterval(xmin, xmax);
        yRange = new IlvDataInterval(ymin, ymax);
    }

    /**
     * Returns the lower x bound.
     */
    public double getXMin() {
        return xRange.min;
    }

    /**
     * Returns the upper x bound.
     */
    public double getXMax() {
        return xRange.max;
    }

    /**
     * Returns the lower y bound.
     */
    public double getYMin() {
        return yRange.min;
    }

    /**
     * Returns the upper y bound.
     */
    public double getYMax() {
        return yRange.max;
    }
}
