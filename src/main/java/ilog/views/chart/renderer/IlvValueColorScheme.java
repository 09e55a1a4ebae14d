package ilog.views.chart.renderer;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.util.Collection;

/**
 * Base class of the color schemes that color the objects of a tree model by
 * the values of one of its columns.
 */
public abstract class IlvValueColorScheme {

    /**
     * Creates the color distribution of the numeric values of a column over
     * the objects of a model.
     * @param model The model.
     * @param valueColumn The column of the values.
     * @param converter The converter of the column's bounds to numbers.
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, IlvDataColumnInfo valueColumn, IlvDataConverter converter);

    /**
     * Creates the color distribution of the enumerated values of a column.
     * @param model The model.
     * @param valueColumn The column of the values.
     * @param values The values of the enumeration, in order.
     */
    public abstract IlvEnumeratedColorDistribution createEnumeratedDistribution(
        IlvTreeListModel model, IlvDataColumnInfo valueColumn, Collection values);
}
