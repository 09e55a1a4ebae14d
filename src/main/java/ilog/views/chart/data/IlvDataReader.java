package ilog.views.chart.data;

import java.io.InputStream;

/**
 * Reads data sets from a given format.
 */
public interface IlvDataReader {

    /**
     * Reads the data sets from an input stream.
     */
    public IlvDataSet[] read(InputStream input) throws Exception;

    /**
     * Reads the data sets from a source such as a resource or a URL.
     */
    public IlvDataSet[] read(String source) throws Exception;
}
