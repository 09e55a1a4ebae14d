/*
 * Extends the single-column set with a second model column for x values, so each row yields a
 * point whose x and y both come from cells, each converted through its own converter. tableChanged
 * first checks whether an event concerns the x column and otherwise defers to the parent's
 * y-column handling.
 */
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvDataConverter;
import ilog.views.chart.data.IlvSwingTableDataSource;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class IlvSwingTableColumnsDataSet
    extends IlvSwingTableColumnDataSet
{
    /**
     * Model column for x values; setXCol changes it without any notification.
     */
    int xCol;
    protected IlvDataConverter _xConv;

    protected IlvSwingTableColumnsDataSet(IlvSwingTableDataSource src,
                                          TableModel model,
                                          int xCol,
                                          int yCol,
                                          IlvDataConverter xConv,
                                          IlvDataConverter yConv,
                                          int labelsIndex)
    {
        super(src,model,yCol,yConv,labelsIndex);
        this.xCol = xCol;
        _xConv = xConv;
    }

    public String getDataLabel(int index)
    {
        // Same lookup as the parent: cell (index, _labelsIndex), or an empty string when no label
        // column is set.
        if (_labelsIndex != -1) {
            Object o = model.getValueAt(index,_labelsIndex);
            return source.formatDataLabel(o == null ? null : o.toString());
        } else {
            return "";
        }
    }

    int getXCol()
    {
        return xCol;
    }

    public void setXCol(int col)
    {
        xCol = col;
    }

    public double getXData(int index)
    {
        // For row 4 with xCol 1, x is the converted value of cell (row 4, column 1) instead of the
        // row index the parent returns.
        Object modelXValue = model.getValueAt(index,xCol);
        double value = _xConv.toValue(modelXValue);
        return value;
    }

    public void setData(int index, double x, double y)
    {
        // The x cell is written first, then the parent writes the y cell, so model listeners may
        // see two separate updates for one edit.
        Object xValue = _xConv.toObject(x);
        model.setValueAt(xValue,index,xCol);
        super.setData(index,x,y);
    }

    public void tableChanged(TableModelEvent ev)
    {
        // Events on the x column are matched by type here. Anything else, including events on the
        // y column or on all columns, falls through to the parent.
        if (ev.getType() == 20 &&
            ev.getColumn() == xCol)
            dataChanged(ev.getFirstRow(),ev.getLastRow(),
                        1);
        else if (ev.getType() == 21 &&
                 ev.getColumn() == xCol) 
            dataChanged(ev.getFirstRow(),ev.getLastRow(),
                        2);
        else if (ev.getType() == TableModelEvent.UPDATE &&
                 ev.getColumn() == xCol)
            dataChanged(ev.getFirstRow(),ev.getLastRow(),
                        3);
        else if (ev.getType() == TableModelEvent.DELETE &&
                 xCol == ev.getColumn())
            detachFromModel();
        else
            super.tableChanged(ev);
    }
}
