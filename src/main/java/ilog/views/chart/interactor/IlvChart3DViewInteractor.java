package ilog.views.chart.interactor;

import ilog.views.chart.IlvChart3DView;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.util.IlvChartUtil;
import ilog.views.util.IlvImageUtil;
import ilog.views.util.IlvResourceUtil;
import ilog.views.util.swing.IlvEventUtil;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Locale;

import org.slf4j.LoggerFactory;

/**
 * An interactor that allows rotation and zoom on a 3D chart.
 * The chart attached to this interactor must be 3D otherwise the
 * interactor will not handle the events.
 */
public class IlvChart3DViewInteractor
    extends IlvChartInteractor
{
    // event masks
    private int          zoomEventMask;
    private int          zoomEventMaskEx;

    public static final int NONE   = 0;
    public static final int ROTATE = 1;
    public static final int ZOOM   = 2;

    private transient int   action;
    private transient Point startPoint;
    private transient Point endPoint;

    private static Cursor rotateCursor = null;
    private static Cursor zoomCursor   = null;

    static {
        IlvChartInteractor.register("3DView",
                                    IlvChart3DViewInteractor.class);
    }

    public static String getLocalizedName(Locale locale) {
        return IlvResourceUtil.getBundle("messages",
                                         IlvChart3DViewInteractor.class,
                                         locale).
            getString("IlvChart3DViewInteractor");
    }

    /**
     * Returns the zoom event mask used to handle zooming.
     * @see #setZoomEventMask
     */
    public final int getZoomEventMask() {
        return zoomEventMask;
    }

    /**
     * Returns the extended zoom event mask used to handle zooming.
     * @see #setZoomEventMask
     */
    public final int getZoomEventMaskEx() {
        return zoomEventMaskEx;
    }

    /**
     * Sets the event mask to use to zoom.
     * @param eventmask The new event mask.
     * @see #getZoomEventMask
     */
    public void setZoomEventMask(int eventmask) {
        zoomEventMask = eventmask;
        zoomEventMaskEx =
            IlvEventUtil.convertModifiersMask(zoomEventMask);
    }

    private boolean isZoomEvent(int eventm) {
        int eventmex = getZoomEventMaskEx();
        return
            eventmex != 0 &&
            ((eventm & eventmex) == eventmex) &&
            ((eventm & ~eventmex) == 0);
    }

    /**
     * Returns the angle event mask used to handle rotation.
     * @see #setAngleEventMask
     * @see #getAngleEventMaskEx
     */
    public final int getAngleEventMask() {
        return getEventMask();
    }

    /**
     * Returns the extended angle event mask used to handle rotation.
     * @see #setAngleEventMask
     * @see #getAngleEventMask
     */
    public final int getAngleEventMaskEx() {
        return getEventMaskEx();
    }

    /**
     * Sets the event mask to use to rotate.
     * @param eventmask The new event mask.
     * @see #getAngleEventMask
     */
    public void setAngleEventMask(int eventmask) {
        setEventMask(eventmask);
    }

    private boolean isAngleEvent(int eventm) {
        int eventmex = getAngleEventMaskEx();
        return
            eventmex != 0 &&
            ((eventm & eventmex) == eventmex) &&
            ((eventm & ~eventmex) == 0);

    }

    protected int getAction() {
        return action;
    }

    private void loadCursors() {
        if (rotateCursor == null || zoomCursor == null)  {
            Dimension d = null;
            try {
                d = Toolkit.getDefaultToolkit().
                    getBestCursorSize(32, 32);
            } catch (Exception e) {
                LoggerFactory.getLogger(IlvChart3DViewInteractor.class).
                    debug(e.getLocalizedMessage(), e);
            }
            if (d == null) {
                rotateCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                zoomCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
                return;
            }
            Point hot = d.height == 16 ? new Point(8, 8) : new Point(11, 11);
            try {
                String name = "rotate3d_" + d.width + ".gif";
                rotateCursor = IlvChartUtil.createCursor(
                    IlvImageUtil.loadImageFromFile(getClass(), name),
                    hot,
                    "Rotate3D",
                    Cursor.MOVE_CURSOR);
            } catch (IOException e) {
                rotateCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
            }

            try {
                String name = "zoom3d_" + d.width + ".gif";
                zoomCursor = IlvChartUtil.createCursor(
                    IlvImageUtil.loadImageFromFile(getClass(), name),
                    hot,
                    "Zoom3D",
                    Cursor.N_RESIZE_CURSOR);
            } catch (IOException e) {
                zoomCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
            }
        }
    }

    protected Cursor getCursor() {
        switch (getAction()) {
            case ROTATE:
                return rotateCursor;
            case ZOOM:
                return zoomCursor;
            default:
                return null;
        }
    }

    @Override
    public boolean isHandling(int x, int y) {
        if (getChart() != null && getChart().is3D()) {
            return getChart().getChartArea().getDrawRect().contains(x, y);
        }
        return false;
    }

    /**
     * Mouse event receiver.
     */
    @Override
    public void processMouseEvent(MouseEvent event) {
        switch (event.getID()) {
            case MouseEvent.MOUSE_PRESSED:
                if (isAngleEvent(event.getModifiersEx())) {
                    action = ROTATE;
                } else if (isZoomEvent(event.getModifiersEx())) {
                    action = ZOOM;
                } else {
                    break;
                }
                startPoint.setLocation(event.getX(), event.getY());
                endPoint.setLocation(event.getX(), event.getY());
                startOperation(event);
                if (isConsumeEvents()) {
                    event.consume();
                }
                break;
            case MouseEvent.MOUSE_RELEASED:
                if (isInOperation()) {
                    endOperation(event);
                    if (isConsumeEvents()) {
                        event.consume();
                    }
                }
                break;
        }
    }

    @Override
    public void processMouseMotionEvent(MouseEvent event) {
        if (isInOperation()) {
            switch (event.getID()) {
                case MouseEvent.MOUSE_DRAGGED:
                    endPoint.setLocation(event.getX(), event.getY());
                    adjustView(startPoint, endPoint, action);
                    startPoint.setLocation(endPoint);
                    if (isConsumeEvents()) {
                        event.consume();
                    }
                    break;
            }
        }
    }

    protected void adjustView(Point origin, Point endPoint, int action) {
        int deltaX = endPoint.x - origin.x;
        int deltaY = endPoint.y - origin.y;
        IlvChart3DView view = getChart().get3DView();
        if (action == ROTATE) {
            double elevation = view.getElevation();
            double rotation = view.getRotation();
            double relElev = (double) deltaY/4.0;
            double relRot = (double) deltaX/4.0;
            view.setElevation(elevation - relElev);
            view.setRotation(rotation + relRot);
        } else if (action == ZOOM) {
            double zoom = view.getZoom();
            double relZoom = (double) deltaY/1000.0;
            view.setZoom(zoom + relZoom);
        }
    }

    /**
     * Starts the interaction operation.
     * This method is called by the <code>processMouseEvent()</code> method.
     * @param event The mouse event.
     */
    @Override
    protected void startOperation(MouseEvent event) {
        super.startOperation(event);
        setCursor(getCursor());
    }

    /**
     * Ends the interaction operation.
     * This method is called by the <code>processMouseEvent()</code> method.
     * @param event The mouse event.
     */
    @Override
    protected void endOperation(MouseEvent event) {
        super.endOperation(event);
        setCursor(null);
    }

    @Override
    protected void abort() {
        super.abort();
        setCursor(null);
    }

    private void initPoints() {
        startPoint = new Point();
        endPoint = new Point();
    }

    /**
     * Constructs an interactor with the default event masks.
     */
    public IlvChart3DViewInteractor() {
        this(InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK,   // eventmask
             InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK); // zoommask
    }

    /**
     * Constructs an interactor with the given event mask.
     * @param eventmask The event mask to use.
     * @param zoomeventmask The mask to use to zoom.
     */
    public IlvChart3DViewInteractor(int eventmask, int zoomeventmask) {
        super(0, eventmask);
        initPoints();
        enableEvents(AWTEvent.KEY_EVENT_MASK |
                     AWTEvent.MOUSE_EVENT_MASK |
                     AWTEvent.MOUSE_MOTION_EVENT_MASK);
        zoomEventMask = zoomeventmask;
        zoomEventMaskEx =
            IlvEventUtil.convertModifiersMask(zoomEventMask);
        setXORGhost(false);
        loadCursors();
    }

    private void readObject(ObjectInputStream input)
            throws IOException, ClassNotFoundException {
        input.defaultReadObject();
        initPoints();
    }
}
