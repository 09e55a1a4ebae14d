package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An axis of a chart: the range of the data drawn along it, the visible
 * range shown in the plot, and an optional transformer applied to the values
 * before they are projected.
 * <p>
 * Until a visible range is set, the visible range follows the data range.
 */
public class IlvAxis implements Serializable {

    private final IlvChart chart;
    private final boolean xAxis;
    private IlvAxisTransformer transformer;
    private IlvDataInterval visibleRange;
    private transient IlvDataInterval dataRange;
    private transient IlvDataInterval autoRange;

    IlvAxis(IlvChart chart, boolean xAxis) {
        this.chart = chart;
        this.xAxis = xAxis;
    }

    IlvChart getChart() {
        return chart;
    }

    boolean isXAxis() {
        return xAxis;
    }

    /**
     * Returns the range of the data the chart renderers draw along this
     * axis; [0,1] when there is no data.
     */
    public IlvDataInterval getDataRange() {
        if (dataRange == null) {
            IlvDataInterval range = null;
            Iterator<IlvDataSet> it = chart.getDataSetIterator();
            while (it.hasNext()) {
                IlvDataSet ds = it.next();
                IlvDataInterval r = xAxis ? ds.getXRange(null) : ds.getYRange(null);
                if (r == null || !(r.getMin() <= r.getMax())) {
                    continue;
                }
                if (range == null) {
                    range = new IlvDataInterval(r);
                } else {
                    range.add(r);
                }
            }
            if (range == null) {
                range = new IlvDataInterval(0, 1);
            } else if (range.getLength() == 0) {
                range.set(range.getMin() - 1, range.getMax() + 1);
            }
            dataRange = range;
        }
        return new IlvDataInterval(dataRange);
    }

    /**
     * Returns the visible range: the one set by
     * {@link #setVisibleRange}, or else the data range as validated by the
     * transformer.
     */
    public IlvDataInterval getVisibleRange() {
        if (visibleRange != null) {
            return new IlvDataInterval(visibleRange);
        }
        if (autoRange == null) {
            autoRange = validate(getDataRange());
        }
        return new IlvDataInterval(autoRange);
    }

    /**
     * Sets the visible range, as validated by the transformer, and redraws
     * the chart.
     */
    public void setVisibleRange(double min, double max) {
        visibleRange = validate(new IlvDataInterval(min, max));
        chart.repaint();
    }

    private IlvDataInterval validate(IlvDataInterval range) {
        if (transformer != null) {
            transformer.validateInterval(range);
        }
        return range;
    }

    /**
     * Sets the transformer applied to the values of this axis.
     * @param transformer The transformer, <code>null</code> for none.
     */
    public void setTransformer(IlvAxisTransformer transformer) {
        if (this.transformer != null) {
            this.transformer.setAxis(null);
        }
        this.transformer = transformer;
        if (transformer != null) {
            transformer.setAxis(this);
        }
        autoRange = null;
        chart.repaint();
    }

    void transformerChanged() {
        autoRange = null;
        chart.repaint();
    }

    /** Forgets the computed ranges; they are computed again from the data. */
    void dataChanged() {
        dataRange = null;
        autoRange = null;
    }

    /**
     * Returns the projection of the visible range on the plot rectangle:
     * {transformed visible minimum, its screen coordinate, pixels per unit}.
     * The x axis goes from left to right, the others from bottom to top.
     */
    private double[] projection(Rectangle plot) throws IlvAxisTransformerException {
        IlvDataInterval range = getVisibleRange();
        double[] bounds = { range.getMin(), range.getMax() };
        if (transformer != null) {
            transformer.apply(bounds, 2);
        }
        double start = xAxis ? plot.x : plot.y + plot.height;
        double scale = (xAxis ? plot.width : -plot.height) / (bounds[1] - bounds[0]);
        return new double[] { bounds[0], start, scale };
    }

    /**
     * Projects the first <code>count</code> values in place into the plot
     * rectangle. Values the transformer refuses become NaN.
     */
    void toDisplay(double[] values, int count, Rectangle plot) {
        try {
            double[] p = projection(plot);
            for (int i = 0; i < count; i++) {
                try {
                    double v = transformer != null ? transformer.apply(values[i]) : values[i];
                    values[i] = p[1] + (v - p[0]) * p[2];
                } catch (IlvAxisTransformerException e) {
                    values[i] = Double.NaN;
                }
            }
        } catch (IlvAxisTransformerException e) {
            Arrays.fill(values, 0, count, Double.NaN);
        }
    }

    /**
     * Returns the data value projected at a screen coordinate of the plot
     * rectangle; NaN if the transformer cannot invert it.
     */
    double toData(double coord, Rectangle plot) {
        try {
            double[] p = projection(plot);
            double v = p[0] + (coord - p[1]) / p[2];
            return transformer != null ? transformer.inverse(v) : v;
        } catch (IlvAxisTransformerException e) {
            return Double.NaN;
        }
    }
}
