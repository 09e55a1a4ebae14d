package ilog.views.chart.beans.editor;

/**
 * A property editor for the labeling mode of data set styles, written as its number.
 */
public class IlvLabelingModeEditor extends IlvIntPropertyEditor {
}
