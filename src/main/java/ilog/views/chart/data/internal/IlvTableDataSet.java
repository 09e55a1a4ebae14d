package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvTreeTableDataSource;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.event.DataSetContentsEvent;

/**
 * A read-only data set over columns of the flat table of a tree table data
 * source: one row a point, its values converted by the data source. The
 * changes of the table are relayed to the listeners of the data set.
 */
public class IlvTableDataSet extends IlvAbstractDataSet
{
    private final transient IlvTreeTableDataSource source;
    private final transient IlvFlatTableModel model;
    private final IlvDataColumnInfo xColumn;
    private final IlvDataColumnInfo yColumn;
    private final IlvDataColumnInfo labelsColumn;
    private int xIndex;
    private int yIndex;
    private int labelsIndex;
    private final transient FlatTableModelListener listener = new Relay();

    private IlvTableDataSet(IlvTreeTableDataSource src,
                            IlvDataColumnInfo xCol,
                            IlvDataColumnInfo yCol,
                            IlvDataColumnInfo labelsCol)
    {
        source = src;
        model = src.getFlatTableModel();
        xColumn = xCol;
        yColumn = yCol;
        labelsColumn = labelsCol;
        locateColumns();
        model.addFlatTableModelListener(listener);
    }

    /**
     * Creates a data set whose X values are the row indexes.
     * @param src The data source.
     * @param yCol The column of the Y values.
     * @param labelsCol The column of the labels, or <code>null</code>.
     */
    public static IlvTableDataSet createFromCol(IlvTreeTableDataSource src,
                                                IlvDataColumnInfo yCol,
                                                IlvDataColumnInfo labelsCol)
    {
        return new IlvTableDataSet(src, null, yCol, labelsCol);
    }

    /**
     * Creates a data set.
     * @param src The data source.
     * @param xCol The column of the X values.
     * @param yCol The column of the Y values.
     * @param labelsCol The column of the labels, or <code>null</code>.
     */
    public static IlvTableDataSet createFromCols(IlvTreeTableDataSource src,
                                                 IlvDataColumnInfo xCol,
                                                 IlvDataColumnInfo yCol,
                                                 IlvDataColumnInfo labelsCol)
    {
        return new IlvTableDataSet(src, xCol, yCol, labelsCol);
    }

    private void locateColumns()
    {
        xIndex = xColumn != null ? IlvColumnUtilities.getColumnIndex(model, xColumn) : -1;
        yIndex = IlvColumnUtilities.getColumnIndex(model, yColumn);
        labelsIndex = labelsColumn != null ? IlvColumnUtilities.getColumnIndex(model, labelsColumn) : -1;
    }

    /**
     * Returns the name given to this data set, else that of its Y column.
     */
    public String getName()
    {
        String n = super.getName();
        return n != null ? n : yColumn.getName();
    }

    /**
     * Returns the number of rows, 0 once the X or Y column has left the table.
     */
    public int getDataCount()
    {
        return yIndex < 0 || (xColumn != null && xIndex < 0) ? 0 : model.getRowCount();
    }

    public double getXData(int index)
    {
        return xColumn == null ? index : source.convertToDouble(model.getValueAt(index, xIndex));
    }

    public double getYData(int index)
    {
        return source.convertToDouble(model.getValueAt(index, yIndex));
    }

    public String getDataLabel(int index)
    {
        if (labelsIndex < 0)
            return null;
        Object label = model.getValueAt(index, labelsIndex);
        return label != null ? label.toString() : null;
    }

    /**
     * Returns <code>false</code>: the values are converted one way only.
     */
    public boolean isEditable()
    {
        return false;
    }

    /**
     * Not supported: throws an <code>UnsupportedOperationException</code>.
     */
    public void setData(int index, double x, double y)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Stops following the table and releases the listeners.
     */
    public void dispose()
    {
        model.removeFlatTableModelListener(listener);
        super.dispose();
    }

    private final class Relay implements FlatTableModelListener
    {
        public void eventSeriesBegin()
        {
            startBatch();
        }

        public void eventSeriesEnd()
        {
            endBatch();
        }

        public void dataChanged(FlatTableModelEvent ev)
        {
            int col = ev.getColumn();
            if (col == -1 || col == xIndex || col == yIndex)
                IlvTableDataSet.this.dataChanged(ev.getFirstRow(), ev.getLastRow(), 3);
            else if (col == labelsIndex)
                IlvTableDataSet.this.dataChanged(ev.getFirstRow(), ev.getLastRow(), 5);
        }

        public void beforeDataChange(FlatTableModelEvent ev)
        {
            // the change is relayed once done
        }

        public void rowsAdded(FlatTableModelEvent ev)
        {
            fireDataSetContentsEvent(new DataSetContentsEvent(IlvTableDataSet.this));
        }

        public void rowsRemoved(FlatTableModelEvent ev)
        {
            fireDataSetContentsEvent(new DataSetContentsEvent(IlvTableDataSet.this));
        }

        public void beforeRowsRemoved(FlatTableModelEvent ev)
        {
            // the removal is relayed once done
        }

        public void columnAdded(FlatTableModelEvent ev)
        {
            locateColumns();
        }

        public void columnRemoved(FlatTableModelEvent ev)
        {
            locateColumns();
            fireDataSetContentsEvent(new DataSetContentsEvent(IlvTableDataSet.this));
        }

        public void beforeColumnRemoved(FlatTableModelEvent ev)
        {
            // the removal is relayed once done
        }

        public void columnPropertyChanged(FlatTableModelEvent ev)
        {
            // the values do not depend on the column properties
        }
    }
}
