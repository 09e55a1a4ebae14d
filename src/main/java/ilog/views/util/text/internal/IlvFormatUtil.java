package ilog.views.util.text.internal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Utilities on formats.
 */
public final class IlvFormatUtil {

    private IlvFormatUtil() {
    }

    /**
     * Parses a whole string with a date format. Unlike {@link DateFormat#parse(String)}, text
     * left after the date is an error.
     * @throws ParseException if the string does not start with a date, or does not end with it.
     */
    public static Date parseFully(DateFormat format, String string) throws ParseException {
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(string, position);
        if (position.getErrorIndex() >= 0 || date == null) {
            int errorIndex = position.getErrorIndex() >= 0 ? position.getErrorIndex() : 0;
            throw new ParseException("Unparseable date: \"" + string + "\"", errorIndex);
        }
        if (position.getIndex() != string.length()) {
            throw new ParseException("Unparseable date: \"" + string + "\" has text after the date",
                                     position.getIndex());
        }
        return date;
    }
}
