package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;

/**
 * A column of a flat table model whose values are computed from the other
 * values of the row instead of being stored.
 */
public interface IlvComputedColumnInfo extends IlvDataColumnInfo {

    /** Returns the value of this column at the given row of the model. */
    Object computeValueAt(IlvFlatTableModel model, int row);

    /** Returns the value of this column at the given row, as a double. */
    double computeDoubleAt(IlvFlatTableModel model, int row);
}
