package ilog.views.chart.interactor;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.util.IlvResourceUtil;

import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This chart interactor scrolls the x axis of the chart when the keyboard
 * arrows are pressed.
 */
public class IlvChartXScrollInteractor
    extends IlvChartScrollInteractor {
    /**
     * Constructor.
     * The default key codes are:
     * KeyEvent.VK_LEFT for decreasing values and KeyEvent.VK_RIGHT for increasing values.
     * No modifier is required by default.
     */
    public IlvChartXScrollInteractor() {
        this(0, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, 2);
    }

    /**
     * Constructor.
     * @param modifiers the modifier keys to use.
     * @param decreaseKey The keycodes that are used to decrease the value.
     * @param increaseKey The keycodes that are used to increase the value.
     * @param type The type of zoom.
     */
    public IlvChartXScrollInteractor(int modifiers,
                                     int decreaseKey, int increaseKey, int type) {
        super(modifiers, decreaseKey, increaseKey, type);
    }
    
    /**
     * @return The x axis of the chart by default
     */
    protected IlvAxis getAxis() {
        return getXAxis();
    }

    protected void scroll(int direction) {
        if (direction == 2) {
            getChart().scroll(-getDelta(), 0., getYAxisIndex());
        } else {
            getChart().scroll(getDelta(), 0., getYAxisIndex());
        }
    }
    
    
    /**
     * This method returns the name of the interactor.
     * @param locale the locale to use
     *
     * @return The name of the interactor.
     */
    public static String getLocalizedName(Locale locale) {
        ResourceBundle b = IlvResourceUtil.getBundle("messages", IlvChartXScrollInteractor.class, locale); //NOI18N
        String s = b.getString("IlvChartXScrollInteractor"); //NOI18N
        return s;
    }

    

    static {
        IlvChartInteractor.register("XScroll", IlvChartXScrollInteractor.class);
    }
}
