/*
 * Holds the settings for date partitioning (the column, the list of calendar fields, a locale and
 * a Calendar) and passes them to each IlvDatePartitioner it creates. Field lists can be given
 * directly, parsed from a SimpleDateFormat-style pattern, or default to year, month and day.
 * equals and hashCode treat two factories as the same when they have the same column instance,
 * fields in the same order, an equal locale and a Calendar of the same class.
 */
package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.time.IlvCalendarFactory;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

/**
 * Factory class for {@link IlvDatePartitioner}s.
 * @see IlvDatePartitioner
 **/
public class IlvDatePartitionerFactory implements
    IlvPartitionerFactory<IlvDateClusterId>, Serializable
{

  @Override
  public IlvPartitioner<IlvDateClusterId>
  createPartitioner(IlvObjectModelWithColumns model) {
    // Every partitioner made here shares this one Calendar and field array, which is why the
    // partitioner synchronizes on the Calendar.
    return new IlvDatePartitioner(model,
                                  column,
                                  calendarFields,
                                  locale,
                                  calendar);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != getClass())
      return false;
    IlvDatePartitionerFactory other = (IlvDatePartitionerFactory)obj;
    // The column is compared by reference, which matches the identity hash in hashCode.
    if (this.column != other.column)
      return false;
    if (this.calendarFields.length != other.calendarFields.length)
      return false;
    int i = this.calendarFields.length;
    for (int j = 0; j < i; ++j) {
      if (this.calendarFields[j] != other.calendarFields[j])
        return false;
    }
    if (!this.locale.equals(other.locale))
      return false;
    // Only the Calendar's class is compared, not its state, so two calendars of one class with
    // different time zones still give equal factories.
    if (this.calendar.getClass() != other.calendar.getClass())
      return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = getClass().hashCode() +
        (int)(0.723492843 * System.identityHashCode(column));
    int i = calendarFields.length;
    for (int j = 0; j < i; ++j) {
      // Each field is weighted by its position, so order matters: {YEAR, MONTH} adds 1*1 + 2*2 =
      // 5, while {MONTH, YEAR} adds 1*2 + 2*1 = 4.
      result += (j+1) * calendarFields[j];
    }
    result += (int)(0.65438965 * locale.hashCode());
    // Uses the identity hash of the Calendar class, which is consistent with equals comparing only
    // classes.
    result += (int)(0.893417407 * System.identityHashCode(calendar.getClass()));
    return result;
  }

  /**
   * Constructs a date partitioner factory.
   * @param column the column holding the value.
   * @param calendarFields the Calendar fields used to partition dates. They
   *        are used in the array order.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   int[] calendarFields) {
    // Chains to the ULocale constructor with the current ULocale, which then obtains the Calendar
    // from IlvCalendarFactory.
    this(column, calendarFields, IlvLocaleUtil.getCurrentULocale());
  }

  /**
   * Constructs a date partitioner factory.
   * @param column the column holding the value.
   * @param calendarFields the Calendar fields used to partition dates. They
   *        are used in the array order.
   * @param locale the locale passed to the partitioner, and used to create
   *        the IlvDateClusterIds.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   int[] calendarFields,
                                   Locale locale) {
    this(column, calendarFields, locale,
         IlvCalendarFactory.createInstance(ULocale.forLocale(locale)));
  }

  /**
   * Constructs a date partitioner factory.
   * @param column the column holding the value.
   * @param calendarFields the Calendar fields used to partition dates. They
   *        are used in the array order.
   * @param locale the locale passed to the partitioner, and used to create
   *        the IlvDateClusterIds.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   int[] calendarFields,
                                   ULocale locale) {
    this(column, calendarFields, locale,
         IlvCalendarFactory.createInstance(locale));
  }

  /**
   * Constructs a date partitioner factory.
   * @param column the column holding the value.
   * @param calendarFields the Calendar fields used to partition dates. They
   *        are used in the array order.
   * @param locale the locale passed to the partitioner, and used to create
   *        the IlvDateClusterIds.
   * @param calendar the Calendar instance passed to the partitioner, which
   * uses it to compute the calendar field values of the dates.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   int[] calendarFields,
                                   Locale locale,
                                   Calendar calendar) {
    this.column = column;
    this.calendarFields = calendarFields;
    this.locale = ULocale.forLocale(locale);
    this.calendar = calendar;
  }

  /**
   * Constructs a date partitioner factory.
   * @param column the column holding the value.
   * @param calendarFields the Calendar fields used to partition dates. They
   *        are used in the array order.
   * @param locale the locale passed to the partitioner, and used to create
   *        the IlvDateClusterIds.
   * @param calendar the Calendar instance passed to the partitioner, which
   * uses it to compute the calendar field values of the dates.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   int[] calendarFields,
                                   ULocale locale,
                                   Calendar calendar) {
    this.column = column;
    this.calendarFields = calendarFields;
    this.locale = locale;
    this.calendar = calendar;
  }

  /**
   * Accepts exactly the letters that toCalendarField maps, so the two switches must be changed
   * together.
   */
  private static boolean isDateField(char c) {
    switch (c) {
      case 'G':
      case 'y':
      case 'M':
      case 'd':
      case 'H':
      case 'm':
      case 's':
      case 'S':
      case 'E':
      case 'D':
      case 'F':
      case 'w':
      case 'W':
      case 'k':
        return true;
      default:
        return false;
    }
  }

  /**
   * Maps a pattern letter to a Calendar field constant; 'F' gives DAY_OF_WEEK_IN_MONTH, and
   * 'k' gives HOUR. parseFieldPattern passes only letters that isDateField accepts, so the default
   * branch is not reached from there.
   */
  private static int toCalendarField(char c) {
    switch (c) {
      case 'G':
        return Calendar.ERA;
      case 'y':
        return Calendar.YEAR;
      case 'M':
        return Calendar.MONTH;
      case 'd':
        return Calendar.DAY_OF_MONTH;
      case 'k':
        return Calendar.HOUR;
      case 'H':
        return Calendar.HOUR_OF_DAY;
      case 'm':
        return Calendar.MINUTE;
      case 's':
        return Calendar.SECOND;
      case 'S':
        return Calendar.MILLISECOND;
      case 'E':
        return Calendar.DAY_OF_WEEK;
      case 'D':
        return Calendar.DAY_OF_YEAR;
      case 'F':
        return Calendar.DAY_OF_WEEK_IN_MONTH;
      case 'w':
        return Calendar.WEEK_OF_YEAR;
      case 'W':
        return Calendar.WEEK_OF_MONTH;
      default:
        return -77;
    }
  }

  /**
   * Counts the accepted letters to size the array, then fills it in a second pass. Each run of one
   * accepted letter becomes a level: "y-M-d" gives YEAR, MONTH, DAY_OF_MONTH, and
   * "yyyy" gives YEAR once. Other characters are skipped, a pattern with no letters yields
   * an empty array, and a null pattern fails at length().
   */
  private static int[] parseFieldPattern(String pattern) {
    int count = 0;
    int len = pattern.length();
    for (int i = 0; i < len; ++i) {
      if (isDateField(pattern.charAt(i))
          && (i == 0 || pattern.charAt(i - 1) != pattern.charAt(i)))
        count++;
    }
    int[] fields = new int[count];
    int index = 0;
    for (int i = 0; i < len; ++i) {
      if (isDateField(pattern.charAt(i))
          && (i == 0 || pattern.charAt(i - 1) != pattern.charAt(i)))
        fields[index++] = toCalendarField(pattern.charAt(i));
    }
    return fields;
  }

  /**
   * Constructs a date partitioner factory with the specified pattern.
   * @param column the column holding the Date value.
   * @param pattern the pattern to use, containing letters representing
   * Calendar fields (as for a SimpleDateFormat). The letters used for the
   * Calendar fields are:
   * {@link Calendar#ERA},
   * {@link Calendar#YEAR},
   * {@link Calendar#MONTH},
   * {@link Calendar#DAY_OF_MONTH},
   * {@link Calendar#HOUR_OF_DAY},
   * {@link Calendar#HOUR}, {@link Calendar#MINUTE},
   * {@link Calendar#SECOND}, {@link Calendar#MILLISECOND},
   * {@link Calendar#DAY_OF_WEEK}, {@link Calendar#DAY_OF_YEAR},
   * {@link Calendar#WEEK_OF_YEAR},
   * {@link Calendar#WEEK_OF_MONTH}.
   * Every other character is ignored (e.g. separation marks).
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column,
                                   String pattern) {
    // The parsed fields go through the current-locale constructor, so the Calendar is created from
    // the current ULocale.
    this(column, parseFieldPattern(pattern));
  }

  /**
   * Constructs a date partitioner factory using a predefined format "YYYYMMDD"
   * @param column the column holding the Date value.
   * @see Calendar
   */
  public IlvDatePartitionerFactory(IlvDataColumnInfo column) {
    // Calendar.DATE is the same field as DAY_OF_MONTH, which gives three levels: year, month and
    // day.
    this(column, new int[] {Calendar.YEAR, Calendar.MONTH, Calendar.DATE});
  }

  private IlvDataColumnInfo column;
  private int[] calendarFields;
  private ULocale locale;
  /**
   * A single instance shared by every partitioner this factory creates.
   */
  private Calendar calendar;
}
