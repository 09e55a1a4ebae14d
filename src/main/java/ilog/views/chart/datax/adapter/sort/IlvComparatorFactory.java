package ilog.views.chart.datax.adapter.sort;

import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;

import java.util.Comparator;

/**
 * Creates the comparator that sorts the objects of a model.
 */
public interface IlvComparatorFactory {

    /** Returns a comparator of the objects of the given flat list model. */
    Comparator createComparator(IlvFlatListModel model);

    /** Returns a comparator of the objects of the given flat set model. */
    Comparator createComparator(IlvFlatSetModel model);

    /** Returns a comparator of the nodes of the given tree list model. */
    Comparator createComparator(IlvTreeListModel model);

    /** Returns a comparator of the nodes of the given tree set model. */
    Comparator createComparator(IlvTreeSetModel model);
}
