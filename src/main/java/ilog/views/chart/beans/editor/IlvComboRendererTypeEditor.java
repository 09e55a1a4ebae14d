package ilog.views.chart.beans.editor;

/**
 * A property editor for the rendering type of data set styles, written as its number.
 */
public class IlvComboRendererTypeEditor extends IlvIntPropertyEditor {
}
