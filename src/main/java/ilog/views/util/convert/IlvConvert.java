package ilog.views.util.convert;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;

/**
 * Converts values to their text form.
 */
public final class IlvConvert {

    private IlvConvert() {
    }

    /**
     * Returns the text form of a value: the text of a string, number, boolean or character, the
     * name of an enum constant, else the text given by the property editor registered for the
     * value's class.
     * @return The text, <code>null</code> for <code>null</code>.
     * @throws IlvConvertException if no text form is known for the value's class.
     */
    public static String convertToString(Object value) throws IlvConvertException {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        PropertyEditor editor = PropertyEditorManager.findEditor(value.getClass());
        if (editor != null) {
            editor.setValue(value);
            String text = editor.getAsText();
            if (text != null) {
                return text;
            }
        }
        throw new IlvConvertException("no text form for " + value.getClass().getName());
    }
}
