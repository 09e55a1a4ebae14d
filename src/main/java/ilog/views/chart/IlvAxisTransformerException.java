package ilog.views.chart;

/**
 * Thrown when an axis transformer cannot transform a value.
 */
public class IlvAxisTransformerException extends Exception {
}
