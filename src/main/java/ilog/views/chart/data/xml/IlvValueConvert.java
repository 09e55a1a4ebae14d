package ilog.views.chart.data.xml;

import com.ibm.icu.util.ULocale;

import ilog.views.util.text.IlvDateFormatFactory;
import ilog.views.util.text.internal.IlvFormatUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * An internal utility class used to convert
 * data point values into String and back.
 */
final class IlvValueConvert {

    static interface IlvValueParser {

        /**
         * Parse a value String and converts it to a double.
         * @param pString the String to be parsed.
         * @return the value of the String as a double.
         * @exception Exception if the String cannot be parsed.
         */
        public double toValue(String pString) throws Exception;

        public String toString(double pValue);
    }

    static interface IlvValueParserFactory {
        public IlvValueParser getValueParser(Locale locale);
    }

    /**
     * Produces an IlvNumberParser.
     */
    static final class IlvNumberParserFactory implements IlvValueParserFactory {

        private IlvNumberParser parser;

        public IlvNumberParserFactory() {
            parser = new IlvNumberParser();
        }

        public IlvValueParser getValueParser(Locale locale) {
            return parser;
        }

    }

    /**
     * Produces date parsers for a specified date format.
     */
    static final class IlvDateParserFactory implements IlvValueParserFactory {

    	private String pattern;
    	private transient Locale locale;
    	private transient IlvDateParser parser;

    	/**
    	 * Creates a new date parser factory for the specified date format.
    	 * @param dateFormatPattern the format used to parse/format dates
    	 */
		public IlvDateParserFactory(String dateFormatPattern) {
			this.pattern = dateFormatPattern;
		}

		public IlvValueParser getValueParser(Locale locale) {
			if (this.locale == null || !this.locale.equals(locale)) {
				parser = new IlvDateParser(this.pattern, ULocale.forLocale(locale));
				this.locale = locale;
			}
			return parser;
		}

    }

    /**
     * An IlvValueParser that parses double values
     */
    static final class IlvNumberParser implements IlvValueParser {

        public double toValue(String pString) throws Exception {
            try {
                return Double.parseDouble(pString);
            }
            catch (NumberFormatException ex) {
                NumberFormatException number = new NumberFormatException(
                    "not a valid number syntax: " + "\"" + pString + "\"" + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                number.initCause(ex);
                throw number;
            }
        }

        public String toString(double pValue) {
            return Double.toString(pValue);
        }

    }

    /**
     * An IlvValueParser that parses Date values
     */
    static final class IlvDateParser implements IlvValueParser {

        private final String pattern;
        private final DateFormat format;

        /**
         * Creates a date parser for the specified date format.
         * @param dateFormatPattern the format used to parse/format dates
         * @param locale the locale of the date format
         */
        public IlvDateParser(String dateFormatPattern, ULocale locale) {
            this.pattern = dateFormatPattern;
            format = IlvDateFormatFactory.getInstance(dateFormatPattern, locale, null);
        }

        public double toValue(String pString) throws Exception {
            try {
                Date date = IlvFormatUtil.parseFully(format, pString);
                return date.getTime();
            }
            catch (ParseException ex) {
                ParseException parseException = new ParseException(
                    "not a valid date in date format " + "\"" + pattern + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
                      " syntax: " + "\"" + pString + "\"" + ": " + ex.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
                      ex.getErrorOffset());
                parseException.initCause(ex);
                throw parseException;
            }
            catch (NumberFormatException ex) {
                NumberFormatException numberException = new NumberFormatException(
                    "not a valid date in date format " + "\"" + pattern + "\"" + //$NON-NLS-1$ //$NON-NLS-2$
                      " syntax: " + "\"" + pString + "\"" + ": " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
                numberException.initCause(ex);
                throw numberException;
            }
        }

        public String toString(double pValue) {
            return format.format(new Date((long) pValue));
        }
    }
}
