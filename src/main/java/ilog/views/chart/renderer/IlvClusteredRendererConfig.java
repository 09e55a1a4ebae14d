package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;

import java.util.Iterator;

/**
 * This class manages the width of the children renderers of a clustered
 * renderer.
 */
class IlvClusteredRendererConfig extends IlvCompositeRendererConfig
{
    static final double DEFAULT_CLUSTER_WIDTH = 80;
    static final double DEFAULT_OVERLAP = 0.f;

    private double overlap = DEFAULT_OVERLAP;
    private double clusterWidth = DEFAULT_CLUSTER_WIDTH;

    /**
     * Creates a new instance of IlvClusteredRendererConfig.
     * @param renderer The renderer whose children must be managed.
     */
    IlvClusteredRendererConfig(IlvCompositeChartRenderer renderer)
    {
        super(renderer);
    }

    /**
     * Sets the overlap percentage between two bars with the same category
     * index.
     * @param overlap The overlap percentage.
     * @param doLayout A boolean that should be set to <code>true</code> to
     * force renderer to relayout the elements after setting the overlap.
     */
    public void setOverlap(double overlap, boolean doLayout)
    {
        if (overlap == this.overlap)
            return;
        this.overlap = overlap;
        if (doLayout) {
            layoutClusters();
        }
    }

    /**
     * Returns the overlap percentage between the two bars with the
     * same category index.
     */
    public double getOverlap()
    {
        return overlap;
    }

    /**
     * Sets the width percentage for the whole cluster of bars.
     * @param width The cluster width percentage.
     * @param doLayout A boolean that should be set to <code>true</code> to
     * force renderer to relayout the elements after having set the width.
     */
    public final void setClusterWidth(double width, boolean doLayout)
    {
        if (width == this.clusterWidth)
            return;
        this.clusterWidth = width;
        if (doLayout) {
            layoutClusters();
        }
    }

    /**
     * Returns the width percentage for the whole cluster of bars.
     */
    public final double getClusterWidth() {
        return this.clusterWidth;
    }

    @Override
    void onChildAdded() {
        this.layoutClusters();
    }

    @Override
    void onChildRemoved() {
        this.layoutClusters();
    }

    @Override
    void onReset() {
        this.resetChildren();
    }

    /**
     * Reset bar positions in each child renderer.
     */
    private void resetChildren() {
        Iterator it = getRenderer().getChildIterator();
        // Every child takes the width percentage of the composite renderer.
        double rendererwidth = ((IlvVariableWidthRenderer)getRenderer()).getWidthPercent();
        while (it.hasNext()) {
            IlvChartRenderer ir = (IlvChartRenderer)it.next();
            ir.setXShift(0);
            ((IlvVariableWidthRenderer)ir).setWidthPercent(rendererwidth);
        }
    }

    // layout the clustered bars with respect to each other
    private void layoutClusters() {
        double overlap = getOverlap() / 100.0f;
        double totalBarWidth = getClusterWidth() / 100.0f;
        int childcount = getRenderer().getChildCount();
        // Update child renderers widths first, so that each child renderer's
        // width can be collected to compute the total width of a cluster.
        double bw = totalBarWidth / (childcount - (childcount-1)*overlap);
        double initialx=0.0f;
        double totaloverlap = 0.0f;
        Iterator it = getRenderer().getChildIterator();
        while (it.hasNext()) {
            IlvVariableWidthRenderer ir = (IlvVariableWidthRenderer)it.next();
            ir.setWidthPercent(bw * 100.0);
            totaloverlap += ir.getWidth() * (1 - overlap);
        }
        // Now it's time to set each child renderer's xshift.
        it = getRenderer().getChildIterator();
        while (it.hasNext()) {
            IlvChartRenderer ir = (IlvChartRenderer)it.next();
            IlvVariableWidthRenderer vwir = (IlvVariableWidthRenderer)ir;
            ir.setXShift(initialx+vwir.getWidth() * (1 - overlap)/2.0f -
                         totaloverlap/2.0f);
            initialx += vwir.getWidth() * (1 - overlap);
        }
    }
}
