package ilog.views.util;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utilities on resource bundles.
 */
public final class IlvResourceUtil {

    private IlvResourceUtil() {
    }

    /**
     * Returns the resource bundle of the given name in the package of the given class, loaded by
     * the class's class loader.
     * @param name The bundle name, relative to the package of <code>clazz</code>.
     * @param clazz The class whose package holds the bundle.
     * @param locale The locale of the bundle.
     * @throws java.util.MissingResourceException if no such bundle exists.
     */
    public static ResourceBundle getBundle(String name, Class<?> clazz, Locale locale) {
        String packageName = clazz.getPackageName();
        String baseName = packageName.isEmpty() ? name : packageName + "." + name;
        return ResourceBundle.getBundle(baseName, locale, clazz.getClassLoader());
    }
}
