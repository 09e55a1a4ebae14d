/*
 * Extends the single-row set with a second model row for x values, so each column yields a point
 * whose x and y both come from that column's cells, each converted through its own converter.
 * tableChanged checks events against the x row and passes everything else to the parent, which
 * handles the y row.
 */
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvDataConverter;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class IlvSwingTableRowsDataSet
    extends IlvSwingTableRowDataSet
{
    /**
     * Model row for x values; setXRow changes it without any notification.
     */
    int xRow;
    protected IlvDataConverter _xConv;

    protected IlvSwingTableRowsDataSet(IlvSwingTableDataSource src,
                                       TableModel model,
                                       int xRow,
                                       int yRow,
                                       IlvDataConverter xConv,
                                       IlvDataConverter yConv,
                                       int labelsIndex)
    {
        super(src,model,yRow,yConv,labelsIndex);
        this.xRow = xRow;
        _xConv = xConv;
    }

    // IlvDataSet Interface Implementation 

    public String getDataLabel(int index)
    {
        if (_labelsIndex != -1) {
            // Same lookup as the parent: the label row's cell at column index, or an empty string
            // when unset.
            Object o = model.getValueAt(_labelsIndex,index);
            return source.formatDataLabel(o == null ? null : o.toString());
        } else {
            return "";
        }
    }

    int getXRow()
    {
        return xRow;
    }

    public void setXRow(int row)
    {
        xRow = row;
    }

    public double getXData(int index)
    {
        // For index 2 with xRow 0, x is the converted value of cell (row 0, column 2) instead of
        // the column index the parent returns.
        Object modelXValue = model.getValueAt(xRow,index);
        double value = _xConv.toValue(modelXValue);
        return value;
    }

    public void setData(int index, double x, double y)
    {
        // The x cell is written before the parent writes the y cell, so each edit makes two model
        // writes.
        Object xValue = _xConv.toObject(x);
        model.setValueAt(xValue,xRow,index);
        super.setData(index,x,y);
    }

    public void tableChanged(TableModelEvent ev)
    {
        // A deletion covering the x row detaches the set, just as the parent does for the y row.
        if (ev.getType() == TableModelEvent.DELETE &&
            xRow >= ev.getFirstRow() && xRow <= ev.getLastRow())
            detachFromModel();
        else
            if (ev.getColumn() == TableModelEvent.ALL_COLUMNS)
                fireDataSetContentsEvent(new DataSetContentsEvent
                                         (this,
                                          6,
                                          0));
        else
            if (ev.getType() == TableModelEvent.UPDATE &&
                xRow >= ev.getFirstRow() && xRow <= ev.getLastRow())
                dataChanged(ev.getColumn(),ev.getColumn(),
                            3);
            else
                if (ev.getType() == 20 &&
                    xRow >= ev.getFirstRow() && xRow <= ev.getLastRow())
                    dataChanged(ev.getColumn(),ev.getColumn(),
                                1);
                else
                    if (ev.getType() == 21 &&
                        xRow >= ev.getFirstRow() && xRow <= ev.getLastRow())
                        dataChanged(ev.getColumn(),ev.getColumn(),
                                    2);
                    else
                        super.tableChanged(ev);
    }
}
