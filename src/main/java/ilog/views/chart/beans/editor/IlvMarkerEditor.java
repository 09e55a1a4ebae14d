package ilog.views.chart.beans.editor;

import ilog.views.chart.graphic.IlvMarker;
import ilog.views.chart.graphic.IlvMarkerFactory;
import ilog.views.chart.graphic.marker.IlvCircleMarker;
import ilog.views.chart.graphic.marker.IlvCrossMarker;
import ilog.views.chart.graphic.marker.IlvDiamondMarker;
import ilog.views.chart.graphic.marker.IlvPlusMarker;
import ilog.views.chart.graphic.marker.IlvTriangleMarker;

import java.beans.PropertyEditorSupport;

/**
 * A property editor for markers: the tags are the names of the markers of
 * the library, and setting a tag gives a shared marker of that kind.
 */
public class IlvMarkerEditor extends PropertyEditorSupport {

    private static final IlvMarker[] MARKERS = {
        IlvMarkerFactory.getNoneMarker(), IlvMarkerFactory.getSquareMarker(), new IlvCircleMarker(),
        new IlvCrossMarker(), new IlvDiamondMarker(), new IlvPlusMarker(), new IlvTriangleMarker()
    };

    @Override
    public String[] getTags() {
        String[] tags = new String[MARKERS.length];
        for (int i = 0; i < MARKERS.length; i++) {
            tags[i] = MARKERS[i].toString();
        }
        return tags;
    }

    /** Returns the name of the marker's kind, or <code>null</code> for another marker. */
    @Override
    public String getAsText() {
        Object value = getValue();
        for (IlvMarker marker : MARKERS) {
            if (value != null && value.getClass() == marker.getClass()) {
                return marker.toString();
            }
        }
        return null;
    }

    /**
     * Sets the marker from its name.
     * @throws IllegalArgumentException if the text is not a tag.
     */
    @Override
    public void setAsText(String text) {
        for (IlvMarker marker : MARKERS) {
            if (marker.toString().equals(text)) {
                setValue(marker);
                return;
            }
        }
        throw new IllegalArgumentException("no marker " + text);
    }
}
