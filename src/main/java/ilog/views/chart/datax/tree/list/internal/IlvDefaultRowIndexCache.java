package ilog.views.chart.datax.tree.list.internal;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Default implementation of row index cache that uses tree model events to
 * guarantee objects consistency in the cache, by reflecting on the cache the
 * modification of the model.
 */
public class IlvDefaultRowIndexCache
    extends IlvRowIndexCache {

  private TreeListModelListener modelListener;

  private void installListener() {
    modelListener = new TreeListModelListener() {

      public void eventSeriesBegin() {
      }

      public void eventSeriesEnd() {
      }

      public void dataChanged(TreeListModelEvent e) {
      }

      public void beforeDataChange(TreeListModelEvent e) {
      }

      @Override
      public void objectsChanged(TreeListModelEvent e) {
        noteObjectsChanged(e.getParent(), e.getParentPath(), e.getOldObjects(),
                           e.getNewObjects(), e.getFirstIndex());
      }

      public void beforeObjectsRemoved(TreeListModelEvent e) {
      }

      public void duringObjectsRemoved(TreeListModelEvent e) {
      }

      public void columnAdded(TreeListModelEvent e) {
      }

      public void columnRemoved(TreeListModelEvent e) {
      }

      public void beforeColumnRemoved(TreeListModelEvent e) {
      }

      public void columnPropertyChanged(TreeListModelEvent e) {
      }
    };
  }

  void noteObjectsChanged(Object parent, TreePath parentPath,
                          Object[] oldChildren, Object[] newChildren,
                          int position) {
    if (oldChildren.length > 0) {
      for (int i = 0; i < oldChildren.length; ++i) {
        noteBranchDeleted(
            (parentPath != null) ? parentPath.pathByAddingChild(oldChildren[i])
                : new TreePath(oldChildren[i]), (position + i) - i);
      }
    }

    if (newChildren.length > 0) {
      for (int i = 0; i < newChildren.length; ++i) {
        noteBranchInserted(
            (parentPath != null) ? parentPath.pathByAddingChild(newChildren[i])
                : new TreePath(newChildren[i]));
      }
    }
  }

  @Override
  protected void afterRootShifted() {
    // nothing
  }

  @Override
  protected void afterBranchPartShifted(int startIndex, int step) {
    // nothing
  }

  @Override
  protected void afterBranchPartInserted(int startIndex, List insertedChildren) {
    // nothing
  }

  @Override
  protected void afterBranchPartDeleted(int startIndex, List deletedChildren) {
    // nothing
  }

  /**
   * Creates a cache listening the given model.
   * @param model the model.
   * @param maxObjectCountPerCacheBranch the maximum number of objects per cache branch.
   * @param pathSensitive true to be path sensitive.
   */
  public IlvDefaultRowIndexCache(IlvTreeListModel model,
                                 int maxObjectCountPerCacheBranch,
                                 boolean pathSensitive) {
    super(model, maxObjectCountPerCacheBranch, pathSensitive);
    initialize();
    installListener();
    this.model.addTreeListModelListener(modelListener);
  }

  @Override
  public void dispose() {
    if (modelListener != null) {
      this.model.removeTreeListModelListener(modelListener);
      modelListener = null;
    }

    super.dispose();
  }

  /**
   * Disconnects the cache from its listened model. When disconnected, objects
   * cache will not be synchronized on model changes any longer.
   */
  public void disconnect() {
    this.model.removeTreeListModelListener(modelListener);
  }
}
