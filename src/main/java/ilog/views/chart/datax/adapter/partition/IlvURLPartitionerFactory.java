package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;

import java.io.File;

/**
 * A factory that builds partitioners for URL and file table column values.
 * 
 * @see IlvPathPartitioner
 * @see IlvPathPartitionerFactory
 */
public class IlvURLPartitionerFactory extends IlvPathPartitionerFactory {

	/**
	 * Builds a partitioner factory to partition file names grouped by directory
	 * names. The URL-type separators ":", "/" and "?" are used, plus
	 * File.separator if the platform's file separator is not "/".
	 * 
	 * @param column
	 *            the data column to partition, in practice
	 *            a column that may store paths.
	 */
	public IlvURLPartitionerFactory(IlvDataColumnInfo column) {
		super(column, File.separatorChar == '/' ? ":/?" : ":/?" //$NON-NLS-1$ //$NON-NLS-2$
				+ File.separator);
	}

}
