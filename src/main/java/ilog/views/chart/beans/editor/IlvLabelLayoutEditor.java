package ilog.views.chart.beans.editor;

/**
 * A property editor for the data label layout of data set styles, written as its number.
 */
public class IlvLabelLayoutEditor extends IlvIntPropertyEditor {
}
