package ilog.views.chart.graphic;

import ilog.views.chart.IlvDisplayPoint;

/**
 * Gives the marker drawn at a data point.
 */
public interface IlvMarkerHint {

    /**
     * Returns the marker of a point.
     * @param point The point.
     * @param defaultMarker The marker the renderer would use.
     */
    IlvMarker getMarker(IlvDisplayPoint point, IlvMarker defaultMarker);
}
