package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.renderer.IlvCompositeChartRenderer;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.view3d.Ilv3DBounds;
import ilog.views.chart.view3d.Ilv3DMatrix;
import ilog.views.chart.view3d.Ilv3DObject;
import ilog.views.chart.view3d.Ilv3DPoints;
import ilog.views.chart.view3d.Ilv3DScene;
import ilog.views.chart.view3d.Ilv3DTransform;
import ilog.views.chart.view3d.Ilv3DVector;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The point of view of a 3D chart, returned by {@link IlvChart#get3DView}:
 * its elevation and rotation, in degrees, and its zoom factor. The chart
 * repaints when one of them changes.
 * <p>
 * When the chart is 3D, each series is drawn on the plane z = its index, as
 * the polyline of its points, closed along the bottom of the plot and filled
 * if the style of its renderer fills. The series are objects of an
 * {@link Ilv3DScene} whose transform the view sets: the scene is centered on
 * the plot, its depth is half the smaller side of the plot, it is scaled by
 * the zoom and turned by the elevation about the horizontal axis and by the
 * rotation about the vertical axis.
 */
public class IlvChart3DView implements Serializable {

    private final IlvChart chart;
    private double elevation = 20;
    private double rotation = 30;
    private double zoom = 1;
    private transient Scene scene;

    IlvChart3DView(IlvChart chart) {
        this.chart = chart;
    }

    /** Returns the elevation, in degrees. */
    public double getElevation() {
        return elevation;
    }

    /** Sets the elevation, in degrees. */
    public void setElevation(double elevation) {
        this.elevation = elevation;
        chart.repaint();
    }

    /** Returns the rotation, in degrees. */
    public double getRotation() {
        return rotation;
    }

    /** Sets the rotation, in degrees. */
    public void setRotation(double rotation) {
        this.rotation = rotation;
        chart.repaint();
    }

    /** Returns the zoom factor. */
    public double getZoom() {
        return zoom;
    }

    /** Sets the zoom factor. */
    public void setZoom(double zoom) {
        this.zoom = zoom;
        chart.repaint();
    }

    /** Draws the series of the visible single renderers of the chart in the plot. */
    void draw(Graphics g, Rectangle plot) {
        if (scene == null) {
            scene = new Scene();
        }
        List<IlvSingleChartRenderer> renderers = new ArrayList<IlvSingleChartRenderer>();
        for (int i = 0; i < chart.getRendererCount(); i++) {
            IlvChartRenderer r = chart.getRenderer(i);
            Iterator<IlvChartRenderer> it = r instanceof IlvCompositeChartRenderer
                ? ((IlvCompositeChartRenderer) r).getChildIterator() : List.of(r).iterator();
            while (it.hasNext()) {
                IlvChartRenderer child = it.next();
                if (r.isVisible() && child.isVisible() && child instanceof IlvSingleChartRenderer) {
                    renderers.add((IlvSingleChartRenderer) child);
                }
            }
        }
        scene.clearObjects();
        for (int i = 0; i < renderers.size(); i++) {
            IlvSingleChartRenderer r = renderers.get(i);
            IlvDataSet ds = r.getDataSet();
            IlvDoublePoints points = new IlvDoublePoints();
            for (int j = 0; ds != null && j < ds.getDataCount(); j++) {
                double y = ds.getYData(j);
                if (!Double.isNaN(y) && (ds.getUndefValue() == null || y != ds.getUndefValue())) {
                    points.add(ds.getXData(j) + r.getXShift(), y);
                }
            }
            if (points.size() > 0) {
                chart.toDisplay(points, 0);
                scene.addObject(new Series(scene, points, i, r.getStyle(), plot));
            }
        }
        scene.setScreenPort(plot.x, plot.y, plot.width, plot.height);
        scene.invalidateTransform();
        scene.draw(g);
    }

    /** The scene of the series, with the transform of the view. */
    private final class Scene extends Ilv3DScene {

        /** Centers the scene on the origin, scales it by the zoom and turns it. */
        @Override
        protected void adjustViewTransform() {
            Rectangle2D port = getScreenPort();
            int count = objects.size();
            double depth = Math.min(port.getWidth(), port.getHeight()) / 2 / Math.max(1, count);
            Ilv3DTransform t = getTransform();
            t.setRotation(elevation, rotation, 0);
            t.setScale(zoom, zoom, zoom * depth);
            t.setTranslation(-port.getCenterX(), -port.getCenterY(), -(count - 1) / 2.0);
        }

        /** Moves the origin to the center of the plot. */
        @Override
        protected void adjustScreenTransform() {
            Ilv3DMatrix m = new Ilv3DMatrix();
            m.translate(getScreenCenterX(), getScreenCenterY(), 0);
            getTransform().setScreenMatrix(m);
        }
    }

    /**
     * A series on the plane z = its index: its display points, followed, if
     * its style fills, by the two corners of the plot bottom under its ends.
     * Its center is the center of the plot on that plane.
     */
    private static final class Series extends Ilv3DObject {

        private final Ilv3DPoints points;
        private final Ilv3DPoints transformed;
        private final int count;
        private final IlvStyle style;
        private final Ilv3DVector center;
        private final Ilv3DVector transformedCenter = new Ilv3DVector();

        Series(Ilv3DScene scene, IlvDoublePoints p, int index, IlvStyle style, Rectangle plot) {
            super(scene);
            this.style = style;
            count = p.size();
            points = new Ilv3DPoints(count + 2, index);
            points.add(p);
            if (style.isFillOn()) {
                points.add(p.getX(count - 1), plot.y + plot.height);
                points.add(p.getX(0), plot.y + plot.height);
            }
            transformed = new Ilv3DPoints(points.size());
            for (int i = 0; i < points.size(); i++) {
                transformed.add(points.getX(i), points.getY(i), index);
            }
            center = new Ilv3DVector(plot.getCenterX(), plot.getCenterY(), index);
        }

        @Override
        public Ilv3DBounds getBounds(boolean input, Ilv3DBounds result) {
            Ilv3DPoints p = input ? transformed : points;
            Ilv3DBounds b = result == null ? new Ilv3DBounds() : result;
            b.empty();
            for (int i = 0; i < p.size(); i++) {
                b.xmin = Math.min(b.xmin, p.getX(i));
                b.xmax = Math.max(b.xmax, p.getX(i));
                b.ymin = Math.min(b.ymin, p.getY(i));
                b.ymax = Math.max(b.ymax, p.getY(i));
                b.zmin = Math.min(b.zmin, p.getZ(i));
                b.zmax = Math.max(b.zmax, p.getZ(i));
            }
            return b;
        }

        @Override
        public Ilv3DVector getCenter(boolean local) {
            return local ? center : transformedCenter;
        }

        @Override
        public void applyTransform(Ilv3DTransform t, int transformationID) {
            Ilv3DVector v = new Ilv3DVector();
            for (int i = 0; i < points.size(); i++) {
                v.set(points.getX(i), points.getY(i), points.getZ(i));
                t.transform(transformationID, v);
                transformed.set(i, v.x, v.y, v.z);
            }
            t.transform(transformationID, center, transformedCenter);
        }

        @Override
        public void draw(Graphics g) {
            Path2D line = new Path2D.Double();
            line.moveTo(transformed.getX(0), transformed.getY(0));
            for (int i = 1; i < count; i++) {
                line.lineTo(transformed.getX(i), transformed.getY(i));
            }
            if (style.isFillOn()) {
                Path2D area = new Path2D.Double(line);
                area.lineTo(transformed.getX(count), transformed.getY(count));
                area.lineTo(transformed.getX(count + 1), transformed.getY(count + 1));
                area.closePath();
                style.fill(g, area);
            }
            style.draw(g, line);
        }
    }
}
