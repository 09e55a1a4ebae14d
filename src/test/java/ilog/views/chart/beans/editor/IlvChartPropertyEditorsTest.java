/*
 * Checks texts that the property editors refuse. The interval editor needs two numbers, and the
 * picking mode editor accepts only its own tags.
 */
package ilog.views.chart.beans.editor;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IlvChartPropertyEditorsTest {

    @Test
    void refusedTexts() {
        IlvDataIntervalEditor interval = new IlvDataIntervalEditor();
        // A single number, and a second value that is not a number, both fail.
        assertThrows(IllegalArgumentException.class, () -> interval.setAsText("1"));
        assertThrows(IllegalArgumentException.class, () -> interval.setAsText("1, x"));
        IlvPickingModeEditor picking = new IlvPickingModeEditor();
        assertThrows(IllegalArgumentException.class, () -> picking.setAsText("nearest"));
        // a mode the editor has no tag for has no text
        picking.setValue(2);
        assertNull(picking.getAsText());
    }
}
