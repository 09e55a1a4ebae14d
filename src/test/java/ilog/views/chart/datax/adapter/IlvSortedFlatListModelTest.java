/*
 * Checks sorted views: IlvSortedFlatListModel over a list and IlvFlatSetToFlatListModel over a
 * set. Both keep their objects ordered by a comparator, or by the objects themselves when it is
 * null. A value change that moves an object becomes, in one batch, a removal at its old place and
 * an add at its new one. Batched adds and removes are reported as runs of adjacent positions.
 * byValue orders objects by column 0, and values reads column 0 of each object.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.set.IlvDefaultFlatSetModel;
import ilog.views.chart.datax.IlvObjectModelWithColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvSortedFlatListModelTest {

    static Comparator<Object> byValue(IlvObjectModelWithColumns model) {
        // Reads the model at each comparison, so the ordering follows the current values.
        return (a, b) -> Double.compare(model.getDoubleAt(a, 0), model.getDoubleAt(b, 0));
    }

    static List<Double> values(IlvObjectModelWithColumns model, List<?> objects) {
        List<Double> values = new ArrayList<>();
        for (Object o : objects) {
            values.add(model.getDoubleAt(o, 0));
        }
        return values;
    }

    @Test
    void sortedViewsOfAListAndOfASet() {
        IlvDefaultFlatListModel source = IlvFilteredFlatModelsTest.list("a", "b", "c");
        source.setDoubleAt(3, "a", 0);
        source.setDoubleAt(1, "b", 0);
        source.setDoubleAt(2, "c", 0);
        IlvSortedFlatListModel sorted = new IlvSortedFlatListModel(source, byValue(source));
        assertEquals(List.of(1.0, 2.0, 3.0), values(sorted, sorted.getObjects()));
        EventLog events = new EventLog();
        sorted.addFlatListModelListener(events);
        // a drops from 3 to 0, so inside one batch it leaves index 2 and comes back at index 0.
        source.setDoubleAt(0, "a", 0);
        assertEquals(List.of("BEFORE_DATA_CHANGE a 0", "BEGIN", "BEFORE_OBJECTS_REMOVED [a] 2",
                             "OBJECTS_REMOVED [a] 2", "OBJECTS_ADDED [a] 0", "END"), events.take());
        assertEquals(List.of("a", "b", "c"), sorted.getObjects());

        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList("a", "b", "c"),
                                                                IlvFilteredFlatModelsTest.valueColumn());
        set.setDoubleAt(3, "a", 0);
        set.setDoubleAt(1, "b", 0);
        set.setDoubleAt(2, "c", 0);
        IlvFlatSetToFlatListModel setList = new IlvFlatSetToFlatListModel(set, byValue(set));
        assertEquals(List.of("b", "c", "a"), setList.getObjects());
        setList.addFlatListModelListener(events);
        // b moves from 1 to 2.5, which places it between c (2) and a (3): it leaves index 0 and
        // enters at index 1.
        set.setDoubleAt(2.5, "b", 0);
        assertEquals(List.of("BEFORE_DATA_CHANGE b 0", "BEGIN", "BEFORE_OBJECTS_REMOVED [b] 0",
                             "OBJECTS_REMOVED [b] 0", "OBJECTS_ADDED [b] 1", "END"), events.take());
        assertEquals(List.of("c", "b", "a"), setList.getObjects());
    }

    @Test
    void aChangeThatKeepsTheOrderIsADataChangeAndBatchesGoInRuns() {
        IlvDefaultFlatListModel source = IlvFilteredFlatModelsTest.list(3, 1, 2);
        // With a null comparator the objects 3, 1, 2 are ordered as themselves, giving 1, 2, 3.
        IlvSortedFlatListModel sorted = new IlvSortedFlatListModel(source, null);
        assertEquals(List.of(1, 2, 3), sorted.getObjects());
        EventLog events = new EventLog();
        sorted.addFlatListModelListener(events);
        // Changing object 2's value does not affect this ordering, so only the before and after
        // data events follow.
        source.setDoubleAt(7, 2, 0);
        // Of the new objects, 0 goes to position 0, and 4 and 5 land next to each other at 4 and
        // 5, so they form one run "[4, 5] 4".
        source.insertObjects(new Object[] { 0, 5, 4 }, 1);
        assertEquals(List.of(0, 1, 2, 3, 4, 5), sorted.getObjects());
        // Positions account for earlier removals in the batch: once 0 is gone from index 0, object
        // 5 is at index 4 of 1..5.
        source.removeObjects(new Object[] { 0, 5 }, 1);
        assertEquals(List.of("BEFORE_DATA_CHANGE 2 0", "DATA_CHANGED 2 0",
                             "BEGIN", "OBJECTS_ADDED [0] 0", "OBJECTS_ADDED [4, 5] 4", "END",
                             "BEGIN", "BEFORE_OBJECTS_REMOVED [0] 0", "OBJECTS_REMOVED [0] 0",
                             "BEFORE_OBJECTS_REMOVED [5] 4", "OBJECTS_REMOVED [5] 4", "END"), events.take());
        assertEquals(List.of(1, 2, 3, 4), sorted.getObjects());
    }

    @Test
    void aSetViewSortsAddedObjectsAndRemovesThemWhereTheyStand() {
        IlvDefaultFlatSetModel set = new IlvDefaultFlatSetModel(Arrays.asList(5, 1),
                                                                IlvFilteredFlatModelsTest.valueColumn());
        IlvFlatSetToFlatListModel list = new IlvFlatSetToFlatListModel(set, null);
        EventLog events = new EventLog();
        list.addFlatListModelListener(events);
        // Starting from 1, 5: adding 0 at 0 gives 0,1,5; 3 then goes to 2 and 7 to 4; none are
        // adjacent, so there are three runs.
        set.addObjects(new Object[] { 7, 3, 0 });
        // From 0,1,3,5,7, the objects 0 and 1 leave together at 0, and 7 is then at index 2 of
        // 3,5,7.
        set.removeObjects(new Object[] { 0, 1, 7 });
        assertEquals(List.of("BEGIN", "OBJECTS_ADDED [0] 0", "OBJECTS_ADDED [3] 2", "OBJECTS_ADDED [7] 4", "END",
                             "BEGIN", "BEFORE_OBJECTS_REMOVED [0, 1] 0", "OBJECTS_REMOVED [0, 1] 0",
                             "BEFORE_OBJECTS_REMOVED [7] 2", "OBJECTS_REMOVED [7] 2", "END"), events.take());
        assertEquals(List.of(3, 5), list.getObjects());
    }
}
