package ilog.views.chart.beans.editor;

import java.beans.PropertyEditorSupport;
import java.util.Arrays;

/**
 * A property editor for the picking mode of the data interactors: 0 picks
 * the nearest point, 1 the item whose area contains the location.
 */
public class IlvPickingModeEditor extends PropertyEditorSupport {

    private static final String[] TAGS = { "nearest point", "item" };

    @Override
    public String[] getTags() {
        return TAGS.clone();
    }

    /** Returns the tag of the mode, or <code>null</code> for another value. */
    @Override
    public String getAsText() {
        Object mode = getValue();
        return mode instanceof Integer && (Integer) mode >= 0 && (Integer) mode < TAGS.length
            ? TAGS[(Integer) mode] : null;
    }

    /**
     * Sets the mode from its tag.
     * @throws IllegalArgumentException if the text is not a tag.
     */
    @Override
    public void setAsText(String text) {
        int mode = Arrays.asList(TAGS).indexOf(text);
        if (mode < 0) {
            throw new IllegalArgumentException("no picking mode " + text);
        }
        setValue(mode);
    }
}
