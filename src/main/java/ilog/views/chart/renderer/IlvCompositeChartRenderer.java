package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayArea;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A renderer that draws its data sets through child renderers, each drawing
 * some of them in this renderer's chart. Changes made between
 * {@link #startRendererChanges} and {@link #endRendererChanges} reach the
 * chart once, at the end.
 */
public abstract class IlvCompositeChartRenderer extends IlvChartRenderer {

    private final List<IlvChartRenderer> children = new ArrayList<IlvChartRenderer>();
    private int changeDepth;
    private boolean changed;

    /**
     * Returns a new child renderer for a data set, or <code>null</code> if
     * the data set is not to be drawn.
     */
    protected abstract IlvChartRenderer createChild(IlvDataSet dataSet);

    /** Starts a series of changes. */
    public void startRendererChanges() {
        changeDepth++;
    }

    /** Ends a series of changes; the last end brings the chart up to date. */
    public void endRendererChanges() {
        if (--changeDepth == 0 && changed) {
            changed = false;
            super.rendererChanged();
        }
    }

    @Override
    protected void rendererChanged() {
        if (changeDepth > 0) {
            changed = true;
        } else {
            super.rendererChanged();
        }
    }

    /** Adds a child renderer at an index. */
    public void addChild(int index, IlvChartRenderer child) {
        children.add(index, child);
        connectChild(child, true);
    }

    /** Removes a child renderer. */
    public void removeChild(IlvChartRenderer child) {
        if (children.remove(child)) {
            connectChild(child, false);
        }
    }

    /** Brings the chart up to date with the children. */
    public void updateChildren() {
        rendererChanged();
    }

    /** Returns the child renderer drawing a data set, or <code>null</code>. */
    public IlvChartRenderer getChild(IlvDataSet dataSet) {
        for (IlvChartRenderer child : children) {
            if (child.getDataSetIndex(dataSet) >= 0) {
                return child;
            }
        }
        return null;
    }

    /** Returns the number of child renderers. */
    public int getChildCount() {
        return children.size();
    }

    /** Returns an iterator over the child renderers. */
    public Iterator<IlvChartRenderer> getChildIterator() {
        return Collections.unmodifiableList(children).iterator();
    }

    /** Tells whether this renderer is shown and one of its children is viewable. */
    @Override
    public boolean isViewable() {
        if (isVisible()) {
            for (IlvChartRenderer child : children) {
                if (child.isViewable()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void draw(Graphics g) {
        for (IlvChartRenderer child : children) {
            if (child.isVisible()) {
                child.draw(g);
            }
        }
    }

    @Override
    public void drawLegendSymbol(IlvDataSet dataSet, Graphics g, Rectangle r) {
        IlvChartRenderer child = getChild(dataSet);
        if (child != null) {
            child.drawLegendSymbol(dataSet, g, r);
        }
    }

    @Override
    public IlvDisplayPoint pickDisplayPoint(int x, int y, int distance) {
        IlvDisplayPoint best = null;
        double bestDistance = Double.MAX_VALUE;
        for (IlvChartRenderer child : children) {
            IlvDisplayPoint p = child.isVisible() ? child.pickDisplayPoint(x, y, distance) : null;
            if (p != null && Point2D.distanceSq(x, y, p.getXCoord(), p.getYCoord()) <= bestDistance) {
                best = p;
                bestDistance = Point2D.distanceSq(x, y, p.getXCoord(), p.getYCoord());
            }
        }
        return best;
    }

    @Override
    public IlvDisplayArea pickDisplayArea(int x, int y) {
        for (int i = children.size() - 1; i >= 0; i--) {
            IlvChartRenderer child = children.get(i);
            IlvDisplayArea area = child.isVisible() ? child.pickDisplayArea(x, y) : null;
            if (area != null) {
                return area;
            }
        }
        return null;
    }

    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style, IlvDataSet dataSet) {
        IlvChartRenderer child = getChild(dataSet);
        if (child != null) {
            child.drawSelectionHandles(g, style, dataSet);
        }
    }

    @Override
    public void drawSelectionHandles(Graphics g, IlvHandlesSelectionStyle style,
                                     IlvDataSet dataSet, int index) {
        IlvChartRenderer child = getChild(dataSet);
        if (child != null) {
            child.drawSelectionHandles(g, style, dataSet, index);
        }
    }
}
