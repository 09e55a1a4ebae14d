package ilog.views.util.beans.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.GradientPaint;

import org.junit.jupiter.api.Test;

class IlvPropertyEditorsTest {

    @Test
    void paintTexts() {
        IlvPaintPropertyEditor editor = new IlvPaintPropertyEditor();
        // a translucent color keeps its alpha
        editor.setValue(new Color(0x12, 0x34, 0x56, 0x80));
        assertEquals("#80123456", editor.getAsText());
        editor.setAsText(editor.getAsText());
        assertEquals(new Color(0x12, 0x34, 0x56, 0x80), editor.getValue());
        editor.setAsText(" #0000ff ");
        assertEquals(Color.BLUE, editor.getValue());
        // an empty text is no paint, and no paint is an empty text
        editor.setAsText("");
        assertNull(editor.getValue());
        assertEquals("", editor.getAsText());
        // a paint that is no color has no text form
        editor.setValue(new GradientPaint(0, 0, Color.RED, 1, 1, Color.BLUE));
        assertNull(editor.getAsText());
        assertThrows(IllegalArgumentException.class, () -> editor.setAsText("red"));
    }

    @Test
    void arrayTexts() {
        IlvArrayPropertyEditor editor = new IlvArrayPropertyEditor();
        editor.setAsText(" a ,b\\,c");
        assertArrayEquals(new String[] { "a", "b,c" }, (String[]) editor.getValue());
        editor.setAsText("");
        assertArrayEquals(new String[0], (String[]) editor.getValue());
        editor.setAsText(null);
        assertNull(editor.getAsText());
    }
}
