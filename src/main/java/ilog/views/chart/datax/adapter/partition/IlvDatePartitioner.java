/*
 * Splits the rows of a model into a hierarchy of date clusters, one level per entry of the
 * calendar field array. It reads a Date from one column and asks a shared Calendar for each
 * field's value. createClassifier builds each level's classifier from its parent's index, so
 * levels follow the array order and stop once the array is used up. Each classifier turns a row
 * into an IlvDateClusterId that carries the field, its value and the partitioner's locale.
 */
package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvCalendarFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A partitioner that divides a series of dates into several subsets
 * according to the values of particular calendar fields, such as the year
 * or month.
 * @see Calendar
 * @see IlvDateClusterId
 */
public class IlvDatePartitioner
  extends IlvColumnValuePartitioner<IlvDateClusterId>
{
  /**
   * Constructs a date partitioner using the specified model, column, calendar field list and the default locale.
   * @param model the model to be partitioned
   * @param column the column containing the date to partition.
   * @param calendarFields the list of calendar fields to use for the
   * partition. This list is taken by levels, so that the first calendar field
   * in the list will be the first level partition of the data, etc.
   */
  public IlvDatePartitioner(IlvObjectModelWithColumns model,
                            IlvDataColumnInfo column,
                            int[] calendarFields) {
    // The current ULocale flows down the chain of constructors and is used both to build the
    // Calendar and to label the cluster ids.
    this(model, column, calendarFields, IlvLocaleUtil.getCurrentULocale());
  }

  /**
   * Constructs a date partitioner using the specified model, column, calendar
   * field list and locale.
   * @param model the model to be partitioned
   * @param column the column containing the date to partition.
   * @param calendarFields the list of calendar fields to use for the
   * partition. This list is taken by levels, so that the first calendar field
   * in the list will be the first level partition of the data, etc.
   * @param locale the locale to use. Note that depending on the type of
   *        Calendar used to partition dates, this locale is also used when
   *        creating IlvDateClusterId objects.
   */
  public IlvDatePartitioner(IlvObjectModelWithColumns model,
                            IlvDataColumnInfo column,
                            int[] calendarFields,
                            Locale locale) {
    // The locale feeds IlvCalendarFactory, which supplies the Calendar, and also the cluster ids
    // this partitioner creates.
    this(model, column, calendarFields, locale,
         IlvCalendarFactory.createInstance(ULocale.forLocale(locale)));
  }

  /**
   * Constructs a date partitioner using the specified model, column, calendar
   * field list and locale.
   * @param model the model to be partitioned
   * @param column the column containing the date to partition.
   * @param calendarFields the list of calendar fields to use for the
   * partition. This list is taken by levels, so that the first calendar field
   * in the list will be the first level partition of the data, etc.
   * @param locale the locale to use. Note that depending on the type of
   *        Calendar used to partition dates, this locale is also used when
   *        creating IlvDateClusterId objects.
   */
  public IlvDatePartitioner(IlvObjectModelWithColumns model,
                            IlvDataColumnInfo column,
                            int[] calendarFields,
                            ULocale locale) {
    this(model, column, calendarFields, locale,
         IlvCalendarFactory.createInstance(locale));
  }

  /**
   * Constructs a date partitioner using the specified model, column, calendar
   * field list, locale and calendar type.
   * @param model the model to be partitioned
   * @param column the column containing the date to partition.
   * @param calendarFields the list of calendar fields to use for the
   * partition. This list is taken by levels, so that the first calendar field
   * in the list will be the first level partition of the data, etc.
   * @param locale the locale used when creating IlvDateClusterId objects.
   * @param calendar the Calendar instance used to compute the calendar
   * field values of the dates. Access to it is synchronized.
   */
  public IlvDatePartitioner(IlvObjectModelWithColumns model,
                            IlvDataColumnInfo column,
                            int[] calendarFields,
                            Locale locale,
                            Calendar calendar) {
    super(model, column);
    // The array is stored, not copied, so later changes to it alter the levels of this
    // partitioner.
    this.calendarFields = calendarFields;
    this.locale = ULocale.forLocale(locale);
    // The Calendar may be shared with other partitioners, for instance all those made by one
    // IlvDatePartitionerFactory, which is why getCalendarValue locks on it.
    this.calendar = calendar;
  }

  /**
   * Constructs a date partitioner using the specified model, column, calendar
   * field list, locale and calendar type.
   * @param model the model to be partitioned
   * @param column the column containing the date to partition.
   * @param calendarFields the list of calendar fields to use for the
   * partition. This list is taken by levels, so that the first calendar field
   * in the list will be the first level partition of the data, etc.
   * @param locale the locale used when creating IlvDateClusterId objects.
   * @param calendar the Calendar instance used to compute the calendar
   * field values of the dates. Access to it is synchronized.
   */
  public IlvDatePartitioner(IlvObjectModelWithColumns model,
                            IlvDataColumnInfo column,
                            int[] calendarFields,
                            ULocale locale,
                            Calendar calendar) {
    super(model, column);
    this.calendarFields = calendarFields;
    this.locale = locale;
    this.calendar = calendar;
  }

  private int getCalendarValue(Date date, int calendarField) {
    // setTime followed by get changes the shared Calendar, so both calls run under its lock.
    // Without the lock, a concurrent caller could set another date between the two calls and a
    // wrong field value would be returned.
    synchronized(calendar) {
      calendar.setTime(date);
      return calendar.get(calendarField);
    }
  }

  @Override
  public IlvClassifier<IlvDateClusterId>
  createClassifier(
      Object row,
      IlvClassifier parent,
      IlvClusterId clusterId)
  {
    // The parent must be one of this partitioner's Classifiers, or the cast fails. The root starts
    // at index 0, and each child continues after its parent's field. With {YEAR, MONTH}, the root
    // uses YEAR with next index 1, its child uses MONTH with next index 2, and the level below
    // gets null because 2 reaches the array length.
    int i = (parent != null) ? ((Classifier)parent).getNextIndex() : 0;
    if (i >= calendarFields.length)
      return null;
    return new Classifier(calendarFields[i], i + 1);
  }

  private int[] calendarFields;
  private ULocale locale;
  private Calendar calendar;

  private class Classifier implements IlvClassifier<IlvDateClusterId> {
    /**
     * Each classifier fixes one field for its level and remembers the index where its child level
     * continues.
     */
    Classifier(int calendarField, int nextIndex) {
      this.calendarField = calendarField;
      this.nextIndex = nextIndex;
    }

    // Returns the index of the next field in the calendarFields array that
    // will be used by the classifier of the child level in a multilevel
    // partitioning
    int getNextIndex() {
      return nextIndex;
    }

    public void dispose() {
    }

    /**
     * Reads the configured column's value on every call and builds a new id per row, so rows with
     * the same field value get equal but distinct ids.
     */
    public IlvDateClusterId classify(Object row) {
      Object value =
        getModel().getValueAt(row, getColumnIndex());
      // Any non-Date value, null included, is rejected with an exception naming the column instead
      // of producing a cluster.
      if (value instanceof Date) {
        return new IlvDateClusterId(getModel(), getColumn(),
                                    calendarField,
                                    getCalendarValue((Date)value, calendarField),
                                    locale);
      } else
        throw new RuntimeException(
            "value of column \"" +
            getColumn().getName() +
            "\" is not a Date");
    }

    private int calendarField;
    private int nextIndex;
  }
}
