/*
 * Tests the XML reader that turns a chartData document into data sets. The cases cover reading
 * through an input data source, date series parsed with an explicit pattern or the reader's
 * default, and errors that carry the offending element and their cause. A final case reads an X
 * series named on a data block, a series reference and typed properties from a file URI. The read
 * helper feeds a UTF-8 string to a fresh reader and returns the sets it yields.
 */
package ilog.views.chart.data.xml;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvInputDataSource;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvXMLDataReaderTest {

    static IlvDataSet[] read(String xml) throws Exception {
        return new IlvXMLDataReader().read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void seriesFromAnXMLFile() throws Exception {
        // the DTD the document names is not looked for
        String xml = "<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE chartData PUBLIC \"-//ILOG//JVIEWS/Chart 1.0\" \"chartxml.dtd\">\n"
            + "<chartData version=\"1.0\"><data>\n"
            + "  <series id=\"S\" name=\"S\"><valuesList>1,2,3</valuesList><labels>a,b,c</labels></series>\n"
            + "</data></chartData>";
        // The reader is handed to an input data source, which exposes the parsed sets through its
        // own count and accessors.
        IlvInputDataSource source = new IlvInputDataSource(
            new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), new IlvXMLDataReader());
        assertEquals(1, source.getDataSetCount());
        IlvDataSet s = source.getDataSet(0);
        assertEquals("S", s.getName());
        assertEquals(3, s.getDataCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1.0, s.getYData(i));
            // No X values are given, so X is expected to equal the point index: 0, 1, 2.
            assertEquals(i, s.getXData(i));
            // The labels a,b,c map one to each point, in order.
            assertEquals("abc".substring(i, i + 1), s.getDataLabel(i));
        }
    }

    @Test
    void datesReadAsTheirTimes() throws Exception {
        // The first series supplies its own pattern; the second gives none and an English
        // xml:lang, so its values depend on the reader's default date parsing.
        IlvDataSet[] sets = read("<chartData><data>"
            + "<series type=\"date\" dateFormat=\"yyyy-MM-dd HH:mm\"><value>2021-03-05 10:20</value></series>"
            + "<series type=\"date\" xml:lang=\"en\"><value>05-March-21</value>"
            + "<valuesList delimiter=\";\">05-March-21T10:20:30;05-March-21T10:20:30.250</valuesList></series>"
            + "</data></chartData>");
        // Expectations are built in the JVM's default time zone, so they only match a reader that
        // parses in that same zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2021-03-05 10:20").getTime(),
                     sets[0].getYData(0));
        // A date series also carries the yTimeSeries property set to true.
        assertEquals(Boolean.TRUE, sets[0].getProperty("yTimeSeries"));
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        // A value with no time part reads as midnight; the semicolon-delimited list adds seconds
        // and then milliseconds, and all three values land in one series in document order.
        assertEquals(full.parse("2021-03-05 00:00:00.000").getTime(), sets[1].getYData(0));
        assertEquals(full.parse("2021-03-05 10:20:30.000").getTime(), sets[1].getYData(1));
        assertEquals(full.parse("2021-03-05 10:20:30.250").getTime(), sets[1].getYData(2));
    }

    @Test
    void unreadableElementsReported() {
        // The message starts with the failing element's tag and names the bad token, and the
        // NumberFormatException is kept as the cause.
        IlvXMLDataReaderException e = assertThrows(IlvXMLDataReaderException.class, () -> read(
            "<chartData><data><series><valuesList>1,x2,3</valuesList></series></data></chartData>"));
        assertTrue(e.getMessage().startsWith("<valuesList>:"), e.getMessage());
        assertTrue(e.getMessage().contains("x2"), e.getMessage());
        assertInstanceOf(NumberFormatException.class, e.getCause());
        // Further failures: an unparseable date, a reference to an unknown id, a type value the
        // reader rejects, and a root element other than chartData.
        assertThrows(IlvXMLDataReaderException.class, () -> read(
            "<chartData><data><series type=\"date\" dateFormat=\"yyyy\"><value>soon</value></series></data></chartData>"));
        assertThrows(IlvXMLDataReaderException.class, () -> read(
            "<chartData><data><seriesRef ref=\"none\"/></data></chartData>"));
        assertThrows(IlvXMLDataReaderException.class, () -> read(
            "<chartData><data><series type=\"int\"><value>1</value></series></data></chartData>"));
        assertThrows(IlvXMLDataReaderException.class, () -> read("<chart/>"));
    }

    @Test
    void xSeriesReferencesAndProperties(@TempDir Path dir) throws Exception {
        // The first data block names series t as its X series, so u takes its X values from t; the
        // second block refers back to u by id.
        String xml = "<chartData>"
            + "<data xSeries=\"t\"><series id=\"t\"><valuesList delimiter=\";\">10;20</valuesList></series>"
            + "<series id=\"u\" name=\"U\"><value>1</value><value> 2 </value>"
            + "<property name=\"undefValue\">2</property>"
            + "<property name=\"color\">red</property>"
            + "<property name=\"width\" javaClass=\"java.lang.Integer\"> 3 </property>"
            + "<property name=\"dataLabels\"><label>p</label><label>q</label></property>"
            + "</series></data>"
            + "<data><seriesRef ref=\"u\"/></data></chartData>";
        Path file = dir.resolve("data.xml");
        Files.writeString(file, xml);
        // Read by URI string from a temporary file instead of from a stream.
        IlvDataSet[] sets = new IlvXMLDataReader().read(file.toUri().toString());
        // Two sets are returned: u from the first block and its reference from the second; t,
        // which only supplies X, is not among them.
        assertEquals(2, sets.length);
        IlvDataSet u = sets[0];
        assertEquals("U", u.getName());
        assertEquals(20.0, u.getXData(1));
        // The value " 2 " is trimmed before it is parsed.
        assertEquals(2.0, u.getYData(1));
        // undefValue sets the undefined value, width is converted to Integer through javaClass
        // after trimming, and dataLabels fills the point labels; color stays a plain string.
        assertEquals(2.0, u.getUndefValue());
        assertEquals("red", u.getProperty("color"));
        assertEquals(3, u.getProperty("width"));
        assertEquals("q", u.getDataLabel(1));
        // Plain numeric X values leave xTimeSeries unset.
        assertNull(u.getProperty("xTimeSeries"));
        // the referenced series again, on the indexes
        assertEquals(1.0, sets[1].getXData(1));
        assertEquals(2.0, sets[1].getYData(1));
    }
}
