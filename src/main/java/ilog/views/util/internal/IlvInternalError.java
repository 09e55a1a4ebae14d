package ilog.views.util.internal;

/**
 * Thrown when an internal consistency check fails: a state the code should never reach.
 */
public class IlvInternalError extends Error {

    public IlvInternalError() {
        super();
    }

    public IlvInternalError(String message) {
        super(message);
    }
}
