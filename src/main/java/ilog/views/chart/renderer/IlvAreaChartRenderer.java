package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * A polyline chart renderer that fills the area under the curves.
 * <p>
 *  Every data set in the model is rendered using the
 *  {@link ilog.views.chart.renderer.IlvSingleAreaRenderer} class.
 *
 * see IlvSingleAreaRenderer
 */
public class IlvAreaChartRenderer
    extends IlvPolylineChartRenderer
{
    // Register this renderer type under the name "Area"
    static {
        IlvChartRenderer.register("Area", IlvAreaChartRenderer.class);
    }
    
    /**
     * Creates a new instance of IlvAreaChartRenderer.
     */
    public IlvAreaChartRenderer() {
        this(1);
    }

    public IlvAreaChartRenderer(int orientation) {
        super(orientation);
    }

    /**
     * Creates the child renderer for the newly added data set.
     */
    @Override
    protected IlvChartRenderer createChild(IlvDataSet ds) {
        IlvSinglePolylineRenderer r = new IlvSingleAreaRenderer();
        if(getMarker() != null) {
        r.setMarker(getMarker());
        r.setMarkerSize(getMarkerSize());
        }
        return r;
    }
}
