package ilog.views.util.text;

import com.ibm.icu.util.ULocale;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Creates date formats.
 */
public final class IlvDateFormatFactory {

    private IlvDateFormatFactory() {
    }

    /**
     * Returns a new date format with the given pattern, locale and time zone.
     * @param pattern The pattern, in the syntax of {@link SimpleDateFormat}.
     * @param locale The locale of the month and day names.
     * @param timeZone The time zone, or <code>null</code> for the default time zone.
     */
    public static DateFormat getInstance(String pattern, ULocale locale, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale.toLocale());
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format;
    }
}
