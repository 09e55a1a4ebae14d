package ilog.views.chart.interactor;

import ilog.views.chart.IlvAxis;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.util.IlvResourceUtil;

import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This chart interactor scrolls the y axis of the chart when the keyboard
 * arrows are pressed.
 */
public class IlvChartYScrollInteractor
    extends IlvChartScrollInteractor {
    /**
     * Constructor.
     * The default key codes are:
     * KeyEvent.VK_DOWN for decreasing values and KeyEvent.VK_UP for increasing values.
     * No modifier is required by default.
     */
    public IlvChartYScrollInteractor() {
        this(0, KeyEvent.VK_DOWN, KeyEvent.VK_UP, 2);
    }
    
    /**
     * Constructor.
     * @param modifiers the modifier keys to use.
     * @param decreaseKey The keycodes that are used to decrease the value.
     * @param increaseKey The keycodes that are used to increase the value.
     * @param type The type of zoom.
     */
    public IlvChartYScrollInteractor(int modifiers,
                                     int decreaseKey, int increaseKey, int type) {
        super(modifiers, decreaseKey, increaseKey, type);
    }

    /**
     * @return The y axis of the chart by default
     */
    protected IlvAxis getAxis() {
        return getYAxis();
    }

    protected void scroll(int direction) {
        if (direction == 2) {
            getChart().scroll(0., -getDelta(), getYAxisIndex());
        } else {
            getChart().scroll(0., getDelta(), getYAxisIndex());
        }
    }
    
    
    /**
     * This method returns the name of the interactor.
     * @param locale the locale to use
     *
     * @return The name of the interactor.
     */
    public static String getLocalizedName(Locale locale) {
        ResourceBundle b = IlvResourceUtil.getBundle("messages", IlvChartYScrollInteractor.class, locale); //NOI18N
        return b.getString("IlvChartYScrollInteractor"); //NOI18N
    }

    
    static {
        IlvChartInteractor.register("YScroll", IlvChartYScrollInteractor.class);
    }
}
