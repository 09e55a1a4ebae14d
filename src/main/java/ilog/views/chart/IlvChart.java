package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.event.TreemapFocusListener;
import ilog.views.util.IlvLocaleUtil;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import com.ibm.icu.util.ULocale;

/**
 * A chart: a component laid out by an {@link IlvChartLayout}, with its chart
 * area in the center and its legend at the east.
 * <p>
 * The chart has one x axis and one or more y axes, each with a scale and a
 * grid. Its renderers draw the data of their data sources in the plot of the
 * chart area, between the decorations of negative draw order (and the grids)
 * and the other decorations. The chart area passes its mouse and key events
 * to the interactors.
 * <p>
 * Display coordinates are those of the chart area; a data value is projected
 * through the visible range of its axis, after the axis transformer if there
 * is one.
 */
public class IlvChart extends JComponent {

    private static final int MARGIN = 12;

    private final List<IlvChartRenderer> renderers = new ArrayList<IlvChartRenderer>();
    private final List<IlvChartDecoration> decorations = new ArrayList<IlvChartDecoration>();
    private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();
    private final IlvAxis xAxis;
    private final IlvScale xScale;
    private final IlvGrid xGrid;
    private final List<IlvAxis> yAxes = new ArrayList<IlvAxis>();
    private final List<IlvScale> yScales = new ArrayList<IlvScale>();
    private final List<IlvGrid> yGrids = new ArrayList<IlvGrid>();
    private final Area chartArea;
    private final IlvLegend legend;
    private boolean dynamicStyling;
    private final IlvChart3DView view3D = new IlvChart3DView(this);
    private boolean threeD;

    /** Creates a chart with one y axis. */
    public IlvChart() {
        setLayout(new IlvChartLayout());
        setOpaque(true);
        setBackground(Color.white);
        setForeground(Color.black);
        setFont(new Font(Font.DIALOG, Font.PLAIN, 12));
        xAxis = new IlvAxis(this, true);
        xScale = new IlvScale(xAxis);
        xGrid = new IlvGrid(xScale);
        IlvAxis yAxis = new IlvAxis(this, false);
        yAxes.add(yAxis);
        yScales.add(new IlvScale(yAxis));
        yGrids.add(new IlvGrid(yScales.get(0)));
        chartArea = new Area();
        legend = new IlvLegend(this);
        add(chartArea, IlvChartLayout.CENTER);
        add(legend, IlvChartLayout.EAST);
    }

    // ---- components

    /** Returns the chart area, where the data are drawn. */
    public Area getChartArea() {
        return chartArea;
    }

    /** Returns the legend. */
    public IlvLegend getLegend() {
        return legend;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

    // ---- axes, scales and grids

    /** Returns the x axis. */
    public IlvAxis getXAxis() {
        return xAxis;
    }

    /** Returns a y axis. */
    public IlvAxis getYAxis(int index) {
        return yAxes.get(index);
    }

    /** Returns the number of y axes. */
    public int getYAxisCount() {
        return yAxes.size();
    }

    /** Returns the scale of the x axis. */
    public IlvScale getXScale() {
        return xScale;
    }

    /** Returns the scale of a y axis. */
    public IlvScale getYScale(int index) {
        return yScales.get(index);
    }

    /** Returns the grid of the x axis. */
    public IlvGrid getXGrid() {
        return xGrid;
    }

    /** Returns the grid of a y axis. */
    public IlvGrid getYGrid(int index) {
        return yGrids.get(index);
    }

    // ---- renderers and data

    /** Adds a renderer, drawn against the first y axis after the renderers already added. */
    public void addRenderer(IlvChartRenderer renderer) {
        renderers.add(renderer);
        renderer.setChart(this);
        rendererChanged(true);
    }

    /** Returns a renderer. */
    public IlvChartRenderer getRenderer(int index) {
        return renderers.get(index);
    }

    /** Returns the number of renderers. */
    public int getRendererCount() {
        return renderers.size();
    }

    /** Returns an iterator over the data sets of all the renderers. */
    public Iterator<IlvDataSet> getDataSetIterator() {
        List<IlvDataSet> sets = new ArrayList<IlvDataSet>();
        for (IlvChartRenderer r : renderers) {
            Iterator<IlvDataSet> it = r.getDataSource().getDataSetIterator();
            while (it.hasNext()) {
                sets.add(it.next());
            }
        }
        return sets.iterator();
    }

    /**
     * Brings the chart up to date after a change of its renderers or their
     * data: the data ranges are computed again, and, for a change of the
     * data sets, the legend items.
     */
    void rendererChanged(boolean dataSetsChanged) {
        xAxis.dataChanged();
        for (IlvAxis a : yAxes) {
            a.dataChanged();
        }
        if (dataSetsChanged) {
            legend.updateItems();
        }
        repaint();
    }

    /** Adds a listener of the focus changes of the treemap renderers. */
    public void addTreemapFocusListener(TreemapFocusListener listener) {
        listenerList.add(TreemapFocusListener.class, listener);
    }

    /** Removes a listener of the focus changes of the treemap renderers. */
    public void removeTreemapFocusListener(TreemapFocusListener listener) {
        listenerList.remove(TreemapFocusListener.class, listener);
    }

    // ---- decorations

    /** Adds a decoration, moving it from the chart it was on. */
    public void addDecoration(IlvChartDecoration decoration) {
        if (decoration.getChart() != null) {
            decoration.getChart().removeDecoration(decoration);
        }
        decorations.add(decoration);
        decoration.setChart(this);
    }

    /** Returns the decorations, in the order they were added. */
    public List<IlvChartDecoration> getDecorations() {
        return Collections.unmodifiableList(decorations);
    }

    /** Removes a decoration. */
    public void removeDecoration(IlvChartDecoration decoration) {
        if (decorations.remove(decoration)) {
            decoration.setChart(null);
        }
    }

    // ---- interactors

    /** Adds an interactor. */
    public void addInteractor(IlvChartInteractor interactor) {
        interactors.add(interactor);
        interactor.setChart(this);
    }

    /** Removes an interactor. */
    public void removeInteractor(IlvChartInteractor interactor) {
        if (interactors.remove(interactor)) {
            interactor.setChart(null);
        }
    }

    // ---- conversion between data and display coordinates

    /**
     * Converts points from data coordinates to display coordinates, in place.
     * @param points The points.
     * @param yAxisIndex The index of the y axis of their y values.
     */
    public void toDisplay(IlvDoublePoints points, int yAxisIndex) {
        Rectangle plot = chartArea.getDrawRect();
        int n = points.size();
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = points.getX(i);
            ys[i] = points.getY(i);
        }
        xAxis.toDisplay(xs, n, plot);
        getYAxis(yAxisIndex).toDisplay(ys, n, plot);
        for (int i = 0; i < n; i++) {
            points.set(i, xs[i], ys[i]);
        }
    }

    /**
     * Converts points from display coordinates to data coordinates, in place.
     * @param points The points.
     * @param yAxisIndex The index of the y axis of their y values.
     */
    public void toData(IlvDoublePoints points, int yAxisIndex) {
        Rectangle plot = chartArea.getDrawRect();
        IlvAxis yAxis = getYAxis(yAxisIndex);
        for (int i = 0; i < points.size(); i++) {
            points.set(i, xAxis.toData(points.getX(i), plot), yAxis.toData(points.getY(i), plot));
        }
    }

    // ---- picking

    /**
     * Returns the drawn point nearest to a location of the chart area, within
     * a distance, or <code>null</code>.
     */
    public IlvDisplayPoint pickDisplayPoint(int x, int y, int distance) {
        IlvDisplayPoint best = null;
        double bestDistance = Double.MAX_VALUE;
        for (IlvChartRenderer r : renderers) {
            IlvDisplayPoint p = r.isVisible() ? r.pickDisplayPoint(x, y, distance) : null;
            if (p != null && Point2D.distanceSq(x, y, p.getXCoord(), p.getYCoord()) <= bestDistance) {
                best = p;
                bestDistance = Point2D.distanceSq(x, y, p.getXCoord(), p.getYCoord());
            }
        }
        return best;
    }

    /**
     * Returns the drawn item that contains a location of the plot, the one
     * drawn last if several do, or <code>null</code>.
     */
    public IlvDisplayArea pickDisplayArea(int x, int y) {
        Rectangle plot = chartArea.getDrawRect();
        if (x < plot.x || x > plot.x + plot.width || y < plot.y || y > plot.y + plot.height) {
            return null;
        }
        for (int i = renderers.size() - 1; i >= 0; i--) {
            IlvChartRenderer r = renderers.get(i);
            IlvDisplayArea area = r.isVisible() ? r.pickDisplayArea(x, y) : null;
            if (area != null) {
                return area;
            }
        }
        return null;
    }

    // ---- scrolling

    /**
     * Moves the visible ranges of the x axis and of a y axis.
     * @param dx The data amount added to the x visible range.
     * @param dy The data amount added to the y visible range.
     * @param yAxisIndex The index of the y axis.
     */
    public void scroll(double dx, double dy, int yAxisIndex) {
        if (dx != 0) {
            IlvDataInterval r = xAxis.getVisibleRange();
            xAxis.setVisibleRange(r.getMin() + dx, r.getMax() + dx);
        }
        if (dy != 0) {
            IlvAxis yAxis = getYAxis(yAxisIndex);
            IlvDataInterval r = yAxis.getVisibleRange();
            yAxis.setVisibleRange(r.getMin() + dy, r.getMax() + dy);
        }
    }

    // ---- 3D

    /** Tells whether the series are drawn in 3D, as seen from the {@link #get3DView 3D view}. */
    public boolean is3D() {
        return threeD;
    }

    /** Sets whether the series are drawn in 3D. */
    public void set3D(boolean threeD) {
        boolean old = this.threeD;
        this.threeD = threeD;
        firePropertyChange("3D", old, threeD);
        repaint();
    }

    /** Returns the 3D view: the elevation, rotation and zoom of the 3D drawing. */
    public IlvChart3DView get3DView() {
        return view3D;
    }

    // ---- locale and styling

    /** Returns the locale of the chart, or the current one if it has none. */
    public ULocale getULocale() {
        try {
            return ULocale.forLocale(getLocale());
        } catch (IllegalComponentStateException e) {
            return IlvLocaleUtil.getCurrentULocale();
        }
    }

    /** Tells whether the styling of the chart follows the changes of its data. */
    public boolean isDynamicStyling() {
        return dynamicStyling;
    }

    /** Sets whether the styling of the chart follows the changes of its data. */
    public void setDynamicStyling(boolean dynamicStyling) {
        boolean old = this.dynamicStyling;
        this.dynamicStyling = dynamicStyling;
        firePropertyChange("dynamicStyling", old, dynamicStyling);
    }

    /**
     * The chart area: the plot rectangle, where the grids, renderers and
     * decorations draw, with the scales around it.
     */
    public class Area extends JComponent {

        Area() {
            setFocusable(true);
            enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK
                         | AWTEvent.KEY_EVENT_MASK);
        }

        /**
         * Returns the plot rectangle: the area less the room of the scales
         * below and at the left, and a margin at the top and right. The steps
         * of the scales are computed for it.
         */
        public Rectangle getDrawRect() {
            int height = Math.max(0, getHeight() - MARGIN - xScale.getThickness());
            int left = 0;
            for (IlvScale s : yScales) {
                s.computeSteps(height);
                left = Math.max(left, s.getThickness() + MARGIN / 2);
            }
            int width = Math.max(0, getWidth() - left - 2 * MARGIN);
            xScale.computeSteps(width);
            return new Rectangle(left, MARGIN, width, height);
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            Rectangle plot = getDrawRect();
            List<IlvChartDrawable> drawables = new ArrayList<IlvChartDrawable>();
            drawables.add(xGrid);
            drawables.addAll(yGrids);
            drawables.addAll(decorations);
            drawables.sort(Comparator.comparingInt(IlvChartDrawable::getDrawOrder));
            g2.clipRect(plot.x, plot.y, plot.width + 1, plot.height + 1);
            for (IlvChartDrawable d : drawables) {
                if (d.getDrawOrder() < 0 && d.isVisible()) {
                    d.draw(g2);
                }
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            if (threeD) {
                view3D.draw(g2, plot);
            }
            for (IlvChartRenderer r : renderers) {
                if (r.isVisible() && !threeD) {
                    r.draw(g2);
                }
            }
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            for (IlvChartDrawable d : drawables) {
                if (d.getDrawOrder() >= 0 && d.isVisible()) {
                    d.draw(g2);
                }
            }
            g2.setClip(g.getClip());
            xScale.draw(g2, plot);
            for (IlvScale s : yScales) {
                s.draw(g2, plot);
            }
            g2.dispose();
        }

        /** Passes the mouse and key events to the interactors, by decreasing priority. */
        @Override
        protected void processEvent(AWTEvent event) {
            if (event.getID() == MouseEvent.MOUSE_PRESSED) {
                requestFocusInWindow();
            }
            List<IlvChartInteractor> list = new ArrayList<IlvChartInteractor>(interactors);
            list.sort(Comparator.comparingInt(IlvChartInteractor::getPriority).reversed());
            for (IlvChartInteractor interactor : list) {
                if (event instanceof InputEvent && ((InputEvent) event).isConsumed()) {
                    break;
                }
                interactor.processEvent(event);
            }
            super.processEvent(event);
        }
    }
}
