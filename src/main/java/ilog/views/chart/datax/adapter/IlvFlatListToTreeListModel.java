package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.adapter.internal.IlvPartitioningUtil;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvPartitioner;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.partition.event.PartitionerEvent;
import ilog.views.chart.datax.adapter.partition.event.PartitionerListener;
import ilog.views.chart.datax.adapter.sort.IlvClusterIdComparator;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.util.collections.IlvHashTreeList;
import ilog.views.util.internal.IlvInternalError;

import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * A tree list model that is based on a base {@link IlvFlatListModel}.
 *
 * <P> This model is created from a source flat list and one or several {@link
 * IlvPartitioner partitioners}. The objects of the flat list are the leaves of the
 * tree; cluster nodes built from the partitioners' cluster identifiers
 * ({@link ilog.views.chart.datax.adapter.partition.IlvClusterId}) group them.
 *
 * <P> This model observes the flat list and the partitioners, so changes made in one of them
 * are applied in this model. If the partitioners' classification changes, the whole tree
 * is rebuilt from the source flat list data.
 */

public class IlvFlatListToTreeListModel
        extends IlvAbstractTreeListModel {

    /**
     * Returns a constant identifier for the root of the tree. The returned root does not change
     * for the same model (however, if the selected classifier changes, the resulting root changes too).
     */
    public Object getRoot() {
        return root;
    }

    /**
     * Returns the list of children of the given parent.
     */
    public List getChildren(Object parent) {
        IlvTreeNodeLinks nodeLinks = this.nodeLinks.get(parent);
        if (nodeLinks == null)
            throw new IllegalArgumentException("object not provided by this model: " + parent);
        else
            return nodeLinks.getChildren();
    }

    /**
     * Returns the path of the given node. The returned object might not be
     * a new object, i.e., repeated calls to getPath() with the same argument
     * might return the same (not equal, identical) instance.
     */
    public TreePath getPath(Object node) {
        IlvTreeNodeLinks pathInfo = nodeLinks.get(node);
        if (pathInfo == null)
            throw new IllegalArgumentException("object not contained in model: " + node);
        else
            return pathInfo.getPath();
    }

    // Methods delegated to the original list model

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public IlvDataColumnInfo getColumn(int column) {
        return model.getColumn(column);
    }

    public Object getValueAt(Object object, int column) {
        if (object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)
            return null;
        else
            return model.getValueAt(object, column);
    }

    public double getDoubleAt(Object object, int column) {
        if (object instanceof IlvClusterNode && ((IlvClusterNode)object).getPartitionedModel() == this)
            return Double.NaN;
        else
            return model.getDoubleAt(object, column);
    }

    public void setValueAt(Object value, Object object, int column) {
        if (!(object instanceof IlvClusterNode) || ((IlvClusterNode) object).getPartitionedModel() != this)
            model.setValueAt(value, object, column);
    }

    public void setDoubleAt(double value, Object object, int column) {
        if (!(object instanceof IlvClusterNode) || ((IlvClusterNode) object).getPartitionedModel() != this)
            model.setDoubleAt(value, object, column);
    }

    /**
     * Returns the mask of events supported by this model, computed from the
     * base model's mask and the mask given at construction.
     */
    @Override
    public int getSupportedEventsMask() {
        return eventsMask;
    }

    /**
     * Returns the parent of the given node.
     */
    public Object getParent(Object node) {
        IlvTreeNodeLinks nodeLinks = this.nodeLinks.get(node);
        if (nodeLinks == null)
            throw new IllegalArgumentException("object not contained in model: " + node);
        else
            return nodeLinks.getParent();
    }

    private final int eventsMask;
    private IlvFlatListModel model;
    private IlvPartitioningUtil.PartitioningAlgorithm algorithm;
    private Comparator clusterComparator; // compares cluster nodes
    private Comparator nodeComparator; // compares both cluster and object nodes
    private IdentityHashMap<Object, IlvTreeNodeLinks> nodeLinks; // indexed by object : IlvTreeNodeLinks
    private Object root;

    private static final Object[] EMPTY_OBJECTS = new Object[0];

    // Updating model state when model to partition or partitioners change

    private FlatListModelListener flatListListener;
    private PartitionerListener partitionerListener;

    private void createStructureListener()
    {
        flatListListener = new FlatListModelListener() {
            public void dataChanged(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireDataChanged(e.getObject(), e.getColumn());
            }
            
            public void beforeDataChange(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireBeforeDataChange(e.getObject(), e.getColumn());
            }
        
            public void objectsAdded(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.insertObjects(e.getObjects(), e.getFirstIndex());
            }

            public void objectsRemoved(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.handleObjectsRemoved(e.getObjects(), e.getFirstIndex());
            }

            public void beforeObjectsRemoved(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.handleBeforeObjectsRemoved(e.getObjects(), e.getFirstIndex());
            }

            public void columnAdded(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireColumnAdded(e.getColumn(), e.getColumnInfo());
            }

            public void columnRemoved(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void beforeColumnRemoved(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
            }

            public void columnPropertyChanged(FlatListModelEvent e) {
                IlvFlatListToTreeListModel.this.fireColumnPropertyChanged(e.getType(), e.getColumn(), e.getColumnInfo(), e.getOldValue(), e.getNewValue());
            }

            public void eventSeriesEnd() {
                // Nothing to do
            }

            public void eventSeriesBegin() {
                // Nothing to do
            }
        };
    }

    private void fireDataChanged(Object node, int column) {
        fireModelEvent(new TreeListModelEvent(this,
            TreeListModelEvent.Type.DATA_CHANGED, node, getPath(node), false, column));
    }

    private void fireBeforeDataChange(Object node, int column) {
        // only when BEFORE_DATA_CHANGE events are supported
        if (((getSupportedEventsMask() & 1) != 0))
            fireModelEvent(new TreeListModelEvent(this,
                TreeListModelEvent.Type.BEFORE_DATA_CHANGE, node, getPath(node), false, column));
    }

    private void insertObjects(Object[] objects, int startIndex) {
        if (objects.length > 0) {
            IlvPartitioningUtil.ClassifyResult classifyResult = new IlvPartitioningUtil.ClassifyResult();
            // insert objects one by one
            for (int i=0; i<objects.length; i++) {
                Object object = objects[i];

                // find deepest child node where the object must be inserted
                Object parent = root;
                for (;;) {

                    // find path from parent to cluster node corresponding to object
                    IlvTreeNodeLinks parentData = nodeLinks.get(parent);
                    algorithm.doClassify(parentData, object, classifyResult);
                    IlvClusterId cid = classifyResult._id;
                    if (cid == null)
                        break;

                    // find cluster node if it already exists
                    int distLevel = classifyResult._distLevel;
                    Object clusterNode = null;
                    for (Iterator iter = parentData.getChildren().iterator(); iter.hasNext();) {
                        Object curNode = iter.next();
                        if (curNode instanceof ClusterNode && ((ClusterNode)curNode).getPartitionedModel() == this &&
                            ((ClusterNode)curNode).distLevel == distLevel && ((ClusterNode)curNode).getId().equals(cid)) {
                            clusterNode = curNode;
                            break;
                        }
                    }

                    // create cluster node if it does not already exist
                    if (clusterNode == null) {

                        // create cluster node
                        clusterNode = new ClusterNode(cid, distLevel);

                        // add cluster node data to nodeLinks
                        IlvTreeNodeLinks nodeData = algorithm.createTreeNodeData();
                        nodeData.setParentAndPath(parent, parentData.getPath().pathByAddingChild(clusterNode));
                        algorithm.fillSubclusterNodeData(nodeData, clusterNode, classifyResult._history,
                            distLevel, classifyResult._distPartitioner, classifyResult._classifier, cid);
                        nodeLinks.put(clusterNode, nodeData);

                        // find insertion index
                        @SuppressWarnings("unchecked") List parentChildren = parentData.getChildren();
                        int index =
                            parentChildren instanceof IlvHashTreeList
                              ? ((IlvHashTreeList)parentChildren).binarySearch(clusterNode, clusterComparator)
                              : Collections.binarySearch(parentChildren, clusterNode, clusterComparator);
                        if (index < 0)
                            index = -1 - index; // compute insertion index from matched index
                        else
                            index++; // insert after the matching node

                        // insert child link
                        parentData.insertChildren(new Object[] { clusterNode }, index);

                        // fire structure change event
                        fireModelEvent(new TreeListModelEvent(this,
                            TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentData.getPath(), EMPTY_OBJECTS, new Object[] { clusterNode }, index));
                    }

                    // follow path to cluster node
                    parent = clusterNode;
                }

                // insert object in node

                // add node data to nodeLinks
                IlvTreeNodeLinks nodeData = algorithm.createTreeNodeData();
                IlvTreeNodeLinks parentData = nodeLinks.get(parent);
                nodeData.setParentAndPath(parent, parentData.getPath().pathByAddingChild(object));
                algorithm.fillUngroupedNodeData(nodeData);
                nodeLinks.put(object, nodeData);

                // find insertion index
                @SuppressWarnings("unchecked") List lastLevelNodeChildren = parentData.getChildren();
                int index =
                    lastLevelNodeChildren instanceof IlvHashTreeList
                      ? ((IlvHashTreeList)lastLevelNodeChildren).binarySearch(object, nodeComparator)
                      : Collections.binarySearch(lastLevelNodeChildren, object, nodeComparator);
                if (index < 0)
                    index = -1 - index; // compute insertion index from matched index
                else
                    index++; // insert after the matching node

                // insert child link
                parentData.insertChildren(new Object[] { object }, index);

                // fire structure change event
                fireModelEvent(new TreeListModelEvent(this,
                    TreeListModelEvent.Type.OBJECTS_CHANGED, parent, parentData.getPath(), EMPTY_OBJECTS, new Object[] { object }, index));
            }
        }
    }

    private void removeObjectNodes(Object[] objects, int start, boolean beforeRemoval) {
        for (int i=0; i<objects.length; i++) { // remove objects 1 by 1
            Object obj = objects[i];
            for (;;) { // remove unrequired cluster nodes
                TreePath path = getPath(obj);
                Object parent = getParent(obj);
                IlvTreeNodeLinks nodeData = parent != null ? nodeLinks.get(parent) : null;
                int index = parent != null ? nodeData.getChildren().indexOf(obj) : 0; // Use indexOf() because 'start' argument is not relevant here
                if (beforeRemoval)
                    fireModelEvent(new TreeListModelEvent(this,
                        TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, parent, path.getParentPath(), new Object[] { obj }, EMPTY_OBJECTS, index));
                fireModelEvent(new TreeListModelEvent(this,
                    TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, parent, path.getParentPath(), new Object[] { obj }, EMPTY_OBJECTS, index));

                // remove links
                nodeLinks.remove(obj);
                if (parent != null)
                    nodeData.removeChildren(new Object[] { obj }, index);

                // fire structure change event
                fireModelEvent(new TreeListModelEvent(this,
                    TreeListModelEvent.Type.OBJECTS_CHANGED, parent, path.getParentPath(), new Object[] { obj }, EMPTY_OBJECTS, index));

                // loop for next ancestor to potentially be removed
                obj = parent;
                if (obj == root)
                    break;
                nodeData = nodeLinks.get(obj);
                if (nodeData.getChildrenCount() != 0)
                    break;
            }
        }
    }

    private void handleObjectsRemoved(Object[] objects, int start) {
        // only when BEFORE_OBJECTS_REMOVED events (mask 2) are not supported
        if (((getSupportedEventsMask() & 2) == 0))
            removeObjectNodes(objects, start, false);
    }

    private void handleBeforeObjectsRemoved(Object[] objects, int start) {
        // only when BEFORE_OBJECTS_REMOVED events (mask 2) are supported
        if (((getSupportedEventsMask() & 2) != 0))
            removeObjectNodes(objects, start, true);
    }

    private void fireColumnAdded(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.COLUMN_ADDED, column, columnInfo));
    }

    private void fireColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.COLUMN_REMOVED, column, columnInfo));
    }

    private void fireBeforeColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
        // only when BEFORE_COLUMN_REMOVED events are supported
        if (((getSupportedEventsMask() & 8) != 0))
            fireModelEvent(new TreeListModelEvent(this, TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED, column, columnInfo));
    }

    private void fireColumnPropertyChanged(FlatListModelEvent.Type type2, int column, IlvDataColumnInfo columnInfo, Object oldValue, Object newValue) {
        // Convert FlatListModelEvent.Type to TreeListModelEvent.Type
        TreeListModelEvent.Type type;
        if (type2 == FlatListModelEvent.Type.EMPTY_VALUE_CHANGED)
            type = TreeListModelEvent.Type.EMPTY_VALUE_CHANGED;
        else if (type2 == FlatListModelEvent.Type.ENUMERATED_CHANGED)
            type = TreeListModelEvent.Type.ENUMERATED_CHANGED;
        else if (type2 == FlatListModelEvent.Type.ENUM_VALUES_CHANGED)
            type = TreeListModelEvent.Type.ENUM_VALUES_CHANGED;
        else if (type2 == FlatListModelEvent.Type.MIN_VALUE_CHANGED)
            type = TreeListModelEvent.Type.MIN_VALUE_CHANGED;
        else if (type2 == FlatListModelEvent.Type.MAX_VALUE_CHANGED)
            type = TreeListModelEvent.Type.MAX_VALUE_CHANGED;
        else
            // eventual custom user type
            type = new TreeListModelEvent.Type.ColumnPropertyChangeType(type2.getName(),
                                                                        ((FlatListModelEvent.Type.ColumnPropertyChangeType)type2).getPropertyName());

        // fire new tree list model event
        fireModelEvent(new TreeListModelEvent(this, type, column, oldValue, newValue));
    }

    // Model creation

    private void resetState() {
        // create nodeLinks
        nodeLinks = new IdentityHashMap<>();

        // create root node
        root = new RootNode();

        // add root node data to nodeLinks
        IlvTreeNodeLinks rootData = algorithm.createTreeNodeData();
        rootData.setParentAndPath(null, new TreePath(root));
        algorithm.fillRootNodeData(rootData);
        nodeLinks.put(root, rootData); // do not pass through insertObjects() since path is different

        // add objects to model
        List objects = model.getObjects();
        int nodeCount = objects.size();
        if (nodeCount > 0) {
            Object[] array = objects.toArray();
            insertObjects(array, 0);
        }
    }

    private void resetTree() {
        // Batch updates to avoid sending too many events
        startBatch();

        // Remove all objects
        Object oldRoot = root;
        fireModelEvent(new TreeListModelEvent(this,
            TreeListModelEvent.Type.BEFORE_OBJECTS_REMOVED, null, null, new Object[] { oldRoot }, EMPTY_OBJECTS, 0));
        fireModelEvent(new TreeListModelEvent(this,
            TreeListModelEvent.Type.DURING_OBJECTS_REMOVED, null, null, new Object[] { oldRoot }, EMPTY_OBJECTS, 0));
        root = null;
        fireModelEvent(new TreeListModelEvent(this,
            TreeListModelEvent.Type.OBJECTS_CHANGED, null, null, new Object[] { oldRoot }, EMPTY_OBJECTS, 0));

        // Rebuild model
        resetState();

        // Add new root
        fireModelEvent(new TreeListModelEvent(this,
            TreeListModelEvent.Type.OBJECTS_CHANGED, null, null, EMPTY_OBJECTS, new Object[] { root }, 0));

        // Send aggregated changes to listeners
        endBatch();
    }

    // Updating model state when partitioners changes

    private void createPartitionerListener()
    {
        partitionerListener = new PartitionerListener() {
            public void classificationChanged(PartitionerEvent e2) {
                resetTree();
            }
        };
    }

    // Constructor

    private int computeEventsMask(int baseMask, int givenMask) {
        int eventsMask =
            ((baseMask & 1) != 0 ? 1 : 0) |
            ((baseMask & 2) != 0 ? 2 : 0) |
            4 | // always set
            ((baseMask & 8) != 0 ? 8 : 0)
            ;
        eventsMask &= givenMask; // keep only the requested masks
        return eventsMask;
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

        public IlvObjectModelWithColumns getPartitionedModel() { return IlvFlatListToTreeListModel.this; }
        public IlvClusterId getId() { return clusterId; }

        ClusterNode(IlvClusterId clusterId, int distLevel) {
            this.clusterId = clusterId;
            this.distLevel = distLevel;
        }

        public String toString() {
            return clusterId.toString();
        }

        private IlvClusterId clusterId;
        private int distLevel;
    }

    @SuppressWarnings("unchecked") private <CIT extends IlvClusterId> void initComparators(final Comparator<? super CIT> clusterIdComparator, final int clusterSortOrder) {
        clusterComparator = new IlvClusterIdComparator<>(this, clusterIdComparator, clusterSortOrder);
        nodeComparator =
            new Comparator() {

            public int compare(Object o1, Object o2) {
                boolean isCluster1 = o1 instanceof IlvClusterNode && ((IlvClusterNode)o1).getPartitionedModel() == IlvFlatListToTreeListModel.this;
                boolean isCluster2 = o2 instanceof IlvClusterNode && ((IlvClusterNode)o2).getPartitionedModel() == IlvFlatListToTreeListModel.this;

                if (isCluster1) {
                    if (isCluster2) {
                        CIT clusterId1 = (CIT)((IlvClusterNode)o1).getId();
                        CIT clusterId2 = (CIT)((IlvClusterNode)o2).getId();
                        if (clusterIdComparator != null)
                            return clusterIdComparator.compare(clusterId1, clusterId2);
                        else
                            return ((Comparable)clusterId1).compareTo(clusterId2);
                    } else
                        return -clusterSortOrder;
                } else {
                    if (isCluster2)
                        return clusterSortOrder;
                    else {
                        // object nodes -> sort by position in object array
                        List objs = model.getObjects();
                        int i1 = objs.indexOf(o1);
                        if (i1 < 0)
                            throw new IlvInternalError("Comparator: object not contained in model: " + o1);
                        int i2 = objs.indexOf(o2);
                        if (i2 < 0)
                            throw new IlvInternalError("Comparator: object not contained in model: " + o2);
                        if (i1 < i2)
                            return -1;
                        else if (i1 > i2)
                            return 1;
                        else
                            return 0;
                    }
                }
            }
        };
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given array of partitioner factories and all events the base model supports.
     *
     * @param model Base flat list model.
     * @param factories An array of {@link IlvPartitionerFactory partitioner factories}.
     *   Pass a single element if you only want a single level of nodes, and
     *   more to partition objects in more levels.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitionerFactory<CIT>[] factories,
        Comparator<? super CIT> sortClusters, int direction) {
        this(model, factories, sortClusters, direction, 15);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given array of partitioner factories.
     *
     * @param model Base flat list model.
     * @param factories An array of {@link IlvPartitionerFactory partitioner factories}.
     *   Pass a single element if you only want a single level of nodes, and
     *   more to partition objects in more levels.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     * @param supportedEventsMask The mask of events that clients can listen to.
     *   See {@link #getSupportedEventsMask}.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitionerFactory<CIT>[] factories,
        Comparator<? super CIT> sortClusters, int direction, int supportedEventsMask) {
        this.eventsMask = computeEventsMask(model.getSupportedEventsMask(), supportedEventsMask);

        // initialize model state
        this.model = model;
        IlvPartitioner[] partitioners = new IlvPartitioner[factories.length];
        for (int i=0; i<factories.length; i++)
            partitioners[i] = (IlvPartitioner)factories[i].createPartitioner(model);
        algorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioners);
        initComparators(sortClusters, direction);
        resetState();

        // add structure listener to observe the flat list model
        createStructureListener();
        this.model.addFlatListModelListener(flatListListener);

        // add classifier listener to observe classifier events
        createPartitionerListener();
        algorithm.addPartitionerListener(partitionerListener);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given array of partitioners and all events the base model supports.
     *
     * @param model Base flat list model.
     * @param partitioners An array of {@link IlvPartitioner partitioners}.
     *   Pass a single classifier if you only want a single level of nodes, and
     *   a hierarchy of classifiers to classify objects in more levels.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitioner<CIT>[] partitioners,
        Comparator<? super CIT> sortClusters, int direction) {
        this(model, partitioners, sortClusters, direction, 15);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given array of partitioners.
     *
     * @param model Base flat list model.
     * @param partitioners An array of {@link IlvPartitioner partitioners}.
     *   Pass a single classifier if you only want a single level of nodes, and
     *   a hierarchy of classifiers to classify objects in more levels.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     * @param supportedEventsMask The mask of events that clients can listen to.
     *   See {@link #getSupportedEventsMask}.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitioner<CIT>[] partitioners,
        Comparator<? super CIT> sortClusters, int direction, int supportedEventsMask) {
        this.eventsMask = computeEventsMask(model.getSupportedEventsMask(), supportedEventsMask);

        // initialize model state
        this.model = model;
        // copy the partitioners array
        IlvPartitioner[] partitioners2 = new IlvPartitioner[partitioners.length];
        System.arraycopy(partitioners, 0, partitioners2, 0, partitioners.length);
        algorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioners2);
        initComparators(sortClusters, direction);
        resetState();

        // add structure listener to observe the flat list model
        createStructureListener();
        this.model.addFlatListModelListener(flatListListener);

        // add classifier listener to observe classifier events
        createPartitionerListener();
        algorithm.addPartitionerListener(partitionerListener);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given partitioner factory and all events the base model supports.
     *
     * @param model Base flat list model.
     * @param factory A {@link IlvPartitionerFactory partitioner factory}.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model,
        IlvPartitionerFactory<CIT> factory, Comparator<? super CIT> sortClusters, int direction) {
        this(model, factory, sortClusters, direction, 15);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given partitioner factory.
     *
     * @param model Base flat list model.
     * @param factory A {@link IlvPartitionerFactory partitioner factory}.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     * @param supportedEventsMask The mask of events that clients can listen to.
     *   See {@link #getSupportedEventsMask}.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model,
        IlvPartitionerFactory<CIT> factory, Comparator<? super CIT> sortClusters, int direction, int supportedEventsMask) {
        this(model, factory.createPartitioner(model), sortClusters, direction, supportedEventsMask);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given partitioner and all events the base model supports.
     *
     * @param model Base flat list model.
     * @param partitioner A {@link IlvPartitioner partitioner}.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitioner<CIT> partitioner,
        Comparator<? super CIT> sortClusters, int direction) {
        this(model, partitioner, sortClusters, direction, 15);
    }

    /**
     * Creates a tree list model on top of the given flat list model, using the
     * given partitioner.
     *
     * @param model Base flat list model.
     * @param partitioner A {@link IlvPartitioner partitioner}.
     * @param sortClusters Comparator for comparing identifiers of cluster nodes and
     *   sorting them. Can be {@code null} if the cluster ids implement
     *   {@link Comparable Comparable}.
     * @param direction Sorting direction.
     * @param supportedEventsMask The mask of events that clients can listen to.
     *   See {@link #getSupportedEventsMask}.
     */
    @SuppressWarnings("unchecked") public <CIT extends IlvClusterId> IlvFlatListToTreeListModel(IlvFlatListModel model, IlvPartitioner<CIT> partitioner,
        Comparator<? super CIT> sortClusters, int direction, int supportedEventsMask) {
        this.eventsMask = computeEventsMask(model.getSupportedEventsMask(), supportedEventsMask);

        // initialize model state
        this.model = model;
        algorithm = IlvPartitioningUtil.createPartitioningAlgorithm(partitioner);

        initComparators(sortClusters, direction);
        resetState();

        // add structure listener to observe the flat list model
        createStructureListener();
        this.model.addFlatListModelListener(flatListListener);

        // add classifier listener to observe classifier events
        createPartitionerListener();
        algorithm.addPartitionerListener(partitionerListener);
    }

    /**
     * Disposes the model and detaches it from the underlying model and partitioners.
     */
    public void dispose() {
        // Guard against repeated dispose() calls
        if (null == model)
            return;
        model.removeFlatListModelListener(flatListListener);
        algorithm.removePartitionerListener(partitionerListener);
        model = null;
        algorithm = null;
        clusterComparator = null;
        nodeComparator = null;
        nodeLinks = null;
        root = null;
        flatListListener = null;
        partitionerListener = null;
    }

    /**
     * Stops listening to the underlying model and partitioners.
     */
    public void disconnect() {
        model.removeFlatListModelListener(flatListListener);
        algorithm.removePartitionerListener(partitionerListener);
    }
}
