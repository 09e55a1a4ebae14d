package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvFilterTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.util.internal.intset.IlvDynamicIntSet;
import ilog.views.chart.util.internal.intset.IlvIntSet;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterEvent;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

/**
 * An {@link ilog.views.chart.datax.tree.list.IlvTreeListModel} represents a tree.
 * It is represented by a two-dimensional list of objects
 * expressed in terms of <code>java.util.List</code>. 
 * <p> 
 * This class filters the objects of a
 * base {@link ilog.views.chart.datax.tree.list.IlvTreeListModel} based on a filter.
 * <p>
 * Use {@link IlvFilter} to filter objects. For example<br>
 * 
 * <pre>
 * <code>
 * IlvTreeListModel model = ...;
 * IlvFilter filter = ...;
 * IlvFilteredTreeListModel model2 = new IlvFilteredTreeListModel(model, filter);
 * </code>
 * </pre>
 */
public class IlvFilteredTreeListModel extends IlvFilterTreeListModel {
	private final int eventsMask = super.getSupportedEventsMask() & 0xf;
	private IlvFilter filter;
	private HashMap<Object, SelectedChildren> selectedChildren;

	private static class SelectedChildren implements Cloneable {
		private IlvIntSet   selectedIndices;

		private IlvHashTreeList selectedList;
		private List selectedView;

		SelectedChildren(IlvIntSet intSet, IlvHashTreeList list) {
			selectedIndices = intSet;
			selectedList = list;
			selectedView = Collections.unmodifiableList(selectedList);
		}

		public Object clone() {
			try {
				SelectedChildren clone = (SelectedChildren)super.clone();
				clone.selectedIndices = (IlvIntSet)selectedIndices.clone();
				clone.selectedList = (IlvHashTreeList)selectedList.clone();
				clone.selectedView = Collections.unmodifiableList(clone.selectedList);
				return clone;
			} catch (CloneNotSupportedException e) {
				// this should not happen, since we are Cloneable
				throw new InternalError();
			}
		}
	}

    /**
     * Returns the unique root of the tree, which can be <code>null</code>.
     */
    public Object getRoot() {
        Object root = getFilteredModel().getRoot();
        if (root != null && selectedChildren.get(root) != null) {
            return root;
        }
        return null;
    }
    
    /**
     * Returns the children of <code>parent</code> that pass the filter.
     */
    public List getChildren(Object parent) {
        SelectedChildren sc = selectedChildren.get(parent);
        if (sc == null) {
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }
        return sc.selectedView;
    }
	
	public int getSupportedEventsMask() {
		return eventsMask;
	}

	public void noteDataChanged(Object obj,
										 TreePath parentTreePath, boolean merged,
										 int mask) {
		if (selectedChildren.get(obj) != null) {
			fireDataChanged(obj, parentTreePath, merged, mask);
		}
	}

	public void noteBeforeDataChange(Object obj,
											  TreePath parentTreePath, boolean merged,
											  int mask) {
		if ((getSupportedEventsMask() & 1) != 0) {
			if (selectedChildren.get(obj) != null) {
				fireBeforeDataChange(obj, parentTreePath, merged, mask);
			}
		}
	}
	
    private static Object[] NO_OBJECTS = new Object[0];

    /**
     * Assumes that the filter has already been updated.
     */
    private void insertObjects(Object parent, TreePath treePath, Object[] objects, int index) {
        SelectedChildren sc = null;
        if (parent != null) {
            sc = selectedChildren.get(parent);
            if (sc == null) {
                return;
            }
        }
        int numObjects = objects.length;
        IlvIntSet indices = null;
        int selectedInsertIndex = 0;
        if (parent != null) {
            indices = sc.selectedIndices;
            selectedInsertIndex = indices.getBitCountBefore(index);
            indices.insert(index, numObjects);
        }
        for (int i = 0; i < numObjects; ++i) {
            final Object obj = objects[i];
            if (filter.evaluate(obj)) {
                if (indices != null) {
                    indices.set(index + i);
                }
            } else {
                // Found an object to filter out

                // Copy elements to filter while we are at it.
                final int oldNumObjects = numObjects;
                Object[] newObjects = new Object[oldNumObjects-1];
                if (i > 0) {
                    System.arraycopy(objects, 0, newObjects, 0, i);
                }
                int newSize = i;
                for (int j = i+1; j < oldNumObjects; ++j) {
                    final Object obj2 = objects[j];
                    if (filter.evaluate(obj2)) {
                        if (indices != null) {
                            indices.set(index + j);
                        }
                        newObjects[newSize++] = obj2;
                    }
                }

                if (newSize > 0) {
                    // Some objects remain: copy list and switch to that copy.
                    objects = new Object[newSize];
                    System.arraycopy(newObjects, 0, objects, 0, newSize);
                    numObjects = newSize;
                } else {
                    // All values were filtered out
                    return;
                }
                break;
            }
        }
        if (parent != null) {
            for (int i = 0; i < objects.length; ++i) {
                sc.selectedList.add(selectedInsertIndex+i, objects[i]);
            }
        }
        for (int i = 0; i < objects.length; ++i) {
            indexChildren(objects[i]);
        }
        fireObjectsChanged(parent, treePath, NO_OBJECTS, objects, selectedInsertIndex);
    }

    private void indexChildren(Object parent) {
        List children = getFilteredModel().getChildren(parent);
        IlvDynamicIntSet indices = new IlvDynamicIntSet();
        IlvHashTreeList nodes = new IlvHashTreeList();
        int i = 0;
        for (Object o : children) {
            if (filter.evaluate(o)) {
                indices.set(i);
                nodes.add(o);
            }
            ++i;
        }
        selectedChildren.put(parent, new SelectedChildren(indices, nodes));
        for (Object child : nodes) {
            indexChildren(child);
        }
    }
    
    /**
     * Copies a subset of <code>objects</code> containing only those objects that are indexed.
     * As an optimization, if all objects are indexed, <code>objects</code> itself is returned.
     * @param objects the objects to select from.
     * @return an array containing all objects of <code>objects</code> that are indexed, or <code>null</code>
     *  if all elements were filtered out.
     */
    private Object[] keepIndexed(Object[] objects) {
        final int oldNumObjects = objects.length;
        int newSize;
        Object[] newObjects;
        for (int i = 0; i < oldNumObjects; ++i) {
            if (selectedChildren.get(objects[i]) == null) {
                // Found filtered out object.
                
                // Copy.
                newObjects = new Object[oldNumObjects-1];
                if (i > 0) {
                    System.arraycopy(objects, 0, newObjects, 0, i);
                }
                newSize = i;
                for (int j = i+1; j < oldNumObjects; ++j) {
                    final Object o = objects[j];
                    if (selectedChildren.get(o) != null) {
                        newObjects[newSize++] = o;
                    }
                }
                
                // Finish copy.
                if (newSize > 0) {
                    objects = new Object[newSize];
                    System.arraycopy(newObjects, 0, objects, 0, newSize);
                } else {
                    objects = null;
                }
                return objects;
            }
        }
        return objects;
    }

    /**
     * Assume that the filter has not yet been updated.
     */
    private void removeObjects(Object parent, TreePath treePath, Object[] objects, int index) {
        SelectedChildren sc = null;
        if (parent != null) {
            sc = selectedChildren.get(parent);
            if (sc == null) {
                return;
            }
        }
        Object[] selectedObjects = null;
        int selectedRemoveIndex = 0;
        if (parent != null) {
            IlvIntSet indices = sc.selectedIndices;
            selectedRemoveIndex = indices.getBitCountBefore(index);
            indices.remove(index, objects.length);
        }
        selectedObjects = keepIndexed(objects);
        if (selectedObjects == null) {
            return;  // All objects were filtered out. No need to fire an event.
        }
        if (parent != null) {
            for (int i = selectedObjects.length-1; i >= 0; --i) {
                Object obj = sc.selectedList.remove(selectedRemoveIndex+i);
                assert (obj == selectedObjects[i]);
            }
        }
        for (int i = selectedObjects.length-1; i >= 0; --i) {
            unindexChildren(selectedObjects[i]);
        }
        fireObjectsChanged(parent, treePath, selectedObjects, NO_OBJECTS, selectedRemoveIndex);
    }

    private void unindexChildren(Object parent) {
        for (Object child : (Collection)selectedChildren.get(parent).selectedList) {
            unindexChildren(child);
        }
        selectedChildren.remove(parent);
    }

    public void noteObjectsChanged(Object obj,
    									   TreePath parentTreePath,
										   Object[] nodesRemoved, Object[] nodesInserted,
										   int index) {
        if (nodesRemoved.length > 0) {
            removeObjects(obj, parentTreePath, nodesRemoved, index);
        }
        if (nodesInserted.length > 0) {
            insertObjects(obj, parentTreePath, nodesInserted, index);
        }
    }

	public void noteBeforeObjectsRemoved(Object parent,
												  TreePath parentTreePath,
												  Object[] objects,
												  int index) {
		if ((getSupportedEventsMask() & 2) != 0) {
            SelectedChildren sc = null;
            if (parent != null) {
                sc = selectedChildren.get(parent);
                if (sc == null) {
                    return;
                }
            }
            Object[] selectedObjects = null;
            int selectedRemoveIndex = 0;
            if (parent != null) {
                selectedRemoveIndex = sc.selectedIndices.getBitCountBefore(index);
            }
            selectedObjects = keepIndexed(objects);
            if (selectedObjects != null) {
                fireBeforeObjectsRemoved(parent, parentTreePath, selectedObjects, selectedRemoveIndex);
            }
		}	
	}
	
	public void noteDuringObjectsRemoved(Object parent,
												  TreePath parentTreePath,
												  Object[] objects,
												  int index) {
		if ((getSupportedEventsMask() & 4) != 0) {
            SelectedChildren sc = null;
            if (parent != null) {
                sc = selectedChildren.get(parent);
                if (sc == null) {
                    return;
                }
            }
            Object[] selectedObjects = null;
            int selectedRemoveIndex = 0;
            if (parent != null) {
                selectedRemoveIndex = sc.selectedIndices.getBitCountBefore(index);
            }
            selectedObjects = keepIndexed(objects);
            if (selectedObjects != null) {
                fireDuringObjectsRemoved(parent, parentTreePath, selectedObjects, selectedRemoveIndex);
            }
		}	
	}

	public void noteBeforeColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
		if ((getSupportedEventsMask() & 8) != 0) {
			super.noteBeforeColumnRemoved(column, columnInfo);
		}
	}

	private FilterListener filterListener;
	
	private void createFilterListener() {
		filterListener = new FilterListener() {
			public void filterChanged(FilterEvent e) {
				refilter();
			}
		};
	}
	
	void refilter() {
		startBatch();
		try {
			Object root = getFilteredModel().getRoot();
			if (root != null) {
				if (filter.evaluate(root)) {
					if (selectedChildren.get(root) != null) {
						// Update root's subtree
						updateChildren(root, new TreePath(root));
					} else {
						assert (selectedChildren.isEmpty());
						// Add root
						indexChildren(root);
						fireObjectsChanged(null, null, NO_OBJECTS, new Object[] { root }, 0);
					}
				} else if (selectedChildren.get(root) != null) {
					// Remove root
					fireBeforeObjectsRemoved(null, null, new Object[] { root }, 0);
					fireDuringObjectsRemoved(null, null, new Object[] { root }, 0);
					unindexChildren(root);
					fireObjectsChanged(null, null, new Object[] { root }, NO_OBJECTS, 0);
					assert (selectedChildren.isEmpty());
				}
			} else {
				assert (selectedChildren.isEmpty());
			}
		} finally {
			endBatch();
		}
	}

	private void updateChildren(Object parent, TreePath parentTreePath) {
		SelectedChildren sc = selectedChildren.get(parent);
		ArrayList objectsToInsert = new ArrayList();
		ArrayList objectsToRemove = new ArrayList();
		int filteredInsertIndex = -1;
		int removeStartIndex = -1; // in selectedList
		int removeStartUIIndex = -1; // in filtered UI indices
		int removeEndUIIndex = -1; // in filtered UI indices
		int selectedIndex = 0; // index in selectedList
		int uiIndex = 0; // index in UI
		for (Object obj : getFilteredModel().getChildren(parent)) {
			if (filter.evaluate(obj)) {
				if (removeStartIndex >= 0) {
					// Preceding indexed siblings that are now filtered out must be removed first.
					fireBeforeObjectsRemoved(parent, parentTreePath, objectsToRemove.toArray(), removeStartIndex);
					fireDuringObjectsRemoved(parent, parentTreePath, objectsToRemove.toArray(), removeStartIndex);
					selectedIndex -= objectsToRemove.size();
					// Those children are not part of our selected object list.
					for (int i = objectsToRemove.size()-1; i >= 0; --i) {
						Object o = sc.selectedList.get(removeStartIndex);
						sc.selectedList.remove(removeStartIndex);
						unindexChildren(o);
					}
					sc.selectedIndices.remove(removeStartUIIndex, removeEndUIIndex-removeStartUIIndex+1);
					sc.selectedIndices.insert(removeStartUIIndex, removeEndUIIndex-removeStartUIIndex+1);
					fireObjectsChanged(parent, parentTreePath, objectsToRemove.toArray(), NO_OBJECTS, removeStartIndex);
					objectsToRemove.clear();
					removeStartIndex = removeStartUIIndex = removeEndUIIndex = -1;
				}
				if (selectedIndex < sc.selectedList.size() && sc.selectedList.get(selectedIndex) == obj) {
					// This object is already indexed.
					if (filteredInsertIndex >= 0) {
						// Preceding unindexed siblings that should now be inserted.
						fireObjectsChanged(parent, parentTreePath, NO_OBJECTS, objectsToInsert.toArray(), filteredInsertIndex);
						objectsToInsert.clear();
						filteredInsertIndex = -1;
					}
					// Update child's subtree.
					updateChildren(obj, parentTreePath.pathByAddingChild(obj));
				} else {
					// This object is not indexed yet.
					if (filteredInsertIndex < 0) {
						filteredInsertIndex = selectedIndex;
					}
					objectsToInsert.add(obj); // note that insert operations are batched.
					sc.selectedList.add(selectedIndex, obj);
					sc.selectedIndices.set(uiIndex);
					indexChildren(obj);
				}
				++selectedIndex;
			} else if (selectedIndex < sc.selectedList.size() && sc.selectedList.get(selectedIndex) == obj) {
				// This object has been filtered out but it is indexed.
				if (filteredInsertIndex >= 0) {
					// Preceding unindexed siblings that should now be inserted.
					fireObjectsChanged(parent, parentTreePath, NO_OBJECTS, objectsToInsert.toArray(), filteredInsertIndex);
					objectsToInsert.clear();
					filteredInsertIndex = -1;
				}
				if (removeStartIndex < 0) {
					removeStartIndex = selectedIndex;
					removeStartUIIndex = uiIndex;
				}
				// Removal is batched with the following filtered out indexed siblings.
				removeEndUIIndex = uiIndex;
				objectsToRemove.add(obj);
				++selectedIndex;
			}
			// else: this object has been filtered out and it is not indexed
			++uiIndex;
		}
		if (filteredInsertIndex >= 0) {
			fireObjectsChanged(parent, parentTreePath, NO_OBJECTS, objectsToInsert.toArray(), filteredInsertIndex);
		}
		if (removeStartIndex >= 0) {
			// Those children are not part of our selected object list.
			fireBeforeObjectsRemoved(parent, parentTreePath, objectsToRemove.toArray(), removeStartIndex);
			fireDuringObjectsRemoved(parent, parentTreePath, objectsToRemove.toArray(), removeStartIndex);
			selectedIndex -= objectsToRemove.size();
			for (int i = objectsToRemove.size()-1; i >= 0; --i) {
				Object o = sc.selectedList.get(removeStartIndex);
				sc.selectedList.remove(removeStartIndex);
				unindexChildren(o);
			}
			sc.selectedIndices.remove(removeStartUIIndex, removeEndUIIndex-removeStartUIIndex+1);
			sc.selectedIndices.insert(removeStartUIIndex, removeEndUIIndex-removeStartUIIndex+1);
			fireObjectsChanged(parent, parentTreePath, objectsToRemove.toArray(), NO_OBJECTS, removeStartIndex);
		}
	}

	private void init() {
		createFilterListener();
	}

    /**
     * Creates a model that supports all kind of notifications.
     * @param m the model to filter.
     * @param filter the filter to apply to the model.
     */
    public IlvFilteredTreeListModel(IlvTreeListModel m,
                                          IlvFilter filter) {
        this(m, filter, 15);
    }
	
	/**
	 * Creates a new tree model filtered with the given filter.
	 * @param m the tree model to filter.
	 * @param filter the filter.
	 * @param supportedMask the bit mask of supported events.
	 */
	public IlvFilteredTreeListModel(IlvTreeListModel m,
										  IlvFilter filter,
										  int supportedMask) {
		super((m != null) ? (m.getSupportedEventsMask() & supportedMask) : 0);
		init();
		this.filter = filter;
		selectedChildren = new HashMap<Object, SelectedChildren>();
		this.filter.addFilterListener(this.filterListener);
		setFilteredModel(m);
	}

    /**
     * Returns the filter used to filter this model.
     */
	public IlvFilter getFilter() {
		return filter;
	}
	
	/**
	 * Sets the filter to be used with this model.
	 */
	public void setFilter(IlvFilter filter) {
		if (this.filter != filter) {
			this.filter.removeFilterListener(filterListener);
			this.filter = filter;
			this.filter.addFilterListener(filterListener);
			refilter();
		}
	}

    public void dispose() {
    	super.dispose();
        if (filter != null) {
            filter.removeFilterListener(filterListener);
            filter = null;
            selectedChildren = null;
            filterListener = null;
        }
    }

    public void disconnect() {
        super.disconnect();
        filter.removeFilterListener(filterListener);
    }

    public Object clone() {
        IlvFilteredTreeListModel clone = (IlvFilteredTreeListModel)super.clone();
        clone.filter = filter; // Filter is shared.
        clone.selectedChildren = new HashMap<Object, SelectedChildren>();
        for (Iterator iter = selectedChildren.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry)iter.next();
            clone.selectedChildren.put(e.getKey(), (SelectedChildren)((SelectedChildren)e.getValue()).clone());
        }
        clone.init();
        clone.filter.addFilterListener(clone.filterListener);
        return clone;
    }

}
