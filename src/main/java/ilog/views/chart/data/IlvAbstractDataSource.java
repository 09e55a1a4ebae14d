package ilog.views.chart.data;

import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A base class for data sources: it holds the list of data sets and
 * notifies the listeners when data sets are added or removed.
 */
public abstract class IlvAbstractDataSource implements IlvDataSource {

    /**
     * The data sets of this source.
     */
    protected DataSetList dataSetList = new DataSetList();

    private final ArrayList<DataSourceListener> listeners =
        new ArrayList<DataSourceListener>();

    /**
     * The list of the data sets of a source. Each change notifies the
     * listeners of the source.
     */
    protected class DataSetList {
        private final ArrayList<IlvDataSet> sets = new ArrayList<IlvDataSet>();

        /**
         * Adds a data set at the end of the list.
         */
        public void addDataSet(IlvDataSet set) {
            addDataSet(sets.size(), set);
        }

        /**
         * Adds a data set at the given index.
         */
        public void addDataSet(int index, IlvDataSet set) {
            sets.add(index, set);
            fireDataSourceEvent(0, index, index, null);
        }

        /**
         * Removes the data set at the given index.
         */
        public void removeDataSet(int index) {
            IlvDataSet[] old = getDataSets();
            sets.remove(index);
            fireDataSourceEvent(1, index, index, old);
        }

        /**
         * Replaces the data set at the given index.
         */
        public void setDataSet(int index, IlvDataSet set) {
            removeDataSet(index);
            addDataSet(index, set);
        }

        /**
         * Returns the data set at the given position, <code>null</code> if
         * the position is out of range.
         */
        public IlvDataSet getDataSetAtPosition(int pos) {
            return pos >= 0 && pos < sets.size() ? sets.get(pos) : null;
        }

        /**
         * Replaces the data set at the given position; does nothing if the
         * position is out of range.
         */
        public void setDataSetAtPosition(int pos, IlvDataSet set) {
            if (pos >= 0 && pos < sets.size())
                setDataSet(pos, set);
        }

        IlvDataSet[] getDataSets() {
            return sets.toArray(new IlvDataSet[sets.size()]);
        }

        void init(IlvDataSet[] newSets) {
            if (!sets.isEmpty()) {
                IlvDataSet[] old = getDataSets();
                sets.clear();
                fireDataSourceEvent(1, 0, old.length - 1, old);
            }
            if (newSets.length > 0) {
                sets.addAll(Arrays.asList(newSets));
                fireDataSourceEvent(0, 0, newSets.length - 1, null);
            }
        }
    }

    /**
     * Replaces all the data sets of this source.
     */
    protected void initDataSets(IlvDataSet[] sets) {
        dataSetList.init(sets);
    }

    private void fireDataSourceEvent(int type, int first, int last, IlvDataSet[] old) {
        DataSourceEvent event = new DataSourceEvent(this, type, first, last, old);
        DataSourceListener[] ls;
        synchronized (listeners) {
            ls = listeners.toArray(new DataSourceListener[listeners.size()]);
        }
        for (DataSourceListener l : ls)
            l.dataSourceChanged(event);
    }

    public int getDataSetCount() { return dataSetList.sets.size(); }

    public IlvDataSet[] getDataSets() { return dataSetList.getDataSets(); }

    public Iterator<IlvDataSet> getDataSetIterator() {
        return Arrays.asList(getDataSets()).iterator();
    }

    public IlvDataSet getDataSet(int index) { return dataSetList.sets.get(index); }

    public int getDataSetIndex(IlvDataSet set) { return dataSetList.sets.indexOf(set); }

    public boolean containsDataSet(IlvDataSet set) { return getDataSetIndex(set) >= 0; }

    public void setDataSet(int index, IlvDataSet set) { dataSetList.setDataSet(index, set); }

    public void setDataSets(IlvDataSet[] sets) { initDataSets(sets); }

    public void addDataSet(int index, IlvDataSet set) { dataSetList.addDataSet(index, set); }

    public void addDataSet(IlvDataSet set) { dataSetList.addDataSet(set); }

    public void addDataSourceListener(DataSourceListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeDataSourceListener(DataSourceListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }
}
