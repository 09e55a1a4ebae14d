package ilog.views.chart.beans.editor;

import ilog.views.chart.IlvDataInterval;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for data intervals, written as their minimum and maximum
 * separated by a comma.
 */
public class IlvDataIntervalEditor extends PropertyEditorSupport {

    @Override
    public String getAsText() {
        IlvDataInterval interval = (IlvDataInterval) getValue();
        return interval == null ? null : interval.getMin() + ", " + interval.getMax();
    }

    /**
     * Sets the interval from its text.
     * @throws IllegalArgumentException if the text is not two numbers separated by a comma.
     */
    @Override
    public void setAsText(String text) {
        String[] bounds = text.split(",");
        if (bounds.length != 2) {
            throw new IllegalArgumentException("not an interval: " + text);
        }
        setValue(new IlvDataInterval(Double.parseDouble(bounds[0].trim()),
                                     Double.parseDouble(bounds[1].trim())));
    }
}
