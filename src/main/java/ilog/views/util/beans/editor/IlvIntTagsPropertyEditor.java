package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for an int property whose values each have a tag.
 */
abstract class IlvIntTagsPropertyEditor extends PropertyEditorSupport {

    private final String[] tags;
    private final int[] values;

    IlvIntTagsPropertyEditor(String[] tags, int[] values) {
        this.tags = tags;
        this.values = values;
    }

    @Override
    public String[] getTags() {
        return tags.clone();
    }

    /** Returns the tag of the value, or <code>null</code> for another value. */
    @Override
    public String getAsText() {
        for (int i = 0; i < values.length; i++) {
            if (Integer.valueOf(values[i]).equals(getValue())) {
                return tags[i];
            }
        }
        return null;
    }

    /**
     * Sets the value of a tag.
     * @throws IllegalArgumentException if the text is not a tag.
     */
    @Override
    public void setAsText(String text) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(text)) {
                setValue(values[i]);
                return;
            }
        }
        throw new IllegalArgumentException("no tag " + text);
    }
}
