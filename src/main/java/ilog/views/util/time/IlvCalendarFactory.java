package ilog.views.util.time;

import com.ibm.icu.util.ULocale;

import java.util.Calendar;

/**
 * Creates calendars.
 */
public final class IlvCalendarFactory {

    private IlvCalendarFactory() {
    }

    /**
     * Returns a new calendar for the given locale, in the default time zone. The calendar type
     * follows the locale, e.g. its <code>calendar</code> keyword.
     */
    public static Calendar createInstance(ULocale locale) {
        return Calendar.getInstance(locale.toLocale());
    }
}
