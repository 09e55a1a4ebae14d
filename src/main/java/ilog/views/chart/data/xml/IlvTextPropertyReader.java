package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;

import org.w3c.dom.Element;

/**
 * The <code>IlvXMLPropertyReader</code> implementation for
 * text-based properties.
 */
class IlvTextPropertyReader
    implements IlvXMLPropertyReader
{

    /**
     * {@inheritDoc}
     */
    @Override
    public Object readProperty(Element propertyElement)
        throws Exception
    {
        String propertyValue = IlvXMLDataReader.getNodeText(propertyElement);
        
        return propertyValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setProperty(IlvDataSet data, String name, Object val)
    {
        // Invoked to store a text-type property.
        // Store as a non-transient property.
        data.putProperty(name, val, false);
    }
}
