package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.tree.internal.IlvTreeIterators;

import java.util.Iterator;

/**
 * Iterations over the nodes of a tree list model.
 */
public final class IlvTreeListUtilities {

    private IlvTreeListUtilities() {
    }

    /**
     * Returns an iterator over the nodes of a model, each node before its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator preOrderIterator(IlvTreeListModel model) {
        return IlvTreeIterators.preOrderIterator(model.getRoot(), model::getChildren);
    }

    /**
     * Returns an iterator over the nodes of a model, each node after its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator postOrderIterator(IlvTreeListModel model) {
        return IlvTreeIterators.postOrderIterator(model.getRoot(), model::getChildren);
    }
}
