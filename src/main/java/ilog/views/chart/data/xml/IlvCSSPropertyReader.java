package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.beans.IlvConvertForSetters;

import org.w3c.dom.Element;

/**
 * The <code>IlvXMLPropertyReader</code> implementation for
 * CSS-based properties.
 */
class IlvCSSPropertyReader
    implements IlvXMLPropertyReader
{

    // Attribute for the property's (Java) class (i.e. java.lang.String).
    private static final String JAVA_CLASS_ATTR = "javaClass";

    // For converting strings into their java value representation
    // (maybe a String or another object).
    private static IlvConvertForSetters converter =
        new IlvConvertForSetters();

    /**
     * {@inheritDoc}
     */
    public Object readProperty(Element propertyElement)
        throws Exception
    {
        
        String aValue = IlvXMLDataReader.getNodeText(propertyElement);
        
        if (aValue != null) {
            aValue = aValue.trim();
        }
        Object propertyValue = aValue;
        
        if ((aValue != null) && (aValue.length() > 0)) {
            
            // The property has a value.
            // Check the javaClass attribute to determine whether
            //   the value must be converted to a specific class.
            
            String propertyClassName =
                propertyElement.getAttribute(JAVA_CLASS_ATTR);
            
            if (propertyClassName.length() > 0) {
                // The attribute must be converted into its Java type.
                Class propertyClass = Class.forName(propertyClassName);
                propertyValue =
                    converter.convert(aValue, propertyClass, null, null);
            }
        }
        
        return propertyValue;
    }

    /**
     * {@inheritDoc}
     */
    public void setProperty(IlvDataSet data, String name, Object val)
    {
        // Invoked to store a CSS-type property.
        // Store as a non-transient property.
        data.putProperty(name, val, false);
    }
}
