package ilog.views.util.convert;

/**
 * Thrown when a value cannot be converted.
 */
public class IlvConvertException extends Exception {

    public IlvConvertException(String message) {
        super(message);
    }

    public IlvConvertException(String message, Throwable cause) {
        super(message, cause);
    }
}
