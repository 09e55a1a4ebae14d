package ilog.views.chart;

import java.io.Serializable;

/**
 * Transforms the data values of an axis before they are projected on the
 * screen. The transformed values are in the same space as the axis visible
 * range.
 */
public abstract class IlvAxisTransformer implements Serializable {

    private IlvAxis axis;

    /**
     * Returns the axis this transformer is attached to, or <code>null</code>.
     */
    public IlvAxis getAxis() {
        return axis;
    }

    void setAxis(IlvAxis axis) {
        this.axis = axis;
    }

    /**
     * Called when a parameter of the transformer has changed: the chart of
     * the axis is redrawn.
     */
    protected void transformerChanged() {
        if (axis != null) {
            axis.transformerChanged();
        }
    }

    /**
     * Transforms a value.
     * @param value The data value.
     * @return The transformed value.
     * @throws IlvAxisTransformerException if the value cannot be transformed.
     */
    public abstract double apply(double value) throws IlvAxisTransformerException;

    /**
     * Transforms the first <code>count</code> values of an array in place.
     * @return The array.
     * @throws IlvAxisTransformerException if a value cannot be transformed.
     */
    public double[] apply(double[] values, int count) throws IlvAxisTransformerException {
        for (int i = 0; i < count; i++) {
            values[i] = apply(values[i]);
        }
        return values;
    }

    /**
     * Returns the data value a transformed value comes from.
     * @throws IlvAxisTransformerException if the value cannot be transformed back.
     */
    public abstract double inverse(double value) throws IlvAxisTransformerException;

    /**
     * Modifies a range that is to become the axis visible range so that the
     * transformer can work with it.
     * @return <code>true</code> if the range was modified. This
     * implementation leaves it and returns <code>false</code>.
     */
    public boolean validateInterval(IlvDataInterval range) {
        return false;
    }
}
