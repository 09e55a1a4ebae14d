package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for line styles, the dash patterns of strokes: the
 * lengths of the dashes and gaps separated by commas, as in
 * <code>4, 2</code>; an empty text is no pattern, a continuous line.
 */
public class IlvLineStylePropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        float[] dashes = (float[]) getValue();
        if (dashes == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < dashes.length; i++) {
            text.append((i > 0) ? ", " : "").append(dashes[i]);
        }
        return text.toString();
    }

    /**
     * Sets the pattern from its text.
     * @throws IllegalArgumentException if a length is not a number.
     */
    @Override
    public void setAsText(String text) {
        if (text == null || text.trim().isEmpty()) {
            setValue(null);
            return;
        }
        String[] parts = text.split(",");
        float[] dashes = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            dashes[i] = Float.parseFloat(parts[i].trim());
        }
        setValue(dashes);
    }
}
