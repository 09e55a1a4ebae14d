/*
 * Tests filtered list and set models that show only the source objects a filter accepts. They must
 * follow source inserts, edits and removals, and map source indices to their own. They must also
 * re-evaluate when the filter announces a change or is replaced, and send the resulting changes as
 * one event series. Parity is a switchable filter over integers, and list builds a one-column list
 * model whose objects are the rows themselves.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IlvFilteredFlatModelsTest {

    /** Keeps the even or the odd integers; telling it to switch notifies its listeners. */
    static class Parity implements IlvFilter {
        boolean even = true;
        final List<FilterListener> listeners = new ArrayList<>();

        /**
         * Casts every object to Integer, so it only works on integer rows.
         */
        public boolean evaluate(Object o) { return ((Integer) o % 2 == 0) == even; }
        public void addFilterListener(FilterListener l) { listeners.add(l); }
        public void removeFilterListener(FilterListener l) { listeners.remove(l); }

        void setEven(boolean even) {
            this.even = even;
            // Iterates over a copy, so a listener can remove itself during notification without
            // disturbing the loop.
            for (FilterListener l : new ArrayList<>(listeners)) {
                l.filterChanged(new FilterEvent(this));
            }
        }
    }

    static IlvDataColumnInfo[] valueColumn() {
        return new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("v", Double.class) };
    }

    static IlvDefaultFlatListModel list(Object... objects) {
        // Objects are inserted at index 0 in the order given; the single column v is typed Double.
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(valueColumn());
        model.insertObjects(objects, 0);
        return model;
    }

    @Test
    void liveFilterOnAListAndASet() {
        IlvDefaultFlatListModel source = list(1, 2, 3, 4);
        Parity even = new Parity();
        IlvFilteredFlatListModel filtered = new IlvFilteredFlatListModel(source, even);
        assertEquals(List.of(2, 4), filtered.getObjects());
        EventLog events = new EventLog();
        filtered.addFlatListModelListener(events);
        // 6 is even, so it appears at filtered index 2, after 2 and 4.
        source.addObject(6);
        assertEquals(List.of("OBJECTS_ADDED [6] 2"), events.take());
        // Switching the filter re-evaluates every source row, and the view becomes the odd ones.
        even.setEven(false);
        assertEquals(List.of(1, 3), filtered.getObjects());

        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList(1, 2, 3, 4), valueColumn());
        // Uses the same Parity instance, now set to odd, so the set starts with 1 and 3.
        IlvFilteredFlatSetModel filteredSet = new IlvFilteredFlatSetModel(set, even);
        assertEquals(Set.of(1, 3), Set.copyOf(filteredSet.getObjects()));
        // A fresh Parity keeps even numbers, so replacing the filter swaps the set's contents to 2
        // and 4.
        filteredSet.setFilter(new Parity());
        assertEquals(Set.of(2, 4), Set.copyOf(filteredSet.getObjects()));
    }

    @Test
    void aListFilterChangeSendsMergedRunsInOneSeries() {
        IlvDefaultFlatListModel source = list(1, 2, 3, 4, 6);
        Parity filter = new Parity();
        IlvFilteredFlatListModel filtered = new IlvFilteredFlatListModel(source, filter);
        EventLog events = new EventLog();
        filtered.addFlatListModelListener(events);
        // Going from [2, 4, 6] to [1, 3] walks the source in order and merges neighbouring rows of
        // the same kind: 1 added at 0, 2 removed at 1, 3 added at 1, then 4 and 6 removed together
        // at 2.
        filter.setEven(false);
        assertEquals(List.of("BEGIN", "OBJECTS_ADDED [1] 0",
                             "BEFORE_OBJECTS_REMOVED [2] 1", "OBJECTS_REMOVED [2] 1", "OBJECTS_ADDED [3] 1",
                             "BEFORE_OBJECTS_REMOVED [4, 6] 2", "OBJECTS_REMOVED [4, 6] 2", "END"), events.take());
        assertEquals(List.of(1, 3), filtered.getObjects());
    }

    @Test
    void aFilteredListMapsSourceIndicesAndDropsRejectedObjects() {
        IlvDefaultFlatListModel source = list(1, 2, 3, 4);
        IlvFilteredFlatListModel filtered = new IlvFilteredFlatListModel(source, new Parity());
        EventLog events = new EventLog();
        filtered.addFlatListModelListener(events);
        source.insertObjects(new Object[] { 5, 8, 7, 10 }, 1);   // [1, 5, 8, 7, 10, 2, 3, 4]
        // The edit to the rejected 3 sends nothing; only the edit to 4 is relayed.
        source.setDoubleAt(1.5, 3, 0);
        source.setDoubleAt(2.5, 4, 0);
        // Source index 5 maps to filtered index 2, where 2 and 4 sit; 3 is hidden, so only those
        // two are reported removed.
        source.removeObjects(new Object[] { 2, 3, 4 }, 5);
        // 1 was never visible, so removing it sends nothing.
        source.removeObject(1);
        assertEquals(List.of("OBJECTS_ADDED [8, 10] 0",
                             "BEFORE_DATA_CHANGE 4 0", "DATA_CHANGED 4 0",
                             "BEFORE_OBJECTS_REMOVED [2, 4] 2", "OBJECTS_REMOVED [2, 4] 2"), events.take());
        assertEquals(List.of(8, 10), filtered.getObjects());
    }

    @Test
    void aFilteredSetKeepsOnlyPassingObjectsAndTellsRemovalsFirst() {
        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList(1, 2), valueColumn());
        Parity filter = new Parity();
        IlvFilteredFlatSetModel filtered = new IlvFilteredFlatSetModel(set, filter);
        EventLog events = new EventLog();
        filtered.addFlatSetModelListener(events);
        // Only 4 passes the even filter, so only 4 is reported added.
        set.addObjects(new Object[] { 3, 4 });
        set.setDoubleAt(1, 3, 0);
        set.setDoubleAt(1, 4, 0);
        // 1 was hidden, so only the removal of 2 is reported.
        set.removeObjects(new Object[] { 1, 2 });
        assertEquals(List.of("OBJECTS_ADDED [4]", "BEFORE_DATA_CHANGE 4 0", "DATA_CHANGED 4 0",
                             "BEFORE_OBJECTS_REMOVED [2]", "OBJECTS_REMOVED [2]"), events.take());
        // Switching to odd sends the removal of 4 before the addition of 3, both inside one
        // series.
        filter.setEven(false);
        assertEquals(List.of("BEGIN", "BEFORE_OBJECTS_REMOVED [4]", "OBJECTS_REMOVED [4]", "OBJECTS_ADDED [3]", "END"),
                     events.take());
    }
}
