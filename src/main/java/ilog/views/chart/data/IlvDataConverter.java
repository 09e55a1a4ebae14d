package ilog.views.chart.data;

/**
 * Converts objects to double values and back.
 */
public interface IlvDataConverter {

    /**
     * Converts an object to a value.
     */
    public double toValue(Object object);

    /**
     * Converts a value to an object.
     */
    public Object toObject(double value);
}
