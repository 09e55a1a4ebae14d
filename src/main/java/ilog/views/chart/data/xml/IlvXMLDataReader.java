/*
 * Turns a chart data XML document into an array of data sets, one per series in each data element
 * except the series used for X values. Parsing goes from the stream or resource entry points to
 * the private read of the document. It first indexes every id-bearing series anywhere in the tree,
 * so that seriesRef elements and the xSeries attribute can point at series defined elsewhere. Each
 * data element is then read in order. Series values come from the value and valuesList children.
 * The labels and property children are then stored on the data set by the matching
 * IlvXMLPropertyReader.
 */
package ilog.views.chart.data.xml;

import static ilog.views.chart.data.xml.IlvXMLDataConstants.*;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.data.IlvDataReader;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.util.IlvLocaleUtil;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads data sets from an XML document. The root element
 * <code>chartData</code> holds <code>data</code> elements; each
 * <code>series</code> or <code>seriesRef</code> (to the series of that
 * <code>id</code>) in a <code>data</code> element gives an
 * <code>IlvDefaultDataSet</code>, except the series that the
 * <code>xSeries</code> attribute of the <code>data</code> element names,
 * whose values are the X values of the others. A series of
 * <code>type</code> <code>double</code> (the default) or <code>date</code>
 * (read with its <code>dateFormat</code>, in the language of the nearest
 * <code>xml:lang</code>) holds <code>value</code> elements and
 * <code>valuesList</code> elements (values split at the characters of their
 * <code>delimiter</code>), a <code>labels</code> element (text split at its
 * <code>delimiter</code>, or <code>label</code> elements) and
 * <code>property</code> elements. The DTD a document names is not read.
 */
public class IlvXMLDataReader implements IlvDataReader
{
    /**
     * Default valuesList separators: comma, space, newline, carriage return and tab.
     * StringTokenizer treats each character as a separator on its own.
     */
    private static final String VALUES_DELIMITERS = ", \n\r\t";

    // the attribute that makes a property read by the CSS property reader
    private static final String JAVA_CLASS_ATTR = "javaClass";

    /**
     * Reads the data sets of an XML document.
     */
    public IlvDataSet[] read(InputStream input) throws Exception
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        // the DTD and other external entities read as empty: nothing is fetched
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return read(builder.parse(input));
    }

    /**
     * Reads the data sets of an XML document given as a resource name or as
     * a URL.
     */
    public IlvDataSet[] read(String source) throws Exception
    {
        // The class loader resource is tried first; the string is parsed as a URL only when no
        // resource of that name exists, so a non-URL name that is not a resource fails with
        // MalformedURLException.
        URL url = IlvXMLDataReader.class.getClassLoader().getResource(source);
        try (InputStream input = (url != null ? url : new URL(source)).openStream()) {
            return read(input);
        }
    }

    private IlvDataSet[] read(Document document) throws Exception
    {
        Element root = document.getDocumentElement();
        // Any other root element is rejected before anything is read.
        if (!root.getNodeName().equals(CHARTDATA_TAG))
            throw new IlvXMLDataReaderException(root, "not a " + CHARTDATA_TAG + " element");
        HashMap<String, Element> seriesById = new HashMap<String, Element>();
        // getElementsByTagName searches all descendants, so a series nested at any depth can be
        // referenced. When two series share an id, the later one in document order wins the put.
        // Series without an id cannot be referenced.
        NodeList series = root.getElementsByTagName(SERIES_TAG);
        for (int i = 0; i < series.getLength(); i++) {
            Element s = (Element) series.item(i);
            if (s.hasAttribute(SERIESID_ATTR))
                seriesById.put(s.getAttribute(SERIESID_ATTR), s);
        }
        ArrayList<IlvDataSet> sets = new ArrayList<IlvDataSet>();
        // Only direct data children of the root are read, and data sets are added in document
        // order.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(DATA_TAG))
                readData((Element) n, seriesById, sets);
        }
        return sets.toArray(new IlvDataSet[sets.size()]);
    }

    private void readData(Element data, HashMap<String, Element> seriesById,
                          ArrayList<IlvDataSet> sets) throws Exception
    {
        Element xSeries = null;
        double[] x = null;
        // The X series is parsed once and shared by every other series of this data element.
        if (data.hasAttribute(DATAXSERIES_ATTR)) {
            xSeries = findSeries(data, data.getAttribute(DATAXSERIES_ATTR), seriesById);
            x = readValues(xSeries);
        }
        for (Node n = data.getFirstChild(); n != null; n = n.getNextSibling()) {
            Element series;
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            if (n.getNodeName().equals(SERIES_TAG))
                series = (Element) n;
            else if (n.getNodeName().equals(SERIESREF_TAG))
                series = findSeries((Element) n, ((Element) n).getAttribute(SERIESREF_ATTR),
                                    seriesById);
            else
                continue;
            // Elements are compared by identity, and findSeries returns the indexed instance, so
            // the X series is skipped whether it appears inline or through a seriesRef.
            if (series == xSeries)
                continue;
            double[] y = readValues(series);
            // Extra X values are allowed but missing ones are not. With 5 X values, a 3-value
            // series is accepted; with 3 X values, a 5-value series throws.
            if (x != null && x.length < y.length)
                throw new IlvXMLDataReaderException(series, "fewer X values than values");
            String name = series.hasAttribute(SERIESNAME_ATTR)
                ? series.getAttribute(SERIESNAME_ATTR) : null;
            // Each data set gets its own clone of the X array instead of sharing the one array
            // object.
            IlvDefaultDataSet ds = new IlvDefaultDataSet(name, x != null ? x.clone() : null, y);
            if (xSeries != null && isDateSeries(xSeries))
                IlvDataSetProperty.setXTimeSeries(ds, true);
            if (isDateSeries(series))
                IlvDataSetProperty.setYTimeSeries(ds, true);
            readProperties(series, ds);
            sets.add(ds);
        }
    }

    private static Element findSeries(Element referer, String id,
                                      HashMap<String, Element> seriesById)
        throws IlvXMLDataReaderException
    {
        Element series = seriesById.get(id);
        if (series == null)
            throw new IlvXMLDataReaderException(referer, "no series of id " + id);
        return series;
    }

    /**
     * getAttribute returns an empty string for an absent attribute, so a series without a type
     * counts as a number series.
     */
    private static boolean isDateSeries(Element series)
    {
        return series.getAttribute(SERIESTYPE_ATTR).equals(SERIESDATE_TYPE);
    }

    private static double[] readValues(Element series) throws Exception
    {
        IlvValueConvert.IlvValueParser[] parsers;
        String type = series.getAttribute(SERIESTYPE_ATTR);
        if (type.equals(SERIESDATE_TYPE)) {
            // An explicit dateFormat is the only pattern used. Without one, the three default
            // patterns are all tried for each token, most detailed first.
            String[] patterns = series.hasAttribute(SERIESDATEFMT_ATTR)
                ? new String[] { series.getAttribute(SERIESDATEFMT_ATTR) }
                : new String[] { DEFAULT_DATETIMEMILLISFORMAT, DEFAULT_DATETIMEFORMAT,
                                 DEFAULT_DATEFORMAT };
            ULocale locale = ULocale.forLocale(getLocale(series));
            parsers = new IlvValueConvert.IlvValueParser[patterns.length];
            for (int i = 0; i < patterns.length; i++)
                parsers[i] = new IlvValueConvert.IlvDateParser(patterns[i], locale);
        } else if (type.length() == 0 || type.equals(SERIESDOUBLE_TYPE)) {
            parsers = new IlvValueConvert.IlvValueParser[] { new IlvValueConvert.IlvNumberParser() };
        } else {
            throw new IlvXMLDataReaderException(series, "unknown series type " + type);
        }
        ArrayList<Double> values = new ArrayList<Double>();
        // Only direct value and valuesList children contribute, and their values are concatenated
        // in document order. Labels, property and other children are skipped here.
        for (Node n = series.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String text = getNodeText(n);
            if (n.getNodeName().equals(VALUE_TAG)) {
                // A value element with no text or CDATA child has nothing to parse and is
                // reported.
                if (text == null)
                    throw new IlvXMLDataReaderException((Element) n, "no value");
                values.add(parse((Element) n, text.trim(), parsers));
            } else if (n.getNodeName().equals(VALUESLIST_TAG)) {
                Element list = (Element) n;
                // A valuesList with no text yields no values. Runs of separators produce no empty
                // tokens, so with the defaults "1, 2,,3" gives 1, 2 and 3.
                StringTokenizer st = new StringTokenizer(text != null ? text : "",
                    list.hasAttribute(VALUESLISTDELIM_ATTR)
                        ? list.getAttribute(VALUESLISTDELIM_ATTR) : VALUES_DELIMITERS);
                while (st.hasMoreTokens())
                    values.add(parse(list, st.nextToken().trim(), parsers));
            }
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.get(i);
        return result;
    }

    private static double parse(Element element, String token,
                                IlvValueConvert.IlvValueParser[] parsers)
        throws IlvXMLDataReaderException
    {
        Exception error = null;
        // The first parser that accepts the token wins. When all fail, only the last failure is
        // reported, as the cause. readValues always passes at least one parser, so error is set by
        // then.
        for (int i = 0; i < parsers.length; i++) {
            try {
                return parsers[i].toValue(token);
            } catch (Exception e) {
                error = e;
            }
        }
        IlvXMLDataReaderException ex = new IlvXMLDataReaderException(element, error.getMessage());
        ex.initCause(error);
        throw ex;
    }

    private static Locale getLocale(Element element)
    {
        // The walk climbs through ancestor elements and stops at the Document node. The nearest
        // lang attribute wins, and the current locale is the fallback.
        for (Node n = element; n instanceof Element; n = n.getParentNode()) {
            if (((Element) n).hasAttribute(LANG_ATTR))
                return Locale.forLanguageTag(((Element) n).getAttribute(LANG_ATTR));
        }
        return IlvLocaleUtil.getCurrentULocale().toLocale();
    }

    private static void readProperties(Element series, IlvDataSet ds) throws Exception
    {
        for (Node n = series.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() != Node.ELEMENT_NODE)
                continue;
            Element element = (Element) n;
            String name;
            IlvXMLPropertyReader reader;
            // A labels element uses its own delimiter when it has one.
            if (element.getNodeName().equals(LABELS_TAG)) {
                name = LABELS_PROPERTY;
                reader = element.hasAttribute(LABELSDELIM_ATTR)
                    ? new IlvDataLabelsReader(element.getAttribute(LABELSDELIM_ATTR))
                    : new IlvDataLabelsReader();
            } else if (element.getNodeName().equals(PROPERTY_TAG)) {
                // For a property element, the choice of reader follows a fixed order. The labels
                // name always takes the default labels reader; a javaClass attribute comes next,
                // then a writable bean property of the data set, and plain text is the fallback.
                name = element.getAttribute(PROPERTYNAME_ATTR);
                if (name.equals(LABELS_PROPERTY))
                    reader = new IlvDataLabelsReader();
                else if (element.hasAttribute(JAVA_CLASS_ATTR))
                    reader = new IlvCSSPropertyReader();
                else if (isBeanProperty(ds, name))
                    reader = new IlvTextBeanPropertyReader();
                else
                    reader = new IlvTextPropertyReader();
            } else {
                continue;
            }
            // The value is read fully from the element before it is stored, so a read failure
            // leaves the data set unchanged for this property.
            reader.setProperty(ds, name, reader.readProperty(element));
        }
    }

    /**
     * Tells whether the data set has a bean property of that name, with a
     * setter.
     */
    private static boolean isBeanProperty(IlvDataSet ds, String name) throws Exception
    {
        // The data set's runtime class is introspected, so properties of subclasses count. A
        // property with only a getter has no write method and is rejected.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(ds.getClass()).getPropertyDescriptors()) {
            if (pd.getName().equals(name) && pd.getWriteMethod() != null)
                return true;
        }
        return false;
    }

    /**
     * Returns the text of the text and CDATA children of a node,
     * <code>null</code> if it has none.
     */
    static String getNodeText(Node node)
    {
        // text stays null until the first text or CDATA child. A node with none gives null, while
        // an empty text child gives an empty string. Text inside nested elements and comments is
        // ignored.
        StringBuilder text = null;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                if (text == null)
                    text = new StringBuilder();
                text.append(n.getNodeValue());
            }
        }
        return text != null ? text.toString() : null;
    }

    /**
     * Returns the first child element of that name, or <code>null</code>.
     */
    static Element getChildElement(Element element, String name)
    {
        // Only direct children are searched, not deeper descendants.
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
                return (Element) n;
        }
        return null;
    }
}
