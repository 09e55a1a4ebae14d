/*
 * Provides a base for tree-shaped list models: it keeps the listener list, brackets events fired
 * between startBatch and endBatch with series-begin and series-end events, and maps each node to
 * its parent, children and path. Subclasses supply getRoot and getChildren, and fire events
 * through fireModelEvent, which drops event types outside getSupportedEventsMask. The first
 * getPath call walks the whole tree from the root, then registers an internal listener so that
 * later objectsChanged events keep the map current. It also converts axis values to doubles, and
 * clone yields a copy with fresh listeners and no node map.
 */
package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.util.event.IlvEventType;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

public abstract class IlvAbstractTreeListModel
    implements IlvTreeListModel, IlvDataConverter, Cloneable
{
    /**
     * Created lazily; null means no listener has ever been added.
     */
    private transient EventListenerList listeners;
    private transient TreeListModelEvent seriesBeginEvent;
    private transient TreeListModelEvent seriesEndEvent;
    /**
     * Count of startBatch calls not yet matched by endBatch.
     */
    private transient int batchDepth;
    /**
     * Set once a series-begin has gone out in the current outermost batch; endBatch and listeners
     * added or removed mid-batch rely on it to keep begin and end events paired.
     */
    private transient boolean batchEventPending;

    /**
     * Takes the listener array under the lock but notifies outside it, so callbacks run without
     * holding the model's monitor. EventListenerList stores class/listener pairs, so listeners sit
     * at odd indexes, hence i starts at 1 and steps by 2. The event's type decides which listener
     * method is called.
     */
    private void dispatchEvent(TreeListModelEvent event)
    {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        Object[] listeners;
        synchronized (this) {
            if (this.listeners == null) {
                return;
            }
            listeners = this.listeners.getListenerList();
        }

        int len = listeners.length;
        for (int i = 1; i < len; i += 2) {
            ((IlvEventType)event.getType()).notify((TreeListModelListener)
                                                   listeners[i],
                                                   event);
        }
    }

    public void startBatch()
    {
        synchronized (this) {
            // Only the outermost call clears the pending flag; nested calls just deepen the count.
            if (batchDepth++ == 0) {
                batchEventPending = false;
            }
        }
    }

    /**
     * Model subclasses may use this method to notify their listeners.
     * @param event  the event to notify listeners, not null and compatible
     *     with the value returned by getSupportedEventsMask.
     */
    public void fireModelEvent(TreeListModelEvent event)
    {
        if (event == null) {
            throw new IllegalArgumentException("null event");
        }
        // A mask of 0 bypasses the filter. Otherwise any bit outside the supported mask drops the
        // event: supported 0b0110 and event 0b0001 give 0b0001 & ~0b0110 = 0b0001, so it returns;
        // with the default of 0 every nonzero type is dropped, while -1 lets all through.
        int type = event.getType().getMask();
        if ((type != 0) && ((type & ~getSupportedEventsMask()) != 0)) {
            return;
        }
        boolean fireBeginEvent;
        synchronized (this) {
            // Only the first event inside a batch triggers series-begin; outside a batch events go
            // out alone.
            fireBeginEvent = (batchDepth > 0) && !batchEventPending;
            if (fireBeginEvent) {
                batchEventPending = true;
            }
        }
        if (fireBeginEvent) {
            dispatchEvent(seriesBeginEvent);
        }
        dispatchEvent(event);
    }

    public void endBatch()
    {
        boolean fireEndEvent;
        synchronized (this) {
            // Only the outermost endBatch can send series-end, and only if a series-begin was
            // sent, so a batch that fired nothing produces no begin/end pair.
            if (--batchDepth == 0) {
                fireEndEvent = batchEventPending;
                batchEventPending = false;
            } else {
                fireEndEvent = false;
            }
        }

        if (fireEndEvent) {
            dispatchEvent(seriesEndEvent);
        }
    }

    public void addTreeListModelListener(TreeListModelListener listener)
    {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        boolean fireBeginEvent;
        synchronized (this) {
            if (listeners == null) {
                listeners = new EventListenerList();
            }
            listeners.add(TreeListModelListener.class, listener);
            // A listener joining an open series gets its own series-begin so that the later
            // series-end it receives is matched.
            fireBeginEvent = batchEventPending;
        }
        if (fireBeginEvent) {
            ((IlvEventType)seriesBeginEvent.getType()).notify(listener,
                                                              seriesBeginEvent);
        }
    }

    public void removeTreeListModelListener(TreeListModelListener listener)
    {
        boolean fireEndEvent;
        synchronized (this) {
            if (listeners == null) {
                return;
            }
            // EventListenerList replaces its internal array when a removal succeeds, so a changed
            // array identity shows the listener was registered; only then, with a series open,
            // does it get a closing series-end.
            Object[] oldListeners = listeners.getListenerList();
            listeners.remove(TreeListModelListener.class, listener);
            fireEndEvent = (oldListeners != listeners.getListenerList()) &&
                batchEventPending;
        }
        if (fireEndEvent) {
            ((IlvEventType)seriesEndEvent.getType()).notify(listener,
                                                            seriesEndEvent);
        }
    }

    /**
     * This method must be overridden if fireModelEvent is used to notify
     * listeners; implementations must return the mask of the event types
     * supported or they may return -1 if all events are supported.
     */
    public int getSupportedEventsMask()
    {
        return 0;
    }

    /**
     * Registers the node and, recursively, its whole subtree with parent and path. A node already
     * in the map raises an exception, so each node object may occur only once in the tree, as
     * judged by HashMap equality.
     */
    private void addNodes(Object node, TreePath path, Object parent)
    {
        if (nodeLinks.get(node) != null) {
            throw new IllegalArgumentException("trying to add object that is already in the model: " + node);
        }
        IlvTreeNodeLinks links = new IlvTreeNodeLinks();
        Object[] children = getChildren(node).toArray();
        links.addChildren(children);
        links.setParentAndPath(parent, path);
        nodeLinks.put(node, links);
        for (int i = 0; i < children.length; i ++) {
            Object child = children[i];
            TreePath childPath = path.pathByAddingChild(child);
            addNodes(child, childPath, node);
        }
    }

    /**
     * Removes the subtree depth-first, children before the node; an unknown node raises an
     * exception.
     */
    private void removeNodes(Object node)
    {
        IlvTreeNodeLinks links = nodeLinks.get(node);
        if (links == null) {
            throw new IllegalArgumentException("trying to remove object that is not in the model: " + node);
        }
        List children = links.getChildren();
        for (Object child : children) {
            removeNodes(child);
        }
        nodeLinks.remove(node);
    }

    /**
     * Internal listener whose only work is in objectsChanged, keeping nodeLinks in step with
     * structural changes.
     */
    private TreeListModelListener structureListener;

    private void createStructureListener()
    {
        structureListener = new TreeListModelListener() {
                public void eventSeriesBegin()
                {
                }

                public void eventSeriesEnd()
                {
                }

                public void dataChanged(TreeListModelEvent e)
                {
                }

                public void beforeDataChange(TreeListModelEvent e)
                {
                }

                public void objectsChanged(TreeListModelEvent e)
                {
                    Object[] oldObjects = e.getOldObjects();
                    Object[] newObjects = e.getNewObjects();
                    // A null parent path marks a change at the top of the tree: no parent links
                    // are touched and each new object's path starts at the object itself.
                    if ((oldObjects.length > 0) || (newObjects.length > 0)) {
                        Object parent = e.getParent();
                        TreePath parentPath = e.getParentPath();
                        IlvTreeNodeLinks links = null;
                        if (parentPath != null) {
                            links = nodeLinks.get(parent);
                        }
                        if (oldObjects.length > 0) {
                            for (int i = 0; i < oldObjects.length; i ++) {
                                Object child = oldObjects[i];
                                if (parentPath != null) {
                                    // Each removed child's index is looked up in the parent's
                                    // current list, so a child missing from it fails the assertion
                                    // when assertions are enabled.
                                    int index = links.getChildren().indexOf(child);
                                    assert index >= 0;
                                    links.removeChildren(new Object[] { child }, index);
                                }
                                removeNodes(child);
                            }
                        }
                        if (newObjects.length > 0) {
                            if (parentPath != null) {
                                // New children are recorded in the parent's links before their
                                // subtrees are registered below.
                                links.addChildren(newObjects);
                            }
                            for (int i = 0; i < newObjects.length; i ++) {
                                Object child = newObjects[i];
                                TreePath path = (parentPath != null) ? parentPath.pathByAddingChild(child) : new TreePath(child);
                                addNodes(child, path, parent);
                            }
                        }
                    }
                }

                public void beforeObjectsRemoved(TreeListModelEvent e)
                {
                }

                public void duringObjectsRemoved(TreeListModelEvent e)
                {
                }

                public void columnAdded(TreeListModelEvent e)
                {
                }

                public void columnRemoved(TreeListModelEvent e)
                {
                }

                public void beforeColumnRemoved(TreeListModelEvent e)
                {
                }

                public void columnPropertyChanged(TreeListModelEvent e)
                {
                }
            };
    }

    /**
     * Builds the node map on the first call and from then on relies on the structure listener; a
     * node not in the map raises an exception.
     */
    public TreePath getPath(Object node)
    {
        if (nodeLinks == null) {
            nodeLinks = new HashMap<Object, IlvTreeNodeLinks>();
            Object root = getRoot();
            if (root != null) {
                addNodes(root, new TreePath(root), null);
            }
            createStructureListener();
            // Going through addTreeListModelListener means that, inside an open series, the
            // internal listener also gets a series-begin, which it ignores.
            addTreeListModelListener(structureListener);
        }
        IlvTreeNodeLinks links = nodeLinks.get(node);
        if (links == null) {
            throw new IllegalArgumentException("object not contained in model: " + node);
        }
        return links.getPath();
    }

    public Iterator preOrderIterator()
    {
        return IlvTreeListUtilities.preOrderIterator(this);
    }

    public Iterator postOrderIterator()
    {
        return IlvTreeListUtilities.postOrderIterator(this);
    }

    /**
     * Null gives NaN, numbers their double value, booleans 1 or 0, dates their millisecond time.
     * Anything else uses the first seven UTF-8 bytes of toString as base-256 digits, first byte
     * most significant: "AB" gives 65 * 256 + 66 = 16706. Strings that agree in their first seven
     * bytes map to the same value.
     */
    public double convertToDouble(Object axisUserValue)
    {
        if (axisUserValue == null) {
            return Double.NaN;
        }
        if (axisUserValue instanceof Number) {
            return ((Number)axisUserValue).doubleValue();
        }
        if (axisUserValue instanceof Boolean) {
            return ((Boolean)axisUserValue).booleanValue() ? 1.0f : 0.0f;
        }
        if (axisUserValue instanceof Date) {
            return ((Date)axisUserValue).getTime();
        }
        String str = axisUserValue.toString();
        try {
            byte[] bytes = str.getBytes("UTF-8");
            int len = bytes.length;
            if (len > 7) {
                len = 7; //we only keep the first 7 bytes
            }
            double ret = 0.0;
            for (int i = 0; i < len; i++) {
                ret *= 256.0;
                // Java bytes are signed; adding 256 maps -1 to 255, so each digit lies in 0..255.
                int val = bytes[i];
                //get the unsigned value of the byte
                if (val < 0) {
                    val += 256;
                }
                ret += val;
            }
            return ret;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Double.NaN;
    }

    private HashMap<Object,IlvTreeNodeLinks> nodeLinks;

    /**
     * Shared by the constructor and clone; without it a shallow clone would share listeners, batch
     * state, node map and structure listener with the original, and its series events would name
     * the original as source.
     */
    private void resetState()
    {
        this.listeners = null;
        this.seriesBeginEvent = new TreeListModelEvent(this, TreeListModelEvent.Type.SERIES_BEGIN);
        this.seriesEndEvent = new TreeListModelEvent(this, TreeListModelEvent.Type.SERIES_END);
        this.batchDepth = 0;
        this.batchEventPending = false;
        this.nodeLinks = null;
        this.structureListener = null;
    }

    public IlvAbstractTreeListModel()
    {
        resetState();
    }

    /**
     * Field values copied by Object.clone are kept, but the copy starts with no listeners, no open
     * batch and no node map; CloneNotSupportedException cannot occur because the class implements
     * Cloneable.
     */
    public Object clone()
    {
        IlvAbstractTreeListModel model;
        try {
            model = (IlvAbstractTreeListModel)super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        model.resetState();
        return model;
    }

    /**
     * addNodes calls this for every node to build its links, converting the result to an array
     * first.
     */
    public abstract List getChildren(Object node);

    public abstract Object getRoot();
}
