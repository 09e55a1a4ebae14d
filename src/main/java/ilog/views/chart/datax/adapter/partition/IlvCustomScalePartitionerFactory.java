/*
 * Builds partitioners that split one column of a model at a list of numeric values. Factories with
 * the same column instance and the same values in the same order count as equal.
 */
package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

/**
 * Factory class for {@link IlvCustomScalePartitioner}s.
 * @see IlvCustomScalePartitioner
 **/
public class IlvCustomScalePartitionerFactory
    implements IlvPartitionerFactory<IlvIntervalClusterId>, Serializable
{
  public IlvPartitioner<IlvIntervalClusterId> createPartitioner(
      IlvObjectModelWithColumns model) {
    return new IlvCustomScalePartitioner(model, column, values);
  }

  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false;
    IlvCustomScalePartitionerFactory other =
        (IlvCustomScalePartitionerFactory)obj;
    // Columns are compared by reference, which matches the identity hash used in hashCode.
    if (this.column != other.column)
      return false;
    if (this.values.size() != other.values.size())
      return false;
    int i = this.values.size();
    if (i > 0) {
      Iterator it1 = this.values.iterator();
      Iterator it2 = other.values.iterator();
      while (i > 0) {
        // The values are compared one by one with Number.equals, so an Integer 1 and a Double 1.0
        // do not match.
        if (!((Number)it1.next()).equals((Number)it2.next()))
          return false;
        --i;
      }
    }
    return true;
  }

  public int hashCode() {
    int result = getClass().hashCode() +
      (int)(0.723492843 * System.identityHashCode(column));
    int i = values.size();
    // Weights count down from the size. With two values the result is xored with 74, then gains
    // twice the first hash plus the second hash.
    result ^= 37*i;
    Iterator it = values.iterator();
    while (i > 0) {
      result += i * ((Number)it.next()).hashCode();
      --i;
    }
    return result;
  }

  /**
   * The list reference is stored as given, so later changes to it alter every partitioner this
   * factory creates.
   */
  public IlvCustomScalePartitionerFactory(IlvDataColumnInfo column,
                                          List<? extends Number> values) {
    this.column = column;
    this.values = values;
  }

  private IlvDataColumnInfo column;
  private List<? extends Number> values;
}
