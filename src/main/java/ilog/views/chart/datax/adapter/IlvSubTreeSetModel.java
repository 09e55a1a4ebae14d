package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.set.IlvFilterTreeSetModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;

import javax.swing.tree.TreePath;

/**
 * A tree <em>set</em> model displaying the subtree of given focus object in
 * another model.
 * <p>
 * A sub-tree set model is defined by a tree set model and an object, used as a
 * focus on a subtree.
 * <p>
 * From a programming point of view, this has two important consequences:
 * <ul>
 * <li>The root of a sub-tree set model is the focus object</li>
 * <li>The TreePath of a given object starts from the focus (prefix up to an
 * object included is removed)</li>
 * </ul>
 * 
 * @see ilog.views.chart.datax.adapter.IlvSubTreeListModel
 */
public class IlvSubTreeSetModel
        extends IlvFilterTreeSetModel {

    /**
     * Events supported by the model.
     */
    private final int eventsMask = super.getSupportedEventsMask() & 0xF;

    /**
     * Focus object.
     */
    private Object focus;

    /**
     * Focus object path.
     */
    private TreePath focusPath;

    // Converts a path to a path starting from the focus node.
    // Requires that the node is inside the sub tree.
    private TreePath toSubPath(TreePath path) {
        return buildPath(path, path.getPathCount(), focusPath.getPathCount() - 1);
    }

    // Recursive build path
    private TreePath buildPath(TreePath path, int pathLen, int level) {
        if (pathLen == level + 1) {
            return new TreePath(path.getLastPathComponent());
        } else {
            return buildPath(path.getParentPath(), pathLen - 1, level)
                    .pathByAddingChild(path.getLastPathComponent());
        }
    }

    @Override
    public Object getRoot() {
        if (focusPath != null) {
            return focus;
        } else {
            return null;
        }
    }

    @Override
    public TreePath getPath(Object object) {
        return toSubPath(super.getPath(object));
    }

    @Override
    public int getSupportedEventsMask() {
        return this.eventsMask;
    }

    @Override
    public void noteDataChanged(Object source, TreePath treePath,
            boolean hasMoreUpdates, int columnIndex) {
        if (this.focusPath != null) {
            if (focusPath.isDescendant(treePath)) {
                fireDataChanged(source, toSubPath(treePath), hasMoreUpdates,
                        columnIndex);
            } else if (treePath.isDescendant(focusPath)) {
                if (hasMoreUpdates) {
                    fireDataChanged(this.focus, new TreePath(this.focus), true,
                            columnIndex);
                }
            }
        }
    }

    @Override
    public void noteBeforeDataChange(Object source, TreePath treePath,
            boolean hasMoreUpdates, int columnIndex) {
        if ((getSupportedEventsMask() & 1) != 0
                && this.focusPath != null) {
            if (focusPath.isDescendant(treePath)) {
                fireBeforeDataChange(source, toSubPath(treePath),
                        hasMoreUpdates, columnIndex);
            } else if (treePath.isDescendant(focusPath)) {
                if (hasMoreUpdates) {
                    fireBeforeDataChange(this.focus, new TreePath(this.focus),
                            true, columnIndex);
                }
            }
        }
    }

    @Override
    public void noteObjectsAdded(Object source, TreePath parent,
            Object[] objects) {
        if (this.focusPath != null) {
            if (parent != null && this.focusPath.isDescendant(parent)) {
                fireObjectsAdded(source, toSubPath(parent), objects);
            }
        } else {
            for (int i = 0; i < objects.length; i++) {
                TreePath path = findPath(objects[i], this.focus);
                if (path != null) {
                    TreePath rootPath = parent;
                    do {
                        Object o = path.getLastPathComponent();
                        rootPath = rootPath != null ? rootPath
                                .pathByAddingChild(o) : new TreePath(o);
                        path = path.getParentPath();
                    } while (path != null);
                    this.focusPath = rootPath;
                    fireObjectsAdded(null, null, new Object[] { this.focus });
                }
            }
        }
    }

    // Finds the path between the given object and the focus, in reverse
    // order (the focus comes first, the given object last)
    private TreePath findPath(Object object, Object focus) {
        if (object == focus) {
            return new TreePath(object);
        } else {
            for (Object child : getFilteredModel().getChildren(object)) {
                TreePath path = findPath(child, focus);
                if (path != null) {
                    return path.pathByAddingChild(object);
                }
            }
            return null;
        }
    }

    @Override
    public void noteObjectsRemoved(Object source, TreePath parent,
            Object[] objects) {
        if (this.focusPath != null) {
            if (parent != null && this.focusPath.isDescendant(parent)) {
                fireObjectsRemoved(source, toSubPath(parent), objects);
            } else if (parent == null || parent.isDescendant(this.focusPath)) {
                Object child = focusPath
                        .getPathComponent(parent != null ? parent
                                .getPathCount() : 0);
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] == child) {
                        this.focusPath = null;
                        fireObjectsRemoved(null, null,
                                new Object[] { this.focus });
                    }
                }
            }
        }
    }

    @Override
    public void noteBeforeObjectsRemoved(Object source, TreePath parent,
            Object[] objects) {
        if ((getSupportedEventsMask() & 2) != 0
                && this.focusPath != null) {
            if (parent != null && this.focusPath.isDescendant(parent)) {
                fireBeforeObjectsRemoved(source, toSubPath(parent), objects);
            } else if (parent == null || parent.isDescendant(this.focusPath)) {
                Object child = focusPath
                        .getPathComponent(parent != null ? parent
                                .getPathCount() : 0);
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] == child) {
                        fireBeforeObjectsRemoved(null, null,
                                new Object[] { this.focus });
                    }
                }
            }
        }
    }

    @Override
    public void noteDuringObjectsRemoved(Object source, TreePath parent,
            Object[] objects) {
        if ((getSupportedEventsMask() & 4) != 0
                && this.focusPath != null) {
            if (parent != null && this.focusPath.isDescendant(parent)) {
                fireDuringObjectsRemoved(source, toSubPath(parent), objects);
            } else if (parent == null || parent.isDescendant(this.focusPath)) {
                Object child = focusPath
                        .getPathComponent(parent != null ? parent
                                .getPathCount() : 0);
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] == child) {
                        fireDuringObjectsRemoved(null, null,
                                new Object[] { this.focus });
                    }
                }
            }
        }
    }

    @Override
    public void noteBeforeColumnRemoved(int index, IlvDataColumnInfo column) {
        if ((getSupportedEventsMask() & 8) != 0) {
            super.noteBeforeColumnRemoved(index, column);
        }
    }

    /**
     * Creates a set model displaying a given focus object of a tree set
     * model.
     * @param model the filtered tree set model.
     * @param focus the focus.
     */
    public IlvSubTreeSetModel(IlvTreeSetModel model, Object focus) {
        this(model, focus, 15);
    }

    /**
     * Creates a set model displaying a given focus object of a tree set
     * model.
     * @param model the filtered set model.
     * @param focus the focus.
     * @param eventsMask the mask of supported events.
     */
    public IlvSubTreeSetModel(IlvTreeSetModel model, Object focus,
            int eventsMask) {
        super(model != null ? model.getSupportedEventsMask() & eventsMask : 0);
        this.focus = focus;
        this.focusPath = null;
        setFilteredModel(model);
    }

    /**
     * Returns the focus object.
     * @return the focus object.
     */
    public Object getFocus() {
        return this.focus;
    }

    @Override
    public void dispose() {
        super.dispose();
        this.focus = null;
        this.focusPath = null;
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public Object clone() {
        IlvSubTreeSetModel cloned = (IlvSubTreeSetModel) super.clone();
        cloned.focus = this.focus;
        cloned.focusPath = this.focusPath;
        return cloned;
    }
}
