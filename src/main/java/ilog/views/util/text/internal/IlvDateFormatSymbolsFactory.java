package ilog.views.util.text.internal;

import com.ibm.icu.util.ULocale;

import java.text.DateFormatSymbols;

/**
 * Creates date format symbols.
 */
public final class IlvDateFormatSymbolsFactory {

    private IlvDateFormatSymbolsFactory() {
    }

    /**
     * Returns the date format symbols (month, day and era names) of a locale.
     */
    public static DateFormatSymbols getDateFormatSymbolsInstance(ULocale locale) {
        return DateFormatSymbols.getInstance(locale.toLocale());
    }
}
