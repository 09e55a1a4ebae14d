package ilog.views.chart;

/**
 * A transformer that performs a local zoom.
 * <p>
 * This transformer maps the data interval to a given one.
 * It displays the referenced local zoom.
 * It has different behaviors depending on whether data values are
 * inside, before or after the local zoom data range.
 * If they are inside, they are positioned
 * inside the target range, proportionally to their position between
 * the local zoom data range bounds.
 * If they are before the local zoom data range, they are either clipped if the zoom is not continuous,
 * or positioned between the chart's min bound and the target range if the continuous mode is enabled.
 * If they are after the local zoom data range, they are either clipped if the zoom is not continuous,
 * or positioned between target range and the chart's max bound if the continuous mode is enabled.
 * @see #setContinuous(boolean)
 */
public class IlvLocalZoomAxisTransformer extends IlvAxisTransformer
{
    private IlvDataInterval dataRange;
    private double zoomFactor;
    private boolean continuousMode;

    /**
     * Creates an axis transformer that zooms the data values of a range.
     * @param zoomRange The range to zoom on.
     * @param zoomFactor The zoom factor.
     * @param continuous Tells whether the zoom is continuous or not.
     * @see #setContinuous(boolean)
     */
    public IlvLocalZoomAxisTransformer(IlvDataInterval zoomRange, double zoomFactor, boolean continuous){
        this(zoomRange.min, zoomRange.max, zoomFactor, continuous);
    }

    /**
     * Creates an axis transformer that zooms the data values of a range.
     * @param min The minimum of the range to zoom on.
     * @param max The maximum of the range to zoom on.
     * @param zoomFactor The zoom factor.
     * @param continuous Tells whether the zoom is continuous or not.
     * @see #setContinuous(boolean)
     */
    public IlvLocalZoomAxisTransformer(double min, double max, double zoomFactor, boolean continuous){
        dataRange = new IlvDataInterval(min, max);
        this.zoomFactor = zoomFactor;
        continuousMode = continuous;
    }

    /**
     * Returns the range being zoomed.
     * @return the range in data space.
     */
    public final IlvDataInterval getZoomRange() {
        return new IlvDataInterval(dataRange);
    }

    /**
     * Sets the range to zoom on.
     * <p>If the new range is not compatible with the current zoom factor
     * or if the new range is not in the axis visible range, then nothing
     * will be performed.</p>
     * @param dataRangeLowerBound The minimum of the range in data space.
     * @param dataRangeUpperBound The maximum of the range in data space.
     * @return true if the new range has been performed, otherwise false.
     */
    public boolean setZoomRange(double dataRangeLowerBound, double dataRangeUpperBound) {
        if (dataRangeLowerBound > dataRangeUpperBound) { // prevents the range from being inverted
            return false;
        }
        if (getAxis() != null) {
            double oldMinValue = dataRange.getMin();
            double oldMaxValue = dataRange.getMax();
            dataRange.set(dataRangeLowerBound, dataRangeUpperBound);
            if (!getAxis().getVisibleRange().contains(dataRange)) {
                // coordinates do not fit inside chart bounds, rollback
                dataRange.set(oldMinValue, oldMaxValue);
                return false;
            }
        } else {
            dataRange.set(dataRangeLowerBound, dataRangeUpperBound);
        }
        transformerChanged();
        return true;
    }

    /**
     * Returns the zoom factor. The zoom factor is the number of times the data is zoomed.
     * For example, if the zoom factor is 2, the visible values will be displayed twice bigger.
     * @return the zoom factor.
     */
    public final double getZoomFactor() {
        return zoomFactor;
    }

    /**
     * Sets the zoom factor.
     * <p>If the new factor results in some data values being out of the axis visible range,
     * then nothing will be performed.</p>
     * @param zoomFactor The new zoom factor.
     * @return true if the zoom factor has been performed, otherwise false.
     * @see #getZoomFactor()
     */
    public boolean setZoomFactor(double zoomFactor) {
        if (zoomFactor < 1) {
            return false;
        }
        if (getAxis() != null) {
            double oldZoomFactor = this.zoomFactor;
            this.zoomFactor = zoomFactor;
            double middle = dataRange.getMiddle();
            double half = zoomFactor * dataRange.getLength() / 2d;
            IlvDataInterval transformedRange =
                new IlvDataInterval(middle - half, middle + half);
            if (! getAxis().getVisibleRange().contains(transformedRange) ) {
                // coordinates do not fit inside chart bounds, rollback
                this.zoomFactor = oldZoomFactor;
                return false;
            }
            transformerChanged();
        } else {
            this.zoomFactor = zoomFactor;
        }
        return true;
    }

    /**
     * Tells whether the mode of this transformer is continuous or not.
     * @return true if the mode is continuous, otherwise false.
     */
    public final boolean isContinuous() {
        return continuousMode;
    }

    /**
     * Sets whether the mode of this transformer is continuous or not.
     * With continuous zooming, the two parts outside the range are transformed
     * so that the whole data space (outside chart bounds) is visible.
     * With non continuous zooming, data values below the range are clipped to the minimum
     * of the transformed range and vice versa.
     * @param continuousMode The new continuous mode.
     * @see #isContinuous()
     */
    public void setContinuous(boolean continuousMode){
        if (continuousMode != this.continuousMode) {
            this.continuousMode = continuousMode;
            transformerChanged();
        }
    }

    /**
     * Returns the range of the zoom in data space.
     * @return the range of the zoom in data space.
     */
    public IlvDataInterval getTransformedRange() {
        double middle = dataRange.getMiddle();
        double half = zoomFactor * dataRange.getLength() / 2d;
      IlvDataInterval transformedRange =
          new IlvDataInterval(middle - half, middle + half);
      if (getAxis() != null) {
        transformedRange.intersection(getAxis().getVisibleRange());
      }
      return transformedRange;
    }

    /**
     * Apply the transformer on the given coordinate.
     * @param x The data coordinate to transform.
     * @throws IlvAxisTransformerException if the value to transform is not
     *          valid.
     * @return the transformed value
     * @see ilog.views.chart.IlvAxisTransformer#apply(double)
     */
    public double apply(double x) throws IlvAxisTransformerException {
        if ((zoomFactor == 1) || (dataRange.getLength() == 0.0)) {
            return x;
        }

        IlvDataInterval transformedRange = getTransformedRange();

        if (dataRange.isInside(x)) {
            //     zoomed range      my range
            // |--------------------|--------x"-------------------|
            // chart min   leftRange     x'    rightRange     chart max

            // x' = leftRange + (x - data min) * ratio
            // in which leftRange = z - zoomFactor * (my (max-min)) / 2
            // and rightRange = z + zoomFactor * (my (max-min)) / 2
            double ratio = transformedRange.getLength() / dataRange.getLength();
            x = transformedRange.getMin() + ratio * (x - dataRange.getMin());
        }
        else {
            if (isContinuous()) {

                // this action simulates this transformation :
                //
                //
                //                                                     visibleRange
                //                                         |-----------------------------------|
                //                                    transformedZoom   outside
                //             |---------|     |-----------------------------|   |---|
                //             |         |     |              ---            |   |   |
                //             |         |     |              / \            |   |   |        ___
                //             |         |     |             |   |           |   |   |     __|  /
                //             |         |     |             |   |           |   |   |    |    /
                //  0          |  data   |     |  transform  |   |   data    |   |data |   ||   /
                //             |         |     |    to       |   |           |   |...  |___||__/
                //             |         |     |             |   |           |   |     |         \
                //             |---------|     |-----------------------------|   |---|          \
                //   visibleRange    inside           inside              outside    outside     \
                //   = dataRange    zoomRange        zoomRange                                   |
                //                                   dataRange                                   |
                //                                                                               \


                IlvDataInterval visibleRange = getAxis().getVisibleRange();
                if(dataRange.isBefore(x)){
                    //               visibleRange
                    //    |--------------------------------|my range
                    // chart min   chart min    |     |   |-----x'----| chart max

                    // x' = chart min + (x - chart min) * (leftRange - chart min) / (data min - chart min)
                    // in which leftRange = z - zoomFactor * (my (max-min)) / 2
                    // and min and max are the data values of the current zoom range

                    if (dataRange.getMin() == visibleRange.getMin()) {
                        x = visibleRange.getMin(); //should go towards infinity
                    } else {
                        double leftRange = transformedRange.getMin();
                        x = visibleRange.getMin() + (x - visibleRange.getMin())
                                * (leftRange - visibleRange.getMin())
                                / (dataRange.getMin() - visibleRange.getMin());
                    }
                } else if (dataRange.isAfter(x)) {
                    //               visibleRange
                    //    |--------------------------------|my range
                    //        |        |    |----x'-----------|  chart max

                    // x' = rightRange + (x - data max) * (chart max - rightRange) / (chart max - data max)
                    // in which rightRange = z + zoomFactor * (my (max-min)) / 2
                    // and min and max are the data values of the current zoom range

                    if (visibleRange.getMax() == dataRange.getMax()) {
                        x = visibleRange.getMax();
                    } else {
                        double rightRange = transformedRange.getMax();
                        x = rightRange + (x - dataRange.getMax())
                                * (visibleRange.getMax() - rightRange)
                                / (visibleRange.getMax() - dataRange.getMax());
                    }
                }
                // else no modification. x is correctly positioned in data coordinate space.

            } else {
                if ( x >= transformedRange.getMin() &&  dataRange.isBefore(x)) {
                    x = transformedRange.getMin();
                } else if( dataRange.isAfter(x) &&  x <= transformedRange.getMax()) {
                    x = transformedRange.getMax();
                }
                // else no modification. x is correctly positionned in data coordinate space.
            }
        }

        return x;
    }

    /**
     * Transforms an array of coordinates in original data coordinate space into transformed
     * data coordinates. The results are stored into the original array to
     * save memory.
     * @param coords The coordinates to transform.
     * @param count The number of coordinates to transform.
     * @return The transformed coordinate (same array as <code>coords</code>).
     * @throws IlvAxisTransformerException if the value to transform is not
     *          valid.
     * @see #apply(double[], int)
     * @see IlvAxisTransformer#apply(double[], int)
     */
    public double[] apply(double[] coords, int count) throws IlvAxisTransformerException {
        if ((zoomFactor == 1) || (dataRange.getLength() == 0.0) ) {
            return coords;
        }

        IlvDataInterval transformedRange = getTransformedRange();
        double ratio = transformedRange.getLength() / dataRange.getLength();

        if (isContinuous()) {
            IlvDataInterval visibleRange = getAxis().getVisibleRange();

            double leftRatio = 0.0; // stays 0 when the zoom range starts at the visible minimum
            if(dataRange.getMin() != visibleRange.getMin()) {
                    leftRatio = (transformedRange.getMin() - visibleRange.getMin())
                            / (dataRange.getMin() - visibleRange.getMin());
            }
            double rightRatio = 0.0; // stays 0 when the zoom range ends at the visible maximum
            if(visibleRange.getMax() != dataRange.getMax()) {
                    rightRatio = (visibleRange.getMax() - transformedRange.getMax())
                        / (visibleRange.getMax() - dataRange.getMax());
            }

            for (int i = 0; i < count; i++) {
                double x = coords[i];

                if (dataRange.isInside(x)) {
                    coords[i] = transformedRange.getMin() + ratio * (x - dataRange.getMin());
                }
                else if (dataRange.isBefore(x)) {
                    double modifiedRatio = (x - visibleRange.getMin()) * leftRatio;
                    coords[i] = visibleRange.getMin() + modifiedRatio;
                }
                else if (dataRange.isAfter(x)) {
                    double modifiedRatio = (x - dataRange.getMax()) * rightRatio;
                    coords[i] = transformedRange.getMax() + modifiedRatio;
                }
            }
        }
        else {
            for (int i = 0; i < count; i++) {
                double x = coords[i];
                if (dataRange.isInside(x)) {
                    coords[i] = transformedRange.getMin() + ratio * (x - dataRange.getMin());
                }
                else if ( x >= transformedRange.getMin() &&  dataRange.isBefore(x)) {
                    coords[i] = transformedRange.getMin();
                }
                else if( dataRange.isAfter(x) &&  x <= transformedRange.getMax()) {
                    coords[i] = transformedRange.getMax();
                }
            }
        }
        return coords;
    }

    /**
     * Returns the inverse value of an apply operation.
     *
     * @param y The transformed data coordinate.
     * @throws IlvAxisTransformerException if the inverse transform of
     *         the inputed value cannot be performed
     * @return the original data coordinate.
     * @see ilog.views.chart.IlvAxisTransformer#inverse(double)
     */
    public double inverse(double y) throws IlvAxisTransformerException {
        if ((zoomFactor == 1) || (dataRange.getLength() == 0.0) ) {
            return y;
        }

        IlvDataInterval transformedRange = getTransformedRange();

        // coordinate inside the transformed range
        if (transformedRange.isInside(y)) {
            double ratio = transformedRange.getLength() /
                           dataRange.getLength();
            y = dataRange.getMin() + (y - transformedRange.getMin()) / ratio ;
        } else {
            if (isContinuous()) {
                IlvDataInterval visibleRange = getAxis().getVisibleRange();
                //     This transformation is the inverse of apply for continuous case.
                // Check apply to understand.
                //
                //                                                     visibleRange
                //                                         |-----------------------------------|
                //                                    transformedZoom   outside
                //             |---------|     |-----------------------------|   |---|
                //             |         |     |              ---            |   |   |
                //             |         |     |              / \            |   |   |        ___
                //             |         |     |             |   |           |   |   |     __|  /
                //             |         |     |             |   |           |   |   |    |    /
                //  0          |  data   |     |  transform  |   |   data    |   |data |   ||   /
                //             |         |     |    to       |   |           |   |...  |___||__/
                //             |         |     |             |   |           |   |     |         \
                //             |---------|     |-----------------------------|   |---|          \
                //   visibleRange    inside           inside              outside    outside     \
                //   = dataRange    zoomRange        zoomRange                                   |
                //                                   dataRange                                   |
                //                                                                               \

                if(transformedRange.isBefore(y)){
                    if (dataRange.getMin() == visibleRange.getMin()) {
                        y = visibleRange.getMin();
                    } else {
                        y = visibleRange.getMin() + (y - visibleRange.getMin())
                                / (transformedRange.getMin() - visibleRange.getMin())
                                * (dataRange.getMin() - visibleRange.getMin());
                    }
                } else if (transformedRange.isAfter(y)) {
                    if (visibleRange.getMax() == dataRange.getMax()) {
                        y = dataRange.getMax();
                    } else {
                        y = dataRange.getMax() + (y - transformedRange.getMax())
                                / (visibleRange.getMax() - transformedRange.getMax())
                                * (visibleRange.getMax() - dataRange.getMax());
                    }
                }

            } else {
                if (y == transformedRange.getMin()) {
                    y = dataRange.getMin();
                } else if (y == transformedRange.getMax()) {
                    y = dataRange.getMax();
                }
                // else no modification, y value correctly correspond to a data value
            }
        }
        return y;
    }

    /**
     * Validates the given range so that it contains the zoomed data range.
     * <p>
     * It modifies the range according to this constraint and returns
     * true if the range has been modified or false otherwise.
     * @param yRange The range to validate, in data coordinates.
     * @return true if the range is has been transformed, otherwise false.
     * @see IlvAxisTransformer#validateInterval(IlvDataInterval)
     */
    public boolean validateInterval(IlvDataInterval yRange) {
        if (!yRange.contains(dataRange)) {
            // events range must at least contain
            // the data range to allow chart bounds to
            // contain the data range after transformation.
            yRange.add(dataRange);
            return true;
        }
        return false;
    }
}
