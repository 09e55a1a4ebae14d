package ilog.views.util;

import com.ibm.icu.util.ULocale;

/**
 * Utilities on locales.
 */
public final class IlvLocaleUtil {

    private IlvLocaleUtil() {
    }

    /**
     * Returns the current locale, that is the default locale of the running program.
     */
    public static ULocale getCurrentULocale() {
        return ULocale.getDefault();
    }
}
