package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.tree.internal.IlvTreeIterators;

import java.util.Iterator;

/**
 * Iterations over the nodes of a tree set model.
 */
public final class IlvTreeSetUtilities {

    private IlvTreeSetUtilities() {
    }

    /**
     * Returns an iterator over the nodes of a model, each node before its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator preOrderIterator(IlvTreeSetModel model) {
        return IlvTreeIterators.preOrderIterator(model.getRoot(), model::getChildren);
    }

    /**
     * Returns an iterator over the nodes of a model, each node after its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator postOrderIterator(IlvTreeSetModel model) {
        return IlvTreeIterators.postOrderIterator(model.getRoot(), model::getChildren);
    }
}
