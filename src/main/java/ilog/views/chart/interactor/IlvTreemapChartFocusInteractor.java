package ilog.views.chart.interactor;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.event.TreemapFocusEvent;
import ilog.views.chart.event.TreemapFocusListener;
import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.util.IlvResourceUtil;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.Serializable;
import java.util.Locale;

import javax.swing.tree.TreePath;

/**
 * An interactor for treemap charts that sets the focus of a treemap.
 * <p>
 * A press whose modifiers match the event mask on an area starts the
 * operation; when the pick click count is reached, the focus of the
 * renderer is set to the picked area. When the focus of a renderer is
 * deleted, the focus is reset.
 * <p>
 * The default event mask of this interactor is <code>16</code>
 * (<code>InputEvent.BUTTON1_MASK</code>).
 * The default pick click count is 2.
 *
 * @see ilog.views.chart.renderer.IlvTreemapChartRenderer
 */
public class IlvTreemapChartFocusInteractor extends IlvChartDataInteractor
{
  /**
   * Returns the localized name of this interactor.
   * @param locale The locale
   * @see #getName
   * @see #getDescription
   */
  public static String getLocalizedName(Locale locale)
  {
    return IlvResourceUtil.getBundle("messages",
                                     IlvTreemapChartFocusInteractor.class,
                                     locale).
      getString("IlvTreemapChartFocusInteractor");
  }
  
  static
  {
    IlvChartInteractor.register("Focus",
                                IlvTreemapChartFocusInteractor.class);
  }

  private int pickClickCount;
  private transient MouseEvent operationEvent;
  private transient IlvDisplayObjectArea pickedArea;
  private transient boolean pressed;
  private MyTreemapFocusListener focusListener = new MyTreemapFocusListener();

  @Override
  public void processMouseEvent(MouseEvent event)
  {
    if (event.getID() == MouseEvent.MOUSE_PRESSED &&
        (event.getModifiersEx() & getEventMaskEx()) == getEventMaskEx() &&
        (event.getModifiersEx() & ~getEventMaskEx()) == 0 &&
        event.getClickCount() == 1)
    {
      IlvDisplayPoint point = pickData(createDataPicker(event));
      if (point instanceof IlvDisplayObjectArea &&
          ((IlvDisplayObjectArea) point).getPath() != null)
      {
        operationEvent = event;
        pickedArea = (IlvDisplayObjectArea) point;
        pressed  = false;
        startOperation(event);
      }
      else
      {
        operationEvent = null;
        pickedArea = null;
        pressed  = false;
      }
    }
    if (operationEvent != null)
    {
      if (event.getID() == MouseEvent.MOUSE_PRESSED &&
          event.getClickCount() < pickClickCount &&
          ((event.getModifiersEx() & getEventMaskEx()) != getEventMaskEx() ||
           (event.getModifiersEx() & ~getEventMaskEx()) != 0))
        endOperation(event);
      if (event.getID() == MouseEvent.MOUSE_CLICKED)
        pressed = true;
      if (pressed && event.getClickCount() == pickClickCount)
      {
        pick(pickedArea);
        endOperation(event);
        if (isConsumeEvents())
          event.consume();
      }
    }
  }
  
  @Override
  public void processKeyEvent(KeyEvent event)
  {
    if (event.getID() == KeyEvent.KEY_PRESSED &&
        event.getKeyCode() == KeyEvent.VK_ESCAPE)
    {
      abort();
      if (isConsumeEvents())
        event.consume();      
    }
  }

  protected void pick(IlvDisplayObjectArea area)
  {
    TreePath path = area.getPath();
    if (path != null)
    {
      IlvChartRenderer renderer = area.getRenderer();
      if (renderer instanceof IlvTreemapChartRenderer)
        ((IlvTreemapChartRenderer) renderer).setFocus(path);
    }
  }

  @Override
  protected void endOperation(MouseEvent event)
  {
    super.endOperation(event);
    operationEvent = null;
    pickedArea = null;
    pressed = false;
  }
  
  @Override
  protected void abort()
  {
    super.abort();
    operationEvent = null;
    pickedArea = null;
    pressed = false;
  }

  @Override
  protected void chartConnected(IlvChart oldChart, IlvChart newChart)
  {
    if (oldChart != null)
      oldChart.removeTreemapFocusListener(focusListener);
    if (newChart != null)
      newChart.addTreemapFocusListener(focusListener);
  }

  protected void focusDeleted(IlvChartRenderer renderer, TreePath oldFocus)
  {
    if (renderer instanceof IlvTreemapChartRenderer)
      ((IlvTreemapChartRenderer) renderer).setFocus(null);
  }
  
  /**
   * Constructs a new interactor with the event mask 16
   * (<code>InputEvent.BUTTON1_MASK</code>) and the pick click count 2.
   */
  public IlvTreemapChartFocusInteractor()
  {
    this(16, 2);
  }

  /**
   * Creates a new interactor instance.
   * @param pickMask the mask to use for picking.
   * @param pickClickCount the click count to use for picking.
   */
  public IlvTreemapChartFocusInteractor(int pickMask, int pickClickCount)
  {
    super(0, pickMask);
    this.pickClickCount = pickClickCount;
    enableEvents(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    setPickingMode(1);
  }  

  private class MyTreemapFocusListener implements TreemapFocusListener,
                                                  Serializable
  {
    @Override
    public void focusChanged(TreemapFocusEvent e)
    {
      // Event type 62 reports a deleted focus
      if (e.getType() == 62)
        focusDeleted(e.getRenderer(), e.getOldFocus());
    }
  }
}
