package ilog.views.chart.data.xml;

import org.w3c.dom.Element;

/**
 * Reports an element of a chart data XML document that cannot be read.
 */
public class IlvXMLDataReaderException extends Exception
{
    /**
     * Creates an exception.
     * @param element The element that cannot be read.
     * @param message What is wrong with it.
     */
    public IlvXMLDataReaderException(Element element, String message)
    {
        super("<" + element.getNodeName() + ">: " + message);
    }
}
