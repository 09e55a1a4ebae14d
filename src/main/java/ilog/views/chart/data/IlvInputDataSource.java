package ilog.views.chart.data;

import java.io.InputStream;

/**
 * A data source that can be loaded from an input stream or a resource. This
 * data source reads the format by using a data reader.
 */
public class IlvInputDataSource extends IlvAbstractDataSource
{

    /**
     * Constructs an empty data source.
     */
    public IlvInputDataSource() {}

    /**
     * Constructs a data source from an input stream.
     * 
     * @param input
     *            The input stream associated with this data source
     * @param reader
     *            The data reader implementing the file format
     * @exception Exception
     *                If an error occurred while reading the stream.
     */
    public IlvInputDataSource(InputStream input,
                              IlvDataReader reader) throws Exception {
        load(input, reader);
    }

    /**
     * Constructs a data source from a resource.
     * 
     * @param resource
     *            The name of the resource associated with the data source
     * @param reader
     *            The data reader implementing the file format
     * @exception Exception
     *                If an error occurred while reading the resource.
     */
    public IlvInputDataSource(String resource,
                              IlvDataReader reader) throws Exception {
        load(resource, reader);
    }

    /**
     * Loads and initialize this data source from an input stream.
     * 
     * @param input
     *            The input stream associated with this data source
     * @param reader
     *            The data reader implementing the file format
     * @exception Exception
     *                If an error occurred while reading the stream.
     */
    public void load(InputStream input,
                     IlvDataReader reader) throws Exception {
        initDataSets(reader.read(input));
    }

    /**
     * Loads from a resource.
     * 
     * @param source
     *            The name of the source associated with the data source.
     * @param reader
     *            The data reader implementing the file format.
     * @exception Exception
     *                If an error occurred while reading the source.
     */
    public void load(String source,
                     IlvDataReader reader) throws Exception {
        initDataSets(reader.read(source));
    }
}
