/*
 * Checks IlvCountedBitSet through its IlvDynamicIntSet implementation: inserts and removes that
 * shift positions, the set-bit count after single and bulk changes, rank lookups, and the
 * iterator. Results are compared with equals against sets built by bits and against a
 * java.util.BitSet.
 */
package ilog.views.chart.util.internal.intset;

import static org.junit.jupiter.api.Assertions.*;

import java.util.BitSet;

import org.junit.jupiter.api.Test;

class IlvCountedBitSetTest {

    private static IlvCountedBitSet bits(int... values) {
        IlvCountedBitSet s = new IlvDynamicIntSet();
        for (int v : values) {
            s.set(v);
        }
        return s;
    }

    @Test
    void insertOpensAClearedGapAndRemoveClosesIt() {
        IlvCountedBitSet s = bits(2, 5, 63);
        // insert(3, 2) opens two cleared positions at 3, so bits at 3 and above move up by 2 (5 to
        // 7, 63 to 65) while 2 stays put.
        s.insert(3, 2);
        assertEquals(bits(2, 7, 65), s);
        assertEquals(3, s.getBitCount());
        // remove(2, 3) drops positions 2 to 4, so the bit at 2 is lost, and 7 moves to 4 and 65 to
        // 62.
        s.remove(2, 3);
        assertEquals(bits(4, 62), s);
        assertEquals(2, s.getBitCount());
        s.insert(0, 0);
        assertEquals(bits(4, 62), s);
    }

    @Test
    void countFollowsSingleAndBulkChanges() {
        // Setting 1 twice counts once, and clearing bit 2, which was never set, leaves the count
        // at 2.
        IlvCountedBitSet s = bits(1, 1, 3);
        assertEquals(2, s.getBitCount());
        s.clear(2);
        assertEquals(2, s.getBitCount());
        BitSet other = new BitSet();
        other.set(3);
        other.set(8);
        // 3 is already set, so or adds only 8; andNot then clears both 3 and 8, leaving {1}.
        s.or(other);
        assertEquals(3, s.getBitCount());
        s.andNot(other);
        assertEquals(1, s.getBitCount());
        // The clone keeps its own count after the original is cleared.
        IlvIntSet copy = (IlvIntSet) s.clone();
        s.clear();
        assertEquals(0, s.getBitCount());
        assertEquals(1, copy.getBitCount());
        assertEquals(s, new BitSet());
    }

    @Test
    void ranksAndIterator() {
        IlvCountedBitSet s = bits(2, 5, 7);
        // getIndexOf gives the rank of a set bit and -1 for a bit that is not set;
        // getBitCountBefore(6) counts 2 and 5.
        assertEquals(1, s.getIndexOf(5));
        assertEquals(-1, s.getIndexOf(6));
        assertEquals(2, s.getBitCountBefore(6));
        // With three bits, only ranks 0 to 2 exist.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> s.getElementAt(3));
        IlvIntIterator it = s.iterator();
        assertEquals(2, it.next());
        it.remove();
        assertThrows(IllegalStateException.class, it::remove);
        assertEquals(5, it.next());
        assertEquals(7, it.next());
        assertFalse(it.hasNext());
        assertEquals(bits(5, 7), s);
        assertEquals(2, s.getBitCount());
    }
}
