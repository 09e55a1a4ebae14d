package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.internal.IlvPartitioningUtil;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.set.IlvAbstractTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.tree.TreePath;

/**
 * An adapter to build a tree model from a flat collection model.
 *  The model is partitioned at construction using one or several {@link ilog.views.chart.datax.adapter.partition.IlvPartitioner}. 
 * A tree node is either a cluster or an object from the underlying flat 
 * set. Cluster nodes are determined by cluster id and other parameters depending on the 
 * partitioning implementation.
 */
public class IlvFlatSetToTreeSetModel extends IlvAbstractTreeSetModel {
    
    private final int supportedEventsMask;
    private IlvFlatSetModel flatSetModel;
    private IlvPartitioningUtil.PartitioningAlgorithm partitioningAlgorithm;
    private HashMap<Object,IlvTreeNodeLinks> linksByObject;
    private Object root;

    private FlatSetModelListener flatSetListener;
    private PartitionerListener partitionerListener;

    /**
     * @return {@link RootNode}
     */
    public Object getRoot() {
        return root;
    }

    /**
     * Returns the children of the given object, from the model.
     * @param parent the parent object.
     * @return A {@link java.util.Collection} of the children of <code>parent</code>.
     */
    public Collection getChildren(Object parent) {
        IlvTreeNodeLinks links = linksByObject.get(parent);
        if (links == null)
            throw new IllegalArgumentException("object not provided by this model: " + parent);
        return links.getChildren();
    }

    /**
     * Returns the path from the root to the given object 
     * (a sequence of cluster nodes and possibly an object from the flat set model).
     * 
     * @param object An object from the flat set model or a cluster node.
     * @return A {@link TreePath}.
     */
    public TreePath getPath(Object object) {
        IlvTreeNodeLinks links = linksByObject.get(object);
        if (links == null)
            throw new IllegalArgumentException("object not contained in model: " + object);
        return links.getPath();
    }

    /**
     * Delegates to the partitioned flat set model.
     */
    public int getColumnCount() {
        return flatSetModel.getColumnCount();
    }

    /**
     * Delegates to the partitioned flat set model.
     */
    public IlvDataColumnInfo getColumn(int column) {
        return flatSetModel.getColumn(column);
    }

    /**
     * Delegates to the partitioned flat set model.
     * 
     * @param object An object from the flat set model.
     * @param column A column number.
     * @return The attributes value for the pair (column, object) or null if <code>object</code> is a cluster node.
     */
    public Object getValueAt(Object object, int column) {
        if (object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)
            return null;
        
        return flatSetModel.getValueAt(object, column);
    }

    /**
     * Delegates to the partitioned flat set model.
     * 
     * @param object An object from the flat set model.
     * @param column A column number.
     * @return The double precision attribute value for the pair (column, object) or Double.NaN if <code>object</code> is a cluster node.
     */
    public double getDoubleAt(Object object, int column) {
        if (object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)
            return Double.NaN;

        return flatSetModel.getDoubleAt(object, column);
    }

    /**
     * Nearly delegates to the partitioned flat set model.
     */
    public void setValueAt(Object value, Object object, int column) {
        // test/ignore cluster nodes
        if (!(object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)) {
            flatSetModel.setValueAt(value, object, column);
        }
    }

    /**
     * Nearly delegates to the partitioned flat set model.
     */
    public void setDoubleAt(double value, Object object, int column) {
        if (!(object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)) {
            flatSetModel.setDoubleAt(value, object, column);
        }
    }

    /**
     * Returns the supported events mask computed at construction time.
     */
    public int getSupportedEventsMask() {
        return supportedEventsMask;
    }

    /**
     * Returns the parent of an object in the model.
     *
     * @param object An object from the flat set model or a cluster node.
     * @return Either a cluster node or the root node.
     */
    public Object getParent(Object object) {
        IlvTreeNodeLinks links = linksByObject.get(object);
        if (links == null) {
          throw new IllegalArgumentException("object not contained in model: " + object);
        }
        return links.getParent();
    }

    // passes flatset events to this model.
    private void createInternalListener() {
        flatSetListener = new FlatSetModelListener() {

            public void eventSeriesBegin() {
            }

            public void eventSeriesEnd() {
            }

            public void dataChanged(FlatSetModelEvent e) {
                fireDataChanged(e.getObject(), e.getColumn());
            }

            public void beforeDataChange(FlatSetModelEvent e) {
                fireBeforeDataChange(e.getObject(), e.getColumn());
            }

            public void objectsAdded(FlatSetModelEvent e) {
                addObjects(e.getObjects());
            }

            public void objectsRemoved(FlatSetModelEvent e) {
                handleObjectsRemoved(e.getObjects());
            }

            public void beforeObjectsRemoved(FlatSetModelEvent e) {
                handleBeforeObjectsRemoved(e.getObjects());
            }

            public void columnAdded(FlatSetModelEvent e) {
                fireColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            public void columnRemoved(FlatSetModelEvent e) {
                fireColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void beforeColumnRemoved(FlatSetModelEvent e) {
                fireBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void columnPropertyChanged(FlatSetModelEvent e) {
                fireColumnPropertyChanged(e.getType(), e.getColumn(), e.getColumnInfo(), e.getOldValue(), e.getNewValue());
            }

        };
    }

    private void fireDataChanged(Object object, int column) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.DATA_CHANGED, object, getPath(object), false, column));
    }

    private void fireBeforeDataChange(Object object, int column) {
        if ((getSupportedEventsMask() & 1) != 0)
            fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_DATA_CHANGE, object, getPath(object), false, column));
    }

    private void addObjects(Object[] added) {
        if (added.length <= 0)
            return;

        // for each added object
        IlvPartitioningUtil.ClassifyResult result = new IlvPartitioningUtil.ClassifyResult();
        IlvClusterId id;
        IlvTreeNodeLinks links, newLinks;
        ClusterNode node;
        Object parent, newClusterNode;
        int distLevel;
        for (int i = 0; i < added.length; i++) {
            Object add = added[i];
            parent = root;
            while (true) {
                links = linksByObject.get(parent);

                partitioningAlgorithm.doClassify(links, add, result);
                id = result._id;
                if (id == null) { // node from the flatset
                    newLinks = partitioningAlgorithm.createTreeNodeData();
                    newLinks.setParentAndPath(parent, links.getPath().pathByAddingChild(add));
                    partitioningAlgorithm.fillUngroupedNodeData(newLinks);
                    linksByObject.put(add, newLinks);
                    links.addChildren(new Object[]{add});
                    fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_ADDED, parent, links.getPath(), new Object[]{add}));
                    break;
                }

                // subcluster node
                distLevel = result._distLevel;
                newClusterNode = null;
                for (Iterator it = links.getChildren().iterator(); it.hasNext();) {
                    Object child = it.next();
                    if (!(child instanceof ClusterNode))
                        continue;
                    node = (ClusterNode) child;
                    if (node.getPartitionedModel() == this &&
                        node.distLevel == distLevel &&
                        node.getId().equals(id)) {
                        newClusterNode = node;
                        break;
                    }
                }
                if (newClusterNode == null) { // must create the subcluster
                    newClusterNode = new ClusterNode(id, distLevel);
                    newLinks = partitioningAlgorithm.createTreeNodeData();
                    newLinks.setParentAndPath(parent, links.getPath().pathByAddingChild(newClusterNode));
                    partitioningAlgorithm.fillSubclusterNodeData(newLinks, newClusterNode, result._history, distLevel, result._distPartitioner, result._classifier, id);
                    linksByObject.put(newClusterNode, newLinks);
                    links.addChildren(new Object[]{newClusterNode});
                    fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_ADDED, parent, links.getPath(), new Object[]{newClusterNode}));
                }
                // go to the subcluster node level
                parent = newClusterNode;
            }
        }
    }

    private void removeObjects(Object[] removed, boolean before) {
        for (int i = 0; i < removed.length; i++) {
            Object key = removed[i];
            Object currentNode = key;
            while (true) {
                TreePath path = getPath(currentNode);
                Object parent = getParent(currentNode);
                IlvTreeNodeLinks links = null;

                if (before)
                    fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, path.getParentPath(), new Object[]{currentNode}));

                fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.DURING_OBJECTS_REMOVED, parent, path.getParentPath(), new Object[]{currentNode}));

                if (parent != null) {
                    links = linksByObject.get(parent);
                }

                linksByObject.remove(currentNode);
                if (parent != null) {
                    links.removeChildren(new Object[]{currentNode}, links.getChildren().indexOf(currentNode));
                }

                fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_REMOVED, parent, path.getParentPath(), new Object[]{currentNode}));
                if (parent == root || links.getChildrenCount() != 0)
                    break;  // stop once the parent is the root or still has children.

                currentNode = parent;
            }
        }
    }

    private void handleObjectsRemoved(Object[] removed) {
        if ((getSupportedEventsMask() & 2) != 0)
            return; // told earlier

        removeObjects(removed, false);
    }

    private void handleBeforeObjectsRemoved(Object[] removed) {
        if ((getSupportedEventsMask() & 2) == 0)
            return; // told later

        removeObjects(removed, true);
    }

    private void fireColumnAdded(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.COLUMN_ADDED, column, info));
    }

    private void fireColumnRemoved(int column, IlvDataColumnInfo info) {
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.COLUMN_REMOVED, column, info));
    }

    private void fireBeforeColumnRemoved(int column, IlvDataColumnInfo info) {
        if ((getSupportedEventsMask() & 8) != 0)
            fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_COLUMN_REMOVED, column, info));
    }

    private void fireColumnPropertyChanged(FlatSetModelEvent.Type flatType, int column, IlvDataColumnInfo info, Object oldValue, Object newValue) {
        TreeSetModelEvent.Type type;
        if (flatType == FlatSetModelEvent.Type.EMPTY_VALUE_CHANGED)
            type = TreeSetModelEvent.Type.EMPTY_VALUE_CHANGED;
        else if (flatType == FlatSetModelEvent.Type.ENUMERATED_CHANGED)
            type = TreeSetModelEvent.Type.ENUMERATED_CHANGED;
        else if (flatType == FlatSetModelEvent.Type.ENUM_VALUES_CHANGED)
            type = TreeSetModelEvent.Type.ENUM_VALUES_CHANGED;
        else if (flatType == FlatSetModelEvent.Type.MIN_VALUE_CHANGED)
            type = TreeSetModelEvent.Type.MIN_VALUE_CHANGED;
        else if (flatType == FlatSetModelEvent.Type.MAX_VALUE_CHANGED)
            type = TreeSetModelEvent.Type.MAX_VALUE_CHANGED;
        else
            type = new TreeSetModelEvent.Type.ColumnPropertyChangeType(((IlvEventType) flatType).getName(), ((FlatSetModelEvent.Type.ColumnPropertyChangeType)flatType).getPropertyName());

        fireModelEvent(new TreeSetModelEvent(this, type, column, oldValue, newValue));
    }

    private void resetState() {
        linksByObject = new HashMap<Object, IlvTreeNodeLinks>();
        root = new RootNode();
        IlvTreeNodeLinks links = partitioningAlgorithm.createTreeNodeData();
        links.setParentAndPath(null, new TreePath(root));
        partitioningAlgorithm.fillRootNodeData(links);
        linksByObject.put(root, links);
        Collection flatSetContent = flatSetModel.getObjects();
        if (flatSetContent.size() > 0)
            addObjects(flatSetContent.toArray());
    }

    private void rebuildTree() {
        startBatch();

        Object oldRoot = root;
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, null, null, new Object[]{oldRoot}));
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.DURING_OBJECTS_REMOVED, null, null, new Object[]{oldRoot}));
        root = null;
        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_REMOVED, null, null, new Object[]{oldRoot}));

        resetState();

        fireModelEvent(new TreeSetModelEvent(this, TreeSetModelEvent.Type.OBJECTS_ADDED, null, null, new Object[]{root}));
        endBatch();
    }

    private void initPartitionerListener() {
        partitionerListener = new PartitionerListener() {
            public void classificationChanged(PartitionerEvent e) {
                rebuildTree();
            }
        };
    }

    private int computeEventsMask(int flatSetModelMask, int eventsMask) {
        int mask = 0;
        // bits 1, 2 and 8 are kept only if the flat set model supports them; bit 4 is always set
        if ((flatSetModelMask & 1) != 0)
            mask |= 1;
        if ((flatSetModelMask & 2) != 0)
            mask |= 2;
        mask |= 4;
        if ((flatSetModelMask & 8) != 0)
            mask |= 8;

        return mask & eventsMask;
    }

    /**
     * Creates a new flat set to tree set model, using one partitioner.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param partitioner A partitioner implementation. 
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitioner partitioner) {
        this(flatSetModel, partitioner, 15);
    }
    
    /**
     * Creates a new flat set to tree set model using partitioners.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param partitioners An array of partitioner implementations.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitioner[] partitioners) {
        this(flatSetModel, partitioners, 15);
    }

    /**
     * Creates a new flat set to tree set model using a partitioner factory.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param factory A partitioner factory implementation.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitionerFactory factory) {
        this(flatSetModel, factory, 15);
    }
    
    /**
     * Creates a new flat set to tree set model using partitioner factories.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param factories An array of partitioner factory implementations.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitionerFactory[] factories) {
        this(flatSetModel, factories, 15);
    }
    
    /**
     * Creates a new flat set to tree set model, using one partitioner. 
     * This constructor is used to specify the default events mask.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param partitioner A partitioner implementation. 
     * @param eventsMask Sets the default events mask. Filters events that can be supported by the underlying flat set model.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitioner partitioner, int eventsMask) {
        this.supportedEventsMask = computeEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.flatSetModel = flatSetModel;
        partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioner);
        resetState();
        createInternalListener();
        this.flatSetModel.addFlatSetModelListener(flatSetListener);
        initPartitionerListener();
        partitioningAlgorithm.addPartitionerListener(partitionerListener);
    }
    
    /**
     * Creates a new flat set to tree set model, using partitioners. 
     * This constructor is used to specify the default events mask.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param partitioners An array of partitioner implementations. 
     * @param eventsMask Sets the default events mask. Filters events that can be supported by the underlying flat set model.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitioner[] partitioners, int eventsMask) {
        this.supportedEventsMask = computeEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.flatSetModel = flatSetModel;
        IlvPartitioner[] array = new IlvPartitioner[partitioners.length];
        System.arraycopy(partitioners, 0, array, 0, partitioners.length);
        partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(array);
        resetState();
        createInternalListener();
        this.flatSetModel.addFlatSetModelListener(flatSetListener);
        initPartitionerListener();
        partitioningAlgorithm.addPartitionerListener(partitionerListener);
    }
    
    /**
     * Creates a new flat set to tree set model, using partitioner factories. 
     * This constructor is used to specify the default events mask.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param factories An array of partitioner factory implementations. 
     * @param eventsMask Sets the default events mask. Filters events that can be supported by the underlying flat set model.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitionerFactory[] factories, int eventsMask) {
        this.supportedEventsMask = computeEventsMask(flatSetModel.getSupportedEventsMask(), eventsMask);
        this.flatSetModel = flatSetModel;
        IlvPartitioner[] partitioners = new IlvPartitioner[factories.length];
        for (int i = 0; i < factories.length; i++) {
            partitioners[i] = factories[i].createPartitioner(flatSetModel);
        }
        partitioningAlgorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioners);
        resetState();
        createInternalListener();
        this.flatSetModel.addFlatSetModelListener(flatSetListener);
        initPartitionerListener();
        partitioningAlgorithm.addPartitionerListener(partitionerListener);
    }
    
    /**
     * Creates a new flat set to tree set model, using one partitioner factory. 
     * This constructor is used to specify the default events mask.
     * 
     * @param flatSetModel The flat set model to be partitioned.
     * @param factory A partitioner factory implementation. 
     * @param eventsMask Sets the default events mask. Filters events that can be supported by the underlying flat set model.
     */
    public IlvFlatSetToTreeSetModel(IlvFlatSetModel flatSetModel, IlvPartitionerFactory factory, int eventsMask) {
        this(flatSetModel, factory.createPartitioner(flatSetModel), eventsMask);
    }

    /**
     * Disconnects from the model and frees resources.
     */
    public void dispose() {
        if (flatSetModel != null) {
            flatSetModel.removeFlatSetModelListener(flatSetListener);
            partitioningAlgorithm.removePartitionerListener(partitionerListener);

            flatSetModel = null;
            partitioningAlgorithm = null;
            linksByObject = null;
            root = null;
            flatSetListener = null;
            partitionerListener = null;
        }
    }
    
    /**
     * Disconnects from the model, pausing every model updates.
     */
    public void disconnect() {
        flatSetModel.removeFlatSetModelListener(flatSetListener);
        partitioningAlgorithm.removePartitionerListener(partitionerListener);
    }

    private class RootNode extends ClusterNode {

        RootNode() {
            super(null, 0);
        }

        public String toString() {
            return "(root)";
        }
    }

    private class ClusterNode implements IlvClusterNode {
        private IlvClusterId id;
        private int distLevel;

        public IlvObjectModelWithColumns getPartitionedModel() {
            return IlvFlatSetToTreeSetModel.this;
        }

        public IlvClusterId getId() {
            return id;
        }

        ClusterNode(IlvClusterId id, int distLevel) {
            this.id = id;
            this.distLevel = distLevel;
        }

        public String toString() {
            return id.toString();
        }
    }

}
