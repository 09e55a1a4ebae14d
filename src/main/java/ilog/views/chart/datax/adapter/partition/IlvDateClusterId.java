/*
 * Identifies one cluster of dates by a calendar field, such as MONTH, and the value that field
 * takes, on top of the model and column held by the superclass. Equality, hashing and ordering
 * depend on the field value once the superclass part agrees. The locale only chooses the names
 * printed by toString. compareTo orders ids of the same model, column and field numerically and
 * throws for any other pair.
 */
package ilog.views.chart.datax.adapter.partition;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.text.internal.IlvDateFormatSymbolsFactory;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * A cluster identifier that represents a value taken from a particular field
 * of dates.
 *
 * @see IlvDatePartitioner
 */
public class IlvDateClusterId extends IlvColumnValueClusterId
  implements Comparable
{
  /**
   * Returns the field identifier of the calendar field of this cluster
   * identifier.
   * @return the field identifier of the calendar field of this cluster
   * identifier.
   * @see Calendar
   */
  public int getCalendarField() {
    return calendarField;
  }

  /**
   * Sets the field identifier of the calendar field for thos cluster
   * identifier.
   * @param calendarField the field identifier.
   */
  protected void setCalendarField(int calendarField) {
    this.calendarField = calendarField;
  }

  /**
   * Returns the value of the calendar field of this cluster identifier.
   * @return the value of the calendar field of this cluster identifier.
   */
  public int getCalendarFieldValue() {
    return calendarFieldValue;
  }

  /**
   * Sets the value for the calendar field of this cluster ientifier.
   * @param calendarFieldValue the value.
   */
  protected void setCalendarFieldValue(int calendarFieldValue) {
    this.calendarFieldValue = calendarFieldValue;
  }

  /**
   * The cast assumes that obj is an IlvDateClusterId whenever super.equals holds. The assertions
   * expect such ids to share calendar field and locale, which leaves only the value to compare.
   */
  public boolean equals(Object obj) {
    if (super.equals(obj)) {
      IlvDateClusterId cid = (IlvDateClusterId)obj;
      assert(cid.calendarField == calendarField);
      assert(cid.locale.equals(locale));
      return cid.calendarFieldValue == calendarFieldValue;
    } else
      return false;
  }

  public int hashCode() {
    // Adds 23 per unit of the field value to the superclass hash, so value 3 adds 69. Ids that are
    // equal share the value, so this part of the hash matches.
    return super.hashCode() + 23*calendarFieldValue;
  }

  public String toString() {
    // Symbols come from the stored locale, so the same id can print differently under different
    // locales.
    DateFormatSymbols symbols =
        IlvDateFormatSymbolsFactory.getDateFormatSymbolsInstance(locale);
    switch (calendarField) {
    case Calendar.MONTH:
        {
          // Calendar months are 0-based, so value 0 picks the first short month name. Without
          // names, or past the end of the array, the 1-based number value + 1 is printed.
          String[] months = symbols.getShortMonths();
          if (months != null && calendarFieldValue < months.length)
            return months[calendarFieldValue];
          // months are 0-based
          return Integer.toString(calendarFieldValue + 1);
        }
    case Calendar.HOUR_OF_DAY:
    case Calendar.HOUR:
    case Calendar.MINUTE:
    case Calendar.SECOND:
        // Pads to two digits: 7 prints as 07, while 12 falls through to the plain number.
        if (calendarFieldValue < 10)
          return "0" + Integer.toString(calendarFieldValue);
        break;
    case Calendar.ERA:
        {
          String[] eras = symbols.getEras();
          if (eras != null && calendarFieldValue < eras.length)
            return eras[calendarFieldValue];
        }
        break;
    case Calendar.DAY_OF_WEEK:
        {
          // DAY_OF_WEEK values start at 1 for Sunday, and the DateFormatSymbols weekday array is
          // indexed by those same constants, so no offset is applied.
          String[] days = symbols.getShortWeekdays();
          if (days != null && calendarFieldValue < days.length)
            return days[calendarFieldValue];
        }
        break;
    case Calendar.MILLISECOND:
        // Pads to three digits: 5 prints as 005, 42 as 042, and 123 falls through unchanged.
        if (calendarFieldValue < 10)
          return "00" + Integer.toString(calendarFieldValue);
        if (calendarFieldValue < 100)
          return "0" + Integer.toString(calendarFieldValue);
        break;
    default:
        break;
    }
    // Fields without a case, such as YEAR, and values that found no symbol print as the plain
    // decimal value.
    return Integer.toString(calendarFieldValue);
  }

  // Implements Comparable.compareTo
  public int compareTo(Object o) {
    // Model and column are compared by reference. Ids from different fields or sources throw
    // instead of being ordered, so a sorted collection of these ids must hold ids from a single
    // partition level only.
    IlvDateClusterId other = (IlvDateClusterId)o;
    if (getModel() != other.getModel() ||
        getColumn() != other.getColumn() ||
        getCalendarField() != other.getCalendarField())
      throw new RuntimeException("incomparable IlvDateClusterIds: " +
                                 this + " " + other);
    // An explicit three-way comparison is used instead of subtraction, so the sign is right for
    // any pair of int values.
    return
        (calendarFieldValue <  other.calendarFieldValue) ? -1 :
        (calendarFieldValue == other.calendarFieldValue) ?  0 : 1;
  }

  /**
   * Constructs a date cluster identifier with the specified model, column,
   * calendar field and value.  The locale used is the default locale.
   * @param model the model from which the date is taken.
   * @param column the column hosting the date value.
   * @param calendarField the calendar field.
   * @param calendarFieldValue the value for the calendar field for that
   * cluster.
   */
  public IlvDateClusterId(IlvObjectModelWithColumns model,
                          IlvDataColumnInfo column,
                          int calendarField,
                          int calendarFieldValue) {
    // Uses the current ULocale from IlvLocaleUtil, which affects only how toString names months,
    // eras and weekdays.
    this(model, column, calendarField, calendarFieldValue,
         IlvLocaleUtil.getCurrentULocale());
  }

  /**
   * Constructs a date cluster identifier with the specified model, column,
   * calendar field, value and locale.
   * @param model the model from which the date is taken.
   * @param column the column hosting the date value.
   * @param calendarField the calendar field.
   * @param calendarFieldValue the value for the calendar field for that
   * cluster.
   * @param locale the locale.
   */
  public IlvDateClusterId(IlvObjectModelWithColumns model,
                          IlvDataColumnInfo column,
                          int calendarField,
                          int calendarFieldValue,
                          Locale locale) {
    super(model, column);
    this.calendarField = calendarField;
    this.calendarFieldValue = calendarFieldValue;
    // The java.util.Locale is converted to a ULocale, the form kept in the field and used by the
    // symbols factory.
    this.locale = ULocale.forLocale(locale);
  }

  /**
   * Constructs a date cluster identifier with the specified model, column,
   * calendar field, value and locale.
   * @param model the model from which the date is taken.
   * @param column the column hosting the date value.
   * @param calendarField the calendar field.
   * @param calendarFieldValue the value for the calendar field for that
   * cluster.
   * @param locale the locale.
   */
  public IlvDateClusterId(IlvObjectModelWithColumns model,
                          IlvDataColumnInfo column,
                          int calendarField,
                          int calendarFieldValue,
                          ULocale locale) {
    super(model, column);
    this.calendarField = calendarField;
    this.calendarFieldValue = calendarFieldValue;
    this.locale = locale;
  }

  private int calendarField;
  private int calendarFieldValue;
  /**
   * Used only for display in toString and for the assertion in equals, never in hashCode or
   * compareTo.
   */
  private ULocale locale;
}
