package ilog.views.chart.datax.adapter.sort;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;

import java.util.Comparator;

import org.junit.jupiter.api.Test;

class IlvConstantComparatorFactoryTest {

    @Test
    void factoriesOfEqualComparatorsAreEqualAndGiveTheComparatorForAnyModel() {
        Comparator<Object> comparator = Comparator.comparing(Object::toString);
        IlvConstantComparatorFactory factory = new IlvConstantComparatorFactory(comparator);
        assertEquals(factory, new IlvConstantComparatorFactory(comparator));
        assertEquals(factory.hashCode(), new IlvConstantComparatorFactory(comparator).hashCode());
        assertNotEquals(factory, new IlvConstantComparatorFactory(Comparator.reverseOrder()));
        assertSame(comparator, factory.createComparator(new IlvDefaultFlatListModel()));
    }
}
