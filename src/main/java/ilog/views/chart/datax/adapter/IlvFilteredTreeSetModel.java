package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.set.IlvFilterTreeSetModel;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * A filtered model for tree sets.
 * This model provides model events relayed from a decorated model, and filters out the objects for which the
 * filter returns <code>false</code>.
 */
@SuppressWarnings("serial")
public class IlvFilteredTreeSetModel
		extends IlvFilterTreeSetModel
{
    private final int eventsMask = super.getSupportedEventsMask() & 0xf;
    private IlvFilter filter;
    private HashMap<Object, SelectedChildren> selections;
    private FilterListener filterListener;
    private transient boolean eagerRemoval;

    /**
     * Returns the root of this tree set model.
     * This method returns the root of the decorated model if and only if
     * it is not filtered out by the filter.
     * @return The root declared by the decorated model, or <code>null</code> if the root is filtered out by the filter.
     */
    public Object getRoot() {
        Object root = getFilteredModel().getRoot();
        if (root != null && selections.get(root) != null) {
            return root;
        }
        return null;
    }

    /**
     * Returns the children of an object contained in the model.
     * @param object An object contained in the model.
     * @return The children of this object.
     */
    public Collection getChildren(Object object) {
        SelectedChildren selectedChildren = selections.get(object);
        if (selectedChildren == null)
            throw new IllegalArgumentException("object not contained in model: " + object);
        return selectedChildren.readOnlyView;
    }


    /**
     * Returns the bit mask representing the events supported by this model.
     * @return The supported events of the decorated model, restricted to the four lowest bits.
     */
    public int getSupportedEventsMask() {
        return eventsMask;
    }


    public void noteDataChanged(Object parent, TreePath treePath, boolean ancestorChanged, int column) {
        if (selections.get(parent) != null) {
            fireDataChanged(parent, treePath, ancestorChanged, column);
        }
    }

    public void noteBeforeDataChange(Object parent, TreePath treePath, boolean ancestorChanged, int column) {
        if ((getSupportedEventsMask() & 1) != 0
                && selections.get(parent) != null) {
            fireBeforeDataChange(parent, treePath, ancestorChanged, column);
        }
    }

    public void noteObjectsAdded(Object parent, TreePath treePath, Object[] objects) {
        SelectedChildren selectedChildren = null;
        if (parent != null) {
            selectedChildren = selections.get(parent);
            if (selectedChildren == null)
                return;
        }

        //  Rebuild the array containing only the objects selected by the filter
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            if (!filter.evaluate(objects[i])) {
                Object[] filteredObjects = new Object[length-1];
                if (i > 0)
                    System.arraycopy(objects, 0, filteredObjects, 0, i);
                int n = i;
                for (int k = i+1; k < length; k++) {
                    if (filter.evaluate(objects[k])) {
                        filteredObjects[n++] = objects[k];
                    }
                }
                if (n > 0) {
                    objects = new Object[n];
                    System.arraycopy(filteredObjects, 0, objects, 0, n);
                } else {
                    return;
                }
                break;
            }
        }

        if (parent != null) {
            for (int i = 0; i < objects.length; i++) {
                selectedChildren.selected.add(objects[i]);
            }
        }

        for (int i = 0; i < objects.length; i++) {
            selectSubtree(objects[i]);
        }

        fireObjectsAdded(parent, treePath, objects);
    }


    /**
     * Records the selected children for the specified subtree
     */
    private void selectSubtree(Object object) {
        Collection children = getFilteredModel().getChildren(object);
        HashSet selected = new HashSet();
        for (Object child : children) {
            if (filter.evaluate(child)) {
                selected.add(child);
            }
        }
        selections.put(object, new SelectedChildren(selected));
        for (Object child : selected) {
            selectSubtree(child);
        }
    }

    private Object[] retainKnown(Object[] objects) {
        //  Rebuild the array containing only the objects known to this model
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            if (selections.get(objects[i]) == null) {
                Object[] filteredObjects = new Object[length-1];
                if (i > 0)
                    System.arraycopy(objects, 0, filteredObjects, 0, i);
                int n = i;
                for (int k = i+1; k < length; k++) {
                    if (selections.get(objects[k]) != null) {
                        filteredObjects[n++] = objects[k];
                    }
                }
                if (n > 0) {
                    objects = new Object[n];
                    System.arraycopy(filteredObjects, 0, objects, 0, n);
                    return objects;
                } else {
                    return null;
                }
            }
        }

        return objects;
    }

    public void noteObjectsRemoved(Object parent, TreePath treePath, Object[] objects) {
        SelectedChildren selectedChildren = null;
        if (parent != null) {
            selectedChildren = selections.get(parent);
            if (selectedChildren == null)
                return;
        }

        objects = retainKnown(objects);
        if (objects != null) {
            if (parent != null) {
                for (int i = objects.length-1; i >= 0; i--) {
                    selectedChildren.selected.remove(objects[i]);
                }
            }

            for (int i = objects.length-1; i >= 0; i--) {
                deselectSubtree(objects[i]);
            }

            fireObjectsRemoved(parent, treePath, objects);
        }
    }

    /**
     * Forgets the selections of the specified subtree
     */
    private void deselectSubtree(Object object) {
        SelectedChildren selectedChildren = selections.get(object);
        for (Object next : selectedChildren.selected) {
            deselectSubtree(next);
        }
        selections.remove(object);
    }

     public void noteBeforeObjectsRemoved(Object parent, TreePath treePath, Object[] objects) {
         if ((getSupportedEventsMask() & 2) != 0) {
             SelectedChildren selectedChildren = null;
             if (parent != null) {
                 selectedChildren = selections.get(parent);
                 if (selectedChildren == null)
                     return;
             }

             objects = retainKnown(objects);
             if (objects != null) {
                 fireBeforeObjectsRemoved(parent, treePath, objects);
             }
         }
     }

     public void noteDuringObjectsRemoved(Object parent, TreePath treePath, Object[] objects) {
         if ((getSupportedEventsMask() & 4) != 0) {
             SelectedChildren selectedChildren = null;
             if (parent != null) {
                 selectedChildren = selections.get(parent);
                 if (selectedChildren == null)
                     return;
             }

             objects = retainKnown(objects);
             if (objects != null) {
                 fireDuringObjectsRemoved(parent, treePath, objects);
             }
         }
     }

     /**
      * {@inheritDoc}
      * The event is only relayed if this model supports it.
      */
     public void noteBeforeColumnRemoved(int index, IlvDataColumnInfo oldColumnInfo) {
         if ((getSupportedEventsMask() & 8) != 0)
             super.noteBeforeColumnRemoved(index, oldColumnInfo);
     }

    /**
     * Creates the filterListener that calls refresh() whenever the filter state changes.
     */
    private void createFilterListener() {
        filterListener = new FilterListener() {
            public void filterChanged(FilterEvent event) {
                refresh();
            }
        };
    }

    /**
     * Re-computes the filter.
     */
    void refresh() {
        startBatch();
        try {
            Object root = getFilteredModel().getRoot();
            if (root != null) {
                if (filter.evaluate(root)) {
                    if (selections.get(root) != null) {
                        updateChildren(root, new TreePath(root));
                    } else {
                        assert(selections.isEmpty());
                        // The model is empty
                        selectSubtree(root);
                        fireObjectsAdded(null, null, new Object[] { root });
                    }
                } else if (selections.get(root) != null) {
                    // The filter gets more strict
                    fireBeforeObjectsRemoved(null, null, new Object[] { root });
                    fireDuringObjectsRemoved(null, null, new Object[] { root });
                    deselectSubtree(root);
                    fireObjectsRemoved(null, null, new Object[] { root });
                    assert(selections.isEmpty());
                }
            } else {
                assert(selections.isEmpty());
            }
        } finally {
            endBatch();
        }
    }


    //  Updates the specified node and its selected descendants to reflect
    //  the current state of the filter
    private void updateChildren(Object object, TreePath treePath)
    {
        SelectedChildren childMap = selections.get(object);
        ArrayList addedObjects = new ArrayList();
        ArrayList removedObjects = new ArrayList();

        if (eagerRemoval) {
            // Make a first pass to filter out the elements that should be removed
            Collection children = getFilteredModel().getChildren(object);
            for (Object child : children) {
                if (selections.get(child) != null && !filter.evaluate(child)) {
                    removedObjects.add(child);
                }
            }
            if (removedObjects.size() > 0) {
                fireBeforeObjectsRemoved(object, treePath, removedObjects.toArray());
                fireDuringObjectsRemoved(object, treePath, removedObjects.toArray());
            }
        }

        Collection children = getFilteredModel().getChildren(object);
        for (Object child : children) {
            if (filter.evaluate(child)) {
                if (selections.get(child) != null) {
                    updateChildren(child, treePath.pathByAddingChild(child));
                } else {
                    addedObjects.add(child);
                    childMap.selected.add(child);
                    selectSubtree(child);
                }
            } else {
                if (selections.get(child) != null) {
                    if (!eagerRemoval)
                        removedObjects.add(child);
                    childMap.selected.remove(child);
                    deselectSubtree(child);
                }
            }
        }

        if (removedObjects.size() > 0)
            fireObjectsRemoved(object, treePath, removedObjects.toArray());
        if (addedObjects.size() > 0)
            fireObjectsAdded(object, treePath, addedObjects.toArray());
    }

    private void initialize() {
        createFilterListener();
        // before-removal or during-removal events requested
        eagerRemoval = (eventsMask & 6) != 0;
    }

    /**
     * Creates a filtered model from a decorated model and a filter.
     * @param model The decorated model.
     * @param filter The underlying filter criteria. Cannot be null.
     */
    public IlvFilteredTreeSetModel(IlvTreeSetModel model,
                                   IlvFilter filter) {
        this(model, filter, 15);
    }

    /**
     * Creates a filtered model from a decorated model and a filter.
     * @param model The decorated model.
     * @param filter The underlying filter criteria. Cannot be null.
     * @param bitmask  Specifies the supported events by the model  that this model
     * should relay.
     */
    public IlvFilteredTreeSetModel(IlvTreeSetModel model,
                                   IlvFilter filter,
                                   int bitmask)
    {
        super(model != null ? model.getSupportedEventsMask() & bitmask : 0);
        initialize();
        this.filter = filter;
        this.selections = new HashMap();
        this.filter.addFilterListener(filterListener);
        setFilteredModel(model);
    }

    /**
         * Gets the filter
         * @return The underlying filter
         */
    public IlvFilter getFilter() {
        return filter;
    }

    /**
     * Sets the filter criteria.
     * The model fires the necessary events to keep the filtered model synchronized with the
     * new filtering criteria.
     * @param filter The new filter criteria. Cannot be null.
     */
    public void setFilter(IlvFilter filter) {
        if (this.filter != filter) {
            this.filter.removeFilterListener(filterListener);
            this.filter = filter;
            this.filter.addFilterListener(filterListener);
            refresh();
        }
    }

    /**
     * Removes the model as the decorated model's listener and remove the filter
     * listener from the filter.
     */
    public void dispose() {
        super.dispose();
        if (filter != null) {
            filter.removeFilterListener(filterListener);
            filter = null;
            selections = null;
            filterListener = null;
        }
    }

    /**
     * Removes the model as the decorated model's listener and remove the filter listener from the filter.
     */
    public void disconnect() {
        super.disconnect();
        filter.removeFilterListener(filterListener);
    }

    /**
     * Clones the model. The decorated model is not cloned. The clone's filter is
     * the same instance as the cloned model's filter.
     * @return The clone object
     */
    public Object clone() {
        IlvFilteredTreeSetModel clone = (IlvFilteredTreeSetModel)super.clone();
        clone.filter = filter;
        clone.selections = new HashMap();
        for (Map.Entry<Object, SelectedChildren> entry : selections.entrySet()) {
            clone.selections.put(entry.getKey(), (SelectedChildren) entry.getValue().clone());
        }
        clone.initialize();

        clone.filter.addFilterListener(clone.filterListener);
        return clone;
    }

    /**
     * Auxiliary class used to store the children of an objects with the filter applied
     */
    private static class SelectedChildren implements Cloneable {
        private HashSet selected;
        private Collection readOnlyView;

        SelectedChildren(HashSet selected) {
            this.selected = selected;
            this.readOnlyView = Collections.unmodifiableCollection(this.selected);
        }

        /**
         * Clone.
         */
        public Object clone() {
            try {
                SelectedChildren clone = (SelectedChildren) super.clone();
                clone.selected = (HashSet) selected.clone();
                clone.readOnlyView = Collections.unmodifiableCollection(clone.selected);
                return clone;
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            }
        }
    }
}
