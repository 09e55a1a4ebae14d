/*
 * Checks how IlvChartLayout places components by constraint inside a 200 by 100 panel. Side
 * components take their preferred thickness across the whole opposite extent, and the center takes
 * what is left. Corner constraints give a side component the full edge and push its neighbours
 * aside. computeBounds yields the same rectangles as doLayout without moving anything, and the
 * preferred size adds the side sizes to the center's.
 */
package ilog.views.chart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class IlvChartLayoutTest {

    /**
     * Only the preferred size is set, because that is what the layout reads to size a side.
     */
    private static JLabel label(int w, int h) {
        JLabel l = new JLabel();
        l.setPreferredSize(new Dimension(w, h));
        return l;
    }

    /**
     * The size is set by hand so that doLayout has 200 by 100 to share out without a frame.
     */
    private static JPanel panel() {
        JPanel p = new JPanel(new IlvChartLayout());
        p.setSize(200, 100);
        return p;
    }

    @Test
    void sidesCenterAndNorthWestCorner() {
        JPanel p = panel();
        JLabel top = label(50, 20);
        JLabel center = label(10, 10);
        p.add(top, IlvChartLayout.NORTH_TOP);
        p.add(center, IlvChartLayout.CENTER);
        p.doLayout();
        assertEquals(new Rectangle(0, 0, 200, 20), top.getBounds());
        assertEquals(new Rectangle(0, 20, 200, 80), center.getBounds());

        JLabel west = label(30, 10);
        p.add(west, IlvChartLayout.NORTH_WEST);
        p.doLayout();
        // The north-west component, 30 wide, runs the full height of 100, so the top and center
        // components start at 30 and are 200 - 30 = 170 wide.
        assertEquals(new Rectangle(30, 0, 170, 20), top.getBounds());
        assertEquals(new Rectangle(30, 20, 170, 80), center.getBounds());
        assertEquals(new Rectangle(0, 0, 30, 100), west.getBounds());
    }

    @Test
    void serverSideBoundsMatchTheSwingLayoutWithoutMovingComponents() {
        JPanel p = panel();
        JLabel top = label(50, 20);
        JLabel bottom = label(50, 10);
        JLabel east = label(40, 10);
        JLabel center = label(10, 10);
        p.add(top, IlvChartLayout.NORTH_TOP);
        p.add(bottom, IlvChartLayout.SOUTH_BOTTOM);
        p.add(east, IlvChartLayout.SOUTH_EAST);
        p.add(center, IlvChartLayout.CENTER);
        Map<Component, Rectangle> bounds = ((IlvChartLayout) p.getLayout())
            .computeBounds(p, new Rectangle(0, 0, 200, 100));
        // computeBounds leaves the components where they were, so the center still has its empty
        // bounds.
        assertEquals(new Rectangle(), center.getBounds());
        p.doLayout();
        // The center is 200 - 40 = 160 wide and 100 - 20 - 10 = 70 high.
        assertEquals(new Rectangle(0, 20, 160, 70), center.getBounds());
        // The east component reaches down to the bottom edge; the bottom one yields it the corner.
        assertEquals(new Rectangle(160, 20, 40, 80), east.getBounds());
        assertEquals(new Rectangle(0, 90, 160, 10), bottom.getBounds());
        // Each component's map entry equals the bounds that doLayout then set.
        for (Component c : p.getComponents()) {
            assertEquals(c.getBounds(), bounds.get(c));
        }
    }

    @Test
    void preferredSizeAndRemoval() {
        JPanel p = panel();
        JLabel top = label(50, 20);
        JLabel west = label(30, 15);
        JLabel center = label(100, 60);
        p.add(top, IlvChartLayout.NORTH_TOP);
        p.add(west, IlvChartLayout.WEST);
        p.add(center, IlvChartLayout.CENTER);
        // Width is west 30 plus center 100; height is top 20 plus center 60, because the west's 15
        // lies beside the center.
        assertEquals(new Dimension(130, 80), p.getPreferredSize());
        p.remove(top);
        p.doLayout();
        // Without the top component the center takes the full height and still starts after the
        // west's 30.
        assertEquals(new Rectangle(30, 0, 170, 100), center.getBounds());
    }
}
