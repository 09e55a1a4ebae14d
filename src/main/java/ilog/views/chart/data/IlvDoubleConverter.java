package ilog.views.chart.data;

import java.io.Serializable;

/**
 * Converter to convert a bean property value to and from a
 * <code>Double</code> object.
 */
public class IlvDoubleConverter implements IlvDataConverter, Serializable
{
    public IlvDoubleConverter() {}

    /**
     * Return the <code>double</code> representation value of
     * a <code>Double </code> object.
     * 
     * @param obj
     *            the object containing the <code>Double</code> value
     * @return The <code>double</code> value of the object
     */
    public double toValue(Object obj) {
        if (!(obj instanceof Double)) {
            throw new IllegalArgumentException(
                "IlvDoubleConverter: object not a " + "java.lang.Double instance");
        }
        return (Double) obj;
    }

    /**
     * Create a <code>Double</code> object to contain the <code>double</code>
     * value.
     * 
     * @param value
     *            The <code>double</code> value to put into the object
     * @return The object containing the value
     * @see Double
     */
    public Object toObject(double value) {
        return new Double(value);
    }
}
