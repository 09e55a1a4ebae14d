/*
 * Presents a Swing TreeModel as a flat table whose rows are the tree's nodes in depth-first
 * preorder, root first, down to a fixed depth. Every column except one reads or writes the node
 * property of the same name through a property connector; the remaining path column is computed
 * from each node's TreePath. A tree of Counter records mirrors the tree and stores how many rows
 * each node's subtree covers, and every conversion between a row index and a path walks these
 * counters, summing the sizes of earlier siblings. A tree listener adds, removes or rebuilds
 * counter subtrees as nodes change and turns each change into row events, batched so they fire
 * after the counters are consistent. A property listener, global or per node depending on the
 * connector, maps a changed node back to its row through pathByObject and reports a data change.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.table.IlvDefaultFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.util.internal.IlvInternalError;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A class that converts a tree model into a flat table model.
 */
public class IlvTreeToFlatTableModel extends IlvDefaultFlatTableModel {

    /**
     * Computed once, from the constructor's argument, by computeEventsMask; getSupportedEventsMask
     * returns it unchanged.
     */
    private final int maskOfSupportedEvents;

    /**
     * Queried on every row lookup, so the counters must match its current child lists at all
     * times; set to null by dispose.
     */
    private TreeModel treeModel;

    /**
     * Deepest tree level that gets rows, the root being level 0: with depth 0 the table holds only
     * the root row, and nodes below the limit are neither counted nor listened to.
     */
    private int depth;

    /**
     * Reads and writes node properties by column name and delivers property change notifications
     * to propertyListener.
     */
    private IlvPropertyConnector connector;

    /**
     * True when the connector offers only per-object listeners; createCounter and removeCounter
     * then attach and detach propertyListener on each node as it gains or loses its row.
     */
    private boolean perObjectListening;

    /**
     * Events held back while a batch is open, kept in the order queued; read and changed only
     * under this object's monitor together with batchDepth.
     */
    private ArrayList<FlatTableModelEvent> pendingEvents = new ArrayList<FlatTableModelEvent>();

    /**
     * Number of incrementBatchDepth calls not yet matched by endBatchAndFlush; events queue while it
     * is above zero.
     */
    private int batchDepth = 0;

    /**
     * Typed empty array handed to toArray so the pending list comes back as a FlatTableModelEvent
     * array.
     */
    private static final FlatTableModelEvent[] NO_EVENTS =
            new FlatTableModelEvent[0];

    /**
     * One node of the mirror tree: counters have the same shape as the tree, cut off at depth, and
     * all row arithmetic is done on them.
     */
    static class Counter {

        /**
         * The tree node this counter stands for; removeCounter uses it to drop the node's map
         * entry and listener.
         */
        Object node;

        /**
         * Rows covered by this node's subtree, the node itself included: 1 plus the sizes of its
         * children. A leaf, or a node at the depth limit, has size 1.
         */
        int size;

        /**
         * Child counters in the tree's child order, so index i matches treeModel.getChild(node,
         * i); null rather than empty when there are none, which removeChildPath restores when the
         * last child goes.
         */
        ArrayList<Counter> children;
    }

    /**
     * Counter of the root, whose size is the total row count; null when the tree has no root or
     * the root was removed.
     */
    private Counter rootCounter;

    /**
     * Maps each node that has a row to its path, so the source of a property event can be turned
     * into a row. Keyed by the node, so an object appearing at two places in the tree keeps only
     * the entry put last.
     */
    private HashMap<Object, TreePath> pathByObject =
            new HashMap<Object, TreePath>();

    /**
     * Name of the computed column holding each row's path value; compared with the column name on
     * every cell access.
     */
    private String pathProperty = "path"; //$NON-NLS-1$

    private static final String STRING_MODE = "%string"; //$NON-NLS-1$

    private static final String INDEX_MODE = "%index"; //$NON-NLS-1$

    /**
     * Holds either the STRING_MODE or INDEX_MODE instance itself, which computePathValue tests
     * with ==, or a node property name read through the connector.
     */
    private String pathValueProperty = STRING_MODE;

    /**
     * Placed between the parts contributed by successive nodes of a path value.
     */
    private String pathValueSeparator = "/"; //$NON-NLS-1$

    /**
     * Nonzero while setValueAtInternal or setDoubleAtInternal writes a property; the property
     * listener drops every event delivered during that time.
     */
    int suppressEvents;

    /**
     * Created by initialize; clone calls initialize again so each model owns its own listener
     * instance.
     */
    private PropertyChangeListener propertyListener;

    private TreeModelListener treeListener;

    // ---------------------------------------------------------------------------
    // Event batching.
    // ---------------------------------------------------------------------------

    // UTILITY METHOD.

    void incrementBatchDepth() {
        // Opens a batch, which may be nested: until the matching endBatchAndFlush, events passed to
        // queueOrFireEvent are held back. Calls must be paired, since an unmatched start leaves
        // every later queued event unsent.
        synchronized (this) {
            batchDepth++;
        }
    }

    // UTILITY METHOD.

    void queueOrFireEvent(FlatTableModelEvent event) {
        // Only the batch check and the queueing run under the lock; firing happens outside it, so
        // listeners never run while this object's monitor is held.
        synchronized (this) {
            if (batchDepth > 0) {
                pendingEvents.add(event);
                return;
            }
        }
        fireModelEvent(event);
    }

    // UTILITY METHOD.

    void endBatchAndFlush() {
        // Closes one batch level; the queued events are sent, in their original order, only when
        // the outermost level closes.
        FlatTableModelEvent[] events = null;
        synchronized (this) {
            batchDepth--;
            if (batchDepth > 0) {
                return;
            }

            // All the sub-batches have been terminated.
            // Send the pending events.
            if (pendingEvents.size() == 0) {
                return;
            }

            // Copy and clear under the lock, then fire outside it: the queue is already empty
            // before any listener runs, and listener code runs without the monitor.
            events = pendingEvents.toArray(NO_EVENTS);
            pendingEvents.clear();
        }

        for (int i = 0; i < events.length; i++) {
            fireModelEvent(events[i]);
        }
    }

    // ---------------------------------------------------------------------------
    // Synchronization with tree.
    // ---------------------------------------------------------------------------

    @Override
    public int getRowCount() {
        // No root means no rows.
        if (rootCounter == null) {
            return 0;
        }
        return rootCounter.size;
    }

    // UTILITY METHOD.

    Object getNodeAt(int rowIndex) {
        // Finds the node at a row by descending the counters: each level uses up one row for the
        // current node, then skips whole child subtrees whose size does not exceed the remaining
        // index. Rows root, A, A1, A2, B: row 3 leaves 2 after the root, A's size 3 covers it, 1
        // remains after A, A1 (size 1) is skipped leaving 0, so A2 is returned. Indexes outside 0
        // to size-1 give null.
        if (rowIndex < 0) {
            return null;
        }

        // The root is row 0 and is returned before any counter is consulted.
        Object object = treeModel.getRoot();
        if (object == null) {
            return null;
        }
        if (rowIndex == 0) {
            return object;
        }

        Counter counter = rootCounter;
        if (rowIndex >= counter.size) {
            return null;
        }

        // Each pass goes one level down. A valid index is always reached within depth passes, so
        // leaving the loop means the counters and the tree disagree.
        for (int dep = 0; dep < depth; dep++) {
            rowIndex--;
            int childCount = counter.children != null
                ? counter.children.size()
                : 0;
            // The counter's child count must equal the tree's at every visited node; a mismatch
            // means a tree change was not applied, and an internal error is raised rather than a
            // wrong node returned.
            if (childCount != treeModel.getChildCount(object)) {
                throw new IlvInternalError(
                    "VectorConverter inconsistent with _model"); //$NON-NLS-1$
            }

            int childIndex = 0;
            Counter childCounter = null;
            for (; childIndex < childCount; childIndex++) {
                childCounter = counter.children.get(childIndex);
                int childSize = childCounter.size;
                if (rowIndex < childSize) {
                    object = treeModel.getChild(object, childIndex);
                    counter = childCounter;
                    break;
                }
                rowIndex -= childSize;
            }
            // A remaining index of zero means the row belongs to the node just chosen.
            if (rowIndex == 0) {
                return object;
            }
            // Passing every child means their sizes add up to less than the parent's size.
            if (childIndex == childCount) {
                throw new IlvInternalError(
                    "VectorConverter counters inconsistent"); //$NON-NLS-1$
            }
        }

        throw new IlvInternalError("VectorConverter inconsistent with _depth"); //$NON-NLS-1$
    }

    // UTILITY METHOD.

    TreePath getPathAt(int rowIndex) {
        // Same walk as getNodeAt, but collects the nodes passed through into a TreePath; the path
        // column needs the whole path, not only the node.
        if (rowIndex < 0) {
            return null;
        }

        Object object = treeModel.getRoot();
        if (object == null) {
            return null;
        }
        if (rowIndex == 0) {
            return new TreePath(object);
        }

        Counter counter = rootCounter;
        if (rowIndex >= counter.size) {
            return null;
        }

        TreePath path = new TreePath(object);
        for (int dep = 0; dep < depth; dep++) {
            rowIndex--;
            int childCount = counter.children != null
                ? counter.children.size()
                : 0;
            if (childCount != treeModel.getChildCount(object)) {
                throw new IlvInternalError(
                    "VectorConverter inconsistent with _model"); //$NON-NLS-1$
            }

            int childIndex = 0;
            Counter childCounter = null;
            for (; childIndex < childCount; childIndex++) {
                childCounter = counter.children.get(childIndex);
                int childSize = childCounter.size;
                if (rowIndex < childSize) {
                    object = treeModel.getChild(object, childIndex);
                    path = path.pathByAddingChild(object);
                    counter = childCounter;
                    break;
                }
                rowIndex -= childSize;
            }
            if (rowIndex == 0) {
                return path;
            }
            if (childIndex == childCount) {
                throw new IlvInternalError(
                    "VectorConverter counters inconsistent"); //$NON-NLS-1$
            }
        }

        throw new IlvInternalError("VectorConverter inconsistent with _depth"); //$NON-NLS-1$
    }

    // UTILITY METHOD.

    TreePath getPathOf(Object obj) {
        // Gives null for a node that has no row, for example one already removed or one below the
        // depth limit.
        return pathByObject.get(obj);
    }

    // UTILITY METHOD.

    int getRowIndex(TreePath path) {
        // Inverse of getPathAt: for each level, adds one for the parent's own row and the sizes of
        // the earlier siblings. With rows root, A, A1, A2, B, the path root/B gives 1 + 3 (A's
        // size) = 4. Paths longer than depth allows are rejected because those nodes have no row.
        if (path.getPathCount() - 1 > depth) {
            throw new IllegalArgumentException("path longer than _depth+1"); //$NON-NLS-1$
        }

        Object[] objects = path.getPath();
        if (objects[0] != treeModel.getRoot()) {
            throw new IllegalArgumentException(
                "invalid path: start is != root"); //$NON-NLS-1$
        }

        Counter counter = rootCounter;
        int rowIndex = 0;
        for (int i = 1; i < objects.length; i++) {
            Object parent = objects[i - 1];

            rowIndex++;
            // The tree's child index is used directly as the counter index, which holds only while
            // the counters match the tree.
            int index = treeModel.getIndexOfChild(parent, objects[i]);
            if (index < 0) {
                throw new IllegalArgumentException(
                    "invalid path: wrong child"); //$NON-NLS-1$
            }

            for (int j = 0; j < index; j++) {
                rowIndex += counter.children.get(j).size;
            }

            counter = counter.children.get(index);
        }

        return rowIndex;
    }

    // END UTILITY

    // UTILITY METHOD.

    Counter getCounter(TreePath path) {
        // Same walk as getRowIndex without counting rows; the size of the counter returned is the
        // number of rows the node's subtree covers.
        if (path.getPathCount() - 1 > depth) {
            throw new IllegalArgumentException("path longer than _depth+1"); //$NON-NLS-1$
        }

        Object[] objects = path.getPath();
        if (objects[0] != treeModel.getRoot()) {
            throw new IllegalArgumentException(
                "invalid path: start is != root"); //$NON-NLS-1$
        }

        Counter counter = rootCounter;
        for (int i = 1; i < objects.length; i++) {
            Object parent = objects[i - 1];
            int index = treeModel.getIndexOfChild(parent, objects[i]);
            if (index < 0) {
                throw new IllegalArgumentException(
                    "invalid path: wrong child"); //$NON-NLS-1$
            }

            counter = counter.children.get(index);
        }

        return counter;
    }

    // UTILITY METHOD.

    void fireChildDataChanged(TreePath path, int childIndex) {
        // If path is too deep OR the path property is not used,
        // there are no impacted rows: Avoid all the useless computations.

        int pathColumn =
                IlvColumnUtilities.getColumnIndexByName(this, pathProperty);
        // Reports a change in the path values of the children of a node, from childIndex to the
        // last child, together with all their descendants; in INDEX_MODE these values embed
        // sibling indices, which shift after an insertion or removal. Only the path column is
        // reported, and the event fires directly, bypassing any batch.
        if (pathColumn < 0) {
            return;
        }

        if (path == null) {
            // special case: path is root and all the rows are impacted.
            if (rootCounter != null) {
                fireModelEvent(new FlatTableModelEvent(this,
                                                       FlatTableModelEvent.Type.DATA_CHANGED,
                                                       0,
                                                       rootCounter.size - 1,
                                                       pathColumn));
            }
            return;
        }

        // The children of a node at the depth limit have no rows, so nothing is affected.
        if (path.getPathCount() - 1 >= depth) {
            return;
        }

        Object[] objects = path.getPath();
        if (objects[0] != treeModel.getRoot()) {
            throw new IllegalArgumentException(
                "invalid path: start is != root"); //$NON-NLS-1$
        }

        Counter counter = rootCounter;
        int rowIndex = 0;
        for (int i = 1; i < objects.length; i++) {
            Object parent = objects[i - 1];

            rowIndex++;
            int index = treeModel.getIndexOfChild(parent, objects[i]);
            if (index < 0) {
                throw new IllegalArgumentException(
                    "invalid path: wrong child"); //$NON-NLS-1$
            }

            for (int j = 0; j < index; j++) {
                rowIndex += counter.children.get(j).size;
            }

            counter = counter.children.get(index);
        }

        // Skip the parent's own row and the subtrees before childIndex, which makes start the
        // first row of that child. With root children A (size 3) and B (size 1) and childIndex 1:
        // start = 1 + 3 = 4, end = 4 + 1 - 1 = 4.
        rowIndex++;
        for (int j = 0; j < childIndex; j++) {
            rowIndex += counter.children.get(j).size;
        }

        int start = rowIndex;

        for (int j = childIndex, size = counter.children == null ? 0 : counter.children.size();
                j < size;
                j++) {
            rowIndex += counter.children.get(j).size;
        }

        int end = rowIndex - 1;

        // The range is empty when childIndex is past the last child, for example after removing
        // the trailing children or all of them.
        if (start <= end) {
            fireModelEvent(new FlatTableModelEvent(this,
                                                   FlatTableModelEvent.Type.DATA_CHANGED,
                                                   start,
                                                   end,
                                                   pathColumn));
        }
    }

    // END UTILITY

    // UTILITY METHOD.

    void addPath(TreePath path) {
        // Adds rows for the node at the end of the path and its subtree, down to depth. The tree
        // must already contain the node while the counters do not; each new node is also
        // registered in pathByObject. Finishes with one ROWS_ADDED event covering the whole new
        // subtree.
        int count = path.getPathCount();
        // A node below the depth limit gets no row, so nothing changes.
        if (count - 1 > depth) {
            return;
        }

        Object[] objects = path.getPath();
        if (objects[0] != treeModel.getRoot()) {
            throw new IllegalArgumentException("path start is != root"); //$NON-NLS-1$
        }

        int rowIndex = 0;
        Counter counter;
        // A path of one element is the root itself.
        if (count == 1) {
            // Update the root counter.
            if (rootCounter != null) {
                throw new IlvInternalError("a root is already present"); //$NON-NLS-1$
            }
            counter = createCounter(objects[0], path, depth);
            rootCounter = counter;
        }
        else {
            // Walk down to the parent's counter, adding up the rows before it the same way
            // getRowIndex does.
            Counter parentCounter = rootCounter;
            for (int i = 1; i < count - 1; i++) {
                rowIndex++;
                int index = treeModel.getIndexOfChild(objects[i - 1],
                                                      objects[i]);
                if (index < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                for (int j = 0; j < index; j++) {
                    rowIndex += parentCounter.children.get(j).size;
                }
                parentCounter = parentCounter.children.get(index);
            }

            // Adding the parent's own row and the earlier siblings' rows gives the new node's
            // first row. Inserting C as the third child of a root whose children are A (size 3)
            // and B (size 1): 1 + 3 + 1 = 5.
            rowIndex++;
            int index = treeModel.getIndexOfChild(objects[count - 2],
                                                  objects[count - 1]);
            if (index < 0) {
                throw new IllegalArgumentException(
                    "invalid path: wrong child"); //$NON-NLS-1$
            }

            for (int j = 0; j < index; j++) {
                rowIndex += parentCounter.children.get(j).size;
            }

            // The node is at level count-1, so depth-count+1 levels may still get rows below it.
            counter = createCounter(objects[count - 1],
                                    path,
                                    depth - count + 1);
            // Update the parent counter and its ancestors.
            if (parentCounter.children == null) {
                parentCounter.children = new ArrayList<Counter>();
            }
            // Inserting at the tree's index is correct because the earlier siblings already have
            // counters; children from one tree event are added one at a time in the event's order.
            parentCounter.children.add(index, counter);
            // The new subtree's size is then added to the root and to each ancestor down to the
            // parent, found again by tree index, so every size stays 1 plus its children's sizes.
            int inc = counter.size;

            // Update the root counter.
            parentCounter = rootCounter;
            parentCounter.size += inc;

            for (int i = 1; i < count - 1; i++) {
                index = treeModel.getIndexOfChild(objects[i - 1], objects[i]);
                if (index < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                parentCounter = parentCounter.children.get(index);
                parentCounter.size += inc;
            }
        }

        // rowIndex stays 0 when the root itself is added.
        queueOrFireEvent(new FlatTableModelEvent(this,
                                                 FlatTableModelEvent.Type.ROWS_ADDED,
                                                 rowIndex,
                                                 rowIndex + counter.size
                                                         - 1));
    }

    /**
     * Builds the counter subtree for obj recursively, depth first, registering each node's path
     * and, with per-object listening, its property listener. dep is the number of further levels
     * that may get rows; at 0 the node is a leaf in the table whatever the tree holds. A node with
     * two leaf children gets size 1 + 1 + 1 = 3.
     */
    private Counter createCounter(Object obj, TreePath path, int dep) {
        // Create the counter data.
        pathByObject.put(obj, path);
        if (perObjectListening) {
            connector.addPropertyChangeListener(obj, propertyListener);
        }

        Counter counter = new Counter();
        counter.node = obj;
        counter.size = 1;

        if (dep > 0) {
            int childCount = treeModel.getChildCount(obj);
            if (childCount > 0) {
                counter.children = new ArrayList<Counter>();
                for (int i = 0; i < childCount; i++) {
                    Object child = treeModel.getChild(obj, i);
                    Counter childCounter =
                            createCounter(child,
                                          path.pathByAddingChild(child),
                                          dep - 1);
                    counter.children.add(childCounter);
                    counter.size += childCounter.size;
                }
            }
        }
        return counter;
    }

    /**
     * Removes the rows of the child at counter index idx under the parent of the path's last node.
     * The tree has already dropped that child, so its position cannot be asked of the tree and is
     * passed in instead; the ancestors above it are still found by tree index. Finishes with one
     * ROWS_REMOVED event covering the removed subtree.
     */
    void removeChildPath(TreePath path, int idx) {
        int count = path.getPathCount();
        if (count - 1 > depth) {
            return;
        }

        Object[] objects = path.getPath();

        int rowIndex = 0;
        int dec;

        // Removing the root removes every row, from 0 to the root's size minus one.
        if (count == 1) {
            // remove the root counter.
            Counter rootToRemove = rootCounter;
            dec = rootToRemove.size;
            removeCounter(rootToRemove);
            rootCounter = null;
        }
        else {
            Counter parentCounter = rootCounter;
            for (int i = 1; i < count - 1; i++) {
                rowIndex++;
                int index = treeModel.getIndexOfChild(objects[i - 1],
                                                      objects[i]);
                if (index < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                for (int j = 0; j < index; j++) {
                    rowIndex += parentCounter.children.get(j).size;
                }
                parentCounter = parentCounter.children.get(index);
            }

            rowIndex++;

            Object childToRemove = objects[count - 1];

            // idx must be within the parent's current list of counters.
            if (idx >= parentCounter.children.size()) {
                throw new IllegalArgumentException(
                    "invalid path or internal error"); //$NON-NLS-1$
            }

            for (int j = 0; j < idx; j++) {
                rowIndex += parentCounter.children.get(j).size;
            }

            // Remove the child counter and its descendants.
            Counter counterToRemove = parentCounter.children.get(idx);
            dec = counterToRemove.size;

            // The subtree is unregistered before it is dropped from the parent, so no map entry or
            // per-object listener is left behind for removed nodes.
            removeCounter(counterToRemove);

            parentCounter.children.remove(idx);
            // Keeps the rule that an emptied child list becomes null, which the row walks read as
            // zero children.
            if (parentCounter.children.size() == 0) {
                parentCounter.children = null;
            }

            // Update its parent and its ancestors counters.
            // Update the root counter.
            parentCounter = rootCounter;
            // Subtract the removed rows from the root and from each ancestor down to the parent.
            parentCounter.size -= dec;

            for (int i = 1; i < count - 1; i++) {
                int index = treeModel.getIndexOfChild(objects[i - 1],
                                                      objects[i]);
                if (index < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                parentCounter = parentCounter.children.get(index);
                parentCounter.size -= dec;
            }
        }

        queueOrFireEvent(new FlatTableModelEvent(this,
                                                 FlatTableModelEvent.Type.ROWS_REMOVED,
                                                 rowIndex,
                                                 rowIndex + dec - 1));
    }

    /**
     * Undoes createCounter for a whole subtree: drops each node's pathByObject entry and, with
     * per-object listening, its property listener, recursing into every child. Counter sizes are
     * left to the caller.
     */
    private void removeCounter(Counter counterToRemove) {
        Object obj = counterToRemove.node;
        pathByObject.remove(obj);

        if (perObjectListening) {
            connector.removePropertyChangeListener(obj, propertyListener);
        }

        // Scan the descendants.
        if (counterToRemove.children != null) {
            for (int i = 0, l = counterToRemove.children.size(); i < l; i++) {
                removeCounter(counterToRemove.children.get(i));
            }
        }
    }

    /**
     * Rebuilds the rows of the node at the path from the tree's current shape: the old counter
     * subtree is unregistered, a new one is built and put in its place, and ancestor sizes move by
     * the difference. The overlap of the old and new ranges is reported as changed data and the
     * difference as rows added or removed at the end of the range.
     */
    void updatePath(TreePath path) {
        if (path == null) {
            // The tree has lost its root (a structure change without a path): every row goes.
            if (rootCounter != null) {
                removeChildPath(new TreePath(rootCounter.node), 0);
            }
            return;
        }
        int count = path.getPathCount();
        if (count - 1 > depth) {
            return;
        }

        Object[] objects = path.getPath();
        if (objects[0] != treeModel.getRoot()) {
            throw new IllegalArgumentException("path start is != root"); //$NON-NLS-1$
        }

        int rowIndex = 0;
        int oldSize, newSize;

        if (count == 1 && rootCounter == null) {
            // A tree without a root has got one: its rows are only added.
            addPath(path);
            return;
        }
        if (count == 1) {
            // Remove then add the root counter again.
            Counter rootToRemove = rootCounter;
            oldSize = rootToRemove.size;
            // Removal must come before creation; in the other order removeCounter would delete the
            // map entries and listeners just made for nodes that are still present.
            removeCounter(rootToRemove);
            Counter rootToAdd = createCounter(objects[0], path, depth);
            newSize = rootToAdd.size;
            rootCounter = rootToAdd;
        }
        else {
            Counter parentCounter = rootCounter;
            for (int i = 1; i < count - 1; i++) {
                rowIndex++;
                int index = treeModel.getIndexOfChild(objects[i - 1],
                                                      objects[i]);
                if (index < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                for (int j = 0; j < index; j++) {
                    rowIndex += parentCounter.children.get(j).size;
                }
                parentCounter = parentCounter.children.get(index);
            }

            rowIndex++;

            Object childToRemove = objects[count - 1];

            // Unlike removal, the node is still in the tree, so its index can be asked of the
            // tree.
            int index = treeModel.getIndexOfChild(objects[count - 2],
                                                  objects[count - 1]);
            if (index < 0) {
                throw new IllegalArgumentException(
                    "invalid path: wrong child"); //$NON-NLS-1$
            }
            if (index >= parentCounter.children.size()) {
                throw new IllegalArgumentException(
                    "invalid path or internal error"); //$NON-NLS-1$
            }
            for (int j = 0; j < index; j++) {
                rowIndex += parentCounter.children.get(j).size;
            }

            // Remove and add the child counter and its descendants.
            Counter counterToRemove = parentCounter.children.get(index);
            oldSize = counterToRemove.size;

            removeCounter(counterToRemove);

            Counter counterToAdd = createCounter(objects[count - 1],
                                                 path,
                                                 depth - count + 1);
            newSize = counterToAdd.size;
            parentCounter.children.set(index, counterToAdd);

            // Update the parent counter and its ancestors.
            int inc = newSize - oldSize;
            // Equal sizes leave every ancestor's size untouched.
            if (inc != 0) {
                // Update the root counter.
                parentCounter = rootCounter;
                parentCounter.size += inc;

                for (int i = 1; i < count - 1; i++) {
                    index = treeModel.getIndexOfChild(objects[i - 1],
                                                      objects[i]);
                    if (index < 0) {
                        throw new IllegalArgumentException(
                            "invalid path: wrong child"); //$NON-NLS-1$
                    }
                    parentCounter = parentCounter.children.get(index);
                    parentCounter.size += inc;
                }
            }
        }

        // A subtree at row 4 growing from 3 to 5 rows gives rows 4 to 6 changed and rows 7 to 8
        // added; shrinking from 5 to 3 gives rows 4 to 6 changed and rows 7 to 8 removed.
        if (newSize > oldSize) {
            queueOrFireEvent(new FlatTableModelEvent(this,
                                                     FlatTableModelEvent.Type.DATA_CHANGED,
                                                     rowIndex,
                                                     rowIndex + oldSize - 1,
                                                     -1));
            queueOrFireEvent(new FlatTableModelEvent(this,
                                                     FlatTableModelEvent.Type.ROWS_ADDED,
                                                     rowIndex + oldSize,
                                                     rowIndex + newSize - 1));
        }
        else if (newSize < oldSize) {
            queueOrFireEvent(new FlatTableModelEvent(this,
                                                     FlatTableModelEvent.Type.DATA_CHANGED,
                                                     rowIndex,
                                                     rowIndex + newSize - 1,
                                                     -1));
            queueOrFireEvent(new FlatTableModelEvent(this,
                                                     FlatTableModelEvent.Type.ROWS_REMOVED,
                                                     rowIndex + newSize,
                                                     rowIndex + oldSize - 1));
        }
        else {
            queueOrFireEvent(new FlatTableModelEvent(this,
                                                     FlatTableModelEvent.Type.DATA_CHANGED,
                                                     rowIndex,
                                                     rowIndex + newSize - 1,
                                                     -1));
        }
    }

    // End of UTILITY.

    /**
     * Fires an event to indicate that all the data in this table has changed.
     */
    public void fireAllDataChanged() {
        // An empty table fires nothing, since its range would be 0 to -1. The event fires
        // directly, not through a batch.
        int rc = getRowCount();
        if (rc > 0) {
            fireModelEvent(new FlatTableModelEvent(this,
                                                   FlatTableModelEvent.Type.DATA_CHANGED,
                                                   0,
                                                   rc - 1,
                                                   -1));
        }
    }

    // ------------------------------------------------------------------------------
    // The data model definition.
    // ------------------------------------------------------------------------------

    /**
     * The table defines a virtual column containing the path of each node.
     * This is the name of this column.
     */

    public String getPathProperty() {
        return pathProperty;
    }

    /**
     * The new name is stored before the comparison. A rename can turn a property column into the
     * path column or back, so all cells are reported changed when either name matches a column;
     * nothing fires if the name is unchanged or matches no column.
     */
    public void setPathProperty(String prop) {
        String oldValue = pathProperty;
        pathProperty = prop;

        if (oldValue.equals(pathProperty)) {
            return;
        }

        // If either the old or the new property names a column, refresh all the data.
        if (IlvColumnUtilities.getColumnByName(this, pathProperty) != null
                || IlvColumnUtilities.getColumnByName(this, oldValue) != null) {
            fireAllDataChanged();
        }
    }

    /**
     * Returns the value of the path value for a given path.
     */
    public Object computePathValue(TreePath path) {
        // Joins one part per node, from root to last node, with pathValueSeparator: toString in
        // STRING_MODE, the node's index within its parent (0 for the root) in INDEX_MODE,
        // otherwise the named property read through the connector. Root, its first child A and A's
        // second child, in INDEX_MODE with "/", give "0/0/1". The value is recomputed on every
        // call and never stored.
        Object[] objects = path.getPath();

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) {
                buffer.append(pathValueSeparator);
            }
            Object obj = objects[i];
            // The == test works because setPathValueProperty replaces any string equal to a mode
            // name with the constant itself.
            if (pathValueProperty == STRING_MODE) {
                buffer.append(obj.toString());
            }
            else if (pathValueProperty == INDEX_MODE) {
                int idx = i > 0
                    ? treeModel.getIndexOfChild(objects[i - 1], obj)
                    : 0;
                if (idx < 0) {
                    throw new IllegalArgumentException(
                        "invalid path: wrong child"); //$NON-NLS-1$
                }
                buffer.append(idx);
            }
            else {
                buffer.append(connector.getObjectProperty(obj,
                                                          pathValueProperty));
            }
        }

        return buffer.toString();
    }

    /**
     * The name of the property used to compute the path value to
     * store in the virtual column corresponding to the path of each path
     * in the table.
     */

    public String getPathValueProperty() {
        return pathValueProperty;
    }

    /**
     * Replaces strings equal to a mode name with the shared constants so computePathValue can
     * compare by identity. Any change alters every path value, so all data is reported changed
     * when the path column exists.
     */
    public void setPathValueProperty(String prop) {
        String oldValue = pathValueProperty;

        if (prop.equals(STRING_MODE)) {
            prop = STRING_MODE;
        }
        else if (prop.equals(INDEX_MODE)) {
            prop = INDEX_MODE;
        }
        pathValueProperty = prop;

        if (oldValue.equals(prop)) {
            return;
        }

        if (IlvColumnUtilities.getColumnByName(this, pathProperty) != null) {
            fireAllDataChanged();
        }
    }

    /**
     * Returns the separator string used to separate each successive
     * property value for each path element in the string value to store in the virtual column
     * corresponding to the path of each path in the table.
     * The default separator is "/" which is used as in UNIX pathes.
     */

    public String getPathValueSeparator() {
        return pathValueSeparator;
    }

    /**
     * A new separator alters every path value, so all data is reported changed when the path
     * column exists; an unchanged separator fires nothing.
     */
    public void setPathValueSeparator(String sep) {
        String oldValue = pathValueSeparator;
        pathValueSeparator = sep;

        if (oldValue.equals(sep)) {
            return;
        }

        if (IlvColumnUtilities.getColumnByName(this, pathProperty) != null) {
            fireAllDataChanged();
        }
    }

    // ------------------------------------------------------------------------------
    // Internal data access methods.
    // ------------------------------------------------------------------------------

    /**
     * Returns the value stored in the cell specified by (row, column).
     * @param row The row index.
     * @param column The column index.
     * @return The value from (row, column).
     * @see #setValueAt
     * @see #isColumnComputed
     */

    @Override
    public Object getValueAt(int row, int column) {
        // The column's name chooses the source: the path column is computed from the row's
        // TreePath, and any other name is read as the property of that name on the row's node.
        // Rows out of range give null.
        String columnName = getColumn(column).getName();

        if (columnName.equals(pathProperty)) {
            TreePath path = getPathAt(row);
            if (path == null) {
                return null;
            }
            return computePathValue(path);
        }

        Object obj = getNodeAt(row);
        if (obj == null) {
            return null;
        }

        return connector.getObjectProperty(obj, columnName);
    }

    /**
     * Returns the value stored in the cell specified by (row, column) as a
     * <code>double</code>.
     * @param row The row index.
     * @param column The column index.
     * @return The <code>double</code> value from (row, column).
     * @see #setValueAt
     * @see #isColumnComputed
     */

    @Override
    public double getDoubleAt(int row, int column) {
        // Reads the value the same way as getValueAt and converts it with convertToDouble; a row
        // out of range gives NaN instead of null.
        String columnName = getColumn(column).getName();
        Object value = null;

        if (columnName.equals(pathProperty)) {
            TreePath path = getPathAt(row);
            if (path == null) {
                return Double.NaN;
            }
            value = computePathValue(path);
        }
        else {
            Object obj = getNodeAt(row);
            if (obj == null) {
                return Double.NaN;
            }

            value = connector.getObjectProperty(obj, columnName);
        }

        return convertToDouble(value);
    }

    /*
    * Puts <I>value</I> in the cell at (<I>row</I>, <I>column</I>)
    * by setting the property of the node at that row.
    * The path column cannot be set.
    * @param value input value.
    * @param row input row number.
    * @param column input column number.
    * @param computeEvents whether the property is actually set.
    */
    @Override
    protected boolean setValueAtInternal(Object value,
                                         int row,
                                         int column,
                                         boolean computeEvents) {
        // The path column is computed, so it cannot be written and false is returned. With
        // computeEvents false nothing is written, yet true is still returned for a writable cell.
        String columnName = getColumn(column).getName();

        // Check if it is not a computed column.
        if (columnName.equals(pathProperty)) {
            return false;
        }

        Object obj = getNodeAt(row);
        if (obj == null) {
            return false;
        }

        if (computeEvents) {
            // Raised around the write so the property listener ignores whatever change is
            // delivered while the write runs; the finally keeps the counter balanced if the
            // connector throws.
            suppressEvents++;
            try {
                connector.setObjectProperty(obj, columnName, value);
            } finally {
                suppressEvents--;
            }
        }

        return true;
    }

    /*
    * Puts <I>value</I> in the cell at (<I>row</I>, <I>column</I>)
    * by setting the property of the node at that row.
    * The path column cannot be set.
    * @param value input value.
    * @param row input row number.
    * @param column input column number.
    * @param computeEvents whether the property is actually set.
    */
    @Override
    protected boolean setDoubleAtInternal(double value,
                                          int row,
                                          int column,
                                          boolean computeEvents) {
        // Same rules as setValueAtInternal; the value is boxed as a Double before it is written.
        String columnName = getColumn(column).getName();

        // Check if it is not a computed column.
        if (columnName.equals(pathProperty)) {
            return false;
        }

        Object obj = getNodeAt(row);
        if (obj == null) {
            return false;
        }

        if (computeEvents) {
            suppressEvents++;
            try {
                connector.setObjectProperty(obj, columnName, new Double(value));
            } finally {
                suppressEvents--;
            }
        }

        return true;
    }

    /**
     * This methods tells whether the cell value is computed by the flat table model.
     * In this case, no value is stored internally for the cell and the value
     * is computed each time getValueAt or getDoubleAt is called on the cell.
     */

    @Override
    protected boolean isColumnComputed(int column) {
        // Only the path column is computed; every other column reads from the nodes.
        String columnName = getColumn(column).getName();

        return columnName.equals(pathProperty);
    }

    // ------------------------------------------------------------------------------
    // Change notification.
    // ------------------------------------------------------------------------------

    /**
     * Returns the IDs of the supported events, as computed
     * when this model was constructed.
     */

    @Override
    public int getSupportedEventsMask() {
        return maskOfSupportedEvents;
    }

    private void createPropertyListener() {
        // Synchronize the table with the property changes in the tree model.
        propertyListener = new PropertyChangeListener() {
            // Turns a node property change into row events. A change of the property used for path
            // values alters the path of the node and of every descendant, so the whole subtree
            // range from getCounter is reported; any other property affects only the node's own
            // row. Events fire directly, outside any batch.
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Nonzero only while the table itself is writing a property.
                if (suppressEvents == 0) {
                    Object object = event.getSource();

                    TreePath path = getPathOf(object);
                    // It is possible that the object is not in the path
                    // because of propagated events after a node has been removed.
                    if (path != null) {
                        int rowIndex = getRowIndex(path);
                        if (event.getPropertyName()
                                .equals(pathValueProperty)) {
                            int size = getCounter(path).size;
                            fireModelEvent(new FlatTableModelEvent(IlvTreeToFlatTableModel.this,
                                                                   FlatTableModelEvent.Type.DATA_CHANGED,
                                                                   rowIndex,
                                                                   rowIndex
                                                                           + size
                                                                           - 1,
                                                                   -1));
                        }
                        else {
                            // Usual single data cell event.
                            fireModelEvent(new FlatTableModelEvent(IlvTreeToFlatTableModel.this,
                                                                   FlatTableModelEvent.Type.DATA_CHANGED,
                                                                   rowIndex,
                                                                   rowIndex,
                                                                   -1));
                        }
                    }
                }
            }
        };
    }

    private void createTreeListener() {
        // Synchronize with  tree model structure changes.
        treeListener = new TreeModelListener() {
            // Each rebuilt node goes through updatePath; when the event lists children, their
            // events are batched so they fire only after all of them have been applied.
            @Override
            public void treeNodesChanged(TreeModelEvent e) {
                // Without child indices, the event path itself has changed;
                // otherwise each given child is updated one by one.
                TreePath path = e.getTreePath();
                if (e.getChildIndices() == null) {
                    refreshPath(path);
                }
                else {
                    Object[] children = e.getChildren();

                    incrementBatchDepth();
                    for (int i = 0; i < children.length; i++) {
                        refreshPath(path.pathByAddingChild(children[i]));
                    }
                    endBatchAndFlush();
                }
            }

            // One addPath per inserted child, in the event's order, so each tree index is valid
            // against the counters when it is used; the ROWS_ADDED events are held until all
            // children are in.
            @Override
            public void treeNodesInserted(TreeModelEvent e) {
                TreePath path = e.getTreePath();
                Object[] children = e.getChildren();
                if (children.length > 0) {
                    int[] idxs = e.getChildIndices();
                    incrementBatchDepth();
                    for (int i = 0; i < children.length; i++) {
                        insertPath(path.pathByAddingChild(children[i]));
                    }
                    endBatchAndFlush();
                    // In INDEX_MODE path values embed sibling indices, so the children from the
                    // first inserted index onward get a path-column change, fired after the batch
                    // so it follows the ROWS_ADDED events.
                    if (pathValueProperty == INDEX_MODE) {
                        fireChildDataChanged(path, idxs[0]);
                    }
                }
            }

            // The removed children are no longer in the tree, so their positions come from the
            // event's indices rather than from the tree.
            @Override
            public void treeNodesRemoved(TreeModelEvent e) {
                TreePath path = e.getTreePath();
                Object[] children = e.getChildren();
                if (children.length > 0) {
                    int[] idxs = e.getChildIndices();
                    incrementBatchDepth();
                    for (int i = 0; i < children.length; i++) {
                        // The event's indices are positions before removal, and each earlier
                        // removal shortens the counter list by one, so the i-th index is lowered
                        // by i. For removed indices {1, 3}: counter 1 goes first, then the former
                        // counter 3 sits at 2 = 3 - 1. This holds when the indices are ascending.
                        removeNode(path.pathByAddingChild(children[i]),
                                   idxs[i] - i);
                    }
                    endBatchAndFlush();
                    if (pathValueProperty == INDEX_MODE) {
                        fireChildDataChanged(path, idxs[0]);
                    }
                }
            }

            @Override
            public void treeStructureChanged(TreeModelEvent e) {
                TreePath path = e.getTreePath();
                // Rebuilds the subtree at the event's path; for the root path this replaces every
                // row.
                refreshStructure(path);
            }
        };
    }

    void refreshPath(TreePath path) {
        // Send an event to the table controller
        // to indicate this row is changed.
        updatePath(path);
    }

    void insertPath(TreePath path) {
        // Send an event to the table controller
        // to indicate this row is inserted.
        addPath(path);
    }

    void removeNode(TreePath path, int childIdx) {
        // Send an event to the table controller
        // to indicate this row is removed.
        removeChildPath(path, childIdx);
    }

    void refreshStructure(TreePath path) {
        // Rebuild the rows of the changed subtree.
        updatePath(path);
    }

    // ------------------------------------------------------------------------------
    // Row manipulation methods.
    // ------------------------------------------------------------------------------

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param rowCount The new row count.
     */

    @Override
    public void setRowCount(int rowCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     */

    @Override
    public void addRow() {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param values Array containing the values to be used for the new
     * row.
     */

    @Override
    public void addRow(Object[] values) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param row The index at which the new row is to be inserted.
     */

    @Override
    public void insertRow(int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param startingRow Insert rows before this row number.
     * @param rowCount Number of rows to insert.
     */

    @Override
    public void insertRows(int startingRow, int rowCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param row The index at which the new row is to be inserted.
     * @param values Array containing the values to be used for the new
     * row.
     */

    @Override
    public void insertRow(int row, Object[] values) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param row The index of the row to remove.
     */

    @Override
    public void removeRow(int row) {
        throw new UnsupportedOperationException();
    }

    /**
     * <B>Unimplemented</B>: This operation is not supported for tree models.
     * @param startingRow The index of the first row to remove.
     * @param rowCount The number of rows to remove.
     */

    @Override
    public void removeRows(int startingRow, int rowCount) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns <code>null</code>: the cell values are read from the tree
     * nodes, so no column storage is used.
     */
    @Override
    protected IlvColumnStorage createColumnStorage(IlvDataColumnInfo columnInfo) {
        return null;
    }

    // ---------------------------------------------------------------------------

    // Supporting methods.

    private void registerListeners() {
        // A global listener is added once here; otherwise only the flag is set, and nodes receive
        // listeners as createCounter builds their counters. With neither kind supported, no
        // property change is observed.
        perObjectListening = false;
        if (connector.supportsGlobalPropertyChangeListener()) {
            connector.addPropertyChangeListener(propertyListener);
        }
        else if (connector.supportsPerObjectPropertyChangeListener()) {
            perObjectListening = true;
        }
    }

    /**
     * Only a global listener is removed here.
     */
    private void unregisterListeners() {
        if (connector.supportsGlobalPropertyChangeListener()) {
            connector.removePropertyChangeListener(propertyListener);
        }
        else if (connector.supportsPerObjectPropertyChangeListener()) {
            // Per-object listeners are removed with their counters.
        }
    }

    /**
     * Called from the constructors before any field is set, so it depends only on the superclass
     * mask and the argument.
     */
    private int computeEventsMask(int mask) {
        // Only the event bit 8 may be supported in addition to the requested mask.
        return super.getSupportedEventsMask()
               & 8
               & mask;
    }

    /**
     * Creates fresh listeners bound to this instance and attaches them to the connector and the
     * tree; called by the constructors and by clone.
     */
    private void initialize() {
        suppressEvents = 0;
        createPropertyListener();
        createTreeListener();
        registerListeners();
        if (perObjectListening) {
            // The rows made before (by the constructor or the cloned model) get their listener.
            for (Object node : pathByObject.keySet()) {
                connector.addPropertyChangeListener(node, propertyListener);
            }
        }
        treeModel.addTreeModelListener(treeListener);
    }

    /**
     * The constructor of the <code>IlvTreeToFlatTableModel</code>,
     * using the default mask of supported events.
     *
     * <p>The path value of each node is, by default, computed
     * with the path computation mode <code>%string</code>.
     *
     * @param treeModel The tree model to access the data table.
     * @param depth The tree depth.
     * @param connector The property connector used to access the object properties.
     *
     */
    public IlvTreeToFlatTableModel(TreeModel treeModel,
                                   int depth,
                                   IlvPropertyConnector connector) {
        // 11 is the default mask of supported events.
        this(treeModel,
             depth,
             connector,
             11);
    }

    /**
     * The constructor of the <code>IlvTreeToFlatTableModel</code>.
     *
     * <p>The path value of each node is, by default, computed
     * with the path computation mode <code>%string</code>.
     *
     * @param treeModel The tree model to access the data table.
     * @param depth The tree depth.
     * @param connector The property connector used to access the object properties.
     * @param supportedEvents The mask of supported events.
     *
     */
    public IlvTreeToFlatTableModel(TreeModel treeModel,
                                   int depth,
                                   IlvPropertyConnector connector,
                                   int supportedEvents) {
        // Rows for an existing root are built before initialize attaches the listeners, so the
        // counters exist before the first tree event arrives.
        maskOfSupportedEvents = computeEventsMask(supportedEvents);

        this.treeModel = treeModel;
        this.depth = depth;
        this.connector = connector;

        // If there is a root, add its rows.
        if (this.treeModel.getRoot() != null) {
            addPath(new TreePath(this.treeModel.getRoot()));
        }

        initialize();
    }

    /**
     * The constructor of the <code>IlvTreeToFlatTableModel</code>,
     * using the default mask of supported events.
     *
     * <p>This constructor creates a specific set of columns, given as a parameter.
     * Columns whose name is the path property hold the path of each node;
     * the other columns hold the object property of the same name.
     *
     * <p>The path relative to a tree node is the ordered sequence of nodes
     * from the tree root to this node.
     * By default, the cell value is its full path string representation,
     * where the path elements are separated by the character "/".
     *
     * @param treeModel The tree model to access the data table.
     * @param depth The tree depth.
     * @param connector The property connector used to access the object properties.
     * @param columnInfos The description of the table columns.
     *
     */
    public IlvTreeToFlatTableModel(TreeModel treeModel,
                                   int depth,
                                   IlvPropertyConnector connector,
                                   IlvDataColumnInfo[] columnInfos) {
        // 11 is the default mask of supported events.
        this(treeModel,
             depth,
             connector,
             columnInfos,
             11);
    }

    /**
     * The constructor of the <code>IlvTreeToFlatTableModel</code>.
     *
     * <p>This constructor creates a specific set of columns, given as a parameter.
     * Columns whose name is the path property hold the path of each node;
     * the other columns hold the object property of the same name.
     *
     * <p>The path relative to a tree node is the ordered sequence of nodes
     * from the tree root to this node.
     * By default, the cell value is its full path string representation,
     * where the path elements are separated by the character "/".
     *
     * @param treeModel The tree model to access the data table.
     * @param depth The tree depth.
     * @param connector The property connector used to access the object properties.
     * @param columnInfos The description of the table columns.
     * @param supportedEvents The mask of supported events.
     *
     */
    public IlvTreeToFlatTableModel(TreeModel treeModel,
                                   int depth,
                                   IlvPropertyConnector connector,
                                   IlvDataColumnInfo[] columnInfos,
                                   int supportedEvents) {
        // Starts with zero stored rows and the given columns; rows come from the counters, and
        // createColumnStorage returns null.
        super(0, columnInfos);
        maskOfSupportedEvents = computeEventsMask(supportedEvents);

        this.treeModel = treeModel;
        this.depth = depth;
        this.connector = connector;

        // If there is a root, add its rows.
        if (this.treeModel.getRoot() != null) {
            addPath(new TreePath(this.treeModel.getRoot()));
        }

        initialize();
    }

    /**
     * Disposes an IlvTreeToFlatTableModel.
     */
    @Override
    public void dispose() {
        // A null tree model means the model was already disposed, so a second call goes straight
        // to super.dispose. Removing the root counter detaches per-object listeners and clears the
        // map before the references are dropped.
        if (treeModel != null) {
            treeModel.removeTreeModelListener(treeListener);

            if (rootCounter != null) {
                removeCounter(rootCounter);
                rootCounter = null;
            }

            unregisterListeners();

            treeModel = null;
            pathByObject = null;
            connector = null;
            treeListener = null;
        }

        super.dispose();
    }

    /**
     * Disconnects the IlvTreeToFlatTableModel.
     */
    @Override
    public void disconnect() {
        // Stops listening to the tree and the connector but keeps the counters and references, so
        // later tree changes no longer reach the row layout.
        treeModel.removeTreeModelListener(treeListener);
        unregisterListeners();

        super.disconnect();
    }

    /**
     * Deep copy of the counter tree: new counters and lists that share the same node objects, so
     * size updates in one model never touch the other's counters.
     */
    private static Counter copyCounter(Counter counter) {
        if (counter == null) {
            return null;
        }

        Counter res = new Counter();
        res.node = counter.node;
        res.size = counter.size;

        if (counter.children != null) {
            ArrayList<Counter> children = new ArrayList<Counter>();
            for (int i = 0; i < counter.children.size(); i++) {
                children.add(copyCounter(counter.children.get(i)));
            }
            res.children = children;
        }
        return res;
    }

    /**
     * Clones this <code>IlvTreeToFlatTableModel</code>.
     * The property connector and the underlying table model are not cloned.
     */
    @Override
    public Object clone() {
        // super.clone copies fields shallowly; the counters are then deep-copied and the event
        // queue made fresh, while the tree model, connector and nodes are shared. The pathByObject
        // copy is a shallow HashMap clone that shares the TreePath values.
        IlvTreeToFlatTableModel x =
                (IlvTreeToFlatTableModel) super.clone();

        // Set the cloned values of the members.
        x.treeModel = treeModel;
        x.depth = depth;
        x.connector = connector;
        x.perObjectListening = perObjectListening;
        x.pendingEvents = new ArrayList<FlatTableModelEvent>();
        x.batchDepth = 0;
        x.rootCounter = copyCounter(rootCounter);
        x.pathByObject = (HashMap<Object, TreePath>) pathByObject.clone();
        x.pathProperty = pathProperty;
        x.pathValueProperty = pathValueProperty;
        x.pathValueSeparator = pathValueSeparator;

        // Gives the clone its own listener instances, registered with the same tree and connector,
        // so both models follow the tree independently.
        x.initialize();

        return x;
    }
}
