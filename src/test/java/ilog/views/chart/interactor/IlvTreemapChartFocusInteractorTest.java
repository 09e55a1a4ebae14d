/*
 * Drives an IlvTreemapChartFocusInteractor with synthetic mouse events on a treemap chart built by
 * IlvTreemapChartRendererTest. It then checks, by picking on a grid, which countries and cities
 * are shown. A left double click on a country focuses the view on it. A TreemapFocusListener
 * records the types of the focus events that later row removals cause. A second test shows that a
 * press of another button between the clicks stops the focusing.
 */
package ilog.views.chart.interactor;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.event.TreemapFocusListener;
import ilog.views.chart.renderer.IlvTreemapChartRendererTest;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IlvTreemapChartFocusInteractorTest {

    /**
     * The event goes straight to the chart area with a zero timestamp and no popup trigger, so
     * interactors receive it synchronously, in call order.
     */
    static void send(IlvChart chart, int id, int modifiers, Point p, int clickCount, int button) {
        chart.getChartArea().dispatchEvent(new MouseEvent(chart.getChartArea(), id, 0, modifiers,
                                                          p.x, p.y, clickCount, false, button));
    }

    /** Presses and clicks a button once, then twice, as a double click does. */
    static void doubleClick(IlvChart chart, Point p, int downMask, int button) {
        // Click counts 1 then 2 mimic a platform double click; only the press carries the button's
        // down mask, since no button is held after a release.
        for (int count = 1; count <= 2; count++) {
            send(chart, MouseEvent.MOUSE_PRESSED, downMask, p, count, button);
            send(chart, MouseEvent.MOUSE_RELEASED, 0, p, count, button);
            send(chart, MouseEvent.MOUSE_CLICKED, 0, p, count, button);
        }
    }

    static Point at(IlvDisplayObjectArea a) {
        // The casts truncate, so the point is the pixel holding the area's coordinates; for
        // example, 120.7 gives 120.
        return new Point((int) a.getXCoord(), (int) a.getYCoord());
    }

    @Test
    void doubleClickingACountryShowsOnlyItAndADeletedFocusIsReset() {
        IlvDefaultFlatListModel rows = IlvTreemapChartRendererTest.rows();
        IlvTreeListModel model = IlvTreemapChartRendererTest.model(rows);
        IlvChart chart = IlvTreemapChartRendererTest.chart(model);
        chart.addInteractor(new IlvTreemapChartFocusInteractor());
        List<Integer> events = new ArrayList<>();
        TreemapFocusListener recorder = e -> events.add(e.getType());
        chart.addTreemapFocusListener(recorder);
        Map<String, IlvDisplayObjectArea> areas = IlvTreemapChartRendererTest.pickAll(chart);
        // the top left corner of France's rectangle, in its border
        Point france = areas.get("France").getShape().getBounds().getLocation();
        // One pixel in from the corner lies in France's border and not in any city, so the double
        // click targets the country itself.
        france.translate(1, 1);
        IlvDisplayObjectArea picked = (IlvDisplayObjectArea) chart.pickDisplayArea(france.x, france.y);
        assertEquals("France", picked.getObject().toString());

        doubleClick(chart, france, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        Map<String, IlvDisplayObjectArea> shown = IlvTreemapChartRendererTest.pickAll(chart);
        // After focusing, the grid finds only France and its three cities; Germany and its cities
        // no longer take any pixel.
        assertEquals(Set.of("France", "Paris", "Marseille", "Lyon"), shown.keySet());
        // Berlin's place now shows a French city
        assertNotEquals("Berlin", ((IlvDisplayObjectArea) chart.pickDisplayArea(at(areas.get("Berlin")).x,
                                                                                at(areas.get("Berlin")).y)).getObject());

        rows.removeObject("Lyon");
        // Removing one of France's three cities keeps the focus and records a single event of type
        // 61.
        assertEquals(List.of(61), events);
        rows.removeObject("Paris");
        rows.removeObject("Marseille");
        // Once the focused country has no cities left, Berlin is picked again, and two more
        // events, 62 then 61, are recorded.
        assertTrue(IlvTreemapChartRendererTest.pickAll(chart).containsKey("Berlin"));
        assertEquals(List.of(61, 62, 61), events);
        chart.removeTreemapFocusListener(recorder);
    }

    @Test
    void aPressOfAnotherButtonCancelsTheFocusing() {
        IlvChart chart = IlvTreemapChartRendererTest.chart(IlvTreemapChartRendererTest.model(IlvTreemapChartRendererTest.rows()));
        chart.addInteractor(new IlvTreemapChartFocusInteractor());
        Map<String, IlvDisplayObjectArea> areas = IlvTreemapChartRendererTest.pickAll(chart);
        Point paris = at(areas.get("Paris"));
        // A single left click on Paris with click count 1 starts what could become a double click.
        send(chart, MouseEvent.MOUSE_PRESSED, InputEvent.BUTTON1_DOWN_MASK, paris, 1, MouseEvent.BUTTON1);
        send(chart, MouseEvent.MOUSE_RELEASED, 0, paris, 1, MouseEvent.BUTTON1);
        send(chart, MouseEvent.MOUSE_CLICKED, 0, paris, 1, MouseEvent.BUTTON1);
        // a right double click elsewhere does not focus on Paris
        doubleClick(chart, at(areas.get("Berlin")), InputEvent.BUTTON3_DOWN_MASK, MouseEvent.BUTTON3);
        // Berlin still being picked shows that no focus happened after the right-button press came
        // between the left-button clicks.
        assertTrue(IlvTreemapChartRendererTest.pickAll(chart).containsKey("Berlin"));
    }
}
