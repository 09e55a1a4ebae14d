package ilog.views.util.styling;

/**
 * Thrown when style sheets cannot be read or parsed.
 */
public class IlvStylingException extends Exception {

    public IlvStylingException(String message) {
        super(message);
    }

    public IlvStylingException(String message, Throwable cause) {
        super(message, cause);
    }
}
