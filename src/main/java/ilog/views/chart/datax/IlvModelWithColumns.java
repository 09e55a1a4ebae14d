package ilog.views.chart.datax;

/**
 * A data model whose values are organized in columns described by
 * {@link IlvDataColumnInfo} objects.
 */
public interface IlvModelWithColumns {

    /**
     * Returns the number of columns.
     */
    int getColumnCount();

    /**
     * Returns the description of the column at the given index.
     */
    IlvDataColumnInfo getColumn(int columnIndex);
}
