package ilog.views.chart.datax.tree.list.internal;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.internal.IlvTreeNodeLinks;
import ilog.views.chart.datax.tree.list.IlvAbstractTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.util.internal.IlvInternalError;

import java.util.HashMap;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Half buffered tree list model. Half buffered means that nodes are loaded
 * lazily if not done or because invalidated due to structural changes.
 * <p>When the data is available the underlying tree model provides it each
 * time.
 */
public class IlvHalfBufferedTreeListModel
    extends IlvAbstractTreeListModel {

  private static class TreeNodeData
      extends IlvTreeNodeLinks {

    boolean childrenLoaded = false;

    TreeNodeData() {
    }
  }

  // bit mask: events supported by this model.
  private final int supportedEventsMask;

  // tree list model managed by this model.
  private IlvTreeListModel sourceModel;

  // hash map used to store objects managed by this model. Record a reference
  // for each managed object, together with its children/parent, etc.
  private HashMap<Object, TreeNodeData> nodes = new HashMap<Object, TreeNodeData>();

  // root object/node in this model.
  private Object rootObject;

  private static Object[] EMPTY_OBJECTS = new Object[0];

  /* 
   * Gets the root of this model.
   * @return an object, or null is the model has no root
   */
  public Object getRoot() {
    Object root = this.rootObject;

    if (root != null) {
      TreeNodeData rootNode = nodes.get(root);

      if (rootNode == null) {
        rootNode = new TreeNodeData();
        rootNode.setParent(null);
        rootNode.setPath(new TreePath(root));
        nodes.put(root, rootNode);
      }
    }

    return root;
  }

  /**
   * Gets the list of children of the given object.
   * @param object an object that must be contained by this model
   * @return a list containing the child objects, in order, or an empty list.
   */
  public List getChildren(Object object) {
    TreeNodeData treeNode = nodes.get(object);
    if (treeNode == null) {
      throw new IllegalArgumentException("object not provided by this model: "
          + object);
    }

    if (!treeNode.childrenLoaded) {
      List children = sourceModel.getChildren(object);
      if (children.size() > 0) {
        TreePath parentPath = treeNode.getPath();

        for (Object child : children) {
          if (nodes.get(child) != null) {
            throw new IlvInternalError("new child already in model: " + child);
          }

          TreeNodeData childNode = new TreeNodeData();
          childNode.setParent(object);
          childNode.setPath(parentPath.pathByAddingChild(child));
          nodes.put(child, childNode);
        }
        treeNode.insertChildren(children.toArray(), 0);
      }
      treeNode.childrenLoaded = true;
    }

    return treeNode.getChildren();
  }

  /**
   * Gets the path of the given object in the model.
   * @param object an object that must be contained by this model
   * @return a tree path identifying the given object.
   */
  public TreePath getPath(Object object) {
    TreeNodeData treeNode = nodes.get(object);
    if (treeNode == null) {
      throw new IllegalArgumentException(
          "object not contained in model: " + object);
    }
    return treeNode.getPath();
  }

  /*
   * Gets the count of attributes managed by this model.
   * @return a non-negative integer.
   */
  public int getColumnCount() {
    return sourceModel.getColumnCount();
  }

  /*
   * Gets the value of a given object for the specified attribute.
   * @param object  an object that must be contained by this model
   * @param column  the integer index of an existing column.
   * @return an object.
   */
  public Object getValueAt(Object object, int column) {
    return sourceModel.getValueAt(object, column);
  }

  /*
   * Sets the value of a given object for the specified column.
   * @param value   an object.
   * @param object  an object that must be contained by this model
   * @param column  the integer index of an existing column.
   */
  public void setValueAt(Object value, Object object, int column) {
    sourceModel.setValueAt(value, object, column);
  }

  /**
   * Gets the double value of a given object for the specified column. This
   * method is provided to optimize access to double values. The object's
   * specified column should store values of type Double
   * @param object  an object that must be contained by this model
   * @param column  the integer index of an existing column.
   * @return a double.
   * @see #getColumnCount()
   */
  public double getDoubleAt(Object object, int column) {
    return sourceModel.getDoubleAt(object, column);
  }

  /**
   * Sets the double value of a given object for the specified column. This
   * method is provided to optimize access to double values.
   * @param value   a double.
   * @param object  an object that must be contained by this model
   * @param column  the integer index of an existing column.
   * @see #getDoubleAt(Object, int)
   */
  public void setDoubleAt(double value, Object object, int column) {
    sourceModel.setDoubleAt(value, object, column);
  }

  /**
   * Returns the information associated with a column of this model.
   * @param column an integer designating the column to query.
   * @return a non null data column info object.
   */
  public IlvDataColumnInfo getColumn(int column) {
    return sourceModel.getColumn(column);
  }

  /**
   * Gets the mask of model events that this model is able to fire.
   * @return a bit mask of the supported event types.
   * @see #addTreeListModelListener(TreeListModelListener)
   */
  public int getSupportedEventsMask() {
    return supportedEventsMask;
  }

  /**
   * Gets the parent of the given object in the model.
   * @param object an object that must be contained by this model
   * @return an object, or null is the given object is the root of the model.
   */
  public Object getParent(Object object) {
    TreeNodeData treeNode = nodes.get(object);
    if (treeNode == null) {
      throw new IllegalArgumentException(
          "object not contained in model: " + object);
    }
    return treeNode.getParent();
  }

  // structure listener on underlying model: forwards events.
  private TreeListModelListener modelListener;

  private void createStructureListener() {
    modelListener = new TreeListModelListener() {
      public void eventSeriesBegin() {
        startBatch();
      }

      public void eventSeriesEnd() {
        endBatch();
      }

      public void dataChanged(TreeListModelEvent e) {
        fireDataChanged(e.getObject(), e.getObjectPath(), e.isRecursive(),
                        e.getColumn());
      }

      public void beforeDataChange(TreeListModelEvent e) {
        fireBeforeDataChange(e.getObject(), e.getObjectPath(),
                             e.isRecursive(), e.getColumn());
      }

      @Override
      public void objectsChanged(TreeListModelEvent e) {
        fireObjectsChanged(e.getParent(), e.getParentPath(), e.getOldObjects(),
                           e.getNewObjects(), e.getFirstIndex());
      }

      public void beforeObjectsRemoved(TreeListModelEvent e) {
      }

      public void duringObjectsRemoved(TreeListModelEvent e) {
      }

      public void columnAdded(TreeListModelEvent e) {
        fireColumnAdded(e.getColumn(), e.getColumnInfo());
      }

      public void columnRemoved(TreeListModelEvent e) {
        fireColumnRemoved(e.getColumn(), e.getColumnInfo());
      }

      public void beforeColumnRemoved(TreeListModelEvent e) {
        fireBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
      }

      public void columnPropertyChanged(TreeListModelEvent e) {
        firePropertyChanged(e.getType(), e.getColumn(), e.getOldValue(),
                            e.getNewValue());
      }
    };
  }

  void fireDataChanged(Object object, TreePath parentPath,
                       boolean structureChanged, int column) {
    if (nodes.get(object) == null) {
      return;
    }
    fireModelEvent(
        new TreeListModelEvent(this, TreeListModelEvent.Type.DATA_CHANGED,
                               object, parentPath, structureChanged, column));
  }

  void fireBeforeDataChange(Object object, TreePath parentPath,
                            boolean structureChanged, int column) {
    // bit 1: before data change events supported
    if ((getSupportedEventsMask() & 1) != 0) {
      if (nodes.get(object) == null) {
        return;
      }
      fireModelEvent(new TreeListModelEvent(this,
                                            TreeListModelEvent.Type.BEFORE_DATA_CHANGE,
                                            object, parentPath, structureChanged,
                                            column));
    }
  }

  void fireObjectsChanged(Object parent, TreePath parentPath,
                          Object[] oldObjects, Object[] newObjects, int index) {

    // gets parent node, potentially remove children
    TreeNodeData parentNode;
    if (parent != null) {
      parentNode = nodes.get(parent);
      if (parentNode == null || !parentNode.childrenLoaded) {
        return;
      }
    } else {
      parentNode = null;
    }

    // remove implied children from model
    if (oldObjects.length > 0) {
      fireModelEvent(
          new TreeListModelEvent(this,
                                 TreeListModelEvent.Type.DURING_OBJECTS_REMOVED,
                                 parent, parentPath, oldObjects, EMPTY_OBJECTS,
                                 index));
      for (int i = 0; i < oldObjects.length; ++i) {
        removeNodes(oldObjects[i]);
      }
      if (parentNode != null) {
        parentNode.removeChildren(oldObjects, index);
      } else {
        rootObject = null;
      }
    }

    // add implied children from model
    if (newObjects.length > 0) {
      if (parentNode != null) {
        for (int i = 0; i < newObjects.length; ++i) {
          Object child = newObjects[i];
          TreeNodeData childNode = new TreeNodeData();
          childNode.setParent(parent);
          childNode.setPath(parentNode.getPath().pathByAddingChild(child));
          nodes.put(child, childNode);
        }
        parentNode.insertChildren(newObjects, index);
      } else {
        Object rootObject = newObjects[0];
        TreeNodeData rootNode = new TreeNodeData();
        rootNode.setParent(null);
        rootNode.setPath(new TreePath(rootObject));
        nodes.put(rootObject, rootNode);
        this.rootObject = rootObject;
      }
    }

    // forward event
    fireModelEvent(
        new TreeListModelEvent(this, TreeListModelEvent.Type.OBJECTS_CHANGED,
                               parent, parentPath, oldObjects, newObjects, index));
  }

  private void removeNodes(Object object) {
    TreeNodeData node = nodes.get(object);
    if (node != null) {
      if (node.childrenLoaded) {
        for (Object child : node.getChildren()) {
          removeNodes(child);
        }
      }
      nodes.remove(object);
    }
  }

  void fireColumnAdded(int column, IlvDataColumnInfo columnInfo) {
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.COLUMN_ADDED,
                                          column, columnInfo));
  }

  void fireColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
    fireModelEvent(new TreeListModelEvent(this,
                                          TreeListModelEvent.Type.COLUMN_REMOVED,
                                          column, columnInfo));
  }

  void fireBeforeColumnRemoved(int column, IlvDataColumnInfo columnInfo) {
    // bit 8: before column removed events supported
    if ((getSupportedEventsMask() & 8) != 0) {
      fireModelEvent(
          new TreeListModelEvent(this,
                                 TreeListModelEvent.Type.BEFORE_COLUMN_REMOVED,
                                 column, columnInfo));
    }
  }

  void firePropertyChanged(TreeListModelEvent.Type eventType, int column,
                           Object oldValue, Object newValue) {
    fireModelEvent(new TreeListModelEvent(this, eventType, column, oldValue,
                                          newValue));
  }
  // ---------------------------------------------------------------------------
  // standard constructor and supports
  // ---------------------------------------------------------------------------

  private int computeMask(int underlyingMask, int wantedMask) {
    return (4 | (underlyingMask & 9)) & wantedMask;
  }

  private void resetState() {
    createStructureListener();
  }

  /**
   * Creates a buffered tree list model providing access to the underlying
   * model.
   * @param model a non-null tree list model.
   */
  public IlvHalfBufferedTreeListModel(IlvTreeListModel model) {
    this(model, 15);
  }

  /**
   * Creates a buffered tree list model providing access to the underlying
   * model.
   * @param model a non-null tree list model.
   * @param eventMask mask of supported events.
   */
  public IlvHalfBufferedTreeListModel(IlvTreeListModel model, int eventMask) {
    supportedEventsMask = computeMask(model.getSupportedEventsMask(),
                                      eventMask);
    resetState();
    sourceModel = model;
    sourceModel.addTreeListModelListener(modelListener);
    rootObject = model.getRoot();
  }

  /**
   * Dispose the model: disconnects from underlying model.
   */
  public void dispose() {
    if (sourceModel != null) {
      sourceModel.removeTreeListModelListener(modelListener);
      sourceModel = null;
    }
  }

  /**
   * Disconnects the model from underlying model. When disconnected, model will
   * not be synchronized on model changes any longer.
   */
  public void disconnect() {
    if (sourceModel != null) {
      sourceModel.removeTreeListModelListener(modelListener);
    }
  }

  /**
   * Creates a clone of this model, listening to the same underlying model
   * through its own listener, with an empty node cache.
   * @return the clone.
   */
  @Override
  public Object clone() {
    IlvHalfBufferedTreeListModel clone =
        (IlvHalfBufferedTreeListModel) super.clone();

    // give the clone its own listener
    clone.resetState();

    clone.sourceModel = sourceModel;
    if (clone.sourceModel != null) {
      clone.sourceModel.addTreeListModelListener(clone.modelListener);
    }
    clone.nodes = new HashMap<Object, TreeNodeData>();

    return clone;
  }
}
