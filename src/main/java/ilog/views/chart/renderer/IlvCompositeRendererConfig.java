package ilog.views.chart.renderer;

import java.io.Serializable;

/**
 * Lays out the children of a composite renderer with respect to each other,
 * when children are added or removed or the layout is reset.
 */
abstract class IlvCompositeRendererConfig implements Serializable {

    private final IlvCompositeChartRenderer renderer;

    IlvCompositeRendererConfig(IlvCompositeChartRenderer renderer) {
        this.renderer = renderer;
    }

    /** Returns the composite renderer. */
    IlvCompositeChartRenderer getRenderer() {
        return renderer;
    }

    /** Invoked when a child has been added. */
    abstract void onChildAdded();

    /** Invoked when a child has been removed. */
    abstract void onChildRemoved();

    /** Invoked when the layout of the children is reset. */
    abstract void onReset();
}
