/*
 * Makes path partitioners that split file names at the platform's separator. Where that separator
 * is not '/', the separator string also carries a colon.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;

import java.io.File;

/**
 * Path partitioner factory that uses the separators of file paths of the
 * current platform.
 */
public class IlvFilenamePartitionerFactory
    extends IlvPathPartitionerFactory
{
  /**
   * Constructs a filepath partitioner factory.
   * @param column the column holding the file name value.
   */
  public IlvFilenamePartitionerFactory(IlvDataColumnInfo column) {
    super(column, File.separatorChar == '/' ? "/" :
        (File.separator + ":"));
  }
}
