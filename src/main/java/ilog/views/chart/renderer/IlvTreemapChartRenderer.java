package ilog.views.chart.renderer;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayArea;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.event.TreemapFocusEvent;
import ilog.views.chart.event.TreemapFocusListener;
import ilog.views.chart.renderer.internal.IlvTreemapGraphicObject;
import ilog.views.chart.renderer.internal.IlvTreemapSquarifiedCornerPackingAlgorithm;
import ilog.views.chart.renderer.internal.IlvVariousValueColorSchemes;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * A renderer that draws a tree model as a treemap: nested rectangles, the
 * area of a leaf proportional to its value in the area column, that of a
 * parent the sum of its children's. The rectangles fill the unit square of the
 * chart's data coordinates, placed by the squarified packing algorithm.
 * <p>
 * Each node below the top one is drawn with its name at its top left, a
 * parent with a border and a header for the name around its children; a
 * leaf is filled with the color the color scheme gives to its value in the
 * color column, or, without a color column, in the style.
 * <p>
 * With a focus, only the focused node and its descendants are drawn; the
 * changes of the focus are told to the chart's {@link TreemapFocusListener}s.
 */
public class IlvTreemapChartRenderer extends IlvSimpleChartRenderer {

    private static final int BORDER = 2;

    private IlvTreeListModel model;
    private IlvDataColumnInfo areaColumn;
    private IlvDataColumnInfo colorColumn;
    private final IlvValueColorScheme colorScheme =
        new IlvVariousValueColorSchemes(IlvVariousValueColorSchemes.SEQUENTIAL_HUE);
    private TreePath focus;
    private final ModelListener modelListener = new ModelListener();
    private transient IlvTreemapPackingAlgorithm algorithm;
    private transient Map<Object, IlvTreemapGraphicObject> objects;
    private transient double xScale;
    private transient double yScale;
    private transient int header;

    /** Returns the model drawn, or <code>null</code>. */
    public IlvTreeListModel getModel() {
        return model;
    }

    /** Sets the model drawn; the focus is reset. */
    public void setModel(IlvTreeListModel model) {
        if (this.model != null) {
            this.model.removeTreeListModelListener(modelListener);
        }
        this.model = model;
        if (model != null) {
            model.addTreeListModelListener(modelListener);
        }
        setFocus(null);
        rendererChanged();
    }

    /** Sets the column that gives the area of each leaf. */
    public void setAreaColumn(IlvDataColumnInfo areaColumn) {
        this.areaColumn = areaColumn;
        rendererChanged();
    }

    /** Sets the column whose values color the leaves, <code>null</code> for none. */
    public void setColorColumn(IlvDataColumnInfo colorColumn) {
        this.colorColumn = colorColumn;
        rendererChanged();
    }

    /**
     * Returns the direction toward which the children fill their parent
     * horizontally: 4 (rightward), or 2 (leftward) in a right-to-left chart.
     */
    public int getResolvedPrimaryDirection() {
        IlvChart chart = getChart();
        return chart == null || chart.getComponentOrientation().isLeftToRight() ? 4 : 2;
    }

    /** Returns the direction toward which the children fill their parent vertically: 3 (downward). */
    public int getResolvedSecondaryDirection() {
        return 3;
    }

    /**
     * Draws only the node at the end of a path and its descendants, or the
     * whole tree for <code>null</code>. A change is told to the chart's
     * focus listeners.
     */
    public void setFocus(TreePath focus) {
        TreePath old = this.focus;
        if (focus == null ? old != null : !focus.equals(old)) {
            this.focus = focus;
            fireFocusEvent(TreemapFocusEvent.FOCUS_CHANGED, old);
            rendererChanged();
        }
    }

    private void fireFocusEvent(int type, TreePath oldFocus) {
        IlvChart chart = getChart();
        if (chart != null) {
            TreemapFocusEvent event = new TreemapFocusEvent(this, type, oldFocus);
            for (TreemapFocusListener l : chart.getListeners(TreemapFocusListener.class)) {
                l.focusChanged(event);
            }
        }
    }

    /** The node drawn as the whole treemap: the focused one, or the root. */
    private Object getTop() {
        return focus != null ? focus.getLastPathComponent() : model.getRoot();
    }

    /** Tells whether this renderer is shown and has a model. */
    @Override
    public boolean isViewable() {
        return isVisible() && model != null;
    }

    // ---- layout

    /** Places the nodes drawn; <code>false</code> if there is nothing to draw. */
    private boolean layout() {
        IlvChart chart = getChart();
        Object top = chart != null && model != null && areaColumn != null ? getTop() : null;
        if (top == null) {
            return false;
        }
        Rectangle2D unit = toDisplay(0, 1, 0, 1);
        xScale = unit.getWidth();
        yScale = unit.getHeight();
        if (!(xScale > 0 && yScale > 0)) {
            return false;
        }
        header = chart.getFontMetrics(chart.getFont()).getHeight();
        objects = new HashMap<Object, IlvTreemapGraphicObject>();
        algorithm = new IlvTreemapSquarifiedCornerPackingAlgorithm(this);
        createObjects(top, IlvColumnUtilities.getColumnIndex(model, areaColumn));
        setGeometry(top, 0, 1, 0, 1);
        return true;
    }

    private double createObjects(Object node, int areaIndex) {
        List<?> children = model.getChildren(node);
        double area = 0;
        if (children.isEmpty()) {
            double value = model.getDoubleAt(node, areaIndex);
            area = value > 0 ? value : 0;
        }
        for (Object child : children) {
            area += createObjects(child, areaIndex);
        }
        objects.put(node, new IlvTreemapGraphicObject(area));
        return area;
    }

    IlvTreemapAreaObject getAreaObject(Object node) {
        return objects.get(node);
    }

    double getAspectRatio() {
        return xScale / yScale;
    }

    /**
     * Gives a node its rectangle, in data coordinates, and places its
     * children inside its border and header.
     */
    void setGeometry(Object node, double xmin, double xmax, double ymin, double ymax) {
        IlvTreemapGraphicObject o = objects.get(node);
        o.outer_xmin = xmin;
        o.outer_xmax = xmax;
        o.outer_ymin = ymin;
        o.outer_ymax = ymax;
        if (!model.getChildren(node).isEmpty()) {
            double bx = Math.min(BORDER / xScale, (xmax - xmin) / 2);
            double by = Math.min(BORDER / yScale, (ymax - ymin) / 2);
            double top = Math.max(ymax - by - (node == getTop() ? 0 : header / yScale), ymin + by);
            algorithm.arrangeChildren(node, o, xmin + bx, xmax - bx, ymin + by, top);
        }
    }

    private Rectangle2D toDisplay(double xmin, double xmax, double ymin, double ymax) {
        IlvDoublePoints p = new IlvDoublePoints(2, new double[] { xmin, xmax }, new double[] { ymin, ymax });
        getChart().toDisplay(p, 0);
        Rectangle2D r = new Rectangle2D.Double();
        r.setFrameFromDiagonal(p.getX(0), p.getY(0), p.getX(1), p.getY(1));
        return r;
    }

    private Rectangle2D getDisplayRect(Object node) {
        IlvTreemapGraphicObject o = objects.get(node);
        return toDisplay(o.outer_xmin, o.outer_xmax, o.outer_ymin, o.outer_ymax);
    }

    // ---- drawing and picking

    @Override
    public void draw(Graphics g) {
        if (layout()) {
            IlvContinuousColorDistribution colors = null;
            int colorIndex = -1;
            if (colorColumn != null && colorScheme != null) {
                IlvDataConverter converter = model instanceof IlvDataConverter
                    ? (IlvDataConverter) model : v -> ((Number) v).doubleValue();
                colors = colorScheme.createContinuousDistribution(model, colorColumn, converter);
                colorIndex = IlvColumnUtilities.getColumnIndex(model, colorColumn);
            }
            draw((Graphics2D) g, getTop(), colors, colorIndex);
        }
    }

    private void draw(Graphics2D g, Object node, IlvContinuousColorDistribution colors, int colorIndex) {
        Rectangle2D r = getDisplayRect(node);
        List<?> children = model.getChildren(node);
        IlvStyle style = getStyle();
        if (colors != null && children.isEmpty()) {
            g.setColor(colors.getFillColor(model.getDoubleAt(node, colorIndex)));
            g.fill(r);
        } else {
            style.fill(g, r);
        }
        style.draw(g, r);
        if (node != getTop()) {
            Shape clip = g.getClip();
            g.clip(r);
            g.setFont(getChart().getFont());
            g.setPaint(style.getStrokePaint());
            FontMetrics fm = g.getFontMetrics();
            g.drawString(String.valueOf(node), (float) r.getX() + 2 * BORDER, (float) r.getY() + BORDER + fm.getAscent());
            g.setClip(clip);
        }
        for (Object child : children) {
            draw(g, child, colors, colorIndex);
        }
    }

    /** Returns the area of the node under a location, as {@link #pickDisplayArea}. */
    @Override
    public IlvDisplayPoint pickDisplayPoint(int x, int y, int distance) {
        return pickDisplayArea(x, y);
    }

    /**
     * Returns the area of the deepest node drawn under a location, an
     * {@link IlvDisplayObjectArea}, or <code>null</code>.
     */
    @Override
    public IlvDisplayArea pickDisplayArea(int x, int y) {
        if (!layout() || !getDisplayRect(getTop()).contains(x, y)) {
            return null;
        }
        Object node = pick(getTop(), x, y);
        return new IlvDisplayObjectArea(this, model, node, model.getPath(node), getDisplayRect(node));
    }

    private Object pick(Object node, int x, int y) {
        for (Object child : model.getChildren(node)) {
            if (getDisplayRect(child).contains(x, y)) {
                return pick(child, x, y);
            }
        }
        return node;
    }

    /** Draws nothing: the treemap draws no data sets. */
    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style, IlvDataSet dataSet) {
        // no data sets are drawn
    }

    /** Draws nothing: the treemap draws no data sets. */
    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                     IlvDataSet dataSet, int index) {
        // no data sets are drawn
    }

    /** Draws the outline and handles of the rectangle of a node drawn. */
    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                     IlvObjectModelWithColumns model, Object object) {
        if (model == this.model && layout() && objects.containsKey(object)) {
            style.drawRectangle(g, getDisplayRect(object).getBounds());
        }
    }

    /** Redraws on the changes of the model and tells when the focused node leaves it. */
    private final class ModelListener implements TreeListModelListener, Serializable {
        @Override
        public void objectsChanged(TreeListModelEvent event) {
            if (focus != null) {
                List<Object> path = Arrays.asList(focus.getPath());
                List<Object> kept = Arrays.asList(event.getNewObjects());
                for (Object o : event.getOldObjects()) {
                    if (path.contains(o) && !kept.contains(o)) {
                        fireFocusEvent(TreemapFocusEvent.FOCUS_DELETED, focus);
                        break;
                    }
                }
            }
            rendererChanged();
        }

        @Override
        public void dataChanged(TreeListModelEvent event) {
            rendererChanged();
        }

        @Override
        public void columnRemoved(TreeListModelEvent event) {
            rendererChanged();
        }

        @Override
        public void eventSeriesBegin() {
        }

        @Override
        public void eventSeriesEnd() {
        }

        @Override
        public void beforeDataChange(TreeListModelEvent event) {
        }

        @Override
        public void beforeObjectsRemoved(TreeListModelEvent event) {
        }

        @Override
        public void duringObjectsRemoved(TreeListModelEvent event) {
        }

        @Override
        public void columnAdded(TreeListModelEvent event) {
        }

        @Override
        public void beforeColumnRemoved(TreeListModelEvent event) {
        }

        @Override
        public void columnPropertyChanged(TreeListModelEvent event) {
        }
    }
}
