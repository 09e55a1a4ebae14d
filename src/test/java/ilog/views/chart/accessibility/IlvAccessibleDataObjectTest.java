/*
 * Builds a treemap chart with the helpers of IlvTreemapChartRendererTest and checks an
 * IlvAccessibleDataObject for the node Lyon. The object is viewable while its renderer is visible,
 * and it equals one built without an explicit path. It draws red handles on the edge of the node's
 * picked rectangle, and a path that does not lead to the named node is refused.
 */
package ilog.views.chart.accessibility;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayObjectArea;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.renderer.IlvTreemapChartRendererTest;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class IlvAccessibleDataObjectTest {

    @Test
    void aTreemapNodeIsViewableAndHasHandlesAroundItsRectangle() {
        IlvTreeListModel model = IlvTreemapChartRendererTest.model(IlvTreemapChartRendererTest.rows());
        IlvChart chart = IlvTreemapChartRendererTest.chart(model);
        IlvTreemapChartRenderer r = (IlvTreemapChartRenderer) chart.getRenderer(0);
        IlvAccessibleDataObject lyon = new IlvAccessibleDataObject(r, model, "Lyon", model.getPath("Lyon"));
        assertTrue(lyon.isViewable());
        // An object built without a path equals the one given Lyon's path.
        assertEquals(lyon, new IlvAccessibleDataObject(r, model, "Lyon"));

        // A new TYPE_INT_RGB image starts all black, so any red comes from the handles.
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        lyon.drawSelectionHandles(g, new IlvHandlesSelectionStyle());
        g.dispose();
        // Lyon's rectangle is taken from the shape found by picking every node.
        Rectangle rect = ((IlvDisplayObjectArea) IlvTreemapChartRendererTest.pickAll(chart).get("Lyon")).getShape().getBounds();
        // The middle of the right edge gets a handle, while the center of the rectangle stays
        // black.
        assertEquals(Color.red.getRGB(), image.getRGB(rect.x + rect.width, rect.y + rect.height / 2));
        assertEquals(Color.black.getRGB(), image.getRGB((int) rect.getCenterX(), (int) rect.getCenterY()));

        r.setVisible(false);
        assertFalse(lyon.isViewable());
        assertThrows(IllegalArgumentException.class,
                     () -> new IlvAccessibleDataObject(r, model, "Paris", model.getPath("Lyon")));
    }
}
