/*
 * Presents another tree-list model with each parent's children sorted by a comparator, or by
 * natural ordering when the comparator is null. The root, paths, columns and cell values are read
 * and written straight through to that model. getChildren builds each parent's sorted child list
 * on first request and caches it in sortedLists, and only cached parents are kept in order
 * afterwards. A listener registered on the wrapped model translates its events: a data change
 * either passes through or becomes a remove-then-insert move, removals and replacements are
 * applied to the cached lists at sorted positions, and column events are forwarded. Multi-step
 * updates are wrapped in startBatch/endBatch so listeners see them as one series.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.internal.IlvInternalError;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public class IlvSortedTreeListModel extends IlvAbstractTreeListModel  {
    /**
     * Subset of the bits 1, 2, 4 and 8 that both the wrapped model and the caller support; the
     * handlers for the optional before/during events check their bit before doing anything.
     */
    private final int eventsMask;
    private IlvTreeListModel model;
    private Comparator comparator;
    /**
     * Sorted child list per parent object, filled lazily by getChildren; a parent missing here has
     * never been asked for, and the event handlers below skip it. Keys are matched by
     * equals/hashCode as in any HashMap.
     */
    private Map<Object, IlvHashTreeList> sortedLists;
    /**
     * Shared empty array used as the old or new side of events that only remove or only insert.
     */
    private static Object[] noObjects = new Object[0];
    /**
     * Kept so dispose and disconnect can unregister the same instance from the wrapped model.
     */
    private TreeListModelListener modelListener;

    @Override
    public Object getRoot() {
        return model.getRoot();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
	public List getChildren(Object parentObject) {
        // The returned list is the cached instance itself, so later moves, insertions and removals
        // done by the event handlers show up in it.
        IlvHashTreeList childList = sortedLists.get(parentObject);
        if (childList == null) {
            // With a null comparator Arrays.sort uses the elements' natural ordering, matching the
            // Comparable fallback in the handlers below.
            Object[] elements = model.getChildren(parentObject).toArray();
            Arrays.sort(elements, comparator);
            childList = new IlvHashTreeList(elements);
            sortedLists.put(parentObject, childList);
        }
        return childList;
    }

    /**
     * A TreePath lists ancestor objects rather than child indexes, so re-sorting siblings leaves
     * the wrapped model's paths valid here.
     */
    @Override
    public TreePath getPath(Object o) {
        // just delegate.
        return model.getPath(o);
    }

    @Override
    public int getColumnCount() {
        return model.getColumnCount();
    }

    @Override
    public Object getValueAt(Object oObj, int nColumn) {
        return model.getValueAt(oObj, nColumn);
    }

    @Override
    public void setValueAt(Object oValue, Object oObj, int nColumn) {
        // Writes go to the wrapped model unchanged; this view reorders its lists only if that
        // model reports the change through modelListener.
        model.setValueAt(oValue, oObj, nColumn);
    }

    @Override
    public double getDoubleAt(Object oObj, int nColumn) {
        return model.getDoubleAt(oObj, nColumn);
    }

    @Override
    public void setDoubleAt(double dValue, Object oObj, int nColumn) {
        model.setDoubleAt(dValue, oObj, nColumn);
    }

    @Override
    public IlvDataColumnInfo getColumn(int nColumn) {
        return model.getColumn(nColumn);
    }

    @Override
    public int getSupportedEventsMask() {
        // Fixed at construction; see the constructor for how the requested mask is narrowed.
        return eventsMask;
    }

    // Called by resetState.
    private void createStructureListener() {
        // Each callback maps one kind of wrapped-model event to a handler here; the series
        // callbacks bracket nested events in a batch of this view's own.
        modelListener = new TreeListModelListener() {
            public void eventSeriesBegin() {
                startBatch();
            }
            public void eventSeriesEnd() {
                endBatch();
            }
            public void dataChanged(TreeListModelEvent evt) {
                // A changed value may break the order among siblings, so the handler decides
                // whether to forward the change or turn it into a move.
                updateSortedAfterChange(evt.getObject(),
                                        evt.getObjectPath(),
                                        evt.isRecursive(),
                                        evt.getColumn());
            }
            public void beforeDataChange(TreeListModelEvent evt) {
                fireBeforeDataChangeIfSorted(evt.getObject(),
                                             evt.getObjectPath(),
                                             evt.isRecursive(),
                                             evt.getColumn());
            }
            public void objectsChanged(TreeListModelEvent evt) {
                // Replacement arrives after any before/during events; the removal may already have
                // been done by those, see fireObjectsRemovedIfUnobserved.
                replaceObjects(evt.getParent(),
                               evt.getParentPath(),
                               evt.getOldObjects(),
                               evt.getNewObjects());
            }
            public void beforeObjectsRemoved(TreeListModelEvent evt) {
                fireBeforeObjectsRemoved(evt.getParent(),
                                         evt.getParentPath(),
                                         evt.getOldObjects());
            }
            public void duringObjectsRemoved(TreeListModelEvent evt) {
                fireDuringObjectsRemoved(evt.getParent(),
                                         evt.getParentPath(),
                                         evt.getOldObjects());
            }
            public void columnAdded(TreeListModelEvent evt) {
                fireColumnAdded(evt.getColumn(),
                                evt.getColumnInfo());
            }
            public void columnRemoved(TreeListModelEvent evt) {
                fireColumnRemoved(evt.getColumn(),
                                  evt.getColumnInfo());
            }
            public void beforeColumnRemoved(TreeListModelEvent evt) {
                fireBeforeColumnRemoved(evt.getColumn(),
                                        evt.getColumnInfo());
            }
            public void columnPropertyChanged(TreeListModelEvent evt) {
                fireColumnPropertyChanged(evt.getType(),
                                          evt.getColumn(),
                                          evt.getOldValue(),
                                          evt.getNewValue());
            }
        };
    }

    /**
     * Keeps a changed object's sibling list sorted. The list was sorted before the change, so at
     * most one neighbour can now be out of order: a larger predecessor means the object must move
     * left, a smaller successor means it must move right. In either case the object is reported as
     * removed and re-inserted, without a DATA_CHANGED event; otherwise the data change is
     * forwarded as is.
     */
    void updateSortedAfterChange(Object objdata,
                                 TreePath objPath,
                                 boolean bIsRecursive,
                                 int nColumn) {
        TreePath parentPath = objPath.getParentPath();
        if (parentPath == null) {
            // no parent
            fireModelEvent(new TreeListModelEvent(
                this, TreeListModelEvent.Type.DATA_CHANGED,
                objdata, objPath, bIsRecursive, nColumn));
            return;
        }
        Object parent = parentPath.getLastPathComponent();
        IlvHashTreeList children = sortedLists.get(parent);
        // Nothing is forwarded for a parent whose children were never listed through this view.
        if (children == null) {
            // no children that need to be sorted.
            return;
        }
        // The position is looked up before any move, in the list still ordered by the old values.
        int nPos = children.indexOf(objdata);
        assert nPos >= 0;
        if (nPos > 0 &&
            (comparator != null ?
             comparator.compare(children.get(nPos - 1), objdata) > 0 :
             ((Comparable) children.get(nPos - 1)).compareTo(objdata) > 0)) {
            // The object may need to be moved.
            int nIns = children.limitedBinarySearch(objdata, comparator,
                                                    0, nPos - 2);
            // Slot nPos - 1 is already known to compare greater, so only 0 to nPos - 2 is
            // searched; a negative result is decoded as -1 - result, the insertion point. For [a,
            // c, X, d] where X now sorts between a and c: nPos = 2, searching 0..0 gives 1.
            if (nIns < 0) {
                nIns = -1 - nIns;
            }
            assert nIns < nPos;
            // The batch groups four events: before-removal and during-removal at the old index,
            // the removal at nPos, then the insertion at the new index.
            startBatch();
            try {
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                children.remove(nPos);
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                // nIns lies before nPos, so removing the object did not shift it.
                children.add(nIns, objdata);
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                    parent, parentPath,
                    noObjects, new Object[] { objdata }, nIns));
            }
            finally {
                endBatch();
            }
        }
        else if (nPos < children.size() - 1 &&
                 (comparator != null ?
                  comparator.compare(children.get(nPos + 1), objdata) < 0 :
                  ((Comparable) children.get(nPos + 1)).compareTo(objdata) < 0)) {
            // The object may need to be moved.
            int nIns = children.limitedBinarySearch(objdata, comparator,
                                                    nPos + 2,
                                                    children.size() - 1);
            // Slot nPos + 1 is known to compare smaller, so the search starts at nPos + 2; the
            // index found refers to the list before the removal.
            if (nIns < 0) {
                nIns = -1 - nIns;
            }
            assert nIns > nPos + 1;
            startBatch();
            try {
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                children.remove(nPos);
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                    parent, parentPath,
                    new Object[] { objdata }, noObjects, nPos));
                // Removing the object shifted everything after nPos down by one. For [a, X, b, c,
                // d] with X now between c and d: nPos = 1, nIns = 4, and after removal [a, b, c,
                // d] X goes in at 3, giving [a, b, c, X, d].
                children.add(nIns - 1, objdata);
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                    parent, parentPath,
                    noObjects, new Object[] { objdata }, nIns - 1));
            }
            finally {
                endBatch();
            }
        }
        else {
            // The object stays at the same position.
            fireModelEvent(new TreeListModelEvent(
                this, TreeListModelEvent.Type.DATA_CHANGED,
                objdata, objPath, bIsRecursive, nColumn));
            return;
        }
    }

    /**
     * Forwards a before-data-change notice only when the object currently sits in order between
     * its neighbours, the same condition under which updateSortedAfterChange forwards DATA_CHANGED
     * instead of a move. When bit 1 is set, a root object is forwarded directly, and an object
     * under an uncached parent gets no event.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
	void fireBeforeDataChangeIfSorted(Object objdata,
                                      TreePath objPath,
                                      boolean bIsRecursive,
                                      int nColumn) {
        // bit 1: before-data-change events supported
        if ((getSupportedEventsMask() & 1) != 0) {
            TreePath parentPath = objPath.getParentPath();
            if (parentPath == null) {
                // no parent
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.BEFORE_DATA_CHANGE,
                    objdata, objPath, bIsRecursive, nColumn));
                return;
            }
            Object parent = parentPath.getLastPathComponent();
            IlvHashTreeList children = sortedLists.get(parent);
            if (children == null) {
                // no children that need to be sorted.
                return;
            }
            int nPos = children.indexOf(objdata);
            assert nPos >= 0;
            // The nPos <= 0 and nPos >= size - 1 tests cover the first and last positions, which
            // have no predecessor or successor to compare.
            if ((nPos <= 0 ||
                 (comparator != null ?
                  comparator.compare(children.get(nPos - 1), objdata) <= 0 :
                  ((Comparable) children.get(nPos - 1)).compareTo(objdata) <= 0)) &&
                (nPos >= children.size() - 1 ||
                 (comparator != null ?
                  comparator.compare(children.get(nPos + 1), objdata) >= 0 :
                  ((Comparable) children.get(nPos + 1)).compareTo(objdata) >= 0))) {
                // The object stays at the same position.
                fireModelEvent(new TreeListModelEvent(
                    this, TreeListModelEvent.Type.BEFORE_DATA_CHANGE,
                    objdata, objPath, bIsRecursive, nColumn));
                return;
            }
        }
    }

    // Inserts new objects into the sorted child list of the parent and
    // fires one event for each group of objects sharing an insertion index.
    // Called from replaceObjects.
    @SuppressWarnings({"unchecked", "rawtypes"})
	private void insertObjects(Object parent,
                               TreePath parentPath,
                               Object[] newObjects) {
        int n = newObjects.length;
        if (n <= 0) {
            return;
        }
        // A null parent means the root itself is being set, which can only be one object; it is
        // forwarded at index 0 without touching any cached list.
        if (parent == null) {
            // tree root
            if (n != 1) {
                throw new IllegalArgumentException("invalid event: " + n +
                                    " objects with no parent");
            }
            fireModelEvent(new TreeListModelEvent(
							this,
							TreeListModelEvent.Type.OBJECTS_CHANGED,
							parent,
							parentPath,
							noObjects,
							newObjects, 0));
			return;
        }
        // Insertions under a parent never listed through this view are dropped here; getChildren
        // sorts them in from the wrapped model when first asked.
        IlvHashTreeList children = sortedLists.get(parent);
        if (children == null) {
            // There is no sorted array for the parent.
            return;
        }
        if (n == 1) {
            // Only one object is inserted.
            Object element = newObjects[0];
            // A negative search result is decoded as -1 - result; the asserts then check that the
            // slot sits between a not-larger predecessor and a not-smaller successor.
            int nIns = children.binarySearch(element, comparator);
            if (nIns < 0) {
                nIns = -1 - nIns;
            }
            assert nIns == 0 ||
                 (comparator != null ?
                  comparator.compare(children.get(nIns - 1), element) <= 0 :
                  ((Comparable) children.get(nIns - 1)).compareTo(element) <= 0);
            assert nIns == children.size() ||
                 (comparator != null ?
                  comparator.compare(children.get(nIns), element) >= 0 :
                  ((Comparable) children.get(nIns)).compareTo(element) >= 0);
            children.add(nIns, element);
            fireModelEvent(new TreeListModelEvent(
							this,
							TreeListModelEvent.Type.OBJECTS_CHANGED,
							parent,
							parentPath,
							noObjects,
							newObjects, nIns));
            return;
        }
        // Several objects are inserted.
        // First, sort the inserted objects, then find the
        // insertion indexes within the local array.
        Object[] elements = new Object[n];
        // Sorting a copy leaves the event's array in the order the wrapped model sent it.
        System.arraycopy(newObjects, 0, elements, 0, n);
        Arrays.sort(elements, comparator);
        // Every insertion index is computed against the list before any insertion, so later groups
        // must be shifted by the number already inserted, kept in nOffset.
        int[] inserts = new int[n];
        for (int i = 0; i < n; i++) {
            inserts[i] = children.binarySearch(elements[i], comparator);
            if (inserts[i] < 0) {
                inserts[i] = -1 - inserts[i];
            }
        }
        // Sorted elements searched in a sorted list give non-decreasing indexes; a decrease means
        // the cached list is out of order and is reported as an internal error.
        for (int i = 1; i < n; i++) {
            if (inserts[i-1] > inserts[i]) {
                throw new IlvInternalError("insertion indices of sorted list is no longer sorted!");
            }
        }
        startBatch();
        int nOffset = 0;
        try {
            for (int i = 0; i < n;) {
                // Group the sorted entries that share the same insertion
                // index and insert them in order.
                int j = i + 1;
                while (j < n && inserts[j] == inserts[j-1]) {
                    j += 1;
                }
                Object[] insertedObjects = new Object[j - i];
                System.arraycopy(elements, i, insertedObjects, 0, j - i);
                for (int k = i; k < j; k++) {
                    // Elements sharing one index are placed one after another from that index. For
                    // children [a, c, e] and new [d, b, f]: sorted [b, d, f] give indexes [1, 2,
                    // 3]; b goes to 1, then d to 2 + 1 = 3, then f to 3 + 2 = 5, giving [a, b, c,
                    // d, e, f].
                    children.add(inserts[i] + nOffset + (k - i), elements[k]);
                }
                // One OBJECTS_CHANGED per group, at the group's index in the updated list.
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.OBJECTS_CHANGED,
							    parent,
							    parentPath,
							    noObjects,
							    insertedObjects, inserts[i] + nOffset));
                nOffset += j - i;
                i = j;
            }
        }
        finally {
            endBatch();
        }
    }

    // Remove objects.
    @SuppressWarnings({"unchecked", "rawtypes"})
	private void removeObjects(Object parent,
                               TreePath parentPath,
                               Object[] oldObjects,
                               boolean bBefore,
                               boolean bDuring) {
        // bBefore and bDuring choose which of the before-removal and during-removal events are
        // fired ahead of the removal; the final OBJECTS_CHANGED is fired in every case that
        // reaches a removal.
        int n = oldObjects.length;
        if (n <= 0) {
            return;
        }
        if (parent == null) {
            // tree root
            if (n != 1) {
                throw new IllegalArgumentException("invalid event: " + n +
                                    " objects with no parent");
            }
            if (bBefore) {
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
							    parent,
							    parentPath,
							    oldObjects,
							    noObjects, 0));
            }
            if (bDuring) {
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
							    parent,
							    parentPath,
							    oldObjects,
							    noObjects, 0));
            }
            // The root's cached sorted list and those of its cached descendants are dropped before
            // the change is reported.
            removeNodes(oldObjects[0]);
            fireModelEvent(new TreeListModelEvent(
						        this,
						        TreeListModelEvent.Type.OBJECTS_CHANGED,
						        parent,
						        parentPath,
						        oldObjects,
						        noObjects, 0));
            return;
        }
        // Unlike the root case, nothing is fired when the parent's children were never listed
        // through this view.
        IlvHashTreeList children = sortedLists.get(parent);
        if (children == null) {
            // There is no sorted array for the parent.
            return;
        }
        // Cached lists of the removed objects and their cached descendants are dropped first, so a
        // later getChildren rebuilds from the wrapped model instead of using old entries.
        for (int i = 0; i < n; i++) {
            removeNodes(oldObjects[i]);
        }
        if (n == 1) {
            // Only one object is removed.
            int nPos = children.indexOf(oldObjects[0]);
            if (nPos < 0) {
                throw new IllegalArgumentException("invalid event: object " +
                                    oldObjects[0] + " not contained in model");
            }
            // The reported object is the list's stored element at nPos, not the event's array
            // entry.
            Object[] tmpOldObjects = { children.get(nPos) };
            if (bBefore) {
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
							    parent,
							    parentPath,
							    tmpOldObjects,
							    noObjects, nPos));
            }
            if (bDuring) {
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
							    parent,
							    parentPath,
							    tmpOldObjects,
							    noObjects, nPos));
            }
            children.remove(nPos);
            fireModelEvent(new TreeListModelEvent(
						        this,
						        TreeListModelEvent.Type.OBJECTS_CHANGED,
						        parent,
						        parentPath,
						        tmpOldObjects,
						        noObjects, nPos));
            return;
        }
        // Several objects are removed.
        // First, find the indexes of the objects within the local array.
        int[] oldPositions = new int[n];
        // Any object not found aborts the event with IllegalArgumentException before this parent's
        // list is changed or any event is fired.
        for (int i = 0; i < n; i++) {
            oldPositions[i] = children.indexOf(oldObjects[i]);
            if (oldPositions[i] < 0) {
                throw new IllegalArgumentException("invalid event: object " +
                                    oldObjects[i] + " not contained in model");
            }
        }
        // Sorting the positions lets runs of adjacent entries be removed together; equal
        // neighbours after sorting mean the same child was named twice.
        Arrays.sort(oldPositions);
        for (int i = 1; i < n; i++) {
            if (oldPositions[i-1] == oldPositions[i]) {
                throw new IllegalArgumentException("invalid event: duplicate objects");
            }
        }
        startBatch();
        int nOffset = 0;
        try {
            for (int i = 0; i < n;) {
                // Use the largest set of deleted entries
                // that occupy an adjacent range of positions within the
                // sorted list.
                int j = i + 1;
                // Positions are grown into runs of consecutive indexes, each reported and removed
                // as one block.
                while (j < n && oldPositions[j] == oldPositions[j-1] + 1) {
                    j += 1;
                }
                Object[] deletedObjects = new Object[j - i];
                for (int k = i; k < j; k++) {
                    // nOffset counts entries already removed by earlier runs, which shifted later
                    // positions down. For positions [1, 2, 5]: the run [1, 2] is removed at 1,
                    // then nOffset is 2 and 5 is removed at 3.
                    deletedObjects[k - i] = children.get(oldPositions[k] - nOffset);
                }
                if (bBefore) {
                    fireModelEvent(new TreeListModelEvent(
								        this,
								        TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED,
								        parent,
								        parentPath,
								        deletedObjects,
								        noObjects, oldPositions[i] - nOffset));
                }
                if (bDuring) {
                    fireModelEvent(new TreeListModelEvent(
								        this,
								        TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
								        parent,
								        parentPath,
								        deletedObjects,
								        noObjects, oldPositions[i] - nOffset));
                }
                for (int k = i; k < j; k++) {
                    // Removing at the same index repeatedly takes the whole run, since each
                    // removal shifts the next entry into that slot.
                    children.remove(oldPositions[i] - nOffset);
                }
                fireModelEvent(new TreeListModelEvent(
							    this,
							    TreeListModelEvent.Type.OBJECTS_CHANGED,
							    parent,
							    parentPath,
							    deletedObjects,
							    noObjects, oldPositions[i] - nOffset));
                nOffset += j - i;
                i = j;
            }
        }
        finally {
            endBatch();
        }
    }

    // Called when objects are removed.
    private void removeNodes(Object obj) {
        // Recursion descends only through objects that have a cached list.
        IlvHashTreeList children = sortedLists.get(obj);
        if (children != null) {
            // Recursively drop the sorted lists of the descendants.
            for (Object child : children) {
                removeNodes(child);
            }
            sortedLists.remove(obj);
        }
    }

    // Remove objects, if no before-/during-removed event is observed.
    private void fireObjectsRemovedIfUnobserved(Object parent,
						TreePath parentPath,
                                                Object[] oldObjects) {
        // bits 2 and 4: before-/during-objects-removed events supported
        if ((getSupportedEventsMask() & 6) == 0) {
            // With neither bit set no before/during event reached this view, so the removal
            // happens here with only the final OBJECTS_CHANGED.
            removeObjects(parent, parentPath, oldObjects, false, false);
        }
    }

    // Removes the old objects (unless already done on a before-/during-removed
    // event) and inserts the new objects at their sorted positions.
    void replaceObjects(Object parent,
                        TreePath parentPath,
                        Object[] oldObjects,
                        Object[] newObjects) {
        // Removal must come first: insertion indexes are searched in the list after the old
        // objects are gone.
        fireObjectsRemovedIfUnobserved(parent, parentPath, oldObjects);
        insertObjects(parent, parentPath, newObjects);
    }

    void fireBeforeObjectsRemoved(Object parent,
				  TreePath parentPath,
                                  Object[] oldObjects) {
        if ((getSupportedEventsMask() & 2) != 0) {
            // With bit 2 the removal is done at the before event, firing before-removal and
            // during-removal together, so the later during and changed callbacks remove nothing
            // more here.
            removeObjects(parent, parentPath,
                          oldObjects, true, true);
        }
    }

    void fireDuringObjectsRemoved(Object parent,
				  TreePath parentPath,
                                  Object[] oldObjects) {
        if ((getSupportedEventsMask() & 4) != 0) {
            // Only when bit 2 is clear; otherwise fireBeforeObjectsRemoved already removed the
            // objects.
            if ((getSupportedEventsMask() & 2) == 0) {
                removeObjects(parent, parentPath,
                              oldObjects, false, true);
            }
        }
    }

    void fireColumnAdded(int colIndex, IlvDataColumnInfo colInfo) {
        // Column events carry no child positions, so they are re-sent unchanged with this view as
        // source.
        fireModelEvent(new TreeListModelEvent(
            this,
            TreeListModelEvent.Type.COLUMN_ADDED,
            colIndex, colInfo));
    }

    void fireColumnRemoved(int colIndex, IlvDataColumnInfo colInfo) {
        fireModelEvent(new TreeListModelEvent(
            this,
            TreeListModelEvent.Type.COLUMN_REMOVED,
            colIndex, colInfo));
    }

    void fireBeforeColumnRemoved(int colIndex, IlvDataColumnInfo colInfo) {
        // bit 8: before-column-removed events supported
        if ((getSupportedEventsMask() & 8) != 0) {
            fireModelEvent(new TreeListModelEvent(
                this,
                TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED,
                colIndex, colInfo));
        }
    }

    void fireColumnPropertyChanged(TreeListModelEvent.Type propertyChange,
                                   int colIndex,
                                   Object oldValue,
                                   Object newValue) {
        TreeListModelEvent.Type type;
        // The five built-in property types are passed on as the same shared constants; any other
        // type is cast to ColumnPropertyChangeType and copied by name and property name.
        if (propertyChange ==
            TreeListModelEvent.Type.EMPTY_VALUE_CHANGED) {
            type = TreeListModelEvent.Type.EMPTY_VALUE_CHANGED;
        }
        else if (propertyChange ==
                 TreeListModelEvent.Type.ENUMERATED_CHANGED) {
            type = TreeListModelEvent.Type.ENUMERATED_CHANGED;
        }
        else if (propertyChange ==
                 TreeListModelEvent.Type.ENUM_VALUES_CHANGED) {
            type = TreeListModelEvent.Type.ENUM_VALUES_CHANGED;
        }
        else if (propertyChange ==
                 TreeListModelEvent.Type.MIN_VALUE_CHANGED) {
            type = TreeListModelEvent.Type.MIN_VALUE_CHANGED;
        }
        else if (propertyChange ==
                 TreeListModelEvent.Type.MAX_VALUE_CHANGED) {
            type = TreeListModelEvent.Type.MAX_VALUE_CHANGED;
        }
        else {
            type = new TreeListModelEvent.Type.ColumnPropertyChangeType(
                propertyChange.getName(),
                ((TreeListModelEvent.Type.ColumnPropertyChangeType) propertyChange).getPropertyName());
        }
        fireModelEvent(new TreeListModelEvent(
            this, type, colIndex, oldValue, newValue));
    }

    // Called by constructor and clone.
    private void resetState() {
        // A fresh map means the instance starts with no cached lists, including a clone.
        sortedLists =
            new HashMap<Object, IlvHashTreeList>();
        createStructureListener();
        // Registration happens here, so each instance built by the constructors or clone listens
        // to the wrapped model until dispose or disconnect.
        model.addTreeListModelListener(modelListener);
    }

    public IlvSortedTreeListModel(IlvTreeListModel model,
                                  Comparator comparator) {
        // 15 requests all four optional event kinds (bits 1, 2, 4, 8); the wrapped model's own
        // mask still limits them.
        this(model, comparator, 15);
    }

    public IlvSortedTreeListModel(IlvTreeListModel model,
                                  Comparator comparator,
                                  int eventsMask) {
        // The view can only emit optional events that the wrapped model sends, hence the AND with
        // that model's mask, kept to the low four bits. For a model mask of 6 and the default
        // request 15, the result is 6.
        this.eventsMask = (model != null ?
                           model.getSupportedEventsMask() & eventsMask :
                           0)
                          & 0xf;
        this.model = model;
        this.comparator = comparator;
        resetState();
    }

    public void dispose() {
        // Acts only while a model is attached, so a second call does nothing; afterwards the
        // cache, model, comparator and listener are all null.
        if (model != null) {
            sortedLists = null;
            model.removeTreeListModelListener(modelListener);
            model = null;
            comparator = null;
            modelListener = null;
        }
    }

    /**
     * Disconnect this view from its underlying model, without disconnecting
     * any listeners on this view.  The view remains valid, but no longer
     * fires events on changes to the underlying model.
     */
    public void disconnect() {
        // The cache is kept: parents already listed keep their sorted lists as they stand, while
        // uncached parents are still sorted fresh from the wrapped model.
        model.removeTreeListModelListener(modelListener);
    }

    @Override
    public Object clone() {
        IlvSortedTreeListModel clone = (IlvSortedTreeListModel) super.clone();
        clone.model = model;
        clone.comparator = comparator;
        // resetState gives the clone its own empty cache and its own listener on the same wrapped
        // model, rather than whatever the superclass clone left in those fields.
        clone.resetState();
        return clone;
    }

}
