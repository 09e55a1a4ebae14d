package ilog.views.chart;

/**
 * Marks the chart objects that take part in 3D drawing.
 */
public interface IlvChart3DSupport {
}
