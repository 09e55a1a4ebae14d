package ilog.views.chart.datax.tree.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * The links of a node of a tree: its parent, its path from the root and its
 * ordered list of children.
 */
public class IlvTreeNodeLinks {
    private Object parent;
    private TreePath path;
    private final ArrayList<Object> children = new ArrayList<Object>();

    /**
     * Creates the links of a node that has no parent, no path and no children yet.
     */
    public IlvTreeNodeLinks() {
    }

    /** Returns the parent of the node, <code>null</code> for the root. */
    public Object getParent() {
        return parent;
    }

    /** Sets the parent of the node. */
    public void setParent(Object parent) {
        this.parent = parent;
    }

    /** Returns the path from the root to the node. */
    public TreePath getPath() {
        return path;
    }

    /** Sets the path from the root to the node. */
    public void setPath(TreePath path) {
        this.path = path;
    }

    /** Sets the parent and the path of the node. */
    public void setParentAndPath(Object parent, TreePath path) {
        this.parent = parent;
        this.path = path;
    }

    /** Returns the children of the node, in order. */
    public List getChildren() {
        return children;
    }

    /** Returns the number of children of the node. */
    public int getChildrenCount() {
        return children.size();
    }

    /** Appends children after the existing ones. */
    public void addChildren(Object[] objects) {
        children.addAll(Arrays.asList(objects));
    }

    /** Inserts children at the given index. */
    public void insertChildren(Object[] objects, int index) {
        children.addAll(index, Arrays.asList(objects));
    }

    /** Removes the given children, which stand from the given index on. */
    public void removeChildren(Object[] objects, int index) {
        children.subList(index, index + objects.length).clear();
    }
}
