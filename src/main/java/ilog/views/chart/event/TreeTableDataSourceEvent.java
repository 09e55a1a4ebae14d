package ilog.views.chart.event;

import ilog.views.chart.data.IlvTreeTableDataSource;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.util.EventObject;

/**
 * An event that tells that a tree table data source replaced some of the
 * models it builds. The type is made of the bits 1 (flat table model), 2
 * (flat list model) and 4 (tree model); the models that were not replaced are
 * <code>null</code>.
 */
public class TreeTableDataSourceEvent extends EventObject {

    /**
     * Creates an event.
     * @param source The data source.
     * @param type The bits of the replaced models.
     * @param oldFlatTableModel The replaced flat table model, or <code>null</code>.
     * @param newFlatTableModel The new flat table model, or <code>null</code>.
     * @param oldFlatModel The replaced flat list model, or <code>null</code>.
     * @param newFlatModel The new flat list model, or <code>null</code>.
     * @param oldTreeModel The replaced tree model, or <code>null</code>.
     * @param newTreeModel The new tree model, or <code>null</code>.
     */
    public TreeTableDataSourceEvent(IlvTreeTableDataSource source, int type,
                                    IlvFlatTableModel oldFlatTableModel,
                                    IlvFlatTableModel newFlatTableModel,
                                    IlvFlatListModel oldFlatModel,
                                    IlvFlatListModel newFlatModel,
                                    IlvTreeListModel oldTreeModel,
                                    IlvTreeListModel newTreeModel) {
        super(source);
    }
}
