/*
 * Checks that the date and double converters turn objects into doubles and back. A Date becomes
 * its time in milliseconds, a Double stays itself, and an object of the other type is refused with
 * IllegalArgumentException.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

class IlvDataConvertersTest {

    @Test
    void datesAndDoublesToValuesAndBack() {
        IlvDataConverter dates = new IlvDateConverter();
        // One day after the epoch is 86,400,000 milliseconds.
        Date d = new Date(86_400_000L);
        assertEquals(86_400_000.0, dates.toValue(d));
        assertEquals(d, dates.toObject(86_400_000.0));
        IlvDataConverter doubles = new IlvDoubleConverter();
        assertEquals(2.5, doubles.toValue(2.5));
        assertEquals(2.5, doubles.toObject(2.5));
    }

    @Test
    void wrongTypesAreRejected() {
        assertThrows(IllegalArgumentException.class, () -> new IlvDateConverter().toValue(1.0));
        assertThrows(IllegalArgumentException.class, () -> new IlvDoubleConverter().toValue(new Date()));
    }
}
