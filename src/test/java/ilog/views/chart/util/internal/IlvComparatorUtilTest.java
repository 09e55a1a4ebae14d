/*
 * Checks that IlvComparatorUtil.compare puts mixed values into one order: nulls, numbers of
 * different boxed types, comparable classes that are unrelated or related by subclassing,
 * comparable ties, plain objects, and primitives at their extremes. Each test calls the static
 * compare and asserts on either the sign or the exact value of the result.
 */
package ilog.views.chart.util.internal;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvComparatorUtilTest {

    @Test
    void mixedObjectsAndNulls() {
        // An Integer compared with a String gives exactly -1 here, not just some negative number.
        assertEquals(-1, IlvComparatorUtil.compare(1, "a"));
        assertEquals(0, IlvComparatorUtil.compare((Object) null, (Object) null));
        assertEquals(1, IlvComparatorUtil.compare("b", "a"));
    }

    @Test
    void rankThenTypeThenValue() {
        // The value decides between the two number types: the Integer 3 is above the Double 2.5.
        assertTrue(IlvComparatorUtil.compare(Integer.valueOf(3), Double.valueOf(2.5)) > 0);
        // Null sorts after a non-null String, and a plain object sorts before null, so null goes
        // last from either side.
        assertTrue(IlvComparatorUtil.compare(null, "a") > 0);
        assertTrue(IlvComparatorUtil.compare(new Object() { public String toString() { return "z"; } }, null) < 0);
        // Unrelated comparable types are ordered by the name of their top comparable class.
        assertTrue(IlvComparatorUtil.compare("a", Boolean.TRUE) > 0);
        // A subclass is compared through its comparable superclass, from either side.
        assertEquals(-1, IlvComparatorUtil.compare(new Date(1000), new Timestamp(2000)));
        assertEquals(1, IlvComparatorUtil.compare(new Timestamp(2000), new Date(1000)));
        Object x = new Object() { public String toString() { return "x"; } };
        Object y = new Object() { public String toString() { return "y"; } };
        // Neither side is Comparable and only their toString texts differ, and "x" comes before
        // "y".
        assertTrue(IlvComparatorUtil.compare(x, y) < 0);
    }

    @Test
    void comparableTiesFallBackToText() {
        class Same implements Comparable<Same> {
            final String s;
            Same(String s) { this.s = s; }
            public int compareTo(Same o) { return 0; }
            public String toString() { return s; }
        }
        // compareTo always reports a tie, so the texts "b" and "a" decide, and equal texts give 0.
        assertTrue(IlvComparatorUtil.compare(new Same("b"), new Same("a")) > 0);
        assertEquals(0, IlvComparatorUtil.compare(new Same("a"), new Same("a")));
    }

    @Test
    void primitivesDoNotOverflow() {
        // Integer.MIN_VALUE minus 1 wraps to Integer.MAX_VALUE, so a result taken from that
        // difference would be positive; -1 is required.
        assertEquals(-1, IlvComparatorUtil.compare(Integer.MIN_VALUE, 1));
        assertEquals(1, IlvComparatorUtil.compare(Long.MAX_VALUE, -1L));
        assertTrue(IlvComparatorUtil.compare((byte) -128, (byte) 127) < 0);
        // NaN sorts above 1.0, which is also how Double.compare orders it.
        assertEquals(1, IlvComparatorUtil.compare(Double.NaN, 1.0));
    }
}
