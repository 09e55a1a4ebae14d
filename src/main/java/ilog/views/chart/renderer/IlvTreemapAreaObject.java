package ilog.views.chart.renderer;

/**
 * The area a treemap gives to a node of its model.
 */
public interface IlvTreemapAreaObject {

    /** Returns the area of the node: its value, or the sum of its children's. */
    double getTotalArea();
}
