package ilog.views.chart;

import java.io.Serializable;

/**
 * An interval of double values, from {@link #min} to {@link #max} inclusive.
 * An interval whose <code>min</code> is greater than its <code>max</code> is
 * empty.
 */
@SuppressWarnings("serial")
public class IlvDataInterval implements Serializable {

    /**
     * The lower bound.
     */
    public double min;

    /**
     * The upper bound.
     */
    public double max;

    /**
     * Creates an empty interval.
     */
    public IlvDataInterval() {
        empty();
    }

    /**
     * Creates the interval [min,max].
     */
    public IlvDataInterval(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Creates a copy of the given interval.
     */
    public IlvDataInterval(IlvDataInterval interval) {
        this(interval.min, interval.max);
    }

    /**
     * Returns the lower bound.
     */
    public double getMin() {
        return min;
    }

    /**
     * Returns the upper bound.
     */
    public double getMax() {
        return max;
    }

    /**
     * Returns the value halfway between the bounds.
     */
    public double getMiddle() {
        return (min + max) / 2;
    }

    /**
     * Returns <code>max - min</code>.
     */
    public double getLength() {
        return max - min;
    }

    /**
     * Sets the bounds.
     */
    public void set(double min, double max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Makes this interval empty.
     */
    public void empty() {
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
    }

    /**
     * Tests whether <code>min &lt;= x &lt;= max</code>.
     */
    public boolean isInside(double x) {
        return min <= x && x <= max;
    }

    /**
     * Tests whether <code>x</code> is lower than the lower bound.
     */
    public boolean isBefore(double x) {
        return x < min;
    }

    /**
     * Tests whether <code>x</code> is greater than the upper bound.
     */
    public boolean isAfter(double x) {
        return x > max;
    }

    /**
     * Tests whether the given interval lies within this one.
     */
    public boolean contains(IlvDataInterval interval) {
        return min <= interval.min && interval.max <= max;
    }

    /**
     * Extends this interval so that it also covers the given one. An empty
     * interval adds nothing.
     */
    public void add(IlvDataInterval interval) {
        if (interval.min <= interval.max) {
            min = Math.min(min, interval.min);
            max = Math.max(max, interval.max);
        }
    }

    /**
     * Restricts this interval to its intersection with the given one; it
     * becomes empty when they do not meet.
     */
    public void intersection(IlvDataInterval interval) {
        min = Math.max(min, interval.min);
        max = Math.min(max, interval.max);
        if (min > max) {
            empty();
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof IlvDataInterval)) {
            return false;
        }
        IlvDataInterval other = (IlvDataInterval) obj;
        return this == other || (min == other.min && max == other.max);
    }

    @Override
    public int hashCode() {
        // Adding 0.0 maps -0.0 to 0.0, which equals treats alike.
        return 31 * Double.hashCode(min + 0.0) + Double.hashCode(max + 0.0);
    }
}
