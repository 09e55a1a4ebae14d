package ilog.views.chart;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;

/**
 * A value marked on a scale by a label.
 */
public class IlvScaleAnnotation implements Serializable {

    private double value;
    private IlvScale scale;
    private final IlvLabelRenderer labelRenderer = new IlvLabelRenderer();

    /**
     * Creates an annotation.
     * @param value The annotated value.
     */
    public IlvScaleAnnotation(double value) {
        this.value = value;
    }

    /** Returns the annotated value. */
    public double getValue() {
        return value;
    }

    /** Sets the annotated value and redraws the scale. */
    public void setValue(double value) {
        this.value = value;
        if (scale != null) {
            scale.getAxis().getChart().repaint();
        }
    }

    /** Returns the scale this annotation is added to, or <code>null</code>. */
    public IlvScale getScale() {
        return scale;
    }

    void setScale(IlvScale scale) {
        this.scale = scale;
    }

    /** Returns the renderer of the label. */
    public IlvLabelRenderer getLabelRenderer() {
        return labelRenderer;
    }

    /**
     * Returns the bounds of the label in the chart area; empty when the
     * annotation is on no scale.
     * @param r A rectangle to reuse, or <code>null</code>.
     */
    public Rectangle2D getBounds(Rectangle2D r) {
        if (r == null) {
            r = new Rectangle2D.Double();
        }
        if (scale == null) {
            r.setRect(0, 0, 0, 0);
        } else {
            IlvChart.Area area = scale.getAxis().getChart().getChartArea();
            r.setRect(scale.getLabelBounds(labelRenderer, value, area.getDrawRect()));
        }
        return r;
    }
}
