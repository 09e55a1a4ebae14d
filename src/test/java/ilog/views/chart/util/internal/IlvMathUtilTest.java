/*
 * Checks IlvMathUtil on sample values: tolerant equality, near-zero tests, angle reduction, sine
 * and cosine in degrees, tolerant flooring and clamping.
 */
package ilog.views.chart.util.internal;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class IlvMathUtilTest {

    @Test
    void tolerancesAnglesAndClamping() {
        // A gap of 0.5 passes next to 100 but fails next to 1, so 0.01 acts here as a relative
        // tolerance.
        assertTrue(IlvMathUtil.equals(100, 100.5, 0.01));
        assertFalse(IlvMathUtil.equals(1, 1.5, 0.01));
        // The near-zero bound is strict: EPSILON itself does not count.
        assertFalse(IlvMathUtil.isNear0(IlvMathUtil.EPSILON));
        assertTrue(IlvMathUtil.isNear0(-IlvMathUtil.EPSILON / 2));
        assertEquals(5, IlvMathUtil.mod360(725));
        assertEquals(270, IlvMathUtil.mod360(-90));
        assertEquals(0.0, IlvMathUtil.cosDeg(90));
        assertEquals(-1.0, IlvMathUtil.sinDeg(270));
        // 2.9999999 is within 1e-6 of 3, so it floors to 3; -1.5 is 0.5 away from -1, so it floors
        // to -2.
        assertEquals(3, IlvMathUtil.floorNear(2.9999999, 1e-6));
        assertEquals(-2, IlvMathUtil.floorNear(-1.5, 0.1));
        assertEquals(45.0, IlvMathUtil.clamp(60.0, -45.0, 45.0));
        assertEquals(-2, IlvMathUtil.clamp(-7, -2, 2));
    }
}
