package ilog.views.util.beans.editor;

import java.awt.Color;
import java.beans.PropertyEditorSupport;

/**
 * A property editor for paints. A color is written <code>#rrggbb</code>, or
 * <code>#aarrggbb</code> when it is translucent; an empty text is no paint.
 * Reading also accepts the forms of {@link Color#decode}. Other paints have
 * no text form.
 */
public class IlvPaintPropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        Object value = getValue();
        if (value == null) {
            return "";
        }
        if (!(value instanceof Color)) {
            return null;
        }
        Color color = (Color) value;
        return color.getAlpha() == 255
            ? String.format("#%06x", color.getRGB() & 0xffffff)
            : String.format("#%08x", color.getRGB());
    }

    /**
     * Sets the paint from its text.
     * @throws IllegalArgumentException if the text is not a color.
     */
    @Override
    public void setAsText(String text) {
        text = text == null ? "" : text.trim();
        if (text.isEmpty()) {
            setValue(null);
        } else if (text.length() == 9 && text.charAt(0) == '#') {
            setValue(new Color((int) Long.parseLong(text.substring(1), 16), true));
        } else {
            setValue(Color.decode(text));
        }
    }
}
