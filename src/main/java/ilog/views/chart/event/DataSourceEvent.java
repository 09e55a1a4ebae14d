package ilog.views.chart.event;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.util.EventObject;

/**
 * An event that notifies that data sets were added to (type 0) or
 * removed from (type 1) a data source. The indexes give the range of the
 * data sets concerned: in the new list for an addition, in the old list
 * for a removal.
 */
public class DataSourceEvent extends EventObject {

    private final int type;
    private final int firstIdx;
    private final int lastIdx;
    private final IlvDataSet[] oldDataSets;

    /**
     * Creates a new event.
     * @param source The data source that changed.
     * @param type 0 for data sets added, 1 for data sets removed.
     * @param firstIdx The index of the first data set concerned.
     * @param lastIdx The index of the last data set concerned.
     * @param oldDataSets The data sets of the source before a removal.
     */
    public DataSourceEvent(IlvDataSource source, int type,
                           int firstIdx, int lastIdx,
                           IlvDataSet[] oldDataSets) {
        super(source);
        this.type = type;
        this.firstIdx = firstIdx;
        this.lastIdx = lastIdx;
        this.oldDataSets = oldDataSets;
    }

    /**
     * Returns the type of the event: 0 added, 1 removed.
     */
    public int getType() { return type; }

    /**
     * Returns the index of the first data set concerned.
     */
    public int getFirstIdx() { return firstIdx; }

    /**
     * Returns the index of the last data set concerned.
     */
    public int getLastIdx() { return lastIdx; }

    /**
     * Returns the data sets of the source before a removal, indexed by
     * their old position; <code>null</code> for an addition.
     */
    public IlvDataSet[] getOldDataSets() { return oldDataSets; }
}
