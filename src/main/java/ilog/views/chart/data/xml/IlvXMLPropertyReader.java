package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;

import org.w3c.dom.Element;

/**
 * Reads the value of a property element of a series and stores it in the
 * data set made from the series.
 */
interface IlvXMLPropertyReader
{
    /**
     * Reads the value of a property element.
     */
    public Object readProperty(Element propertyElement) throws Exception;

    /**
     * Stores a property value in a data set.
     */
    public void setProperty(IlvDataSet data, String name, Object value);
}
