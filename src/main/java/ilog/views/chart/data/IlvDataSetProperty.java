package ilog.views.chart.data;

/**
 * Utilities for the predefined properties of data sets.
 */
public final class IlvDataSetProperty {

    private static final String X_TIME_SERIES = "xTimeSeries";
    private static final String Y_TIME_SERIES = "yTimeSeries";
    private static final String CSS_CLASSES = "CSSclass";

    private IlvDataSetProperty() {}

    /**
     * Marks whether the X values of a data set are times.
     */
    public static void setXTimeSeries(IlvDataSet dataSet, boolean timeSeries) {
        dataSet.putProperty(X_TIME_SERIES, timeSeries ? Boolean.TRUE : null, true);
    }

    /**
     * Marks whether the Y values of a data set are times.
     */
    public static void setYTimeSeries(IlvDataSet dataSet, boolean timeSeries) {
        dataSet.putProperty(Y_TIME_SERIES, timeSeries ? Boolean.TRUE : null, true);
    }

    /**
     * Returns the CSS classes of a data set, the value of its
     * <code>CSSclass</code> property, or <code>null</code>.
     */
    public static String getCSSClasses(IlvDataSet dataSet) {
        Object classes = dataSet.getProperty(CSS_CLASSES);
        return classes == null ? null : classes.toString();
    }
}
