/*
 * Turns a labels property element into a String array and hands it to a data set as its data
 * labels. readProperty takes one of two paths: when a label child element is present, it collects
 * the text of each direct label child in document order. Otherwise it splits the element's whole
 * text on the delimiter characters. setProperty passes the array only to IlvDefaultDataSet
 * instances.
 */
package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDefaultDataSet;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The <code>IlvXMLPropertyReader</code> implementation for the predefined
 * labels element (an array of strings).
 */
final class IlvDataLabelsReader
    implements IlvXMLPropertyReader
{
    /**
     * Each character in this string is a separate delimiter, used only when the element has no
     * label children.
     */
    String delimiters;

    public IlvDataLabelsReader() {
        // Spaces are not delimiters and tokens are not trimmed, so "a, b" yields "a" and " b".
        this(",\n\r\t");
    }
    
    public IlvDataLabelsReader(String delimiters) {
        setDelimiters(delimiters);
    }
    
    private void setDelimiters(String delimiters) {
        this.delimiters = delimiters;
    }
    
    public Object readProperty(Element propertyElement)
        throws Exception
    {
        if (IlvXMLDataReader.getChildElement(propertyElement,
                            IlvXMLDataConstants.LABEL_TAG) != null) {
            // Read each label element.
            ArrayList labels = new ArrayList();
            // Only direct children are visited; whitespace text nodes and other non-element nodes
            // are skipped.
            for (Node labelNode = propertyElement.getFirstChild();
                 labelNode != null;
                 labelNode = labelNode.getNextSibling()) {
                
                if (labelNode.getNodeType() == Node.ELEMENT_NODE) {
                    if (labelNode.getNodeName().equals(
                                                IlvXMLDataConstants.LABEL_TAG)) {
                        labels.add(IlvXMLDataReader.getNodeText(labelNode));
                    }
                }
            }
            return (String[])labels.toArray(new String[labels.size()]);
        } else {
            // Read the whole property as a string.
            String str = IlvXMLDataReader.getNodeText(propertyElement);
            if (str != null) {
                StringTokenizer strTokenizer = new StringTokenizer(str, delimiters);
                // countTokens sizes the array exactly, and runs of delimiters produce no empty
                // tokens, so "a,,b" gives two labels.
                String[] strTextList = new String[strTokenizer.countTokens()];
                int i = 0;
                while (strTokenizer.hasMoreTokens()) {
                    strTextList[i] = strTokenizer.nextToken();
                    i++;
                }
                return strTextList;
            } else {
                // No value: throw an exception.
                throw new IlvXMLDataReaderException(propertyElement, 
                                        "no value for predefined " +
                                         IlvXMLDataConstants.LABELS_PROPERTY + 
                                         " property.");
            }
        }
    }
    
    public void setProperty(IlvDataSet data, String name, Object value)
    {
        // Other data set types are ignored without error; the value must be the String[] that
        // readProperty returns.
        if (data instanceof IlvDefaultDataSet) {
            ((IlvDefaultDataSet)data).setDataLabels((String[])value);
        }
    }
}
