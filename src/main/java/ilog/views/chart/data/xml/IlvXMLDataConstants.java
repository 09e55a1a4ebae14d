package ilog.views.chart.data.xml;

/**
 * Defines constants for data exchange with XML.
 * This class is used internally to define some constants used both
 * by the formatter and the reader.
 */
interface IlvXMLDataConstants
{

    // XML DTD constants definitions.
    // Number of the DTD version to which this document corresponds.
    public final static String DTD_VERSION = "1.0";
    // The DTD's system identifier.
    public final static String DTD_SYSTEM_ID = "chartxml.dtd";
    // The DTD's public identifier.
    public final static String DTD_PUBLIC_ID = "-//ILOG//JVIEWS/Chart "+DTD_VERSION;

    // XML CSS type.
    public final static String JVIEWS_CSS_TYPE = "text/jviews+css";

    // XML schema constants definitions.
    final static String CHARTDATA_TAG = "chartData";
    final static String DATA_TAG = "data";
    final static String SERIES_TAG = "series";
    final static String VALUE_TAG = "value";
    final static String VALUESLIST_TAG = "valuesList";
    final static String PROPERTY_TAG = "property";
    final static String VALUEOP_TAG = "valueOperator";
    final static String SERIESREF_TAG = "seriesRef";
    final static String LABELS_TAG = "labels";
    final static String LABEL_TAG = "label";
    final static String DATAVERSION_ATTR = "version";
    final static String SERIESID_ATTR = "id";
    final static String SERIESTYPE_ATTR = "type";
    final static String SERIESNAME_ATTR = "name";
    final static String SERIESDATEFMT_ATTR = "dateFormat";
    final static String DATAXSERIES_ATTR = "xSeries";
    final static String PROPERTYNAME_ATTR = "name";
    final static String VALUEOPCLASS_ATTR = "class";
    final static String SERIESREF_ATTR = "ref";
    final static String VALUESLISTDELIM_ATTR = "delimiter";
    final static String LABELSDELIM_ATTR = "delimiter";
    final static String LANG_ATTR = "xml:lang";

    final static String SERIESDATE_TYPE = "date";
    final static String SERIESDOUBLE_TYPE = "double";
    // String used to mark the dataLabels property.
    final static String LABELS_PROPERTY = "dataLabels";
    // Format for reading a date in the reader when no dateFormat is available.
    final static String DEFAULT_DATEFORMAT = "dd-MMMM-yy";
    // Format for reading a datetime in the reader when no dateFormat is available.
    final static String DEFAULT_DATETIMEFORMAT = "dd-MMMM-yy'T'HH:mm:ss";
    // Format for reading a datetime with milliseconds if available.
    final static String DEFAULT_DATETIMEMILLISFORMAT = "dd-MMMM-yy'T'HH:mm:ss.SSS";
    // default chart data description.
    final static String DEFAULT_DESC = "JViews Charts Data Exchange Language";
    // default chart data title.
    final static String DEFAULT_TITLE = "Chart Data";

    // Schema processing instruction constants.
    final static String CSS_PI_TYPE = "type";
    final static String CSS_PI_HREF = "href";
    final static String CSS_PI = "xml-stylesheet";

}
