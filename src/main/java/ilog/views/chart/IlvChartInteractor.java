package ilog.views.chart;

import ilog.views.util.swing.IlvEventUtil;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the objects that handle the mouse and key events of a chart
 * area, added with {@link IlvChart#addInteractor}.
 * <p>
 * The chart area passes each event to its interactors by decreasing
 * priority, until one consumes it. An interactor receives the kinds of
 * events it enabled with {@link #enableEvents}; mouse events only while it
 * {@link #isHandling handles} their location or is in an operation.
 */
public abstract class IlvChartInteractor implements Serializable {

    private static final Map<String, Class<?>> registry = new HashMap<String, Class<?>>();

    private IlvChart chart;
    private int yAxisIndex;
    private int eventMask;
    private int eventMaskEx;
    private long enabledEvents;
    private boolean consumeEvents = true;
    private int priority;
    private Color ghostColor = Color.black;
    private Color xorColor = Color.white;
    private boolean xorGhost = true;
    private transient boolean inOperation;

    /**
     * Registers an interactor class under a name.
     * @param name The name.
     * @param interactorClass The class.
     */
    public static void register(String name, Class<?> interactorClass) {
        synchronized (registry) {
            registry.put(name, interactorClass);
        }
    }

    /** Creates an interactor on the first y axis with no event mask. */
    public IlvChartInteractor() {
        this(0, 0);
    }

    /**
     * Creates an interactor.
     * @param yAxisIndex The index of the y axis it acts on.
     * @param eventMask The modifiers the events must have, as
     * <code>InputEvent</code> masks.
     */
    public IlvChartInteractor(int yAxisIndex, int eventMask) {
        this.yAxisIndex = yAxisIndex;
        setEventMask(eventMask);
    }

    /** Returns the chart, or <code>null</code>. */
    public IlvChart getChart() {
        return chart;
    }

    void setChart(IlvChart chart) {
        IlvChart oldChart = this.chart;
        this.chart = chart;
        chartConnected(oldChart, chart);
    }

    /**
     * Invoked when this interactor is added to or removed from a chart.
     * This implementation ends a pending operation.
     * @param oldChart The chart it leaves, or <code>null</code>.
     * @param newChart The chart it joins, or <code>null</code>.
     */
    protected void chartConnected(IlvChart oldChart, IlvChart newChart) {
        inOperation = false;
    }

    /** Returns the index of the y axis this interactor acts on. */
    public int getYAxisIndex() {
        return yAxisIndex;
    }

    /** Sets the index of the y axis this interactor acts on. */
    public void setYAxisIndex(int yAxisIndex) {
        this.yAxisIndex = yAxisIndex;
    }

    /** Returns the x axis of the chart. */
    public IlvAxis getXAxis() {
        return chart.getXAxis();
    }

    /** Returns the y axis this interactor acts on. */
    public IlvAxis getYAxis() {
        return chart.getYAxis(yAxisIndex);
    }

    /** Returns the modifiers mask, as <code>InputEvent</code> old masks. */
    public int getEventMask() {
        return eventMask;
    }

    /** Returns the modifiers mask, as <code>InputEvent</code> extended masks. */
    public int getEventMaskEx() {
        return eventMaskEx;
    }

    /** Sets the modifiers mask, given as <code>InputEvent</code> old masks. */
    public void setEventMask(int eventMask) {
        this.eventMask = eventMask;
        eventMaskEx = IlvEventUtil.convertModifiersMask(eventMask);
    }

    /**
     * Enables kinds of events.
     * @param mask <code>AWTEvent</code> masks: MOUSE_EVENT_MASK,
     * MOUSE_MOTION_EVENT_MASK, KEY_EVENT_MASK.
     */
    protected final void enableEvents(long mask) {
        enabledEvents |= mask;
    }

    /** Tells whether this interactor handles a location of the chart area: inside the plot. */
    public boolean isHandling(int x, int y) {
        return chart != null && chart.getChartArea().getDrawRect().contains(x, y);
    }

    /** Tells whether the events this interactor handles are consumed. */
    public boolean isConsumeEvents() {
        return consumeEvents;
    }

    /** Sets whether the events this interactor handles are consumed. */
    public void setConsumeEvents(boolean consumeEvents) {
        this.consumeEvents = consumeEvents;
    }

    /** Returns the priority: interactors of higher priority get the events first. */
    public int getPriority() {
        return priority;
    }

    /** Sets the priority. */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** Returns the color of the ghosts drawn during an operation. */
    public Color getGhostColor() {
        return ghostColor;
    }

    /** Sets the color of the ghosts. */
    public void setGhostColor(Color ghostColor) {
        this.ghostColor = ghostColor;
    }

    /** Returns the XOR color of the ghosts. */
    public Color getXORColor() {
        return xorColor;
    }

    /** Sets the XOR color of the ghosts. */
    public void setXORColor(Color xorColor) {
        this.xorColor = xorColor;
    }

    /** Tells whether ghosts are drawn in XOR mode. */
    public boolean isXORGhost() {
        return xorGhost;
    }

    /** Sets whether ghosts are drawn in XOR mode. */
    public void setXORGhost(boolean xorGhost) {
        this.xorGhost = xorGhost;
    }

    /**
     * Passes an event of the chart area to the matching process method if
     * its kind is enabled, and, for a mouse event, if its location is handled
     * or an operation is in progress.
     */
    public void processEvent(AWTEvent event) {
        if (event instanceof MouseEvent) {
            MouseEvent e = (MouseEvent) event;
            if (!inOperation && !isHandling(e.getX(), e.getY())) {
                return;
            }
            int id = e.getID();
            if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED) {
                if ((enabledEvents & AWTEvent.MOUSE_MOTION_EVENT_MASK) != 0) {
                    processMouseMotionEvent(e);
                }
            } else if ((enabledEvents & AWTEvent.MOUSE_EVENT_MASK) != 0) {
                processMouseEvent(e);
            }
        } else if (event instanceof KeyEvent && (enabledEvents & AWTEvent.KEY_EVENT_MASK) != 0) {
            processKeyEvent((KeyEvent) event);
        }
    }

    /** Processes a mouse event. This implementation does nothing. */
    public void processMouseEvent(MouseEvent event) {
    }

    /** Processes a mouse motion event. This implementation does nothing. */
    public void processMouseMotionEvent(MouseEvent event) {
    }

    /** Processes a key event. This implementation does nothing. */
    public void processKeyEvent(KeyEvent event) {
    }

    /** Tells whether an operation is in progress. */
    public boolean isInOperation() {
        return inOperation;
    }

    /** Starts an operation. */
    protected void startOperation(MouseEvent event) {
        inOperation = true;
    }

    /** Ends the operation. */
    protected void endOperation(MouseEvent event) {
        inOperation = false;
    }

    /** Aborts the operation. */
    protected void abort() {
        inOperation = false;
    }

    /**
     * Sets the cursor of the chart area.
     * @param cursor The cursor, <code>null</code> for the default one.
     */
    protected void setCursor(Cursor cursor) {
        if (chart != null) {
            chart.getChartArea().setCursor(cursor);
        }
    }
}
