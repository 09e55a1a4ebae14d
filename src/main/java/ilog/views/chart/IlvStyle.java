package ilog.views.chart;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An immutable set of drawing attributes: a stroke with its paint, and a
 * fill paint. The outline is drawn when both the stroke and the stroke paint
 * are set; the inside is filled when the fill paint is set.
 */
public class IlvStyle implements Serializable {

    private transient Stroke stroke;
    private final Paint strokePaint;
    private final Paint fillPaint;

    /**
     * Creates a style that only draws outlines.
     * @param stroke The stroke.
     * @param strokePaint The paint of the outlines.
     */
    public IlvStyle(Stroke stroke, Paint strokePaint) {
        this(stroke, strokePaint, null);
    }

    /**
     * Creates a style that draws outlines and fills.
     * @param stroke The stroke.
     * @param strokePaint The paint of the outlines, <code>null</code> for none.
     * @param fillPaint The paint of the insides, <code>null</code> for none.
     */
    public IlvStyle(Stroke stroke, Paint strokePaint, Paint fillPaint) {
        this.stroke = stroke;
        this.strokePaint = strokePaint;
        this.fillPaint = fillPaint;
    }

    /** Returns the stroke. */
    public Stroke getStroke() {
        return stroke;
    }

    /** Returns the paint of the outlines. */
    public Paint getStrokePaint() {
        return strokePaint;
    }

    /** Returns the paint of the insides. */
    public Paint getFillPaint() {
        return fillPaint;
    }

    /** Tells whether outlines are drawn. */
    public boolean isStrokeOn() {
        return stroke != null && strokePaint != null;
    }

    /** Tells whether insides are filled. */
    public boolean isFillOn() {
        return fillPaint != null;
    }

    /**
     * Tells whether the paints are absolute: this style draws them as given,
     * in the chart's coordinates, not fitted to the bounds of each shape.
     * @return <code>true</code>.
     */
    public boolean isAbsolutePaint() {
        return true;
    }

    /**
     * Returns a copy of this style with another stroke.
     * @param stroke The new stroke.
     */
    public IlvStyle setStroke(Stroke stroke) {
        return new IlvStyle(stroke, strokePaint, fillPaint);
    }

    /** Draws the outline of a shape with the stroke, if the outline is on. */
    public void draw(Graphics g, Shape s) {
        if (isStrokeOn()) {
            Graphics2D g2 = (Graphics2D) g;
            Stroke oldStroke = g2.getStroke();
            Paint oldPaint = g2.getPaint();
            g2.setStroke(stroke);
            g2.setPaint(strokePaint);
            g2.draw(s);
            g2.setStroke(oldStroke);
            g2.setPaint(oldPaint);
        }
    }

    /** Fills a shape with the fill paint, if the fill is on. */
    public void fill(Graphics g, Shape s) {
        if (isFillOn()) {
            Graphics2D g2 = (Graphics2D) g;
            Paint oldPaint = g2.getPaint();
            g2.setPaint(fillPaint);
            g2.fill(s);
            g2.setPaint(oldPaint);
        }
    }

    private void render(Graphics g, Shape s) {
        fill(g, s);
        draw(g, s);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (stroke instanceof BasicStroke) {
            BasicStroke b = (BasicStroke) stroke;
            out.writeBoolean(true);
            out.writeFloat(b.getLineWidth());
            out.writeInt(b.getEndCap());
            out.writeInt(b.getLineJoin());
            out.writeFloat(b.getMiterLimit());
            out.writeObject(b.getDashArray());
            out.writeFloat(b.getDashPhase());
        } else {
            out.writeBoolean(false);
            out.writeObject(stroke);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (in.readBoolean()) {
            float width = in.readFloat();
            int cap = in.readInt();
            int join = in.readInt();
            float miter = in.readFloat();
            float[] dash = (float[]) in.readObject();
            float phase = in.readFloat();
            stroke = new BasicStroke(width, cap, join, miter, dash, phase);
        } else {
            stroke = (Stroke) in.readObject();
        }
    }

    /** Draws a line with the stroke. */
    public void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        draw(g, new Line2D.Float(x1, y1, x2, y2));
    }

    /**
     * Fills and outlines a circle.
     * @param size The radius.
     */
    public void renderCircle(Graphics g, int x, int y, int size) {
        render(g, new Ellipse2D.Float(x - size, y - size, 2 * size, 2 * size));
    }

    /**
     * Fills and outlines a square.
     * @param size Half of the side.
     */
    public void renderSquare(Graphics g, int x, int y, int size) {
        renderRect(g, x - size, y - size, 2 * size, 2 * size);
    }

    /** Fills and outlines a rectangle. */
    public void renderRect(Graphics g, int x, int y, int w, int h) {
        render(g, new Rectangle2D.Float(x, y, w, h));
    }

    /** Fills and outlines the polygon of the first <code>n</code> points. */
    public void renderPoints(Graphics g, int[] xs, int[] ys, int n) {
        render(g, new Polygon(xs, ys, n));
    }
}
