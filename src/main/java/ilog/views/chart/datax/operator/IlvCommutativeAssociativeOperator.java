package ilog.views.chart.datax.operator;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.datax.operator.event.OperatorEvent;
import ilog.views.chart.datax.tree.IlvTreeModelWithColumns;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

import javax.swing.tree.TreePath;

/**
 * Base class for operators that compute commutative and associative functions on the values
 * of a column in a model.
 * <p>
 * This class handles the various kinds of models and maintains an updated value that can later be
 * recovered.
 */
public abstract class IlvCommutativeAssociativeOperator extends IlvAbstractOperator
		implements IlvOperator {

	/** @return The neutral value for the operator. */
	protected abstract Object neutralValue();

	/**
	 * @return A singleton whose only element is the specified object.
	 * @param object
	 *            An object from the operated model.
	 */
	protected abstract Object identity(Object object);

	/**
	 * The combination operator itself, which should be commutative and associative.
	 * 
	 * @param object1
	 *            The first object to combine. Null values are allowed and represent neutral elements.
	 * @param object2
	 *            The second object to combine. Null values are allowed and represent neutral elements.
	 */
	protected abstract Object combine(Object object1, Object object2);

	/** Testing whether two operator values are not significantly different. */
	protected abstract boolean equalValues(Object object1, Object object2);

	private IlvModelWithColumns model;
	private TreePath path;
	private IlvDataColumnInfo column;
	private int columnIndex;
	private Object value;

	private int batchDepth = 0;
	private boolean pending = false;

	/** Recomputes the operator initial value according to the contents of the operated model. */
	private void recompute() {
		if (model instanceof IlvFlatListModel) {
			IlvFlatListModel flatListModel = (IlvFlatListModel) model;
			Object result = neutralValue();
			if (columnIndex >= 0) {
				Object[] objects = flatListModel.getObjects().toArray();
				for (Object object1 : objects) {
					Object existingValue = flatListModel.getValueAt(object1, columnIndex);
					result = combine(result, identity(existingValue));
				}
			}
			value = result;
		} else if (model instanceof IlvFlatSetModel) {
			IlvFlatSetModel flatSetModel = (IlvFlatSetModel) model;
			Object result = neutralValue();
			if (columnIndex >= 0) {
				Object[] objects = flatSetModel.getObjects().toArray();
				for (Object object1 : objects) {
					Object existingValue = flatSetModel.getValueAt(object1, columnIndex);
					result = combine(result, identity(existingValue));
				}
			}
			value = result;
		} else if (model instanceof IlvFlatTableModel) {
			IlvFlatTableModel flatTableModel = (IlvFlatTableModel) model;
			Object result = neutralValue();
			if (columnIndex >= 0) {
				int rowCount = flatTableModel.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					Object existingValue = flatTableModel.getValueAt(i, columnIndex);
					result = combine(result, identity(existingValue));
				}
			}
			value = result;
		} else if (model instanceof IlvTreeListModel) {
			IlvTreeListModel treeListModel = (IlvTreeListModel) model;
			if (columnIndex >= 0) {
				Object tree = path != null ? path.getLastPathComponent() : treeListModel.getRoot();
				value = tree != null ? aggregateTree(treeListModel, tree) : neutralValue();
			} else {
				value = neutralValue();
			}
		} else if (model instanceof IlvTreeSetModel) {
			IlvTreeSetModel treeSetModel = (IlvTreeSetModel) model;
			if (columnIndex >= 0) {
				Object tree = path != null ? path.getLastPathComponent() : treeSetModel.getRoot();
				value = tree != null ? aggregateTree(treeSetModel, tree) : neutralValue();
			} else {
				value = neutralValue();
			}
		} else {
			throw new RuntimeException("unsupported kind of model: " + model);
		}
	}

	/**
	 * The same mechanism applies to a tree list model and a tree set model:
	 * we remove a few layers of genericity here by defining two such operators.
	 */
	private Object aggregateTree(IlvTreeListModel treeListModel, Object tree) {
		Object result = identity(treeListModel.getValueAt(tree, columnIndex));
		Object[] children = treeListModel.getChildren(tree).toArray();
		for (Object child : children) {
			Object subtreeValue = aggregateTree(treeListModel, child);
			result = combine(result, subtreeValue);
		}
		return result;
	}

	private Object aggregateTree(IlvTreeSetModel treeSetModel, Object tree) {
		Object result = identity(treeSetModel.getValueAt(tree, columnIndex));
		Object[] children = treeSetModel.getChildren(tree).toArray();
		for (Object child : children) {
			Object subtreeValue = aggregateTree(treeSetModel, child);
			result = combine(result, subtreeValue);
		}
		return result;
	}

	/** Fires an update event if the previous and new values are significantly different. */
	private void fireIfChanged(Object previousValue, Object newValue) {
		if (previousValue != newValue && !equalValues(previousValue, newValue)) {
			fireEvent(new OperatorEvent(this, previousValue, newValue));
		}
	}

	/**
	 * Recomputes the value if the column index has changed (because of a column insertion
	 * or deletion).
	 */
	private void onColumnsChanged() {
		int previousColumnIndex = columnIndex;
		columnIndex = IlvColumnUtilities.getColumnIndex(model, column);
		if (columnIndex < 0 && previousColumnIndex >= 0) {
			pending = false;
			Object previousValue = value;
			value = neutralValue();
			fireIfChanged(previousValue, value);
		} else if (columnIndex >= 0 && previousColumnIndex < 0) {
			pending = false;
			Object previousValue = value;
			recompute();
			fireIfChanged(previousValue, value);
		}
	}

	/** Refreshes the operator state unless a batch update is in progress; in that case
	 * the operator state is just marked to be refreshed when the batch update ends.
	 */
	private void refresh() {
		if (batchDepth > 0) {
			pending = true;
		} else {
			Object previousValue = value;
			recompute();
			fireIfChanged(previousValue, value);
		}
	}

	/** Starts a batch update during which model updates do not trigger a computation of the operator
	 * value; this is particularly useful when updates occur in series.
	 */
	private void beginSeries() {
		++batchDepth;
	}

	/** Ends a batch update and refreshes the operator value if needed. */
	private void endSeries() {
		if (--batchDepth == 0 && pending) {
			pending = false;
			Object previousValue = value;
			recompute();
			fireIfChanged(previousValue, value);
		}
	}

	/**
	 * Refreshes the operator state if a data value has changed in the observed column or series. 
	 */
	private void onColumnDataChanged(int column) {
		if (columnIndex >= 0 && (column < 0 || column == columnIndex)) {
			refresh();
		}
	}

	/**
	 * Refreshes the operator state if a data value has changed in the observed column, or within
	 * the observed path, in the series.
	 */
	private void onTreeDataChanged(int column, TreePath changedPath, boolean recursive) {
		if (columnIndex >= 0
				&& (column < 0 || column == columnIndex)
				&& (path == null
						|| path.isDescendant(changedPath)
						|| (recursive && changedPath.isDescendant(path)))) {
			refresh();
		}
	}

	/**
	 * Updates the operator state if values have been added (it is much cheaper to recompute the
	 * operator with incremental change rather than globally). 
	 */
	private void onObjectsAdded(IlvObjectModelWithColumns flatModel, Object[] objects) {
		if (columnIndex >= 0 && !pending) {
			Object previousValue = value;
			for (int i = 0; i < objects.length; i++) {
				Object existingValue = flatModel.getValueAt(objects[i], columnIndex);
				value = combine(value, identity(existingValue));
			}
			fireIfChanged(previousValue, value);
		}
	}

	/**
	 * Refreshes the operator state if values have been removed.
	 */
	private void onObjectsRemoved(IlvObjectModelWithColumns flatModel, Object[] objects) {
		if (columnIndex >= 0 && !pending && objects.length > 0) {
			refresh();
		}
	}

	/**
	 * Updates the operator state if values have been added in the observed path (it is much 
	 * cheaper to recompute the operator with incremental change rather than globally).
	 */
	private void onTreeObjectsAdded(IlvTreeModelWithColumns treeModel, TreePath changedPath,
			Object[] objects) {
		if (columnIndex >= 0
				&& objects.length > 0
				&& (path == null
						|| path.isDescendant(changedPath))
				&& !pending) {
			Object previousValue = value;
			if (treeModel instanceof IlvTreeListModel) {
				for (int i = 0; i < objects.length; i++) {
					value = combine(value, aggregateTree((IlvTreeListModel) treeModel, objects[i]));
				}
			} else if (treeModel instanceof IlvTreeSetModel) {
				for (int i = 0; i < objects.length; i++) {
					value = combine(value, aggregateTree((IlvTreeSetModel) treeModel, objects[i]));
				}
			} else {
				throw new RuntimeException("unsupported kind of model: " + treeModel);
			}
			fireIfChanged(previousValue, value);
		}
	}

	/**
	 * Refreshes the operator state if values have been removed in the observed path.
	 */
	private void onTreeObjectsRemoved(IlvTreeModelWithColumns treeModel, TreePath changedPath,
			Object[] objects) {
		if (columnIndex >= 0
				&& objects.length > 0
				&& (path == null
						|| path.isDescendant(changedPath))) {
			refresh();
		}
	}

	private Object modelListener;

	/** Add listener to a flat list, flat set, flat table, tree list or tree set model. */
	private void addModelListener() {
		if (model instanceof IlvFlatListModel) {
			FlatListModelListener listener = new FlatListModelListener() {

				public void eventSeriesBegin() {
					beginSeries();
				}

				public void eventSeriesEnd() {
					endSeries();
				}

				public void dataChanged(FlatListModelEvent event) {
					onColumnDataChanged(event.getColumn());
				}

				public void beforeDataChange(FlatListModelEvent event) {
				}

				public void objectsAdded(FlatListModelEvent event) {
					onObjectsAdded((IlvFlatListModel) model, event.getObjects());
				}

				public void objectsRemoved(FlatListModelEvent event) {
					onObjectsRemoved((IlvFlatListModel) model, event.getObjects());
				}

				public void beforeObjectsRemoved(FlatListModelEvent event) {
				}

				public void columnAdded(FlatListModelEvent event) {
					onColumnsChanged();
				}

				public void columnRemoved(FlatListModelEvent event) {
					onColumnsChanged();
				}

				public void beforeColumnRemoved(FlatListModelEvent event) {
				}

				public void columnPropertyChanged(FlatListModelEvent event) {
				}
			};
			((IlvFlatListModel) model).addFlatListModelListener(listener);
			this.modelListener = listener;
		} else if (model instanceof IlvFlatSetModel) {
			FlatSetModelListener listener = new FlatSetModelListener() {

				public void eventSeriesBegin() {
					beginSeries();
				}

				public void eventSeriesEnd() {
					endSeries();
				}

				public void dataChanged(FlatSetModelEvent event) {
					onColumnDataChanged(event.getColumn());
				}

				public void beforeDataChange(FlatSetModelEvent event) {
				}

				public void objectsAdded(FlatSetModelEvent event) {
					onObjectsAdded((IlvFlatSetModel) model, event.getObjects());
				}

				public void objectsRemoved(FlatSetModelEvent event) {
					onObjectsRemoved((IlvFlatSetModel) model, event.getObjects());
				}

				public void beforeObjectsRemoved(FlatSetModelEvent event) {
				}

				public void columnAdded(FlatSetModelEvent event) {
					onColumnsChanged();
				}

				public void columnRemoved(FlatSetModelEvent event) {
					onColumnsChanged();
				}

				public void beforeColumnRemoved(FlatSetModelEvent event) {
				}

				public void columnPropertyChanged(FlatSetModelEvent event) {
				}
			};
			((IlvFlatSetModel) model).addFlatSetModelListener(listener);
			this.modelListener = listener;
		} else if (model instanceof IlvFlatTableModel) {
			FlatTableModelListener listener = new FlatTableModelListener() {

				public void eventSeriesBegin() {
					beginSeries();
				}

				public void eventSeriesEnd() {
					endSeries();
				}

				public void dataChanged(FlatTableModelEvent event) {
					onColumnDataChanged(event.getColumn());
				}

				public void beforeDataChange(FlatTableModelEvent event) {
				}

				public void rowsAdded(FlatTableModelEvent event) {
					if (columnIndex >= 0 && !pending) {
						int firstRow = event.getFirstRow();
						int lastRow = event.getLastRow();
						IlvFlatTableModel flatTableModel = (IlvFlatTableModel) model;
						Object previousValue = value;
						for (int i = firstRow; i <= lastRow; i++) {
							Object existingValue = flatTableModel.getValueAt(i, columnIndex);
							value = combine(value, identity(existingValue));
						}
						fireIfChanged(previousValue, value);
					}
				}

				public void rowsRemoved(FlatTableModelEvent event) {
					if (columnIndex >= 0
							&& !pending
							&& 
						event.getFirstRow() <= event.getLastRow()) {
						refresh();
					}
				}

				public void beforeRowsRemoved(FlatTableModelEvent event) {
				}

				public void columnAdded(FlatTableModelEvent event) {
					onColumnsChanged();
				}

				public void columnRemoved(FlatTableModelEvent event) {
					onColumnsChanged();
				}

				public void beforeColumnRemoved(FlatTableModelEvent event) {
				}

				public void columnPropertyChanged(FlatTableModelEvent event) {
				}
			};
			((IlvFlatTableModel) model).addFlatTableModelListener(listener);
			this.modelListener = listener;

		} else if (model instanceof IlvTreeListModel) {
			TreeListModelListener listener = new TreeListModelListener() {

				public void eventSeriesBegin() {
					beginSeries();
				}

				public void eventSeriesEnd() {
					endSeries();
				}

				public void dataChanged(TreeListModelEvent event) {
					onTreeDataChanged(event.getColumn(), event.getObjectPath(),
							event.isRecursive());
				}

				public void beforeDataChange(TreeListModelEvent event) {
				}

				public void objectsChanged(TreeListModelEvent event) {
					onTreeObjectsRemoved((IlvTreeListModel) model,
							event.getParentPath(), event.getOldObjects());
					// a removal recomputes the value, new objects included
					if (event.getOldObjects().length == 0) {
						onTreeObjectsAdded((IlvTreeListModel) model,
								event.getParentPath(), event.getNewObjects());
					}
				}

				public void beforeObjectsRemoved(TreeListModelEvent event) {
				}

				public void duringObjectsRemoved(TreeListModelEvent event) {
				}

				public void columnAdded(TreeListModelEvent event) {
					onColumnsChanged();
				}

				public void columnRemoved(TreeListModelEvent event) {
					onColumnsChanged();
				}

				public void beforeColumnRemoved(TreeListModelEvent event) {
				}

				public void columnPropertyChanged(TreeListModelEvent event) {
				}
			};
			((IlvTreeListModel) model).addTreeListModelListener(listener);
			this.modelListener = listener;
		} else if (model instanceof IlvTreeSetModel) {
			TreeSetModelListener listener = new TreeSetModelListener() {

				public void eventSeriesBegin() {
					beginSeries();
				}

				public void eventSeriesEnd() {
					endSeries();
				}

				public void dataChanged(TreeSetModelEvent event) {
					onTreeDataChanged(event.getColumn(), event.getObjectPath(),
							event.isRecursive());
				}

				public void beforeDataChange(TreeSetModelEvent event) {
				}

				public void objectsAdded(TreeSetModelEvent event) {
					onTreeObjectsAdded((IlvTreeSetModel) model, event
							.getParentPath(), event.getObjects());
				}

				public void objectsRemoved(TreeSetModelEvent event) {
					onTreeObjectsRemoved((IlvTreeSetModel) model, event
							.getParentPath(), event.getObjects());
				}

				public void beforeObjectsRemoved(TreeSetModelEvent event) {
				}

				public void duringObjectsRemoved(TreeSetModelEvent event) {
				}

				public void columnAdded(TreeSetModelEvent event) {
					onColumnsChanged();
				}

				public void columnRemoved(TreeSetModelEvent event) {
					onColumnsChanged();
				}

				public void beforeColumnRemoved(TreeSetModelEvent event) {
				}

				public void columnPropertyChanged(TreeSetModelEvent event) {
				}
			};
			((IlvTreeSetModel) model).addTreeSetModelListener(listener);
			this.modelListener = listener;
		} else {
			throw new RuntimeException("unsupported kind of model: " + model);
		}
	}

	/** Remove listener from the flat list, flat set, flat table, tree list or tree set model. */
	private void removeModelListener() {
		if (model instanceof IlvFlatListModel) {
			((IlvFlatListModel) model)
					.removeFlatListModelListener((FlatListModelListener) modelListener);
		} else if (model instanceof IlvFlatSetModel) {
			((IlvFlatSetModel) model)
					.removeFlatSetModelListener((FlatSetModelListener) modelListener);
		} else if (model instanceof IlvFlatTableModel) {
			((IlvFlatTableModel) model)
					.removeFlatTableModelListener((FlatTableModelListener) modelListener);
		} else if (model instanceof IlvTreeListModel) {
			((IlvTreeListModel) model)
					.removeTreeListModelListener((TreeListModelListener) modelListener);
		} else if (model instanceof IlvTreeSetModel) {
			((IlvTreeSetModel) model)
					.removeTreeSetModelListener((TreeSetModelListener) modelListener);
		} else {
			throw new RuntimeException("unsupported kind of model: " + model);
		}
	}

	/**
	 * Attaches this operator to a certain column of a model.
	 * <p>
	 * Attaching an operator to a model means that whenever the content of the model changes, the
	 * operator value is updated.
	 * <p>
	 * An operator can be attached to at most one model at a time.
	 * 
	 * @param model
	 *            The model to attach.
	 * @param column
	 *            The column to consider, within the model.
	 * @exception IllegalStateException
	 *                The operator is already attached to a model.
	 */
	protected void attach(IlvModelWithColumns model, IlvDataColumnInfo column) {
		if (this.model != null) {
			throw new IllegalStateException("operator already attached to " + this.model);
		}
		this.model = model;
		this.path = null;
		this.column = column;
		this.columnIndex = IlvColumnUtilities.getColumnIndex(this.model, this.column);
		recompute();
		addModelListener();
	}

	/**
	 * Attaches this operator to a certain column of a model, by considering a specific path within
	 * the model.
	 * <p>
	 * This method supports only list and set trees.
	 * <p>
	 * Attaching an operator to a model means that whenever the content of the model changes, the
	 * operator value is updated.
	 * <p>
	 * An operator can be attached to at most one model at a time.
	 * 
	 * @param model
	 *            The model to attach.
	 * @param path
	 *            The path to consider within the model, or null to consider the entire tree.
	 * @param column
	 *            The column to consider, within the model.
	 * @exception IllegalStateException
	 *                The operator is already attached to a model.
	 */
	protected void attach(IlvTreeModelWithColumns model, TreePath path, IlvDataColumnInfo column) {
		if (this.model != null) {
			throw new IllegalStateException("operator already attached to " + this.model);
		}
		this.model = model;
		this.path = path;
		this.column = column;
		this.columnIndex = IlvColumnUtilities.getColumnIndex(this.model, this.column);
		recompute();
		addModelListener();
	}

	/**
	 * Removes this operator from any model it is currently attached to (the operator is then not
	 * updated whenever the model changes, and returns null values).
	 */
	public void detach() {
		if (this.model == null) {
			return;
		}
		removeModelListener();
		this.model = null;
		this.path = null;
		this.column = null;
		this.columnIndex = -1;
		this.value = null;
		this.pending = false;
		this.batchDepth = 0;
	}

	/**
	 * {@inheritDoc}
	 */
	
	public Object getOperatorValue() {
		if (pending) {
			pending = false;
			Object previousValue = value;
			recompute();
			fireIfChanged(previousValue, value);
		}
		return value;
	}
}
