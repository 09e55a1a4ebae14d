package ilog.views.chart.graphic;

/**
 * An annotation attached to a data point through its style
 * ({@link ilog.views.chart.styling.IlvDataPointStyle#setAnnotation}), which
 * holds it and tells whether it has one.
 */
public interface IlvDataAnnotation {
}
