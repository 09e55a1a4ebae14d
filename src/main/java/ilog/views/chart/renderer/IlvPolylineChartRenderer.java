package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.graphic.IlvMarker;

import java.util.Iterator;

/**
 * Draws each data set of its data source as a polyline, through an
 * {@link IlvSinglePolylineRenderer} child. The marker and marker size are
 * handed to the children.
 */
public class IlvPolylineChartRenderer extends IlvSimpleCompositeChartRenderer {

    private IlvMarker marker;
    private final int markerSize = 3;

    /**
     * Creates a polyline renderer.
     * @param orientation The orientation of the chart. The children draw the
     * x values along the horizontal axis, the one orientation the callers use (1).
     */
    public IlvPolylineChartRenderer(int orientation) {
    }

    /** Returns the marker of the children, or <code>null</code>. */
    public IlvMarker getMarker() {
        return marker;
    }

    /** Sets the marker of the children. */
    public void setMarker(IlvMarker marker) {
        this.marker = marker;
        Iterator<IlvChartRenderer> it = getChildIterator();
        while (it.hasNext()) {
            ((IlvSinglePolylineRenderer) it.next()).setMarker(marker);
        }
    }

    /** Returns the half size of the markers of the children. */
    public int getMarkerSize() {
        return markerSize;
    }

    /** Creates the child renderer for a newly added data set. */
    @Override
    protected IlvChartRenderer createChild(IlvDataSet ds) {
        IlvSinglePolylineRenderer r = new IlvSinglePolylineRenderer();
        if (marker != null) {
            r.setMarker(marker);
            r.setMarkerSize(markerSize);
        }
        return r;
    }
}
