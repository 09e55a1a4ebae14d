/*
 * Keeps two marker instances, created once when the class loads, and hands the same ones to every
 * caller; the private constructor keeps the class from being instantiated.
 */
package ilog.views.chart.graphic;

import ilog.views.chart.IlvStyle;
import ilog.views.chart.graphic.marker.IlvSquareMarker;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * Hands out shared marker instances.
 */
public final class IlvMarkerFactory {

    private static final IlvMarker SQUARE = new IlvSquareMarker();

    private static final IlvMarker NONE = new NoneMarker();

    private IlvMarkerFactory() {
    }

    /** Returns the square marker. */
    public static IlvMarker getSquareMarker() {
        return SQUARE;
    }

    /** Returns a marker that draws nothing. */
    public static IlvMarker getNoneMarker() {
        return NONE;
    }

    /**
     * Draws nothing, is serializable and prints as None.
     */
    private static final class NoneMarker implements IlvMarker, Serializable {
        @Override
        public void draw(Graphics g, int x, int y, int size, IlvStyle style) {
            // draws nothing
        }

        @Override
        public String toString() {
            return "None";
        }
    }
}
