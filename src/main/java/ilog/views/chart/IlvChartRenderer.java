package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the objects that draw the data sets of a data source in the
 * plot of a chart, added with {@link IlvChart#addRenderer}. A renderer can
 * also be the child of another renderer, drawing in its parent's chart.
 * <p>
 * The renderer listens to its data source and data sets: the protected hooks
 * {@link #dataSetsAdded} and {@link #dataSetsRemoved} follow the data source,
 * and the chart is brought up to date on every change.
 */
public abstract class IlvChartRenderer implements Serializable {

    private static final Map<String, Class<?>> registry = new HashMap<String, Class<?>>();

    private IlvChart chart;
    private IlvChartRenderer parent;
    private IlvDataSource dataSource;
    private final Listener listener = new Listener();
    private boolean visible = true;
    private double xShift;

    /**
     * Registers a renderer class under a name.
     * @param name The name.
     * @param rendererClass The class.
     */
    public static void register(String name, Class<?> rendererClass) {
        synchronized (registry) {
            registry.put(name, rendererClass);
        }
    }

    // ---- chart and parent

    /** Returns the chart this renderer draws in, through its parent if it has one. */
    public IlvChart getChart() {
        return parent != null ? parent.getChart() : chart;
    }

    void setChart(IlvChart chart) {
        this.chart = chart;
    }

    /**
     * Makes this renderer the parent of a child renderer, or detaches the
     * child.
     */
    protected final void connectChild(IlvChartRenderer child, boolean connect) {
        child.parent = connect ? this : null;
    }

    /**
     * Brings the chart up to date after a change of the data sets or of the
     * way they are drawn: data ranges, legend and drawing.
     */
    protected void rendererChanged() {
        if (parent != null) {
            parent.rendererChanged();
        } else if (chart != null) {
            chart.rendererChanged(true);
        }
    }

    // ---- data

    /** Returns the data source, creating an empty default one if none was set. */
    public IlvDataSource getDataSource() {
        if (dataSource == null) {
            setDataSource(new IlvDefaultDataSource());
        }
        return dataSource;
    }

    /**
     * Sets the data source. The data sets of the old one are removed from
     * this renderer, those of the new one added.
     */
    public void setDataSource(IlvDataSource source) {
        IlvDataSource old = dataSource;
        if (old != null) {
            old.removeDataSourceListener(listener);
            IlvDataSet[] sets = old.getDataSets();
            for (IlvDataSet ds : sets) {
                ds.removeDataSetListener(listener);
            }
            if (sets.length > 0) {
                dataSetsRemoved(0, sets.length - 1, sets);
            }
        }
        dataSource = source;
        source.addDataSourceListener(listener);
        IlvDataSet[] sets = source.getDataSets();
        for (IlvDataSet ds : sets) {
            ds.addDataSetListener(listener);
        }
        if (sets.length > 0) {
            dataSetsAdded(0, sets.length - 1, sets);
        }
        rendererChanged();
    }

    /** Returns the index of a data set in the data source, -1 if absent. */
    public int getDataSetIndex(IlvDataSet dataSet) {
        return getDataSource().getDataSetIndex(dataSet);
    }

    /**
     * Invoked when data sets have been added to the data source.
     * @param fromIndex The index of the first added data set.
     * @param toIndex The index of the last added data set.
     * @param dataSets The data sets of the data source.
     */
    protected void dataSetsAdded(int fromIndex, int toIndex, IlvDataSet[] dataSets) {
    }

    /**
     * Invoked when data sets have been removed from the data source.
     * @param fromIndex The old index of the first removed data set.
     * @param toIndex The old index of the last removed data set.
     * @param oldDataSets The data sets the data source held before.
     */
    protected void dataSetsRemoved(int fromIndex, int toIndex, IlvDataSet[] oldDataSets) {
    }

    /**
     * Returns the data set drawn for a data set of the data source. This
     * implementation draws the data sets as they are and returns the argument.
     */
    public IlvDataSet getVirtualDataSet(IlvDataSet dataSet) {
        return dataSet;
    }

    /** Changes the data of a point. */
    public void setDataPoint(IlvDataSet dataSet, int index, double x, double y) {
        dataSet.setData(index, x, y);
    }

    /**
     * Changes the data of a point so that it is drawn at a location of the
     * chart area.
     */
    public void setDisplayPoint(IlvDataSet dataSet, int index, double x, double y) {
        IlvDoublePoints p = new IlvDoublePoints(1, new double[] { x }, new double[] { y });
        getChart().toData(p, 0);
        setDataPoint(dataSet, index, p.getX(0) - xShift, p.getY(0));
    }

    // ---- visibility and placement

    /** Tells whether this renderer is shown. */
    public boolean isVisible() {
        return visible;
    }

    /** Shows or hides this renderer. */
    public void setVisible(boolean visible) {
        this.visible = visible;
        rendererChanged();
    }

    /** Tells whether this renderer is shown and has data to draw. */
    public boolean isViewable() {
        return visible && getDataSource().getDataSetCount() > 0;
    }

    /** Returns the shift added to the x values when they are drawn. */
    public double getXShift() {
        return xShift;
    }

    /** Sets the shift added to the x values when they are drawn. */
    public void setXShift(double xShift) {
        this.xShift = xShift;
        rendererChanged();
    }

    // ---- drawing and picking

    /** Draws the data in the plot of the chart area. */
    public abstract void draw(Graphics g);

    /** Draws the legend symbol of a data set in a rectangle. */
    public abstract void drawLegendSymbol(IlvDataSet dataSet, Graphics g, Rectangle r);

    /**
     * Returns the drawn point nearest to a location of the chart area within
     * a distance, or <code>null</code>.
     */
    public abstract IlvDisplayPoint pickDisplayPoint(int x, int y, int distance);

    /**
     * Returns the drawn item (the area of a point) that contains a location of
     * the chart area, or <code>null</code>.
     */
    public abstract IlvDisplayArea pickDisplayArea(int x, int y);

    /** Draws the selection handles of a data set. */
    public abstract void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                              IlvDataSet dataSet);

    /** Draws the selection handles of a point. */
    public abstract void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                              IlvDataSet dataSet, int index);

    /**
     * Draws the selection handles of an object of a model this renderer
     * draws. This implementation draws data sets, not model objects, and
     * draws nothing.
     */
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                     IlvObjectModelWithColumns model, Object object) {
        // no model objects are drawn by a renderer of data sets
    }

    private final class Listener implements DataSourceListener, DataSetListener, Serializable {
        @Override
        public void dataSourceChanged(DataSourceEvent event) {
            int first = event.getFirstIdx();
            int last = event.getLastIdx();
            if (event.getType() == 0) {
                IlvDataSet[] sets = dataSource.getDataSets();
                for (int i = first; i <= last; i++) {
                    sets[i].addDataSetListener(this);
                }
                dataSetsAdded(first, last, sets);
            } else if (event.getType() == 1) {
                IlvDataSet[] old = event.getOldDataSets();
                for (int i = first; i <= last; i++) {
                    old[i].removeDataSetListener(this);
                }
                dataSetsRemoved(first, last, old);
            }
            rendererChanged();
        }

        @Override
        public void dataSetContentsChanged(DataSetContentsEvent event) {
            IlvChart c = getChart();
            if (c != null) {
                c.rendererChanged(false);
            }
        }

        @Override
        public void dataSetPropertyChanged(DataSetPropertyEvent event) {
            // the properties show in the legend and the drawing
            rendererChanged();
        }
    }
}
