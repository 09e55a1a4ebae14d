/*
 * Base class for data sets that read points from a Swing table model on behalf of a table data
 * source. Each instance registers as a listener on the model when built and stays registered until
 * detachFromModel, which also marks it disposed. The static factories take converters from the
 * source, reject a missing one with IllegalArgumentException, and build the row- or
 * column-oriented subclass. Subclasses map their own model events to notifications and fall back
 * to tableChanged here for a full-content event.
 */
package ilog.views.chart.data.internal;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataConverter;
import ilog.views.chart.data.IlvSwingTableDataSource;
import ilog.views.chart.event.DataSetContentsEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public abstract class IlvSwingTableDataSet
    extends IlvAbstractDataSet
    implements TableModelListener
{
    /**
     * Transient, so default Java serialization skips both the source and the model.
     */
    transient IlvSwingTableDataSource source;
    transient TableModel model;
    protected IlvDataConverter _yConv = null;
    /**
     * Set only by detachFromModel; the subclasses' getDataCount returns zero once it is true.
     */
    protected boolean _disposed = false;

    protected IlvSwingTableDataSet(IlvSwingTableDataSource src,
                                   TableModel model,
                                   IlvDataConverter yConv)
    {
        source = src;
        this.model = model;
        // Registering here means the set receives model events from construction on. Both model
        // and src are dereferenced in this constructor, so neither may be null.
        this.model.addTableModelListener(this);
        _yConv = yConv;
        setUndefValue(src.getUndefValue());
    }

    public boolean isEditable()
    {
        // Always true, since subclasses write edits back through model.setValueAt.
        return true;
    }

    /**
     * Synchronized like the subclasses' getDataCount, so a count read after this call sees the
     * disposed flag. Nothing resets the flag or re-registers the listener.
     */
    synchronized void detachFromModel()
    {
        model.removeTableModelListener(this);
        _disposed = true;
    }

    /**
     * TableModelListener interface.
     */
    public void tableChanged(TableModelEvent ev)
    {
        // Fallback for events a subclass does not map to a finer change.
        fireDataSetContentsEvent(new DataSetContentsEvent
                                 (this,
                                  6,
                                  0));
    }

    public static IlvSwingTableDataSet createFromRow(IlvSwingTableDataSource src,
                                                     TableModel model,
                                                     int yRow,
                                                     int labelsCol)
    {
        // Row sets use the source's converter for index 0 for every row, but the error message
        // names the y row.
        IlvDataConverter yConv = src.getDataConverter(0);
        if (yConv == null) throwUnknownConverter(yRow,false);
        return new IlvSwingTableRowDataSet(src,model,yRow,yConv,labelsCol);
    }
    
    public static IlvSwingTableDataSet createFromCol(IlvSwingTableDataSource src,
                                                     TableModel model,
                                                     int yCol,
                                                     int labelsRow)
    {
        // Column sets use the converter of their own y column.
        IlvDataConverter yConv = src.getDataConverter(yCol);
        if (yConv == null) throwUnknownConverter(yCol,true);
        return new IlvSwingTableColumnDataSet(src,model,yCol,yConv,labelsRow);
    }
    
    public static IlvSwingTableDataSet createFromCols(IlvSwingTableDataSource src,
                                                      TableModel model,
                                                      int xCol,
                                                      int yCol,
                                                      int labelsRow)
    {
        // Both column converters are checked, x first, so a missing x converter is the one
        // reported when both are absent.
        IlvDataConverter xConv = src.getDataConverter(xCol);
        if (xConv == null) throwUnknownConverter(xCol,true);
        IlvDataConverter yConv = src.getDataConverter(yCol);
        if (yConv == null) throwUnknownConverter(yCol,true);
        return new IlvSwingTableColumnsDataSet(src,model,xCol,yCol,
                                               xConv,yConv,labelsRow);
    }

    public static IlvSwingTableDataSet createFromRows(IlvSwingTableDataSource src,
                                                      TableModel model,
                                                      int xRow,
                                                      int yRow,
                                                      int labelsRow)
    {
        // The index-0 converter also serves for y, so only one converter is checked.
        IlvDataConverter xConv = src.getDataConverter(0);
        if (xConv == null) throwUnknownConverter(xRow,false);
        IlvDataConverter yConv = xConv;
        return new IlvSwingTableRowsDataSet(src,model,xRow,yRow,
                                            xConv,yConv,labelsRow);
    }

    private static void throwUnknownConverter(int index,
                                              boolean column)
    {
        // For column 4 the message reads "Cannot create tableDataSet : unknown data converter for
        // column : 4".
        StringBuffer msg=new StringBuffer
            ("Cannot create tableDataSet : unknown data converter for ");
        msg.append(column ? "column" : "row");
        msg.append(" : "+index);
        throw new IllegalArgumentException(msg.toString());
    }
}
