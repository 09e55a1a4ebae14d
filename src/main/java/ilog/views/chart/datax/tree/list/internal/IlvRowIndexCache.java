package ilog.views.chart.datax.tree.list.internal;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.util.internal.IlvInternalError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * A helper class to {@link ilog.views.chart.datax.tree.list.IlvTreeListModel}
 * which maps the nodes of the tree, down to a given depth, to row indices.
 */
public abstract class IlvRowIndexCache implements Cloneable {
    
    //the tree list model
    IlvTreeListModel model;
    
    //tree depth
    private int depth;
    
    //keeps track of displayed rows
    private Counter rootCounter;
    
    //a hashmap of displayed paths used to speedup getTreePathOf method
    private HashMap<Object, TreePath> pathIndex;
    
    //increases when this cache is modified
    private int modCount = 0;

    static class Counter {
        //current node of this counter
        Object node;
        //number of displayed nodes for this counter, including node
        int size;
        //children of this node
        ArrayList<Counter> children;
    }
    
    /**
     * The current number of rows in this row index cache.
     * @return The current number of rows.
     */
    public int getRowCount() {
        return rootCounter == null ? 0 : rootCounter.size;
    }

   /**
     * Maps the index row to the tree node at that row.
     *
     * @param row A row index in this row index cache.
     * @return The corresponding tree node if row is valid, null otherwise.
     */
    public Object getTreeNodeAt(int row) {
        if (row < 0) {
            return null;
        }
        IlvTreeListModel model = this.model;
        Object root = model.getRoot();
        if (root == null) {
            return null;
        }
        if (row == 0) {
            return root;
        }
        Counter counter = rootCounter;
        if (row >= counter.size) {
            return null;
        }

        int depth = this.depth;
        for (int i=0 ; i<depth ; i++) {
            row--;
            List children = model.getChildren(root);
            ArrayList<Counter> childCounters = counter.children;
            int count = childCounters != null ? childCounters.size() : 0;
            if (count != children.size()) {
                throw new IlvInternalError(
                        "VectorConverter inconsistent with _model");
            }
            int j;
            for (j=0 ; j<count ; j++) {
                Counter current = childCounters.get(j);
                int size = current.size;
                if (row < size) {
                    root = children.get(j);
                    counter = current;
                    break;
                }
                else {
                    row -= size;
                }
            }
            if (row == 0) {
                return root;
            }
            else if (j == count) {
                throw new IlvInternalError(
                        "VectorConverter counters inconsistent");
            }
        }
        throw new IlvInternalError(
                "VectorConverter inconsistent with _depth");
    }
    
    /**
     * Maps the index row to the tree path at that row.
     *
     * @param row The row of interest.
     * @return The corresponding tree path if row is valid, null otherwise.
     */
    public TreePath getTreePathAt(int row) {
        if (row < 0) {
            return null;
        }
        IlvTreeListModel model = this.model;
        Object root = model.getRoot();
        if (root == null) {
            return null;
        }
        if (row == 0) {
            return new TreePath(root);
        }
        Counter counter = rootCounter;
        if (row >= counter.size) {
            return null;
        }

        TreePath lastPath = new TreePath(root);
        int depth = this.depth;
        for (int i=0; i<depth; i++) {
            row--;
            List children = model.getChildren(root);
            ArrayList<Counter> childCounters = counter.children;
            int count = childCounters != null ? childCounters.size() : 0;
            if (count != children.size()) {
                throw new IlvInternalError(
                        "VectorConverter inconsistent with _model");
            }
            int j;
            for (j=0 ; j<count ; j++) {
                Counter current = childCounters.get(j);
                int size = current.size;
                if (row < size) {
                    root = children.get(j);
                    counter = current;
                    lastPath = lastPath.pathByAddingChild(root);
                    break;
                }
                else {
                    row -= size;
                }
            }
            if (row == 0) {
                return lastPath;
            }
            else if (j == count) {
                throw new IlvInternalError(
                        "VectorConverter counters inconsistent");
            }
        }
        throw new IlvInternalError(
                "VectorConverter inconsistent with _depth");
    }

    /**
     * Get the TreePath of a given object.
     * @param object A node of the tree.
     * @return The tree path of the given object if it is in the cache.
     * Otherwise returns null.
     */
    public TreePath getTreePathOf(Object object) {
        return pathIndex != null ? pathIndex.get(object) : null;
    }
    
    /**
     * Returns the position of the given tree object in the list.
     * Throws an IllegalArgumentException if the object is not in the cache.
     * @param object The object.
     * @return The position of the given element from the table of nodes.
     */
    public int getRowIndex(Object object) {
        TreePath path = getTreePathOf(object);
        if (path == null) {
            throw new IllegalArgumentException(
                    "not contained in model: " + object);
        }
        return getRowIndexForPath(path);
    }

    /**
     * Returns the position of the given path.
     * Throws an IllegalArgumentException if the path is invalid.
     * @param path The path.
     * @return The position of the given path in the table of nodes.
     */
    public int getRowIndexForPath(TreePath path) {
        if (path.getPathCount() - 1 > depth) {
            throw new IllegalArgumentException(
                    "path longer than _depth+1");
        }
        Object[] objs = path.getPath();
        Object root = model.getRoot();
        if (objs[0] != root) {
            throw new IllegalArgumentException(
                    "invalid path: start is != root");
        }
        Counter counter = rootCounter;
        int index = 0;
        int npath = objs.length;
        for (int i=1 ; i<npath ; i++) {
            Object currentObj = objs[i - 1];
            index++;
            List children = model.getChildren(currentObj);
            int currentIndex = children.indexOf(objs[i]);
            if (currentIndex < 0) {
                throw new IllegalArgumentException(
                        "invalid path: wrong child");
            }
            ArrayList<Counter> childCounters = counter.children;
            for (int j=0 ; j<currentIndex ; j++) {
                Counter childCounter = childCounters.get(j);
                int size = childCounter.size;
                index += size;
            }
            counter = childCounters.get(currentIndex);
        }
        return index;
    }
    
    Counter getCounterForPath(TreePath path) {
        if (path.getPathCount() - 1 > depth) {
            throw new IllegalArgumentException(
                    "path longer than _depth+1");
        }
        Object[] objs = path.getPath();
        Object root = model.getRoot();
        if (objs[0] != root) {
            throw new IllegalArgumentException(
                    "invalid path: start is != root");
        }
        Counter counter = rootCounter;
        int npath = objs.length;
        for (int i=1 ; i<npath ; i++) {
            Object currentObj = objs[i - 1];
            List children = model.getChildren(currentObj);
            int currentIndex = children.indexOf(objs[i]);
            if (currentIndex < 0) {
                throw new IllegalArgumentException(
                        "invalid path: wrong child");
            }
            ArrayList<Counter> childCounters = counter.children;
            counter = childCounters.get(currentIndex);
        }
        return counter;
    }
    
    /**
     * Returns the number of rows displayed for the subtree rooted at the
     * specified object.
     * @param object the root object
     * @return the number of rows
     * @throws IllegalArgumentException if the object is not found in the tree
     */
    public int getBranchSize(Object object) {
        TreePath path = getTreePathOf(object);
        if (path == null) {
            throw new IllegalArgumentException(
                    "not contained in model: " + object);
        }
        return getCounterForPath(path).size;
    }

    /**
     * Returns the number of rows displayed for the subtree rooted at the
     * specified path.
     * @param path the root path
     * @return the number of rows
     * @throws IllegalArgumentException if the path is not found in the tree
     */
    public int getBranchSizeForPath(TreePath path) {
        return getCounterForPath(path).size;
    }
    
    /**
     * Returns the first row occupied by the given path and its children
     * and the last row.
     * 
     * @param path The path to inspect.
     * @return The first and last row occupied by this path. The first value
     * of this array is the index of the first row and the second value is
     * the last row.
     * @throws IllegalArgumentException if the path is invalid
     */
    public int[] getRowIntervalForPath(TreePath path) {
        if (path.getPathCount() - 1 > depth) {
            throw new IllegalArgumentException(
                    "path longer than _depth+1");
        }
        Object[] objs = path.getPath();
        Object root = model.getRoot();
        if (objs[0] != root) {
            throw new IllegalArgumentException(
                    "invalid path: start is != root");
        }
        Counter counter = rootCounter;
        int index = 0;
        int npath = objs.length;
        for (int i=1 ; i<npath ; i++) {
            Object currentObj = objs[i - 1];
            index++;
            List children = model.getChildren(currentObj);
            int currentIndex = children.indexOf(objs[i]);
            if (currentIndex < 0) {
                throw new IllegalArgumentException(
                        "invalid path: wrong child");
            }
            ArrayList<Counter> childCounters = counter.children;
            for (int j=0 ; j<currentIndex ; j++) {
                Counter childCounter = childCounters.get(j);
                int size = childCounter.size;
                index += size;
            }
            counter = childCounters.get(currentIndex);
        }
        return new int[] { index, index + counter.size - 1 };
        
    }
    
    /**
     * @return a counter that is increased each time this cache is modified.
     */
    public int getModCount() {
        return modCount;
    }
    
    // tree manager-related ---------------------------------------------------
    
    /**
     * Called when the root of the tree list has been shifted.
     */
    protected abstract void afterRootShifted();
    
    /**
     * Called when a part of a branch has been shifted.
     * @param firstRow index of the first row
     * @param lastRow index of the last row
     */
    protected abstract void afterBranchPartShifted(int firstRow, int lastRow);
    
    /**
     * Called when a part of a branch has been inserted.
     * @param startIndex starting index
     * @param objects the inserted objects
     */
    protected abstract void afterBranchPartInserted(int startIndex, List objects);
    
    /**
     * Called when a part of a branch has been deleted.
     * @param startIndex starting index
     * @param objects the deleted objects
     */
    protected abstract void afterBranchPartDeleted(int startIndex, List objects);
    
    /**
     * Notes that the children of a branch, starting at a given child index,
     * have been shifted, and reports the affected row interval.
     * 
     * @param startPath The path of the parent branch, or null if the root
     * has been shifted.
     * @param suffix The index of the first shifted child in the parent.
     */
    public void noteBranchPartShifted(TreePath startPath, int suffix) {
        if (startPath == null) {
            if (rootCounter != null) {
                modCount++;
                afterRootShifted();
            }
            // no cache: nothing to do
            return;
        }
        else if (startPath.getPathCount() - 1 >= depth) {
            // the shifted part is not displayed
            return;
        }
        Object[] objs = startPath.getPath();
        Object root = model.getRoot();
        if (objs[0] != root) {
            throw new IllegalArgumentException(
                    "invalid path: start is != root");
        }
        // get the first row to repaint
        int first = 0;
        int npath = objs.length;
        Counter counter = rootCounter;
        for (int i=1 ; i<npath ; i++) {
            Object currentObj = objs[i - 1];
            first++;
            List children = model.getChildren(currentObj);
            int currentIndex = children.indexOf(objs[i]);
            if (currentIndex < 0) {
                throw new IllegalArgumentException(
                        "invalid path: wrong child");
            }
            ArrayList<Counter> childCounters = counter.children;
            for (int j=0 ; j<currentIndex ; j++) {
                Counter childCounter = childCounters.get(j);
                int size = childCounter.size;
                first += size;
            }
            counter = childCounters.get(currentIndex);
        }
        first++;
        for (int j=0 ; j<suffix ; j++) {
            Counter childCounter = counter.children.get(j);
            int size = childCounter.size;
            first += size;
        }
        int last = first;
        int count = counter.children.size();
        for (int j=suffix ; j<count ; j++) {
            Counter childCounter = counter.children.get(j);
            int size = childCounter.size;
            last += size;
        }
        modCount++;
        afterBranchPartShifted(first, last - 1);
    }

    /**
     * Notifies that a new branch has been inserted.
     * @param path The path of the root of the inserted branch.
     * 
     */
    public void noteBranchInserted(TreePath path) {
        int npath = path.getPathCount();
        if (npath - 1 > depth) {
            // the changed nodes are not displayed
            return;
        }

        Object[] objs = path.getPath();
        Object root = model.getRoot();
        if (objs[0] != root) {
            throw new IllegalArgumentException("path start is != root");
        }
        
        Counter counter;
        int index = 0;
        ArrayList list = new ArrayList();
        
        if (npath == 1) {
            if (rootCounter != null) {
                throw new IlvInternalError(
                        "a root is already present");
            }
            counter = buildCounter(objs[0], path, depth, list);
            rootCounter = counter;
        }
        else {
            Counter parent = rootCounter;
            for (int i=1 ; i<npath-1 ; i++) {
                index++;
                List children = model.getChildren(objs[i - 1]);
                int currentIndex = children.indexOf(objs[i]);
                if (currentIndex < 0) {
                    throw new IllegalArgumentException(
                            "invalid path: wrong child");
                }
                ArrayList<Counter> childCounters = parent.children;
                for (int j=0 ; j<currentIndex ; j++) {
                    index += childCounters.get(j).size;
                }
                parent = childCounters.get(currentIndex);
            }
            index++;
            List lastChildren = model.getChildren(objs[npath - 2]);
            int lastIndex = lastChildren.indexOf(objs[npath - 1]);
            if (lastIndex < 0) {
                throw new IllegalArgumentException(
                        "invalid path: wrong child");
            }
            for (int i=0 ; i<lastIndex ; i++) {
                Counter childCounter = parent.children.get(i);
                index += childCounter.size;
            }
            counter = buildCounter(objs[npath - 1], path,
                                   depth - npath + 1, list);
            
            if (parent.children == null) {
                parent.children = new ArrayList<Counter>();
            }
            parent.children.add(lastIndex, counter);

            // increase parents
            int size = counter.size;
            Counter current = rootCounter;
            current.size += size;
            for (int i=1 ; i<npath-1 ; i++) {
                int currentIndex = model.getChildren(objs[i - 1]).indexOf(objs[i]);
                if (currentIndex < 0) {
                    throw new IllegalArgumentException(
                            "invalid path: wrong child");
                }
                current = current.children.get(currentIndex);
                current.size += size;
            }
        }
        if (list.size() != counter.size) {
            throw new IlvInternalError(
                    "wrong number of objects in noteBranchInserted");
        }
        modCount++;
        afterBranchPartInserted(index, list);
    }
    
    /**
     * Builds the counter of the branch rooted at the given object.
     * @param root the root object of the branch
     * @param path the path of the root object
     * @param depth the number of levels below the root to include
     * @param addedObjects where to add the objects of the branch
     * @return the new counter of the branch.
     */
    private Counter buildCounter(Object root, TreePath path, int depth,
                                 ArrayList addedObjects) {

        // add an object for idx management
        addedObjects.add(root);
        // add the path to the hash map
        if (pathIndex != null) {
            pathIndex.put(root, path);
        }

        Counter counter = new Counter();
        counter.node = root;
        counter.size = 1;
        if (depth > 0) {
            List children = model.getChildren(root);
            int nchild = children.size();
            if (nchild > 0) {
                counter.children = new ArrayList<Counter>();
                for (int i=0 ; i<nchild ; i++) {
                    Object child = children.get(i);
                    // recursion, bad for branches with lots of childs or
                    // hierarchies with too much depth
                    Counter childCounter = buildCounter(
                        child, path.pathByAddingChild(child), depth-1, addedObjects);
                    counter.children.add(childCounter);
                    counter.size += childCounter.size;
                }
            }
        }
        return counter;
    }

    /**
     * Notifies that a branch has been deleted.
     * @param startPath The path of the deleted branch; a path of length 1
     * deletes the whole tree.
     * @param deletedRowIndex The index of the deleted child in its parent.
     */
    public void noteBranchDeleted(TreePath startPath, int deletedRowIndex) {
        int npath = startPath.getPathCount();
        if (npath - 1 > depth) {
            // the deleted nodes are not used
            return;
        }
        
        int count = 0;
        int index = 0;
        Object[] objs = startPath.getPath();
        ArrayList list = new ArrayList();
        
        if (npath == 1) {
            count = rootCounter.size;
            removeCounter(rootCounter, list);
            rootCounter = null;
        }
        else {
            Counter counter = rootCounter;
            for (int i=1 ; i<npath-1 ; i++) {
                index++;
                List tchildren = model.getChildren(objs[i - 1]);
                int currentIndex = tchildren.indexOf(objs[i]);
                if (currentIndex < 0) {
                    throw new IllegalArgumentException(
                            "invalid path: wrong child");
                }
                ArrayList<Counter> children = counter.children;
                for (int j=0 ; j<currentIndex ; j++) {
                    index += children.get(j).size;
                }
                counter = children.get(currentIndex);
            }
            index++;
            ArrayList<Counter> iChildren = counter.children;
            Object deleted = objs[npath - 1];
            if (deletedRowIndex >= iChildren.size()) {
                throw new IllegalArgumentException(
                        "invalid path or internal error");
            }
            for (int i=0 ; i<deletedRowIndex ; i++) {
                Counter childCounter = iChildren.get(i);
                index += childCounter.size;
            }
            Counter deletedCounter = iChildren.get(deletedRowIndex);
            count = deletedCounter.size;
            removeCounter(deletedCounter, list);
            
            iChildren.remove(deletedRowIndex);
            if (iChildren.size() == 0) {
                counter.children = null;
            }

            // decrease parents
            Counter current = rootCounter;
            current.size -= count;
            for (int i=1 ; i<npath-1 ; i++) {
                int currentIndex = model.getChildren(objs[i - 1]).indexOf(objs[i]);
                if (currentIndex < 0) {
                    throw new IllegalArgumentException(
                            "invalid path: wrong child");
                }
                current = current.children.get(currentIndex);
                current.size -= count;
            }
        }
        if (list.size() != count) {
            throw new IlvInternalError(
                    "wrong number of objects in noteBranchDeleted");
        }
        modCount++;
        afterBranchPartDeleted(index, list);
    }

    /**
     * Updates the cache for the removed object.
     * @param counter the row of the removed object
     * @param removedObjects where to add deleted objects.
     */
    private void removeCounter(Counter counter, ArrayList removedObjects) {
        Object root = counter.node;
        if (removedObjects != null) {
            removedObjects.add(root);
        }
        if (pathIndex != null) {
            pathIndex.remove(root);
        }
        if (counter.children != null) {
            ArrayList<Counter> children = counter.children;
            int nchild = children.size();
            for (int i=0 ; i<nchild ; i++) {
                Counter childCounter = children.get(i);
                removeCounter(childCounter, removedObjects);
            }
        }
    }

    /**
     * Creates a row index cache for the given tree list model with the given depth.
     * @param model the tree list model
     * @param treeDepth the depth of the tree to cache
     * @param indexPaths whether to keep a map from objects to tree paths
     */
    public IlvRowIndexCache(IlvTreeListModel model, int treeDepth, boolean indexPaths) {
        this.model = model;
        this.depth = treeDepth;
        this.pathIndex = indexPaths ? new HashMap<Object, TreePath>() : null;
    }

    /**
     * Initializes the cache with the current model state.
     * This method must be called after calling the constructor.
     */
    public void initialize() {
        if (model.getRoot() != null) {
            noteBranchInserted(new TreePath(model.getRoot()));
        }
    }

    public void dispose() {
        if (rootCounter != null) {
            removeCounter(rootCounter, null);
            rootCounter = null;
        }
    }

    private static Counter copyCounter(Counter c) {
        if (c == null) {
            return null;
        }
        Counter n = new Counter();
        n.node = c.node;
        n.size = c.size;
        if (c.children != null) {
            ArrayList<Counter> nc = new ArrayList<Counter>();
            for (int i=0 ; i<c.children.size() ; i++) {
                nc.add(copyCounter(c.children.get(i)));
            }
            n.children = nc;
        }
        return n;
    }
    
    @Override
    public Object clone() {
        try {
            IlvRowIndexCache info = (IlvRowIndexCache)super.clone();
            info.model = this.model;
            info.depth = this.depth;
            info.rootCounter = copyCounter(this.rootCounter);
            info.pathIndex =
                (HashMap)(this.pathIndex != null ? this.pathIndex.clone() : null);
            info.modCount = 0;
            return info;
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }
}
