/*
 * Shows a threshold on a chart as scale annotations and copies its bounds into named properties on
 * selected data sets. The constructor used picks one of three inner strategies by how many
 * property names it gets: one name for a single value, two for a min/max range on one axis, or
 * four for an X and Y window. The setters change the inherited value, range or window, and then
 * refreshItem moves the annotations and rewrites the data-set properties. When the indicator moves
 * between charts, chartConnected moves the annotations, the properties and an interactor from the
 * old chart to the new one. That interactor is shared per chart through a static reference count.
 */
package ilog.views.chart.graphic;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartInteractor;
import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvLabelRenderer;
import ilog.views.chart.IlvScale;
import ilog.views.chart.IlvScaleAnnotation;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.interactor.IlvChartDataIndicatorInteractor;
import ilog.views.chart.util.IlvGraphicUtil;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

public class IlvThresholdIndicator extends IlvDataIndicator
{

    // = HashMap<IlvChart, Ref>
    private static Map<IlvChart, Ref> interactorRefs
        = new HashMap<IlvChart, Ref>();

    /**
     * Set once in the constructor and never replaced. Its subclass fixes how many annotations and
     * data-set properties the indicator manages.
     */
    private ThresholdItem thresholdItem;

    /**
     * Read by chartConnected when attaching to a new chart. Changing it while connected adds or
     * removes the annotations at once.
     */
    private boolean annotationVisible = true;

    /**
     * When true, connecting to a chart raises that chart's shared interactor count and
     * disconnecting lowers it.
     */
    private boolean interactive = false;

    /**
     * Data-set names that receive the threshold properties. Null means no data set is touched.
     */
    private String[] series;
    
    /**
     * Single-value form: exactly one property name is required, so null or any other length throws
     * IllegalArgumentException. The item is built after super, so the annotation starts at the
     * value just stored.
     */
    public IlvThresholdIndicator(int type, double value, String name, String[] properties) {
        super(type, value, name);
        if (properties != null && properties.length == 1) {
            thresholdItem = new ValueItem(properties[0]);
        } else {
            throw new IllegalArgumentException("Incorrect properties parameter. A Value threshold indicator requires one threshold.");
        }
    }

    /**
     * Range form: it needs exactly two names, the min property then the max property. RangeItem
     * reads its bounds from the X or Y interval of getDataWindow(), chosen by the axis index.
     */
    public IlvThresholdIndicator(int type, IlvDataInterval range, String name, String[] properties) {
        super(type, range, name);
        if (properties != null && properties.length == 2) {
            thresholdItem = new RangeItem(properties[0], properties[1]);
        } else {
            throw new IllegalArgumentException("Incorrect properties parameter. A Range threshold indicator requires two thresholds.");
        }
   }

    /**
     * Window form: it needs four names in the order x min, x max, y min, y max, which matches the
     * annotation order in WindowItem.
     */
    public IlvThresholdIndicator(int type, IlvDataWindow window, String name, String[] properties) {
        super(type, window, name);
        if (properties != null && properties.length == 4) {
            thresholdItem = new WindowItem(properties[0], properties[1], properties[2], properties[3]);
        } else {
            throw new IllegalArgumentException("Incorrect properties parameter. A Window threshold indicator requires four thresholds.");
        }
   }    
    
    /**
     * Returns the array of CSS properties corresponding to the current type of
     * threshold.
     * For example, a <code>Window</code> threshold indicator requires 4 CSS
     * properties for the min and max bounds on both the X and Y axes.
     * @return the array of CSS properties along the X and Y axes.
     */
    public final String[] getProperties() {
        // The item builds a new array on each call, so a caller can change the result without
        // affecting the indicator.
        return thresholdItem.getCSSAttributes();
    }

    /**
     * Returns true if the annotations for the threshold bounds are visible.
     * Shown by default upon creation of the indicator.
     *
     * @return true if annotations displayed on chart scales when range,
     * window or value indicators
     */
    public final boolean isAnnotationVisible() {
        return annotationVisible;
    }

    /**
     * Controls the visibility of the thershold annotations.
     *
     * @param visible true to make annotations visible
     */
    public void setAnnotationVisible(boolean visible) {
        // Nothing happens when the flag is unchanged. With no chart attached, only the flag
        // changes, and chartConnected applies it later.
        if (annotationVisible != visible) {
            annotationVisible = visible;
            if (getChart() != null) {
                updateAnnotations(getChart(), annotationVisible);
            }
        }
    }

    /**
     * Returns whether a data indicator interactor is installed on the chart
     * for this indicator.
     */
    public final boolean isInteractive() {
        return interactive;
    }

    /**
     * Installs or removes a shared data indicator interactor on the chart.
     *
     *  @param interactive true to install the interactor
     */
    public void setInteractive(boolean interactive) {
        // Only a real change reaches updateInteractor, so repeated calls with the same value
        // cannot push the chart's shared count up or down.
        if (this.interactive != interactive) {
            this.interactive = interactive;
            if (getChart() != null) {
                updateInteractor(getChart(), interactive);
            }
        }
    }

    /**
     * Package-private lookup of the chart's shared interactor. It returns null when the indicator
     * is not interactive, not connected, or the chart has no entry.
     */
    IlvChartDataIndicatorInteractor getInteractor() {
        if (interactive && getChart() != null) {
            Ref ref = interactorRefs.get(getChart());
            return ref != null ? (IlvChartDataIndicatorInteractor)ref.interactor
                               : null;
        }
        return null;
    }

    /**
     * Sets the value of a Threshold indicator.
     *
     * @param value the new value of the threshold.
     */
    public void setValue(double value) {
        // Types 0 and 1 are the only ones that accept a single value, and any other type throws.
        // An equal value returns early, which skips both the annotation move and the property
        // rewrite.
        if (getType() == 0 ||
            getType() == 1) {
            if (value != getValue()) {
                super.setValue(value);
                refreshItem();
            }
        } else {
            throw new UnsupportedOperationException("Invalid indicator type");
        }
    }

    /**
     * Sets the range of a Range Threshold indicator.
     * @param range the new range of the threshold.
     */
    public void setRange(IlvDataInterval range) {
        // Only types 2 and 3 accept a range. An interval equal by equals() leaves everything
        // untouched.
        if (getType() == 2 ||
            getType() == 3  ) {
           if (!getRange().equals(range)) {
                super.setRange(range);
                refreshItem();
            }
        } else {
            throw new UnsupportedOperationException("Invalid indicator type");
        }
    }

    /**
     * Sets the data window of a Window Threshold indicator
     * @param minX the minimum value on the X axis
     * @param maxX the maximum value on the X axis
     * @param minY the minimum value on the Y axis
     * @param maxY the maximum value on the Y axis
     */
    public void setDataWindow(double minX, double maxX, double minY, double maxY) {
        // Only type 4 accepts a window. If any one of the four bounds differs, the update runs:
        // for example, changing maxY from 10 to 12 with the other three equal still rewrites all
        // four properties on each matched data set.
        if (getType() == 4) {
            IlvDataWindow window = getDataWindow();
            if (minX != window.xRange.getMin() ||
                maxX != window.xRange.getMax() ||
                minY != window.yRange.getMin() ||
                maxY != window.yRange.getMax() ) {
                super.setDataWindow(minX, maxX, minY, maxY);
                refreshItem();
            }
        } else {
            throw new UnsupportedOperationException("Invalid indicator type");
        }
    }

    
    /**
     * The annotations move first. Then, if a chart is connected, each matching data set gets the
     * new bound values through SET_PROPERTY.
     */
    private void refreshItem() {
        thresholdItem.updateValue();
        if (getChart() != null) {
            applySeriesProperty(getChart(), PropertyOperation.SET_PROPERTY);
        }
    }
    
    /**
     * The old chart is cleaned up before the new one is set up: its annotations are removed, the
     * properties are cleared from the matched data sets, and the shared interactor count is
     * lowered if the indicator is interactive. The new chart then gets the same three steps the
     * other way round, and its annotations are shown only if annotationVisible is true.
     */
    protected void chartConnected(IlvChart newChart, IlvChart oldChart)
    {
        super.chartConnected(newChart,oldChart);
        if (oldChart != null) {
            updateAnnotations(oldChart, false);
            applySeriesProperty(oldChart, PropertyOperation.REMOVE_PROPERTY);
            if (interactive)
                updateInteractor(oldChart, false);
        }
        if (newChart != null) {
            updateAnnotations(newChart, annotationVisible);
            applySeriesProperty(newChart, PropertyOperation.SET_PROPERTY);
            if (interactive)
                updateInteractor(newChart, true);
        }
    }

    /**
     * An axis index of -1 selects the X scale, and any other value selects the Y scale with that
     * index. If that scale is null, the call does nothing. WindowItem ignores the scale passed
     * from here and uses both chart scales.
     */
    private void updateAnnotations(IlvChart chart, boolean on) {
        int axisIndex = getAxisIndex();
        IlvScale scale = (axisIndex == -1) ? chart.getXScale() :
            chart.getYScale(axisIndex);

        if (scale != null){
            thresholdItem.updateAnnotation(scale, on);
        }
    }

    /**
     * Returns the names of the series on which this threshold is applied.
     * @return the names of the series on which this threshold is applied;
     * may be null.
     */
    public String[] getSeries() {
        return series;
    }

    /**
     * Sets the names of the series on which this Threshold is applied.
     * Setting the value to null will apply the threshold to no series.
     * @param series the names of the series to which this Threshold is applied;
     * may be null.
     */
    public void setSeries(String[] series) {
        // Arrays are compared by reference. A different array holding the same names still removes
        // and re-applies the properties, while the same array changed in place does nothing.
        // Properties come off the old data sets before the field changes, because
        // applySeriesProperty matches by the current names.
        if (series != this.series) {
            if (getChart() != null) {
                applySeriesProperty(getChart(), PropertyOperation.REMOVE_PROPERTY);
            }
            this.series = series;
            if (getChart() != null) {
                applySeriesProperty(getChart(), PropertyOperation.SET_PROPERTY);
            }
        }
    }

    private void applySeriesProperty(IlvChart chart, PropertyOperation op) {
        // With no names, no data set carries the properties, so nothing is set or removed.
        if (series == null) {
            return;
        }
        ArrayList<IlvDataSet> v = new ArrayList<IlvDataSet>(series.length);

        // Each data set is checked against every name. A name listed twice adds the same data set
        // twice, so it is updated twice, and data sets matching no name are left alone.
        Iterator it = chart.getDataSetIterator();
        while (it.hasNext()) {
            IlvDataSet ds = (IlvDataSet)it.next();
            for (int i = 0; i < series.length; i++) {
                if (series[i].equals(ds.getName())){
                    v.add(ds);
                }
            }
        }
        thresholdItem.updateSeries(v, op);
    }

    /**
     * Per-kind strategy that holds the annotations and property names. The bound values are read
     * from the enclosing indicator on each call instead of being stored here.
     */
    private abstract class ThresholdItem implements Serializable {
        /**
         * The chart's dynamic-styling flag, saved by startBatch so that endBatch can restore it.
         * endBatch therefore depends on an earlier startBatch call.
         */
        private boolean dynamicStyling = false;
        
        public abstract void updateAnnotation(IlvScale scale, boolean on);

        public abstract boolean contains(int x, int y);

        public abstract void updateValue();

        public abstract void updateSeries(List<IlvDataSet> v, PropertyOperation op);

        public abstract Rectangle2D getBounds();

        public abstract String[] getCSSAttributes();
        
        /**
         * Remembers the connected chart's dynamic-styling state and then turns it off. Without a
         * chart it does nothing.
         */
        protected final void startBatch() {
            if (getChart() != null){
                dynamicStyling = getChart().isDynamicStyling();
                getChart().setDynamicStyling(false);
            }
        }
        
        protected final void endBatch(boolean wasOn) {
            if (getChart() != null){
                getChart().setDynamicStyling(dynamicStyling);
            }
        }
    }

    private enum PropertyOperation {

        SET_PROPERTY, REMOVE_PROPERTY;

        /**
         * Returns whether the data set's property changed. SET returns true when the previous
         * value was absent or unequal: a previous 5.0 and a new 5.0 give false, while a previous
         * null and a new 5.0 give true. REMOVE stores null and returns true only if a value was
         * there before.
         */
        public boolean updateProperty(IlvDataSet dataSet, String key,
                                      Object value, boolean notifyListeners) {
            Object prev = dataSet.getProperty(key);
            switch (this) {
                case SET_PROPERTY :
                    dataSet.putProperty(key, value, notifyListeners);
                    return prev != null ? !prev.equals(value) : prev != value;

                case REMOVE_PROPERTY :
                    dataSet.putProperty(key, null, notifyListeners);
                    return prev != null;

                default :
                    throw new UnsupportedOperationException();
            }
        }
    }

    private final class ValueItem extends ThresholdItem {
        private IlvScaleAnnotation annotation;

        private String property;

        public ValueItem(String property) {
            // The annotation starts at the indicator's current value, and registerAnnotations then
            // styles its label.
            this.annotation = new IlvScaleAnnotation(getValue());
            this.property = property;
            registerAnnotations(new IlvScaleAnnotation[] {
                    annotation });
        }

        /**
         * Adding does not check whether the annotation is already attached. Removal runs only when
         * the annotation reports a scale.
         */
        public void updateAnnotation(IlvScale scale, boolean on) {
            if (on) {
                scale.addAnnotation(annotation);
            } else if (annotation.getScale() != null) {
                scale.removeAnnotation(annotation);
            }
        }

        public void updateSeries(List<IlvDataSet> v, PropertyOperation op) {
            int size = v.size();
            for (int i = 0; i < size; i++) {
                // Writes a new Double of the current value to each matched data set and notifies
                // listeners.
                op.updateProperty(v.get(i), property , new Double(getValue()), true);
            }
        }

        /**
         * Hit-tests the point against the annotation's bounds.
         */
        public boolean contains(int x, int y) {
            return annotation.getBounds(null).contains(x, y);
        }

        public void updateValue() {
            annotation.setValue(getValue());
        }

        public Rectangle2D getBounds() {
            return annotation.getBounds(null);
        }
        public String[] getCSSAttributes() {
            return  new String[] { property };
        }
    }

    private final class RangeItem extends ThresholdItem {
        private IlvScaleAnnotation minAnnotation;

        private IlvScaleAnnotation maxAnnotation;

        private String minProperty, maxProperty;

        public RangeItem(String minProperty, String maxProperty) {
            // Uses the X interval when the axis index is -1 and the Y interval otherwise.
            // updateValue and updateSeries repeat the same choice, so all three stay on one axis.
            IlvDataInterval interval =
                getAxisIndex() == -1 ? getDataWindow().xRange :
                                       getDataWindow().yRange;

            this.minAnnotation = new IlvScaleAnnotation(interval.getMin());
            this.maxAnnotation = new IlvScaleAnnotation(interval.getMax());

            this.minProperty = minProperty;
            this.maxProperty = maxProperty;
            registerAnnotations(new IlvScaleAnnotation[] { minAnnotation,
                    maxAnnotation });
        }


        /**
         * Both annotations go on the single scale picked by updateAnnotations. Each one is removed
         * only if it is attached.
         */
        public void updateAnnotation(IlvScale scale, boolean on) {
            if (on) {
                scale.addAnnotation(minAnnotation);
                scale.addAnnotation(maxAnnotation);
            } else {
                if (minAnnotation.getScale() != null) {
                    scale.removeAnnotation(minAnnotation);
                }
                if (maxAnnotation.getScale() != null) {
                    scale.removeAnnotation(maxAnnotation);
                }
            }
        }

        public boolean contains(int x, int y) {
            return minAnnotation.getBounds(null).contains(x, y) ||
                maxAnnotation.getBounds(null).contains(x, y);
        }

        public void updateValue() {
            IlvDataInterval interval =
                getAxisIndex() == -1 ? getDataWindow().xRange :
                                       getDataWindow().yRange;
            minAnnotation.setValue(interval.getMin());
            maxAnnotation.setValue(interval.getMax());
        }

        /**
         * Writes min then max to each matched data set. For example, a range of [20, 80] sets
         * minProperty to 20.0 and maxProperty to 80.0.
         */
        public void updateSeries(List<IlvDataSet> v, PropertyOperation op) {
            int size = v.size();
            IlvDataWindow dw = getDataWindow();
            IlvDataInterval interval = getAxisIndex() == -1 ? dw.xRange
                                                            : dw.yRange;
            for (int i = 0; i < size; i++) {
                op.updateProperty(v.get(i), minProperty, new Double(interval
                                                                       .getMin()), true);
                op.updateProperty(v.get(i), maxProperty, new Double(interval
                                                                       .getMax()), true);
            }
        }

        /**
         * Combines the bounds of both annotations so one rectangle covers the pair.
         */
        public Rectangle2D getBounds() {
            return IlvGraphicUtil.addToRect(minAnnotation.getBounds(null),
                                            maxAnnotation.getBounds(null));
        }

        public String[] getCSSAttributes() {
            return  new String[] { minProperty, maxProperty };
        }
    }

    private final class WindowItem extends ThresholdItem {
        private IlvScaleAnnotation xMinAnnotation;
        private IlvScaleAnnotation xMaxAnnotation;
        private IlvScaleAnnotation yMinAnnotation;
        private IlvScaleAnnotation yMaxAnnotation;
        private String xMinProperty, xMaxProperty, yMinProperty, yMaxProperty;

        public WindowItem(String xMinProperty, String xMaxProperty,
                          String yMinProperty, String yMaxProperty) {
            // All four annotations start at the current window bounds, in the same order as the
            // property names.
            IlvDataWindow dw = getDataWindow();
            this.xMinAnnotation = new IlvScaleAnnotation(dw.xRange.min);
            this.xMaxAnnotation = new IlvScaleAnnotation(dw.xRange.max);
            this.yMinAnnotation = new IlvScaleAnnotation(dw.yRange.min);
            this.yMaxAnnotation = new IlvScaleAnnotation(dw.yRange.max);

            this.xMinProperty = xMinProperty;
            this.xMaxProperty = xMaxProperty;
            this.yMinProperty = yMinProperty;
            this.yMaxProperty = yMaxProperty;

            registerAnnotations(new IlvScaleAnnotation[] { xMinAnnotation,
                    xMaxAnnotation, yMinAnnotation, yMaxAnnotation });
        }

        /**
         * The scale argument is not used here. X bounds go on the chart's X scale and Y bounds on
         * the Y scale at the axis index, and each pair is skipped if its scale is null. Removal
         * takes each annotation off whichever scale it reports being on.
         */
        public void updateAnnotation(IlvScale scale, boolean on) {
            if (on) {
                IlvScale xScale = getChart().getXScale();
                if (xScale != null) {
                    xScale.addAnnotation(xMinAnnotation);
                    xScale.addAnnotation(xMaxAnnotation);
                }
                IlvScale yScale = getChart().getYScale(getAxisIndex());
                if (yScale != null) {
                    yScale.addAnnotation(yMinAnnotation);
                    yScale.addAnnotation(yMaxAnnotation);
                }
            } else {
                if (xMinAnnotation.getScale() != null) {
                    xMinAnnotation.getScale().removeAnnotation(
                        xMinAnnotation);
                }
                if (xMaxAnnotation.getScale() != null) {
                    xMaxAnnotation.getScale().removeAnnotation(
                        xMaxAnnotation);
                }
                if (yMinAnnotation.getScale() != null) {
                    yMinAnnotation.getScale().removeAnnotation(
                        yMinAnnotation);
                }
                if (yMaxAnnotation.getScale() != null) {
                    yMaxAnnotation.getScale().removeAnnotation(
                        yMaxAnnotation);
                }
            }
        }

        /**
         * A hit on any one of the four annotations counts.
         */
        public boolean contains(int x, int y) {
            return xMinAnnotation.getBounds(null).contains(x, y) ||
                xMaxAnnotation.getBounds(null).contains(x, y) ||
                yMinAnnotation.getBounds(null).contains(x, y) ||
                yMaxAnnotation.getBounds(null).contains(x, y);
        }

        public void updateValue() {
            IlvDataWindow dw = getDataWindow();

            xMinAnnotation.setValue(dw.xRange.min);
            xMaxAnnotation.setValue(dw.xRange.max);
            yMinAnnotation.setValue(dw.yRange.min);
            yMaxAnnotation.setValue(dw.yRange.max);
        }

        /**
         * Sets four properties on each matched data set. For example, a window of x 0..10 and y
         * -5..5 writes 0.0, 10.0, -5.0 and 5.0 in that order.
         */
        public void updateSeries(List<IlvDataSet> v, PropertyOperation op) {
            int size = v.size();
            IlvDataWindow dw = getDataWindow();

            for (int i = 0; i < size; i++) {
                op.updateProperty(v.get(i), xMinProperty, new Double(dw.xRange.min), true);
                op.updateProperty(v.get(i), xMaxProperty, new Double(dw.xRange.max), true);
                op.updateProperty(v.get(i), yMinProperty, new Double(dw.yRange.min), true);
                op.updateProperty(v.get(i), yMaxProperty, new Double(dw.yRange.max), true);
            }
        }

        /**
         * Joins the X pair and the Y pair separately, then joins the two results.
         */
        public Rectangle2D getBounds() {
            return IlvGraphicUtil.addToRect(IlvGraphicUtil.addToRect(
                                                xMinAnnotation.getBounds(null),
                                                xMaxAnnotation.getBounds(null)),
                                            IlvGraphicUtil.addToRect(
                                                yMinAnnotation.getBounds(null),
                                                yMaxAnnotation
                                                    .getBounds(null)));
        }
        
        public String[] getCSSAttributes() {
            return  new String[] { xMinProperty, xMaxProperty, yMinProperty, yMaxProperty };
        }
    }


    /**
     * Gives each annotation's label a white background and a blue line border. Each item
     * constructor calls this once.
     */
    private void registerAnnotations(IlvScaleAnnotation annotations[]) {
        for (int i = 0; i < annotations.length; i++) {
            IlvLabelRenderer lr = annotations[i].getLabelRenderer();
            lr.setBackground(Color.white);
            lr.setBorder(BorderFactory.createLineBorder(Color.blue));
        }
    }

    /**
     * The count starts at 1 because a Ref is created only for the first indicator that requests
     * the chart's interactor.
     */
    private static class Ref {
        IlvChartInteractor interactor;
        int count = 1;
    }

    // One interactor is shared per chart; the count tracks how many indicators use it.
    private static
        void updateInteractor(IlvChart chart, boolean on) {
        // Example: two interactive indicators connect to one chart, so the count goes to 1 and
        // then 2. Disconnecting one leaves 1 and the interactor stays. Disconnecting the second
        // brings the count to 0, which removes the interactor from the chart and drops the map
        // entry. Turning off a chart that has no entry does nothing.
        Ref ref = interactorRefs.get(chart);
        if (on) {
            if (ref != null) {
                ref.count++;
            } else {
                ref = new Ref();
                ref.interactor = new IlvChartDataIndicatorInteractor();
                ref.interactor.setPriority(1000);
                interactorRefs.put(chart, ref);
                chart.addInteractor(ref.interactor);
            }

        } else if (ref != null) {
            ref.count--;
            if (ref.count == 0) {
                chart.removeInteractor(ref.interactor);
                interactorRefs.remove(chart);
            }
        }
    }
}
