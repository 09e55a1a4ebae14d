package ilog.views.chart.beans.editor;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for an int property whose codes the project does not
 * name: the value is written as its number.
 */
abstract class IlvIntPropertyEditor extends PropertyEditorSupport {

    /**
     * Sets the value from its number.
     * @throws NumberFormatException if the text is not an int.
     */
    @Override
    public void setAsText(String text) {
        setValue(Integer.valueOf(text.trim()));
    }
}
