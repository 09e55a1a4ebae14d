package ilog.views.chart.interactor;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChartInteractor;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

/**
 * Base class of the interactors that scroll an axis of the chart when a key
 * is pressed with the given modifiers: {@link #scroll} receives 2 for the
 * decrease key and 1 for the increase key.
 */
public abstract class IlvChartScrollInteractor extends IlvChartInteractor {

    private final int decreaseKey;
    private final int increaseKey;
    private final int type;

    /**
     * Constructor.
     * @param modifiers the modifier keys the key events must have, exactly.
     * @param decreaseKey The keycode that scrolls towards lower values.
     * @param increaseKey The keycode that scrolls towards higher values.
     * @param type The step: 1 scrolls by the whole visible range, 2 by a
     * tenth of it.
     */
    public IlvChartScrollInteractor(int modifiers, int decreaseKey, int increaseKey, int type) {
        super(0, modifiers);
        this.decreaseKey = decreaseKey;
        this.increaseKey = increaseKey;
        this.type = type;
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    /** Returns the scrolled axis. */
    protected abstract IlvAxis getAxis();

    /**
     * Scrolls the axis.
     * @param direction 2 towards lower values, 1 towards higher values.
     */
    protected abstract void scroll(int direction);

    /** Returns the data amount of a scroll, from the visible range of the axis. */
    protected double getDelta() {
        double length = getAxis().getVisibleRange().getLength();
        return type == 1 ? length : length / 10;
    }

    /** Scrolls when the decrease or increase key is pressed with the modifiers. */
    @Override
    public void processKeyEvent(KeyEvent event) {
        if (event.getID() != KeyEvent.KEY_PRESSED || event.getModifiersEx() != getEventMaskEx()) {
            return;
        }
        if (event.getKeyCode() == decreaseKey) {
            scroll(2);
        } else if (event.getKeyCode() == increaseKey) {
            scroll(1);
        } else {
            return;
        }
        if (isConsumeEvents()) {
            event.consume();
        }
    }
}
