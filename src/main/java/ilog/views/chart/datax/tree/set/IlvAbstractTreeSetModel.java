package ilog.views.chart.datax.tree.set;

import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;
import ilog.views.util.event.IlvEventType;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

/**
 * Convenience class implementing utility services that are likely to be useful
 * for most implementations of the {@link IlvTreeSetModel} interface.
 * <p>
 * Concrete subclasses will typically implement the pure virtual methods
 * from the {@link IlvTreeSetModel} interface:
 * <ul>
 * <li>{@link #getRoot()}
 * <li>{@link #getChildren(Object)}.
 * </ul>
 * It should be noted that the above methods should strive to lay out the
 * returned objects in a stable (per {@link Object#equals(Object)} equality)
 * manner, so that observers of the model will be able to make the
 * distinction between new and previously seen objects.
 * <p>
 * In order to implement generic algorithms such as those implemented by
 * {@link #getPath(Object)}, it is required that all the objects contained in
 * the tree are unique (except for the root, which may be redundantly referenced,
 * as per the contract of {@link #getChildren(Object)}. 
 *
 */
public abstract class IlvAbstractTreeSetModel implements IlvTreeSetModel,
														 IlvDataConverter, Cloneable {

	// Internal listener management facility
	
	private transient EventListenerList listeners;
	private transient TreeSetModelEvent seriesBeginEvent;
	private transient TreeSetModelEvent seriesEndEvent;
	private transient int batchDepth;
	private transient boolean batchPending;

	private void notifyListeners(TreeSetModelEvent evt) {
		
		if (evt == null)
			throw new IllegalArgumentException("null event");
		
		// It is thread-safe, as long as another thread does not add or remove
		// listeners in the middle of a notification, which should be a fair
		// assumption in the case of TreeSetModelListener.
		Object[] listenerList;
		synchronized (this) {
			EventListenerList ll = this.listeners;
			// No listeners registered? Then bail
			if (ll == null)
				return;
			listenerList = ll.getListenerList();
		}
        
		int len = listenerList.length;
		for (int i = 1; i < len; i += 2)
			evt.getType().notify((TreeSetModelListener)listenerList[i], evt);
	}
    
    /**
     * Starts a block of grouped events.
     */
    public void startBatch() {
		synchronized (this) {
			if (batchDepth++ == 0)
				batchPending = false;	
		}                
	}
    
    /**
     * Fires a model event to notify the listeners.
     * <p>
     * This method must be used by concrete subclasses in order to notify the
     * tree set model listeners.
     * <p>
     * See {@link TreeSetModelEvent} for details about the constraints that must
     * be respected for a given event type.
     * <p>
     * This method is thread-safe, provided that listener addition or range
     * removal does not occur while the notification is being performed, and that
     * all other listener operations have occurred-before this method is called.
     * 
     * @param evt  the model event
     */
    public void fireModelEvent(TreeSetModelEvent evt) {
    	
    	if (evt == null)
			throw new IllegalArgumentException("null event");
    	
		// Standard types are always allowed,
    	// but user-defined types may not be.
    	int mask = evt.getType().getMask();
    	if (mask != 0 && (mask & ~getSupportedEventsMask()) != 0)   	
    		return; // Unsupported event type -- ignore!
    	
    	
    	boolean sendBegin;
		synchronized (this) {
			sendBegin = batchDepth > 0 && !batchPending;
			if (sendBegin)
				batchPending = true;
		}
		
		if (sendBegin)
			notifyListeners(seriesBeginEvent);
		
    	notifyListeners(evt);
    }
    
    
    /**
     * Ends the current block of grouped events.
     */
    public void endBatch() {
    	
    	boolean sendEnd = false;
    	synchronized (this) {
    		if (--batchDepth == 0) {
    			sendEnd = batchPending;
    			batchPending = false;
    		}
    	}
    	
    	if (sendEnd)
    		notifyListeners(seriesEndEvent);
	}
    
    /**
	 * Adds a tree set model listener.
	 * 
	 * @param listener
	 *            the tree set model listener to be added
	 */
	public void addTreeSetModelListener(TreeSetModelListener listener) {

		if (listener == null)
			throw new IllegalArgumentException();

		boolean sendBegin;
		synchronized (this) {
			if (listeners == null)
				listeners = new EventListenerList();
			listeners.add(TreeSetModelListener.class, listener);
			sendBegin = batchPending;
		}
		
		// We must initialize the listener's state
		if (sendBegin)
			seriesBeginEvent.getType().notify(listener, seriesBeginEvent);
	}

    /**
	 * Removes a tree set model listener.
	 * 
	 * @param listener
	 *            the tree set model listener to be removed
	 */
	public void removeTreeSetModelListener(TreeSetModelListener listener) {

		boolean sendEnd;
		synchronized (this) {
			if (listeners == null)
				return;
			Object oldList = listeners.getListenerList();
			listeners.remove(TreeSetModelListener.class, listener);
			
			sendEnd = oldList != listeners.getListenerList() && batchPending;
		}
		
		if (sendEnd)
			seriesEndEvent.getType().notify(listener, seriesEndEvent);
	}

	/**
     * {@inheritDoc}
     * <p>
     * Return the mask constant {@link IlvEventType#STANDARD}.
     */
	public int getSupportedEventsMask() { return 0; }
    
	/*
	 * Support for path navigation
	 */
	
	// Internal hash-map used to store the node links
	// This field should be non-null if and only if a registered
	// listener exists on the model
	private HashMap<Object, IlvTreeNodeLinks> nodeLinks;

	// Needed to keep the hash-map up to date
	private TreeSetModelListener internalListener;

	/*
	 * Add a newly inserted subtree to the hash-map.
	 */
	private void addSubtree(Object root, TreePath path, Object parent) {

		// If an object was received twice in the same tree, we have an
		// exception...
		if (nodeLinks.get(root) != null)
			throw new IllegalArgumentException(
					                     "trying to add object that is already in the model: "
					                     + root);
		
		// Add the root node and update the references from the parent
		IlvTreeNodeLinks links = new IlvTreeNodeLinks();
		Object[] children = getChildren(root).toArray();
		links.addChildren(children);
		links.setParentAndPath(parent, path);
		nodeLinks.put(root, links);

		// Now add the children
		for (int i = 0; i < children.length; i++) {
			Object child = children[i];
			addSubtree(child, path.pathByAddingChild(child), root);
		}
	}
    
    /*
     * Remove a subtree from the hash-map.
     */
    private void removeSubtree(Object root) {
    	
    	// We should remove only objects that have been noticed before
		IlvTreeNodeLinks links = nodeLinks.get(root);
		if (links == null)
			throw new IllegalArgumentException(
                    "trying to remove object that is not in the model: "
                    + root);
    	
    	// First remove the children
    	for (Object child: links.getChildren())
			removeSubtree(child);
		
		// Then the object itself
		nodeLinks.remove(root);
	}
    
    // Creates the listener that keeps the node links in sync with the model.
    private void createInternalListener() {
    	
        internalListener = new TreeSetModelListener() {

			public void eventSeriesBegin() { }
			public void eventSeriesEnd() { }

			public void dataChanged(TreeSetModelEvent evt) { }

			public void beforeDataChange(TreeSetModelEvent evt) { }

			public void objectsAdded(TreeSetModelEvent evt) {
				Object[] addedElements = evt.getObjects();
				if (addedElements.length > 0) {
					Object parent = evt.getParent();
					TreePath parentPath = evt.getParentPath();
					if (parentPath != null) {
						IlvTreeNodeLinks links = nodeLinks.get(parent);
						links.addChildren(addedElements);
					}
					for (int i = 0; i < addedElements.length; i++) {
						Object addedElement = addedElements[i];
						addSubtree(addedElement, parentPath != null ?
								parentPath.pathByAddingChild(addedElement) :
								new TreePath(addedElement), parent);
					}
				}
			}

			public void objectsRemoved(TreeSetModelEvent evt) {
				Object[] removedElements = evt.getObjects();
				if (removedElements.length > 0) {
					Object parent = evt.getParent();
					TreePath parentPath = evt.getParentPath();
					IlvTreeNodeLinks links = null;
					if (parentPath != null)
						links = nodeLinks.get(parent);
					for (int i = 0; i < removedElements.length; i++) {
						Object removedElement = removedElements[i];
						if (parentPath != null) {
							int index = links.getChildren().indexOf(removedElement);
							assert index >= 0;
							links.removeChildren(new Object[] { removedElement },
								index);
						}
						removeSubtree(removedElement);
					}
				}
			}

			public void beforeObjectsRemoved(TreeSetModelEvent evt) { }
			public void duringObjectsRemoved(TreeSetModelEvent evt) { }
			public void columnAdded(TreeSetModelEvent evt) { }
			public void columnRemoved(TreeSetModelEvent evt) { }
			public void beforeColumnRemoved(TreeSetModelEvent evt) { }
			public void columnPropertyChanged(TreeSetModelEvent evt) { }    	
        };        
    }
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation uses a hash map internally to maintain the
	 * invariant that all the objects in a tree are unique. This allows
	 * a constant-time retrieval of the path to the queried object.
	 */
	public TreePath getPath(Object o) {
		
		if (nodeLinks == null) {
			nodeLinks = new HashMap<Object, IlvTreeNodeLinks>();
			Object root = getRoot();
			if (root != null) {
				TreePath rootPath = new TreePath(root);
				addSubtree(root, rootPath, null);
			}
			
			// Ensure proper link maintenance by registering a listener
	        createInternalListener(); 
            addTreeSetModelListener(internalListener);
		}
		
		IlvTreeNodeLinks links = nodeLinks.get(o);
		if (links == null)
			throw new IllegalArgumentException(
					                        "object not contained in model: "
					                        + o);
		return links.getPath();
	}
	
	/**
	 * {@inheritDoc}
	 * <p>
	 * This implementation of the method analyzes the tree structure
	 * incrementally (from the root) at each successive call to the
	 * returned object's
	 * {@link java.util.Iterator#next()} method.
	 */
	public Iterator preOrderIterator() {
		return IlvTreeSetUtilities.preOrderIterator(this);
	}

    /**
     * {@inheritDoc}
     * <p>
	 * This implementation of the method analyzes the tree structure
	 * incrementally (from the root) at each successive call to the
	 * returned object's
	 * {@link java.util.Iterator#next()} method.
     */
    public Iterator postOrderIterator() {
		return IlvTreeSetUtilities.postOrderIterator(this);
	}
	
	/**
     * Converts the given object to a double: numbers give their value,
     * booleans 1 or 0, dates their time, and other objects a value built
     * from their string form.
     */
    public double convertToDouble(Object data) {
		
		if (data == null)
			return Double.NaN;

		if(data instanceof Number)
			return ((Number) data).doubleValue();

		if(data instanceof Boolean)
			return ((Boolean) data).booleanValue() ? 1.0 : 0.0;

		if(data instanceof java.util.Date)
			return (double) ((java.util.Date) data).getTime();

		// General case: the first 7 UTF-8 bytes of the string
		// are taken as base-256 digits
		String s = data.toString();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
			int len = bytes.length;
			if (len > 7)
				len = 7;
			double res = 0.0;
			for (int i = 0; i < len; i++) {
				res *= 256;
				res += (0x00ff & bytes[i]);
			}
			return res;
		}
		catch (UnsupportedEncodingException uee) {
			// Should not happen
			uee.printStackTrace();
			return Double.NaN;
		}
	}   
    
    private void resetState() {
    	
    	// Listener support
    	listeners = null;
    	seriesBeginEvent = new TreeSetModelEvent(this, TreeSetModelEvent.Type.SERIES_BEGIN);
    	seriesEndEvent = new TreeSetModelEvent(this, TreeSetModelEvent.Type.SERIES_END);
    	batchDepth = 0;
    	batchPending = false;
    	
    	// Path navigation
        nodeLinks = null;
        internalListener = null;
    }
    
    /**
     * Constructs an empty {@link IlvAbstractTreeSetModel}.
     */
    public IlvAbstractTreeSetModel() {
    	resetState();
	}
    
    public Object clone() {
    	try {
    		IlvAbstractTreeSetModel m = (IlvAbstractTreeSetModel) super.clone();
    		m.resetState();
    		return m;
    	}
    	catch (CloneNotSupportedException cnse) {
    		// Should not happen
			throw new InternalError();
    	}
    }

    public abstract Collection getChildren(Object node);

    public abstract Object getRoot();
}
