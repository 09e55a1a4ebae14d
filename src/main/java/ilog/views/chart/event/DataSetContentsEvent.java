package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;

import java.util.EventObject;

/**
 * An event that notifies a change in the contents of a data set.
 * The type of the event is one of: -2 batch begins, -1 batch ends,
 * 1 data about to change, 2 data changed (after a type 1 event),
 * 3 data changed, 4 data added, 5 data labels changed, 6 full update.
 * The indexes give the range of the points concerned.
 */
public class DataSetContentsEvent extends EventObject {

    private final int type;
    private final int firstIdx;
    private final int lastIdx;

    /**
     * Creates a full update event (type 6).
     * @param dataSet The data set that changed.
     */
    public DataSetContentsEvent(IlvDataSet dataSet) {
        this(dataSet, 6, 0);
    }

    /**
     * Creates an event of the given type concerning a single point.
     * @param dataSet The data set that changed.
     * @param type The event type.
     * @param index The index of the point.
     */
    public DataSetContentsEvent(IlvDataSet dataSet, int type, int index) {
        this(dataSet, type, index, index);
    }

    /**
     * Creates an event of the given type concerning the points from
     * <code>firstIdx</code> to <code>lastIdx</code>.
     * @param dataSet The data set that changed.
     * @param type The event type.
     * @param firstIdx The index of the first point.
     * @param lastIdx The index of the last point.
     */
    public DataSetContentsEvent(IlvDataSet dataSet, int type,
                                int firstIdx, int lastIdx) {
        super(dataSet);
        this.type = type;
        this.firstIdx = firstIdx;
        this.lastIdx = lastIdx;
    }

    /**
     * Returns the data set that changed.
     */
    public IlvDataSet getDataSet() { return (IlvDataSet) getSource(); }

    /**
     * Returns the type of the event.
     */
    public int getType() { return type; }

    /**
     * Returns the index of the first point concerned.
     */
    public int getFirstIdx() { return firstIdx; }

    /**
     * Returns the index of the last point concerned.
     */
    public int getLastIdx() { return lastIdx; }
}
