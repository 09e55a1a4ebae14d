package ilog.views.chart.event;

import ilog.views.chart.data.IlvTreeTableDataSource;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.util.EventObject;

/**
 * An event that tells which of the models built by a tree table data source
 * were replaced. The type is made of the bits 1 (flat table model), 2 (flat
 * list model) and 4 (tree model); the models that were not replaced are
 * <code>null</code>.
 */
public class TreeTableDataSourceEvent extends EventObject {

    private final int type;
    private final IlvFlatTableModel oldFlatTableModel;
    private final IlvFlatTableModel newFlatTableModel;
    private final IlvFlatListModel oldFlatModel;
    private final IlvFlatListModel newFlatModel;
    private final IlvTreeListModel oldTreeModel;
    private final IlvTreeListModel newTreeModel;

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
        this.type = type;
        this.oldFlatTableModel = oldFlatTableModel;
        this.newFlatTableModel = newFlatTableModel;
        this.oldFlatModel = oldFlatModel;
        this.newFlatModel = newFlatModel;
        this.oldTreeModel = oldTreeModel;
        this.newTreeModel = newTreeModel;
    }

    /**
     * Returns the bits of the replaced models.
     */
    public int getType() { return type; }

    public IlvFlatTableModel getOldFlatTableModel() { return oldFlatTableModel; }

    public IlvFlatTableModel getNewFlatTableModel() { return newFlatTableModel; }

    public IlvFlatListModel getOldFlatModel() { return oldFlatModel; }

    public IlvFlatListModel getNewFlatModel() { return newFlatModel; }

    public IlvTreeListModel getOldTreeModel() { return oldTreeModel; }

    public IlvTreeListModel getNewTreeModel() { return newTreeModel; }
}
