package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;

import java.util.Comparator;

/**
 * A comparator factory that returns the same comparator for any model.
 * Two such factories are equal when their comparators are equal.
 */
public class IlvConstantComparatorFactory implements IlvComparatorFactory {

    private final Comparator comparator;

    /**
     * Creates a factory.
     * @param comparator The comparator returned for every model.
     */
    public IlvConstantComparatorFactory(Comparator comparator) {
        this.comparator = comparator;
    }

    public Comparator createComparator(IlvFlatListModel model) {
        return comparator;
    }

    public Comparator createComparator(IlvFlatSetModel model) {
        return comparator;
    }

    public Comparator createComparator(IlvTreeListModel model) {
        return comparator;
    }

    public Comparator createComparator(IlvTreeSetModel model) {
        return comparator;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof IlvConstantComparatorFactory
               && comparator.equals(((IlvConstantComparatorFactory) obj).comparator);
    }

    @Override
    public int hashCode() {
        return comparator.hashCode();
    }
}
