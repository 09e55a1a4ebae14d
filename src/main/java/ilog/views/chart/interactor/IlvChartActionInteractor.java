package ilog.views.chart.interactor;

import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.action.IlvChartAction;
import ilog.views.chart.action.IlvChartFitAction;
import ilog.views.chart.action.IlvChartZoomAction;
import ilog.views.util.IlvResourceUtil;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

/**
 * An interactor that triggers chart actions based on key events.
 */
public class IlvChartActionInteractor
    extends IlvChartInteractor
{

    public static final String ACTION_COMMAND = "ActionInteractor";

    static {
        IlvChartInteractor.register("ChartAction",
                                    IlvChartActionInteractor.class);
    }

    public static String getLocalizedName(Locale locale) {
        return IlvResourceUtil.getBundle("messages",
                                         IlvChartActionInteractor.class,
                                         locale).
            getString("IlvChartActionInteractor");
    }

    /**
     * Returns the action invoked based on the key event. <p>Override this
     * method to handle different key events.
     * @param event The key event
     * @return The action associated with the key event. Return <code>null</code> if
     * no specific action is defined for the key event.
     */
    protected IlvChartAction getAction(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_Z) {
            return new IlvChartZoomAction("ZoomIn", 2.0);
        } else if (event.getKeyCode() == KeyEvent.VK_U) {
            return new IlvChartZoomAction("ZoomOut", 0.5);
        } else if (event.getKeyCode() == KeyEvent.VK_F) {
            return new IlvChartFitAction("Fit");
        }
        return null;
    }

    /**
     * Key event receiver.
     */
    @Override
    public void processKeyEvent(KeyEvent event) {
        if (event.getID() == KeyEvent.KEY_PRESSED) {
            IlvChartAction action = getAction(event);
            if (action != null) {
                action.setChart(getChart());
                action.actionPerformed(new ActionEvent(this,
                                                       ActionEvent.ACTION_PERFORMED,
                                                       ACTION_COMMAND));
                if (isConsumeEvents()) {
                    event.consume();
                }
            }
        }
    }

    /**
     * Constructs an interactor.
     */
    public IlvChartActionInteractor() {
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }
}
