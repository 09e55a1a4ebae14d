package ilog.views.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The scale of an axis: the ticks and labels of its steps drawn beside the
 * plot (below it for the x axis, at its left for a y axis), and the
 * annotations added to it.
 */
public class IlvScale implements Serializable {

    private static final int MAJOR_TICK = 5;
    private static final int MINOR_TICK = 3;
    private static final int GAP = 2;

    private final IlvAxis axis;
    private final List<IlvScaleAnnotation> annotations = new ArrayList<IlvScaleAnnotation>();
    private final IlvLabelRenderer labelRenderer = new IlvLabelRenderer();
    private transient double[] majors = new double[0];
    private transient double[] minors = new double[0];
    private transient NumberFormat format;

    IlvScale(IlvAxis axis) {
        this.axis = axis;
    }

    /** Returns the axis of this scale. */
    public IlvAxis getAxis() {
        return axis;
    }

    /** Adds an annotation, moving it from the scale it was on. */
    public void addAnnotation(IlvScaleAnnotation annotation) {
        if (annotation.getScale() != null) {
            annotation.getScale().removeAnnotation(annotation);
        }
        annotations.add(annotation);
        annotation.setScale(this);
        axis.getChart().repaint();
    }

    /** Removes an annotation. */
    public void removeAnnotation(IlvScaleAnnotation annotation) {
        if (annotations.remove(annotation)) {
            annotation.setScale(null);
            axis.getChart().repaint();
        }
    }

    private Component getComponent() {
        return axis.getChart().getChartArea();
    }

    /**
     * Computes the steps for a scale of the given length in pixels: about one
     * major step every 80 pixels along x and 40 along y, at 1, 2 or 5 times a
     * power of ten, with 4 or 5 minor steps each.
     */
    void computeSteps(int length) {
        IlvDataInterval range = axis.getVisibleRange();
        double raw = range.getLength() / Math.max(2, length / (axis.isXAxis() ? 80 : 40));
        if (!(raw > 0) || Double.isInfinite(raw)) {
            majors = minors = new double[0];
            return;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double m = raw / magnitude;
        double nice = m <= 1 ? 1 : m <= 2 ? 2 : m <= 5 ? 5 : 10;
        double step = nice * magnitude;
        majors = multiples(range, step);
        minors = multiples(range, step / (nice == 2 ? 4 : 5));
        format = NumberFormat.getInstance(axis.getChart().getULocale().toLocale());
        format.setMaximumFractionDigits(Math.max(0, (int) -Math.floor(Math.log10(step))));
    }

    private static double[] multiples(IlvDataInterval range, double step) {
        long first = (long) Math.ceil(range.getMin() / step - 1e-9);
        long last = (long) Math.floor(range.getMax() / step + 1e-9);
        double[] values = new double[(int) Math.max(0, last - first + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = (first + i) * step;
        }
        return values;
    }

    /** Returns the major or minor step values computed last. */
    double[] getSteps(boolean major) {
        return major ? majors : minors;
    }

    String formatLabel(double value) {
        return format != null ? format.format(value) : String.valueOf(value);
    }

    /** Returns the room the scale takes beside the plot, once the steps are computed. */
    int getThickness() {
        Component c = getComponent();
        if (axis.isXAxis()) {
            return MAJOR_TICK + GAP + labelRenderer.getSize(c, "0").height;
        }
        int width = 0;
        for (double v : majors) {
            width = Math.max(width, labelRenderer.getSize(c, formatLabel(v)).width);
        }
        return MAJOR_TICK + GAP + width;
    }

    private double position(double value, Rectangle plot) {
        double[] v = { value };
        axis.toDisplay(v, 1, plot);
        return v[0];
    }

    /** Returns the bounds of the label of a value drawn with a label renderer. */
    Rectangle getLabelBounds(IlvLabelRenderer renderer, double value, Rectangle plot) {
        Dimension d = renderer.getSize(getComponent(), formatLabel(value));
        double pos = position(value, plot);
        if (axis.isXAxis()) {
            return new Rectangle((int) Math.round(pos - d.width / 2.0),
                                 plot.y + plot.height + MAJOR_TICK + GAP, d.width, d.height);
        }
        return new Rectangle(plot.x - MAJOR_TICK - GAP - d.width,
                             (int) Math.round(pos - d.height / 2.0), d.width, d.height);
    }

    /** Draws the axis line, the ticks, the labels that do not overlap and the annotations. */
    void draw(Graphics g, Rectangle plot) {
        Component c = getComponent();
        int base = axis.isXAxis() ? plot.y + plot.height : plot.x;
        g.setColor(Color.darkGray);
        if (axis.isXAxis()) {
            g.drawLine(plot.x, base, plot.x + plot.width, base);
        } else {
            g.drawLine(base, plot.y, base, plot.y + plot.height);
        }
        drawTicks(g, minors, MINOR_TICK, base, plot);
        drawTicks(g, majors, MAJOR_TICK, base, plot);
        Rectangle last = null;
        for (double v : majors) {
            Rectangle r = getLabelBounds(labelRenderer, v, plot);
            if (last == null || !r.intersects(last)) {
                labelRenderer.paintLabel(c, g, formatLabel(v), r);
                last = r;
            }
        }
        for (IlvScaleAnnotation a : annotations) {
            IlvLabelRenderer renderer = a.getLabelRenderer();
            renderer.paintLabel(c, g, formatLabel(a.getValue()),
                                getLabelBounds(renderer, a.getValue(), plot));
        }
    }

    private void drawTicks(Graphics g, double[] values, int length, int base, Rectangle plot) {
        g.setColor(Color.darkGray);
        for (double v : values) {
            int p = (int) Math.round(position(v, plot));
            if (axis.isXAxis()) {
                g.drawLine(p, base, p, base + length);
            } else {
                g.drawLine(base - length, p, base, p);
            }
        }
    }
}
