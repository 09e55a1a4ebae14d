/*
 * Checks IlvStylingSupport on the example chart: customizing the chart's grids, renderer and
 * legend from style sheets given inline or as a file, and restoring beans to their prior state. It
 * also checks which of several conflicting declarations wins. Finally, it checks that malformed
 * sheets are rejected with a line-numbered IlvStylingException while the sheets already set are
 * kept.
 */
package ilog.views.chart.styling;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.example.ChartExample;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.awt.Paint;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class IlvStylingSupportTest {

    /** Grid and renderer of the example chart styled, then restored. */
    @Test
    void stylesChartPartsAndRestoresThem() throws Exception {
        IlvChart chart = ChartExample.createChart();
        IlvGrid grid = chart.getXGrid();
        IlvChartRenderer renderer = chart.getRenderer(0);
        // The original paint is kept for comparison after restoring.
        Paint paint = grid.getMajorPaint();
        IlvStylingSupport css = new IlvStylingSupport(chart);
        // Logging is turned on before customizeChart, so that restoreBeanState can later bring
        // both beans back and return true.
        css.setLogging(grid, true);
        css.setLogging(renderer, true);
        css.setStyleSheets(new String[] { "chartGrid { majorPaint: red }",
                                          "chartRenderer[index=\"0\"] { visible: false }" });
        css.customizeChart();
        assertEquals(Color.red, grid.getMajorPaint());
        assertFalse(renderer.isVisible());
        assertTrue(css.restoreBeanState(grid));
        assertTrue(css.restoreBeanState(renderer));
        assertEquals(paint, grid.getMajorPaint());
        assertTrue(renderer.isVisible());
        // Creating the support registers it on the chart, where get finds it.
        assertSame(css, IlvStylingSupport.get(chart));
    }

    /** Specificity, order, combinators, value conversion and the ignored property. */
    @Test
    void selectsTheWinningDeclaration(@TempDir Path dir) throws Exception {
        IlvChart chart = ChartExample.createChart();
        Path sheet = dir.resolve("grid.css");
        // This sheet is read from a file path rather than inline text, and the leading comment is
        // skipped without an error.
        Files.writeString(sheet, "/* a rule, */ chartGrid { majorPaint: red; minorPaint: \"#00ff00\" }\n"
                                 + "chart > chartArea > #yGrid { majorPaint: white }\n"
                                 + "chartGrid { majorPaint: #0000ff; }\n"
                                 + "chart chartGrid[axisIndex=\"-1\"], chartLegend[none] { visible: false; noSuch: 1 }\n"
                                 + "chart > chartGrid { drawOrder: 3 } * #xGrid { drawOrder: 2 }");
        IlvStylingSupport css = new IlvStylingSupport(chart);
        css.setStyleSheets(new String[] { sheet.toString() });
        css.customizeChart();
        IlvGrid x = chart.getXGrid(), y = chart.getYGrid(0);
        // The later chartGrid rule wins over the earlier one of equal specificity, so the x grid
        // is blue, not red.
        assertEquals(Color.blue, x.getMajorPaint());
        // The id selector outweighs the later type rule, so the y grid stays white; its minor
        // paint comes from the quoted #00ff00.
        assertEquals(Color.white, y.getMajorPaint());
        assertEquals(Color.green, y.getMinorPaint());
        // The x grid matches axisIndex -1 and the y grid does not; chartLegend[none] matches
        // nothing, and the unknown noSuch property is ignored.
        assertFalse(x.isVisible());
        assertTrue(y.isVisible());
        assertTrue(chart.getLegend().isVisible());
        // The rule * #xGrid, with its id, beats chart > chartGrid for the x grid; the y grid keeps
        // -1, so the child rule does not reach it.
        assertEquals(2, x.getDrawOrder());
        assertEquals(-1, y.getDrawOrder());
    }

    @Test
    void reportsSyntaxErrors() throws Exception {
        IlvStylingSupport css = new IlvStylingSupport(new IlvChart());
        // A valid sheet is set first so the failures can be shown to leave it in place.
        css.setStyleSheets(new String[] { "chart { }" });
        for (String bad : new String[] { "chartGrid { majorPaint red }", "chartGrid { majorPaint: red",
                                         "chartGrid[index { }", "> chart { }", "chart { a: 1 } /* open" }) {
            IlvStylingException e = assertThrows(IlvStylingException.class,
                                                 () -> css.setStyleSheets(new String[] { bad }), bad);
            assertTrue(e.getMessage().startsWith("line 1: "), e.getMessage());
        }
        assertArrayEquals(new String[] { "chart { }" }, css.getStyleSheets());
        // A path to a file that does not exist also throws.
        assertThrows(IlvStylingException.class, () -> css.setStyleSheets(new String[] { "no/such.css" }));
    }
}
