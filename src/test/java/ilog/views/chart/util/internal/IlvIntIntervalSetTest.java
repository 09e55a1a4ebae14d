/*
 * Checks IlvIntIntervalSet, which holds integers as disjoint closed intervals, and gives
 * IlvCountedBitSet a first check. The tests change sets with add and remove on inclusive bounds,
 * then compare the rendered interval list, so each expected string shows directly how intervals
 * merged, split or vanished. Here size counts intervals, not integers.
 */
package ilog.views.chart.util.internal;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.util.internal.intset.IlvCountedBitSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class IlvIntIntervalSetTest {

    /**
     * Writes each interval as "[first,last]" in iteration order; an empty set gives an empty
     * string. The expected strings rely on the iterator giving ascending order.
     */
    private static String intervals(IlvIntIntervalSet set) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<IlvIntInterval> it = set.intervalIterator(); it.hasNext();) {
            IlvIntInterval i = it.next();
            sb.append('[').append(i.getFirst()).append(',').append(i.getLast()).append(']');
        }
        return sb.toString();
    }

    @Test
    void intervalsMergeAndBitsShift() {
        IlvIntIntervalSet set = new IlvIntIntervalSet();
        set.add(3, 5);
        // 6 follows 5 directly, so intervals that only touch are joined: [3,5] and [6,8] become
        // [3,8].
        set.add(6, 8);
        assertEquals(1, set.size());
        assertEquals("[3,8]", intervals(set));

        IlvCountedBitSet bits = new IlvCountedBitSet();
        bits.set(2);
        bits.set(5);
        bits.set(7);
        assertEquals(3, bits.getBitCount());
        assertEquals(5, bits.getElementAt(1));
        // remove(3, 2) drops positions 3 and 4 and moves higher bits down by 2, so {2, 5, 7}
        // becomes {2, 3, 5}.
        bits.remove(3, 2);
        assertEquals("{2, 3, 5}", bits.toString());
    }

    @Test
    void addInsertsExtendsAndSwallows() {
        IlvIntIntervalSet set = new IlvIntIntervalSet();
        set.add(10, 12);
        set.add(0, 2);
        set.add(5, 6);
        assertEquals("[0,2][5,6][10,12]", intervals(set));
        // 4 touches [5,6] from below but not [0,2], because 3 stays out, so only [5,6] grows.
        set.add(4, 4);
        assertEquals("[0,2][4,6][10,12]", intervals(set));
        // [1,9] overlaps [0,2] and [4,6] and ends next to [10,12], so all three merge into [0,12].
        set.add(1, 9);
        assertEquals("[0,12]", intervals(set));
        // A range already inside an interval changes nothing.
        set.add(3, 5);
        assertEquals("[0,12]", intervals(set));
        set.add(-5, 20);
        assertEquals("[-5,20]", intervals(set));
    }

    @Test
    void removeSplitsShortensAndDeletes() {
        IlvIntIntervalSet set = new IlvIntIntervalSet();
        set.add(0, 9);
        set.remove(3, 5);
        assertEquals("[0,2][6,9]", intervals(set));
        set.add(20, 25);
        // [2,21] cuts the last point off [0,2], removes [6,9] whole and cuts the first two points
        // off [20,25].
        set.remove(2, 21);
        assertEquals("[0,1][22,25]", intervals(set));
        // Removing a range that holds no members leaves the set as it was.
        set.remove(10, 15);
        assertEquals("[0,1][22,25]", intervals(set));
        set.remove(22, 22);
        // The first call trims 22; the second covers all of [0,1], so that interval goes.
        set.remove(-3, 1);
        assertEquals("[23,25]", intervals(set));
        set.remove(0, 30);
        assertEquals(0, set.size());
    }

    @Test
    void manyIntervalsAcrossNodes() {
        IlvIntIntervalSet set = new IlvIntIntervalSet();
        List<Integer> starts = new ArrayList<>();
        // Starts 0, 3, …, 597 with two members each leave every k with k % 3 == 2 out, so no two
        // intervals touch. The shuffled order puts inserts before, after and between existing
        // intervals.
        for (int i = 0; i < 200; i++) {
            starts.add(3 * i);
        }
        Collections.shuffle(starts, new Random(7));
        for (int s : starts) {
            set.add(s, s + 1);
        }
        assertEquals(200, set.size());
        for (int k = 0; k < 600; k++) {
            assertEquals(k % 3 != 2, set.contains(k), "contains " + k);
        }
        // Covers [30,31] to [297,298] and touches [300,301], so 91 intervals become one.
        set.add(30, 299);
        assertEquals(200 - 91 + 1, set.size());
        assertTrue(set.contains(301));
        assertFalse(set.contains(29));
        // 100 lies inside the merged [30,301], so removing it splits that interval into [30,99]
        // and [101,301], which adds one to the count.
        set.remove(100, 100);
        assertFalse(set.contains(100));
        assertTrue(set.contains(99) && set.contains(101));
        assertEquals(200 - 91 + 2, set.size());
    }

    @Test
    void iteratorRemovesAndFailsFast() {
        IlvIntIntervalSet set = new IlvIntIntervalSet();
        set.add(0, 1);
        set.add(5, 6);
        Iterator<IlvIntInterval> it = set.intervalIterator();
        it.next();
        it.remove();
        // A second remove without a new call to next is refused.
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals("[5,6]", intervals(set));
        Iterator<IlvIntInterval> stale = set.intervalIterator();
        set.add(9, 9);
        // An iterator made before the add fails on its next call, even though it had not yet
        // returned anything.
        assertThrows(ConcurrentModificationException.class, stale::next);
        set.clear();
        assertEquals(0, set.size());
        assertFalse(set.contains(5));
    }
}
