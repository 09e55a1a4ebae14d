/*
 * Lets the mouse drag data indicators. A press picks a matching line or side of a visible
 * indicator and starts an operation. Each drag converts the mouse location to data values and
 * writes one side back into that indicator, and the release ends the operation. The picked
 * indicator and side are kept between these events, so a drag only acts after a successful pick.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartDecoration;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.graphic.IlvDataIndicator;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * An interactor that drags with the mouse the value, the range bounds or the
 * window sides of the visible data indicators of a chart.
 */
public class IlvChartDataIndicatorInteractor extends IlvChartInteractor {

    /** The distance in pixels within which a line or side is picked. */
    private static final int DISTANCE = 3;

    /**
     * Set by pick and cleared on release; move relies on it being non-null while an operation
     * runs.
     */
    private transient IlvDataIndicator indicator;
    // the dragged side: 0 x min, 1 x max, 2 y min, 3 y max
    private transient int side;

    /** Creates the interactor. */
    public IlvChartDataIndicatorInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    /** Starts dragging the indicator side under the mouse, ends on release. */
    @Override
    public void processMouseEvent(MouseEvent event) {
        // A press starts a drag only when none is running and pick found a side; other events
        // return unconsumed.
        if (event.getID() == MouseEvent.MOUSE_PRESSED && !isInOperation()
            && pick(event.getX(), event.getY())) {
            startOperation(event);
        } else if (event.getID() == MouseEvent.MOUSE_RELEASED && isInOperation()) {
            endOperation(event);
            indicator = null;
        } else {
            return;
        }
        if (isConsumeEvents()) {
            event.consume();
        }
    }

    /** Moves the dragged side to the mouse. */
    @Override
    public void processMouseMotionEvent(MouseEvent event) {
        if (event.getID() == MouseEvent.MOUSE_DRAGGED && isInOperation()) {
            move(event.getX(), event.getY());
            if (isConsumeEvents()) {
                event.consume();
            }
        }
    }

    /** Finds the indicator side within DISTANCE of a location, the last drawn first. */
    private boolean pick(int x, int y) {
        List<IlvChartDecoration> decorations = getChart().getDecorations();
        // Walks backwards so the indicator added last wins where two overlap.
        for (int i = decorations.size() - 1; i >= 0; i--) {
            if (!(decorations.get(i) instanceof IlvDataIndicator) || !decorations.get(i).isVisible()) {
                continue;
            }
            IlvDataIndicator ind = (IlvDataIndicator) decorations.get(i);
            IlvDataWindow w = ind.getDataWindow();
            IlvDoublePoints p = new IlvDoublePoints(2, new double[] { w.getXMin(), w.getXMax() },
                                                    new double[] { w.getYMin(), w.getYMax() });
            // An x-axis indicator has index -1, which is mapped to the first y axis for the
            // conversion.
            getChart().toDisplay(p, Math.max(0, ind.getAxisIndex()));
            int type = ind.getType();
            for (int s = 0; s < 4; s++) {
                boolean xSide = s < 2;
                // Keeps only the sides a type has: type 0 side 0, type 1 side 2, type 2 sides 0
                // and 1, type 3 sides 2 and 3, type 4 all four.
                if ((xSide ? type == 1 || type == 3 : type == 0 || type == 2)
                    || (type < 2 && s % 2 == 1)) {
                    continue;
                }
                double at = xSide ? p.getX(s) : p.getY(s - 2);
                double a = xSide ? p.getY(0) : p.getX(0);
                double b = xSide ? p.getY(1) : p.getX(1);
                int along = xSide ? y : x;
                // A side is hit when the mouse is within DISTANCE of it across the side and inside
                // its span along it.
                if (Math.abs((xSide ? x : y) - at) <= DISTANCE
                    && Math.min(a, b) <= along && along <= Math.max(a, b)) {
                    indicator = ind;
                    side = s;
                    return true;
                }
            }
        }
        return false;
    }

    private void move(int x, int y) {
        IlvChart chart = getChart();
        IlvDoublePoints p = new IlvDoublePoints(1, new double[] { x }, new double[] { y });
        chart.toData(p, Math.max(0, indicator.getAxisIndex()));
        double v = side < 2 ? p.getX(0) : p.getY(0);
        int type = indicator.getType();
        if (type < 2) {
            indicator.setValue(v);
        } else if (type < 4) {
            IlvDataInterval r = indicator.getRange();
            // The dragged bound stops at the other one, so the range never inverts: dragging the
            // min of 10..20 to 25 gives 20..20.
            indicator.setRange(side % 2 == 0 ? new IlvDataInterval(Math.min(v, r.max), r.max)
                                             : new IlvDataInterval(r.min, Math.max(v, r.min)));
        } else {
            // getDataWindow returns a copy, so the side is changed on it and written back through
            // setDataWindow, which also repaints.
            IlvDataWindow w = indicator.getDataWindow();
            IlvDataInterval r = side < 2 ? w.xRange : w.yRange;
            if (side % 2 == 0) {
                r.min = Math.min(v, r.max);
            } else {
                r.max = Math.max(v, r.min);
            }
            indicator.setDataWindow(w.getXMin(), w.getXMax(), w.getYMin(), w.getYMax());
        }
    }
}
