/*
 * Exposes one row of a Swing table model as a chart data set. Each column becomes a point whose x
 * is the column index and whose y is that row's cell, converted through the y converter. An
 * optional row supplies labels. tableChanged maps model events to a detach, a single-column change
 * or a full-content notification. It ignores events that match none of its cases instead of
 * deferring to the base class.
 */
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvDataConverter;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class IlvSwingTableRowDataSet
    extends IlvSwingTableDataSet
{
    /**
     * Model row read for y values; setYRow changes it without any notification.
     */
    protected int _yRow;
    /**
     * Passed as the first argument of getValueAt, so it selects the row holding labels; -1 means
     * no labels.
     */
    protected int _labelsIndex = -1;

    protected IlvSwingTableRowDataSet(IlvSwingTableDataSource src,
                                      TableModel model,
                                      int yRow,
                                      IlvDataConverter yConv,
                                      int labelsIndex)
    {
        super(src,model,yConv);
        _yRow = yRow;
        _labelsIndex = labelsIndex;
    }

    // IlvDataSet Interface Implementation 

    public String getDataLabel(int index)
    {
        if (_labelsIndex != -1) {
            // With _labelsIndex 0, the label of point 4 is the text of cell (row 0, column 4).
            Object o = model.getValueAt(_labelsIndex,index);
            return source.formatDataLabel(o == null ? null : o.toString());
        } else {
            return "";
        }
    }

    public int getYRow()
    {
        return _yRow;
    }

    public void setYRow(int row)
    {
        _yRow = row;
    }

    public void setLabelsRow(int row)
    {
        _labelsIndex = row;
    }

    int getLabelsIndex()
    {
        return _labelsIndex;
    }

    public synchronized int getDataCount()
    {
        // The number of points follows the column count and drops to zero once detached.
        return (_disposed) ? 0 : model.getColumnCount();
    }

    public double getXData(int index)
    {
        // X is the column index, so setData ignores its x argument.
        return index;
    }

    public double getYData(int index)
    {
        Object modelYValue = model.getValueAt(_yRow,index);
        double value = _yConv.toValue(modelYValue);
        return value;
    }

    public void setData(int index, double x, double y)
    {
        Object yValue = _yConv.toObject(y);
        model.setValueAt(yValue,_yRow,index);
    }

    /**
     * TableModelListener interface.
     */
    public void tableChanged(TableModelEvent ev)
    {
        // A deletion whose rows span the y row, such as rows 2 to 5 with _yRow 3, detaches the
        // set.
        if (ev.getType() == TableModelEvent.DELETE &&
            _yRow >= ev.getFirstRow() && _yRow <= ev.getLastRow())
            detachFromModel();
        else
            if (ev.getColumn() == TableModelEvent.ALL_COLUMNS)
                fireDataSetContentsEvent(new DataSetContentsEvent
                                         (this,
                                          6,
                                          0));
        else
            if (ev.getType() == TableModelEvent.UPDATE)
                dataChanged(ev.getColumn(),ev.getColumn(),
                            3);
            else
                if (ev.getType() == 20 &&
                    _yRow >= ev.getFirstRow() && _yRow <= ev.getLastRow())
                    dataChanged(ev.getColumn(),ev.getColumn(),
                                1);
                else
                    if (ev.getType() == 21 &&
                        _yRow >= ev.getFirstRow() && _yRow <= ev.getLastRow())
                        dataChanged(ev.getColumn(),ev.getColumn(),
                                    2);
    }
}
