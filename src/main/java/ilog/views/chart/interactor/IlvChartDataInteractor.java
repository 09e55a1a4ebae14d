package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDisplayPoint;

import java.awt.Point;
import java.awt.event.MouseEvent;

/**
 * Base class of the interactors that act on the data picked under the mouse.
 * <p>
 * In picking mode 0 (the default) the picked data is the drawn point nearest
 * to the mouse, within 5 pixels; in mode 1 it is the
 * drawn item whose area contains the mouse location.
 */
public abstract class IlvChartDataInteractor extends IlvChartInteractor {

    private static final int PICKING_DISTANCE = 5;

    private int pickingMode;

    /**
     * Creates an interactor.
     * @param yAxisIndex The index of the y axis it acts on.
     * @param eventMask The modifiers the events must have, as
     * <code>InputEvent</code> masks.
     */
    public IlvChartDataInteractor(int yAxisIndex, int eventMask) {
        super(yAxisIndex, eventMask);
    }

    /** Returns the picking mode: 0 the nearest point, 1 the area containing the location. */
    public int getPickingMode() {
        return pickingMode;
    }

    /** Sets the picking mode: 0 the nearest point, 1 the area containing the location. */
    public void setPickingMode(int pickingMode) {
        this.pickingMode = pickingMode;
    }

    /** Returns the location of the chart area where a mouse event picks. */
    protected Point createDataPicker(MouseEvent event) {
        return event.getPoint();
    }

    /** Returns the data picked at a location by the picking mode, or <code>null</code>. */
    protected IlvDisplayPoint pickData(Point picker) {
        return pickingMode == 1
            ? getChart().pickDisplayArea(picker.x, picker.y)
            : getChart().pickDisplayPoint(picker.x, picker.y, PICKING_DISTANCE);
    }
}
