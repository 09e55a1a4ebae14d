package ilog.views.chart.data;

import ilog.views.chart.data.internal.IlvSwingTableDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * A data source over a Swing <code>TableModel</code>: each column (or each
 * row) of the table is a data set, except the optional column (or row) of
 * the X values and that of the data labels. The data sets follow the changes
 * of the table, and are made anew when the structure of the table changes
 * (and, with series in rows, when rows are inserted or deleted).
 */
public class IlvSwingTableDataSource extends IlvAbstractTableDataSource
{
    /**
     * The series are the columns of the table.
     */
    public static final int COLUMNS_SERIES = 0;

    /**
     * The series are the rows of the table.
     */
    public static final int ROWS_SERIES = 1;

    private final TableModel model;
    private final int seriesType;
    private final int xSeriesIndex;
    private final int dataLabelsIndex;

    /**
     * Creates a data source.
     * @param model The table.
     * @param seriesType {@link #COLUMNS_SERIES} or {@link #ROWS_SERIES}.
     * @param xSeriesIndex The column (or row) of the X values, -1 to use the
     *        indexes.
     * @param dataLabelsIndex The column (or row) of the data labels, or -1.
     */
    public IlvSwingTableDataSource(TableModel model, int seriesType,
                                   int xSeriesIndex, int dataLabelsIndex)
    {
        this.model = model;
        this.seriesType = seriesType;
        this.xSeriesIndex = xSeriesIndex;
        this.dataLabelsIndex = dataLabelsIndex;
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent ev) {
                if (ev.getFirstRow() == TableModelEvent.HEADER_ROW
                    || (seriesType == ROWS_SERIES && ev.getType() != TableModelEvent.UPDATE))
                    createDataSets();
            }
        });
        createDataSets();
    }

    private void createDataSets()
    {
        IlvDataSet[] old = getDataSets();
        for (int i = 0; i < old.length; i++)
            model.removeTableModelListener((TableModelListener) old[i]);
        boolean rows = seriesType == ROWS_SERIES;
        int count = rows ? model.getRowCount() : model.getColumnCount();
        ArrayList<IlvDataSet> sets = new ArrayList<IlvDataSet>();
        for (int i = 0; i < count; i++) {
            if (i == xSeriesIndex || i == dataLabelsIndex)
                continue;
            if (rows)
                sets.add(xSeriesIndex < 0
                         ? IlvSwingTableDataSet.createFromRow(this, model, i, dataLabelsIndex)
                         : IlvSwingTableDataSet.createFromRows(this, model, xSeriesIndex, i,
                                                               dataLabelsIndex));
            else
                sets.add(xSeriesIndex < 0
                         ? IlvSwingTableDataSet.createFromCol(this, model, i, dataLabelsIndex)
                         : IlvSwingTableDataSet.createFromCols(this, model, xSeriesIndex, i,
                                                               dataLabelsIndex));
        }
        initDataSets(sets.toArray(new IlvDataSet[sets.size()]));
    }

    /**
     * Returns the Y value that marks an undefined point in the data sets:
     * <code>null</code>, there is none.
     */
    public Double getUndefValue()
    {
        return null;
    }

    /**
     * Returns the converter of the values of a column: dates for a column of
     * dates, numbers for a column of numbers or of any object;
     * <code>null</code> for another type. A null cell is an undefined value.
     * @param col The column; with series in rows, 0 for all the cells.
     */
    public IlvDataConverter getDataConverter(int col)
    {
        Class type = model.getColumnClass(col);
        if (Date.class.isAssignableFrom(type))
            return new IlvDateConverter();
        if (type == Object.class || Number.class.isAssignableFrom(type))
            return new NumberConverter();
        return null;
    }

    /**
     * Returns the label shown for a cell of the data labels column (or row):
     * the text itself, an empty string for an empty cell.
     */
    public String formatDataLabel(String label)
    {
        return label != null ? label : "";
    }

    /**
     * Converts numbers to values and values to <code>Double</code>s.
     */
    private static final class NumberConverter implements IlvDataConverter, Serializable
    {
        public double toValue(Object object)
        {
            if (object == null)
                return Double.NaN;
            if (!(object instanceof Number))
                throw new IllegalArgumentException("not a number: " + object);
            return ((Number) object).doubleValue();
        }

        public Object toObject(double value)
        {
            return Double.valueOf(value);
        }
    }
}
