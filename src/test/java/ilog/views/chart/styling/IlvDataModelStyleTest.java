/*
 * Styles every node of the example treemap's tree model with a style sheet, then checks which
 * declarations reached each node's IlvDataObjectStyle. A recursive helper walks the tree from the
 * root and customizes one style bean per node, using the node's tree path. It stores each bean in
 * the IlvDataModelStyle, and the test reads the beans back node by node.
 */
package ilog.views.chart.styling;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.example.ChartExample;
import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.util.css.IlvCSSModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class IlvDataModelStyleTest {

    /** Styles every object of the example treemap's model, parents first, as a renderer would. */
    private static void style(IlvStylingSupport css, IlvDataModelStyle style, IlvCSSModel cssModel,
                              IlvTreeListModel model, Object node, List<Object> nodes) {
        TreePath path = model.getPath(node);
        IlvDataObjectStyle objectStyle = new IlvDataObjectStyle(model, node, path);
        // The selectors match against the tree path, so child and level rules see the node's
        // ancestors.
        css.customizeBeans(cssModel, path, null, new Object[] { objectStyle }, null);
        // Each style is stored before the children are visited, so every parent is styled ahead of
        // its descendants.
        style.getObjectStyles().put(node, objectStyle);
        nodes.add(node);
        for (Object child : model.getChildren(node)) {
            style(css, style, cssModel, model, child, nodes);
        }
    }

    /** Leaves only are green; classes come from a column, levels and the root from the paths. */
    @Test
    void stylesTheLeavesOfATreeModel() throws Exception {
        IlvChart treemap = ChartExample.createTreemap();
        IlvTreeListModel model = ((IlvTreemapChartRenderer) treemap.getRenderer(0)).getModel();
        IlvStylingSupport css = new IlvStylingSupport(treemap);
        css.setStyleSheets(new String[] { "object[leaf=\"true\"] { color1: green }\n"
                                          + "objects > object { visible: false }\n"
                                          + "object[level=\"1\"] > object { lineWidth: 3 }\n"
                                          + "objects .France { color2: blue }" });
        IlvDataModelStyle style = new IlvDataModelStyle(css);
        style.setModel(model);
        // Column 0's value becomes the node's CSS class, which is what the .France rule matches.
        style.setCSSClassesColumnIndex(0);
        List<Object> nodes = new ArrayList<Object>();
        style(css, style, style.getCSSModel(0), model, model.getRoot(), nodes);
        int leaves = 0, french = 0;
        for (Object node : nodes) {
            IlvDataObjectStyle s = style.getObjectStyle(node);
            boolean leaf = model.getChildren(node).isEmpty();
            // The root's path has one element, so the root is level 0, countries are level 1 and
            // their children are level 2.
            int level = model.getPath(node).getPathCount() - 1;
            leaves += leaf ? 1 : 0;
            french += (s.getColor2() != null) ? 1 : 0;
            assertEquals(leaf ? Color.green : null, s.getColor1(), String.valueOf(node));
            // Only the root, as the direct child of objects, is hidden.
            assertEquals(level != 0, s.isVisible());
            // The child combinator after level 1 gives width 3 only at level 2; all other nodes
            // keep width 1.
            assertEquals(level == 2 ? 3f : 1f, s.getLineWidth());
            assertEquals("France".equals(model.getValueAt(node, 0)) ? Color.blue : null, s.getColor2());
        }
        // The example model has 14 leaves, and each of them is green.
        assertEquals(14, leaves);
        assertTrue(french >= 4, "French cities: " + french);
    }
}
