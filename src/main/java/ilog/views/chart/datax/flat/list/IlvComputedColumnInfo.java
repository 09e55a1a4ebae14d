package ilog.views.chart.datax.flat.list;

import ilog.views.chart.datax.IlvDataColumnInfo;

/**
 * A column of a flat list model whose values are computed from the other
 * values of the row instead of being stored.
 */
public interface IlvComputedColumnInfo extends IlvDataColumnInfo {

    /** Returns the value of this column for the given object of the model. */
    Object computeValueAt(IlvDefaultFlatListModel model, Object object);

    /** Returns the value of this column for the given object, as a double. */
    double computeDoubleAt(IlvDefaultFlatListModel model, Object object);
}
