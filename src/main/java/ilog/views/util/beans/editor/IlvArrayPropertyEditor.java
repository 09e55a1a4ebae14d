package ilog.views.util.beans.editor;

import java.beans.PropertyEditorSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A property editor for arrays of strings. The text lists the elements
 * separated by commas; a comma or a backslash inside an element is preceded
 * by a backslash, and the spaces around an element are not part of it.
 */
public class IlvArrayPropertyEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        String[] values = (String[]) getValue();
        if (values == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                text.append(", ");
            }
            text.append(values[i].replace("\\", "\\\\").replace(",", "\\,"));
        }
        return text.toString();
    }

    /**
     * Sets the array from its text; <code>null</code> sets no array.
     */
    @Override
    public void setAsText(String text) {
        if (text == null) {
            setValue(null);
            return;
        }
        List<String> values = new ArrayList<String>();
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length()) {
                value.append(text.charAt(++i));
            } else if (c == ',') {
                values.add(value.toString().trim());
                value.setLength(0);
            } else {
                value.append(c);
            }
        }
        if (!values.isEmpty() || value.toString().trim().length() > 0) {
            values.add(value.toString().trim());
        }
        setValue(values.toArray(new String[0]));
    }
}
