/*
 * Exposes one column of a Swing table model as a chart data set. Each row becomes a point whose x
 * is the row index and whose y is that row's cell in the y column, converted through the y
 * converter. An optional column supplies point labels. Reads and writes go straight to the shared
 * model. tableChanged turns model events that touch the y column, or all columns, into a detach, a
 * partial change or a full-content notification.
 */
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvDataConverter;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class IlvSwingTableColumnDataSet
    extends IlvSwingTableDataSet
{
    /**
     * Model column read for y values; setYCol changes it without sending any change notification.
     */
    protected int _yCol;
    /**
     * Column holding point labels, or -1 when points carry no label.
     */
    protected int _labelsIndex = -1;

    protected IlvSwingTableColumnDataSet(IlvSwingTableDataSource src,
                                         TableModel model,
                                         int yCol,
                                         IlvDataConverter yConv,
                                         int labelsIndex)
    {
        super(src,model,yConv);
        _yCol = yCol;
        _labelsIndex = labelsIndex;
    }

    public String getDataLabel(int index)
    {
        // With _labelsIndex 2, the label of point 5 is the text of cell (row 5, column 2), passed
        // to the source for formatting. A null cell is passed on as null rather than as text.
        if (_labelsIndex != -1) {
            Object o = model.getValueAt(index,_labelsIndex);
            return source.formatDataLabel(o == null ? null : o.toString());
        } else {
            return "";
        }
    }

    public int getYCol()
    {
        return _yCol;
    }

    public void setYCol(int col)
    {
        _yCol = col;
    }

    public void setLabelsCol(int col)
    {
        _labelsIndex = col;
    }

    int getLabelsIndex()
    {
        return _labelsIndex;
    }

    public String getName()
    {
        String n = super.getName();
        if (n != null) {
            return n;
        } else {
            // Used only when the base class has no name set.
            String colName = model.getColumnName(_yCol);
            return colName;
        }
    }

    public synchronized int getDataCount()
    {
        // Once detached, the set reports no points even if the model still has rows, so callers
        // iterating by count read no cells.
        return (_disposed) ? 0 : model.getRowCount();
    }

    public double getXData(int index)
    {
        // X is the row index, so point 3 has x 3.0; for the same reason setData ignores its x
        // argument.
        return index;
    }

    public double getYData(int index)
    {
        Object modelYValue = model.getValueAt(index,_yCol);
        double value = _yConv.toValue(modelYValue);
        return value;
    }

    public void setData(int index, double x, double y)
    {
        Object yValue = _yConv.toObject(y);
        model.setValueAt(yValue,index,_yCol);
    }

    public void tableChanged(TableModelEvent ev)
    {
        // A header-row event makes the set stop listening, and from then on it reports zero
        // points.
        if(ev.getFirstRow() == TableModelEvent.HEADER_ROW)
            detachFromModel();
        else if ((ev.getColumn() == _yCol) || (ev.getColumn() == TableModelEvent.ALL_COLUMNS)) {
            // Deleting the y column ends the set. An event naming all columns always yields a
            // full-content event, whatever its type, because the y-column checks below never see
            // it.
            if ((ev.getColumn() == _yCol) && (ev.getType() == TableModelEvent.DELETE)) {
                detachFromModel();
            }
            else if (ev.getColumn() == TableModelEvent.ALL_COLUMNS) {
                fireDataSetContentsEvent(new DataSetContentsEvent(this,
                                                                  6,
                                                                  0));
            }
            else if (ev.getType() == 20)
                dataChanged(ev.getFirstRow(),ev.getLastRow(),
                            1);
            else if (ev.getType() == 21)
                dataChanged(ev.getFirstRow(),ev.getLastRow(),
                            2);
            else if (ev.getType() == TableModelEvent.UPDATE)
                dataChanged(ev.getFirstRow(),ev.getLastRow(),
                            3);
            else
                super.tableChanged(ev);
        }
    }
}
