package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvTreemapAreaObject;

/**
 * The area of a treemap node with its rectangle, in data coordinates, as the
 * packing algorithms place it.
 */
public class IlvTreemapGraphicObject implements IlvTreemapAreaObject {

    public double outer_xmin;
    public double outer_xmax;
    public double outer_ymin;
    public double outer_ymax;
    private final double totalArea;

    /** Creates the area object of a node of the given area. */
    public IlvTreemapGraphicObject(double totalArea) {
        this.totalArea = totalArea;
    }

    @Override
    public double getTotalArea() {
        return totalArea;
    }
}
