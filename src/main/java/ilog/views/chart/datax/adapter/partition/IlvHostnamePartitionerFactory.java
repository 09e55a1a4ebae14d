/*
 * Creates hostname partitioners for a single column. Factories are equal only when they have the
 * same class and hold the same column instance, which matches the identity-based hash.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;

/**
 * Factory class for {@link IlvHostnamePartitioner}s.
 * @see IlvHostnamePartitioner
 **/
public class IlvHostnamePartitionerFactory 
    implements IlvPartitionerFactory<IlvPathClusterId>, Serializable 
{
  @Override
  public IlvPartitioner<IlvPathClusterId> 
  createPartitioner(IlvObjectModelWithColumns model) {    
    // Only the column is kept, and each call builds a new partitioner for the given model.
    return new IlvHostnamePartitioner(model, column);
  }
  
  @Override
public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false;
    IlvHostnamePartitionerFactory other = (IlvHostnamePartitionerFactory)obj;
    if (this.column != other.column)
      return false;
    return true;
  }

  @Override
public int hashCode() {
    // Class hash plus a scaled identity hash of the column, which agrees with equals.
    int result = getClass().hashCode() + 
        (int)(0.723492843 * System.identityHashCode(column));
    return result;
  }

  /**
   * Constructs a hostname partitioner factory.
   * @param column the column holding the hostname value.
   */
  public IlvHostnamePartitionerFactory(IlvDataColumnInfo column) {
    this.column = column;
  }
  
  private IlvDataColumnInfo column;
}
