package ilog.views.chart.data;

import java.io.Serializable;
import java.util.Date;

/**
 * This implementation of the <code>IlvDataConverter</code> interface converts
 * objects of type <code>java.util.Date</code> to values and back.
 */
public class IlvDateConverter
    implements IlvDataConverter, Serializable
{
    /**
    * Converts a date to a value.
    * @param object The date
    * @return Returns the corresponding value
    * @throws IllegalArgumentException if the object is not an instance
    * of <code>java.util.Date</code>
    *
    */
    public double toValue(Object object) {
        if (!(object instanceof Date))
            throw new IllegalArgumentException(
                    "IlvDateConverter: object not a java.util.Date instance");

        Date date = (Date)object;
        return date.getTime();
    }

   /**
    * Converts a value into a date.
    * @param value The value
    * @return Returns a date
    */
    public Object toObject(double value) {
        return new Date((long)value);
    }
}
