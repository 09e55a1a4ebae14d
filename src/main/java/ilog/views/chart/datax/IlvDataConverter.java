package ilog.views.chart.datax;

/**
 * Converts the values of a data model to doubles.
 */
public interface IlvDataConverter {

    /**
     * Returns the given value as a double.
     */
    double convertToDouble(Object value);
}
