package ilog.views.chart.datax.adapter.partition;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.datax.tree.set.event.TreeSetModelEvent;
import ilog.views.chart.datax.tree.set.event.TreeSetModelListener;

/**
 * Base class to provide partition by column that uses the value of this column
 * to compute the partition. This class provides access to the model, to the
 * column and to the column index, which is kept up to date when columns are
 * added to or removed from the model.<br>
 * The comparison between the actual column data and the potential partitions
 * data is left to the subclasses (like {@link IlvCustomScalePartitioner}).
 * 
 */
public abstract class
IlvColumnValuePartitioner<CIT extends IlvClusterId> 
extends IlvAbstractPartitioner<CIT> implements IlvPartitioner<CIT> {

	private IlvObjectModelWithColumns model;
	private IlvDataColumnInfo column;
	private int columnIndex;
	private Object modelListener; // listener of the kind matching the model

	/**
	 * Returns the Model on which this column value partitioner is acting.
	 * 
	 * @see IlvObjectModelWithColumns
	 * @return The Model on which this column value partitioner is acting.
	 */
	public IlvObjectModelWithColumns getModel() {
		return model;
	}

	/**
	 * Returns the column on which this column value partitioner is acting.
	 * 
	 * @return the column on which this column value partitioner is acting.
	 */
	public IlvDataColumnInfo getColumn() {
		return column;
	}

	/**
	 * Returns the index of the column on which this partitioner is acting.
	 * 
	 * @return the index of the column on which this partitioner is acting.
	 */
	public int getColumnIndex() {
		return columnIndex;
	}

	private void refreshColumnIndex() {
		columnIndex = IlvColumnUtilities.getColumnIndex(model, column);
	}

	/**
	 * Supposes that the model of this partitioner has columns (it must be a
	 * {@link IlvObjectModelWithColumns}). Adds a listener to react when
	 * columns have been added to and removed from this model.
	 */
	private void addModelListener() {
		if (model instanceof IlvFlatListModel) {
			FlatListModelListener listenerWithColumns = new FlatListModelListener() {

				public void eventSeriesBegin() {
				}

				public void eventSeriesEnd() {
				}

				public void dataChanged(FlatListModelEvent event) {
				}

				public void beforeDataChange(FlatListModelEvent event) {
				}

				public void objectsAdded(FlatListModelEvent event) {
				}

				public void objectsRemoved(FlatListModelEvent event) {
				}

				public void beforeObjectsRemoved(FlatListModelEvent event) {
				}

				public void columnAdded(FlatListModelEvent event) {
					refreshColumnIndex();
				}

				public void columnRemoved(FlatListModelEvent event) {
					refreshColumnIndex();
				}

				public void beforeColumnRemoved(FlatListModelEvent event) {
				}

				public void columnPropertyChanged(FlatListModelEvent event) {
				}
			};
			((IlvFlatListModel)model).addFlatListModelListener(listenerWithColumns);
			modelListener = listenerWithColumns;
		} else if (model instanceof IlvFlatSetModel) {
			FlatSetModelListener listenerWithColumns = new FlatSetModelListener() {

				public void eventSeriesBegin() {
				}
				
				public void eventSeriesEnd() {
				}
				
				public void dataChanged(FlatSetModelEvent event) {
				}
				
				public void beforeDataChange(FlatSetModelEvent event) {
				}
				
				public void objectsAdded(FlatSetModelEvent event) {
				}
				
				public void objectsRemoved(FlatSetModelEvent event) {
				}
				
				public void beforeObjectsRemoved(FlatSetModelEvent event) {
				}
				
				public void columnAdded(FlatSetModelEvent event) {
					refreshColumnIndex();
				}
				
				public void columnRemoved(FlatSetModelEvent event) {
					refreshColumnIndex();
				}
				
				public void beforeColumnRemoved(FlatSetModelEvent event) {
				}

				public void columnPropertyChanged(FlatSetModelEvent event) {
				}

			};
			((IlvFlatSetModel)model).addFlatSetModelListener(listenerWithColumns);
			modelListener = listenerWithColumns;
		} else if (model instanceof IlvTreeListModel) {
			TreeListModelListener listenerWithColumns = new TreeListModelListener() {

				public void eventSeriesBegin() {
				}
				
				public void eventSeriesEnd() {
				}
				
				public void dataChanged(TreeListModelEvent event) {
				}
				
				public void beforeDataChange(TreeListModelEvent event) {
				}
				
				public void objectsChanged(TreeListModelEvent event) {
				}
				
				public void beforeObjectsRemoved(TreeListModelEvent event) {
				}
				
				public void duringObjectsRemoved(TreeListModelEvent event) {
				}
				
				public void columnAdded(TreeListModelEvent event) {
					refreshColumnIndex();
				}
				
				public void columnRemoved(TreeListModelEvent event) {
					refreshColumnIndex();
				}
				
				public void beforeColumnRemoved(TreeListModelEvent event) {
				}

				public void columnPropertyChanged(TreeListModelEvent event) {
				}

			};
			((IlvTreeListModel)model).addTreeListModelListener(listenerWithColumns);
			modelListener = listenerWithColumns;
		} else if (model instanceof IlvTreeSetModel) {
			TreeSetModelListener listenerWithColumns = new TreeSetModelListener() {

				public void eventSeriesBegin() {
				}
				
				public void eventSeriesEnd() {
				}
				
				public void dataChanged(TreeSetModelEvent event) {
				}
				
				public void beforeDataChange(TreeSetModelEvent event) {
				}
				
				public void objectsAdded(TreeSetModelEvent event) {
				}
				
				public void objectsRemoved(TreeSetModelEvent event) {
				}
				
				public void beforeObjectsRemoved(TreeSetModelEvent event) {
				}
				
				public void duringObjectsRemoved(TreeSetModelEvent event) {
				}
				
				public void columnAdded(TreeSetModelEvent event) {
					refreshColumnIndex();
				}
				
				public void columnRemoved(TreeSetModelEvent event) {
					refreshColumnIndex();
				}
				
				public void beforeColumnRemoved(TreeSetModelEvent event) {
				}

				public void columnPropertyChanged(TreeSetModelEvent event) {
				}

			};
			((IlvTreeSetModel)model).addTreeSetModelListener(listenerWithColumns);
			modelListener = listenerWithColumns;
		} else
			throw new RuntimeException("unsupported kind of model: " + model);
	}

	private void removeModelListener() {
		if (model instanceof IlvFlatListModel) {
			((IlvFlatListModel)model).removeFlatListModelListener((FlatListModelListener) modelListener);
		} else if (model instanceof IlvFlatSetModel) {
			((IlvFlatSetModel)model).removeFlatSetModelListener((FlatSetModelListener) modelListener);
		} else if (model instanceof IlvTreeListModel) {
			((IlvTreeListModel)model).removeTreeListModelListener((TreeListModelListener) modelListener);
		} else if (model instanceof IlvTreeSetModel) {
			((IlvTreeSetModel)model).removeTreeSetModelListener((TreeSetModelListener) modelListener);
		} else
			throw new RuntimeException("unsupported kind of model: " + model);
		modelListener = null;
	}
	
	/**
	 * Dispose method that removes listeners established in the constructor
	 * @see IlvPartitioner#dispose()
	 */
	public void dispose() {
		if (model != null) {
			removeModelListener();
			model = null;
			column = null;
		}
	}

	/**
	 * Creates a new column value partitioner acting on the given column of
	 * the given model.
	 * @param model the model.
	 * @param column the tested column.
	 */
	public
	IlvColumnValuePartitioner(IlvObjectModelWithColumns model,
			IlvDataColumnInfo column) {
		super();
		this.model = model;
		this.column = column;
		this.columnIndex = IlvColumnUtilities.getColumnIndex(this.model, this.column);
		addModelListener();
	}

}
