package ilog.views.chart;

/**
 * Thrown when an axis transformer cannot transform a value.
 */
public class IlvAxisTransformerException extends Exception {

    /**
     * Creates an exception with a message.
     * @param message The message.
     */
    public IlvAxisTransformerException(String message) {
        super(message);
    }
}
