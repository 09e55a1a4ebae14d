package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;
import ilog.views.util.IlvBatchable;

import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * A tree of objects with columns, where the children of a node are not ordered.
 */
public interface IlvTreeSetModel extends IlvTreeModelWithColumns, IlvBatchable {

    /** Returns the root of the tree, or <code>null</code> if the tree is empty. */
    Object getRoot();

    /** Returns the children of a node of the tree. */
    Collection getChildren(Object parent);

    /** Returns the path from the root to a node of the tree. */
    TreePath getPath(Object node);

    @Override
    int getColumnCount();

    @Override
    IlvDataColumnInfo getColumn(int columnIndex);

    @Override
    Object getValueAt(Object node, int columnIndex);

    @Override
    void setValueAt(Object value, Object node, int columnIndex);

    @Override
    double getDoubleAt(Object node, int columnIndex);

    @Override
    void setDoubleAt(double value, Object node, int columnIndex);

    @Override
    void startBatch();

    @Override
    void endBatch();

    /** Adds a listener of the changes of this model. */
    void addTreeSetModelListener(TreeSetModelListener listener);

    /** Removes a listener added by {@link #addTreeSetModelListener}. */
    void removeTreeSetModelListener(TreeSetModelListener listener);

    /** Returns the mask of the events this model supports besides the standard ones. */
    int getSupportedEventsMask();
}
