/*
 * Checks the keyboard interactors that scroll the x or y axis and the one that zooms, unzooms and
 * fits the chart. Key events go straight to each interactor's processEvent, and the axes' visible
 * ranges and the events' consumed flag are then checked. The arithmetic rests on a single series
 * and an x range fixed at 0 to 100, so a tenth of the range is 10.
 */
package ilog.views.chart.interactor;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.renderer.IlvAreaChartRenderer;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IlvChartScrollInteractorTest {

    static IlvChart chart() {
        IlvChart chart = new IlvChart();
        IlvAreaChartRenderer renderer = new IlvAreaChartRenderer();
        // One series with values 10, 30, 20, 40, 0 at x from 0 to 4; fitting therefore gives x 0
        // to 4 and y 0 to 40.
        renderer.setDataSource(new IlvDefaultDataSource(new double[][] { { 10, 30, 20, 40, 0 } }, 0,
                                                        new String[] { "S" }, null));
        chart.addRenderer(renderer);
        chart.getXAxis().setVisibleRange(0, 100);
        return chart;
    }

    /** Hands a key event straight to the interactor: headless, the area has no focus. */
    static KeyEvent key(IlvChartInteractor it, int id, int modifiers, int code) {
        KeyEvent e = new KeyEvent(it.getChart().getChartArea(), id, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED);
        it.processEvent(e);
        return e;
    }

    static KeyEvent press(IlvChartInteractor it, int code) {
        return key(it, KeyEvent.KEY_PRESSED, 0, code);
    }

    @Test
    void keysScrollZoomAndFitTheChart() {
        IlvChart chart = chart();
        IlvChartInteractor x = new IlvChartXScrollInteractor();
        IlvChartInteractor y = new IlvChartYScrollInteractor();
        IlvChartInteractor actions = new IlvChartActionInteractor();
        chart.addInteractor(x);
        chart.addInteractor(y);
        chart.addInteractor(actions);

        assertTrue(press(x, KeyEvent.VK_LEFT).isConsumed());
        // Left shifts the x range down by a tenth of its width: 0..100 becomes -10..90.
        assertEquals(new IlvDataInterval(-10, 90), chart.getXAxis().getVisibleRange());
        press(x, KeyEvent.VK_RIGHT);
        assertEquals(new IlvDataInterval(0, 100), chart.getXAxis().getVisibleRange());
        press(actions, KeyEvent.VK_Z);
        // Z keeps the middle half of each axis: x 0..100 becomes 25..75, and y 0..40 becomes
        // 10..30.
        assertEquals(new IlvDataInterval(25, 75), chart.getXAxis().getVisibleRange());
        assertEquals(new IlvDataInterval(10, 30), chart.getYAxis(0).getVisibleRange());
        // U returns x to 0..100.
        press(actions, KeyEvent.VK_U);
        assertEquals(new IlvDataInterval(0, 100), chart.getXAxis().getVisibleRange());
        press(actions, KeyEvent.VK_F);
        assertEquals(new IlvDataInterval(0, 4), chart.getXAxis().getVisibleRange());
        assertEquals(new IlvDataInterval(0, 40), chart.getYAxis(0).getVisibleRange());
        // A is not one of the action keys, so the event is left unconsumed.
        assertFalse(press(actions, KeyEvent.VK_A).isConsumed());

        assertEquals("X Scroll", IlvChartXScrollInteractor.getLocalizedName(Locale.ROOT));
        assertEquals("Y Scroll", IlvChartYScrollInteractor.getLocalizedName(Locale.ROOT));
        assertEquals("Chart Actions", IlvChartActionInteractor.getLocalizedName(Locale.ROOT));
    }

    @Test
    void scrollDirectionAndDeltaFollowTheKeyAndType() {
        IlvChart chart = chart();
        IlvChartInteractor y = new IlvChartYScrollInteractor();
        // The arguments are the modifiers, the key that scrolls toward lower values, the key that
        // scrolls toward higher values, and the scroll type.
        IlvChartInteractor page = new IlvChartXScrollInteractor(0, KeyEvent.VK_PAGE_UP, KeyEvent.VK_PAGE_DOWN, 1);
        chart.addInteractor(y);
        chart.addInteractor(page);
        // y visible range [0,40]: a tenth is 4
        press(y, KeyEvent.VK_DOWN);
        assertEquals(new IlvDataInterval(-4, 36), chart.getYAxis(0).getVisibleRange());
        press(y, KeyEvent.VK_UP);
        press(y, KeyEvent.VK_UP);
        assertEquals(new IlvDataInterval(4, 44), chart.getYAxis(0).getVisibleRange());
        assertEquals(new IlvDataInterval(0, 100), chart.getXAxis().getVisibleRange());
        // type 1 scrolls by the whole visible range
        press(page, KeyEvent.VK_PAGE_DOWN);
        assertEquals(new IlvDataInterval(100, 200), chart.getXAxis().getVisibleRange());
        press(page, KeyEvent.VK_PAGE_UP);
        press(page, KeyEvent.VK_PAGE_UP);
        assertEquals(new IlvDataInterval(-100, 0), chart.getXAxis().getVisibleRange());
    }

    @Test
    void onlyAPressedKeyWithExactlyTheModifiersScrolls() {
        IlvChart chart = chart();
        IlvChartInteractor plain = new IlvChartXScrollInteractor();
        IlvChartInteractor ctrl = new IlvChartXScrollInteractor(InputEvent.CTRL_MASK, KeyEvent.VK_A, KeyEvent.VK_D, 2);
        chart.addInteractor(plain);
        chart.addInteractor(ctrl);
        // The press is refused because SHIFT is added to the expected modifiers, and the release
        // is refused because only presses scroll.
        assertFalse(key(plain, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_LEFT).isConsumed());
        assertFalse(key(plain, KeyEvent.KEY_RELEASED, 0, KeyEvent.VK_LEFT).isConsumed());
        // The ctrl interactor ignores A without ctrl, and LEFT is not one of its keys even with
        // ctrl.
        assertFalse(key(ctrl, KeyEvent.KEY_PRESSED, 0, KeyEvent.VK_A).isConsumed());
        assertFalse(key(ctrl, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_LEFT).isConsumed());
        assertEquals(new IlvDataInterval(0, 100), chart.getXAxis().getVisibleRange());
        assertTrue(key(ctrl, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_D).isConsumed());
        // With type 2 the step here is 10, a tenth of the 100-wide range.
        assertEquals(new IlvDataInterval(10, 110), chart.getXAxis().getVisibleRange());
        // With consumption off the key still scrolls back to 0..100, but the event stays
        // unconsumed.
        ctrl.setConsumeEvents(false);
        assertFalse(key(ctrl, KeyEvent.KEY_PRESSED, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A).isConsumed());
        assertEquals(new IlvDataInterval(0, 100), chart.getXAxis().getVisibleRange());
    }
}
