/*
 * Forwards every read and write to a replaceable underlying flat table model and sends that
 * model's events again with this model as their source. A listener held in a field is attached to
 * the current underlying model and rebuilds each event it receives before firing it.
 * setFilteredModel swaps the underlying model inside one batch, announcing all old rows and
 * columns as removed and all new ones as added. dispose and disconnect detach that listener, and
 * clone gives the copy a listener of its own.
 */
package ilog.views.chart.datax.flat.table;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

/**
 * A flat table model that delegates to a replaceable underlying flat table
 * model and sends again the events of that model as its own.
 */
public class IlvFilterFlatTableModel extends IlvAbstractFlatTableModel {

	/**
	 * Set once at construction and checked against each new underlying model, so this model never
	 * announces a before-change event kind that the underlying model cannot send.
	 */
	private final int supportedEventsMask;
	private IlvFlatTableModel filteredModel;
	private FlatTableModelListener listener;

	@Override
	public int getRowCount() {
		return filteredModel.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return filteredModel.getColumnCount();
	}

	@Override
	public IlvDataColumnInfo getColumn(int columnIndex) {
		return filteredModel.getColumn(columnIndex);
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		return filteredModel.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		filteredModel.setValueAt(value, rowIndex, columnIndex);
	}

	@Override
	public double getDoubleAt(int rowIndex, int columnIndex) {
		return filteredModel.getDoubleAt(rowIndex, columnIndex);
	}

	@Override
	public void setDoubleAt(double value, int rowIndex, int columnIndex) {
		filteredModel.setDoubleAt(value, rowIndex, columnIndex);
	}

	@Override
	public int getSupportedEventsMask() {
		return supportedEventsMask;
	}

	/**
	 * The anonymous listener captures this instance, so it always fires on the object that created
	 * it; this is why clone must build a new one.
	 */
	private void createListener() {
		listener = new FlatTableModelListener() {
			@Override
			public void eventSeriesBegin() {
				startBatch();
			}

			@Override
			public void eventSeriesEnd() {
				endBatch();
			}

			@Override
			public void dataChanged(FlatTableModelEvent e) {
				fireCellsEvent(e);
			}

			@Override
			public void beforeDataChange(FlatTableModelEvent e) {
				fireCellsEvent(e);
			}

			@Override
			public void rowsAdded(FlatTableModelEvent e) {
				fireCellsEvent(e);
			}

			@Override
			public void rowsRemoved(FlatTableModelEvent e) {
				fireCellsEvent(e);
			}

			@Override
			public void beforeRowsRemoved(FlatTableModelEvent e) {
				fireCellsEvent(e);
			}

			@Override
			public void columnAdded(FlatTableModelEvent e) {
				fireColumnEvent(e.getType(), e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void columnRemoved(FlatTableModelEvent e) {
				fireColumnEvent(e.getType(), e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void beforeColumnRemoved(FlatTableModelEvent e) {
				fireColumnEvent(e.getType(), e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void columnPropertyChanged(FlatTableModelEvent e) {
				// Property events are rebuilt with only the column and the old and new values,
				// keeping the same type so that ColumnPropertyChangeType instances still reach
				// columnPropertyChanged.
				fireModelEvent(new FlatTableModelEvent(IlvFilterFlatTableModel.this, e.getType(), e.getColumn(), e.getOldValue(), e.getNewValue()));
			}
		};
	}

	/**
	 * Copies the type, row range and column into a new event whose source is this model; a column
	 * of -1 is kept as -1.
	 */
	private void fireCellsEvent(FlatTableModelEvent e) {
		fireModelEvent(new FlatTableModelEvent(this, e.getType(), e.getFirstRow(), e.getLastRow(), e.getColumn()));
	}

	private void fireColumnEvent(FlatTableModelEvent.Type type, int columnIndex, IlvDataColumnInfo info) {
		fireModelEvent(new FlatTableModelEvent(this, type, columnIndex, info));
	}

	/**
	 * Creates a filter model with no underlying model, that supports no
	 * before-change event.
	 */
	public IlvFilterFlatTableModel() {
		this.supportedEventsMask = 0;
		createListener();
	}

	/**
	 * Sets the underlying model. In one batch, the rows and columns of the
	 * previous model are announced as removed and those of the new model as
	 * added.
	 * @param model the new underlying model, or <code>null</code>
	 */
	public void setFilteredModel(IlvFlatTableModel model) {
		if (this.filteredModel != model) {
			// Fails if this mask has a bit the new model lacks: a mask of 1 against a model mask
			// of 0 gives 1 & ~0 = 1 and throws, while the mask of 0 set by the shown constructor
			// never throws.
			if (model != null && (supportedEventsMask & ~model.getSupportedEventsMask()) != 0) {
				throw new IllegalArgumentException("this model cannot support events mask " + supportedEventsMask
						+ " because the underlying model doesn't");
			}
			// Everything from here to endBatch in finally forms one event series, and the batch is
			// closed even if a listener throws.
			startBatch();
			try {
				if (this.filteredModel != null) {
					// Detaching first keeps events of the old model from being mixed into this
					// series.
					this.filteredModel.removeFlatTableModelListener(listener);
					int rowCount = this.filteredModel.getRowCount();
					// A model with 5 rows gives one ROWS_REMOVED event for rows 0 to 4; with no
					// rows, the empty range 0 to -1 is not sent.
					if (rowCount > 0) {
						fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_REMOVED, 0, rowCount - 1));
					}
					// Columns are announced from the last index down, so with 3 columns the events
					// name 2, 1 and then 0, and each index still names the column it had before.
					for (int i = this.filteredModel.getColumnCount() - 1; i >= 0; i--) {
						fireColumnEvent(FlatTableModelEvent.Type.COLUMN_REMOVED, i, this.filteredModel.getColumn(i));
					}
				}
				this.filteredModel = model;
				if (model != null) {
					int rowCount = model.getRowCount();
					if (rowCount > 0) {
						fireModelEvent(new FlatTableModelEvent(this, FlatTableModelEvent.Type.ROWS_ADDED, 0, rowCount - 1));
					}
					model.addFlatTableModelListener(listener);
					for (int i = 0; i < model.getColumnCount(); i++) {
						fireColumnEvent(FlatTableModelEvent.Type.COLUMN_ADDED, i, model.getColumn(i));
					}
				}
			} finally {
				endBatch();
			}
		}
	}

	/**
	 * Stops listening to the underlying model and detaches from it.
	 */
	public void dispose() {
		if (filteredModel != null) {
			filteredModel.removeFlatTableModelListener(listener);
			filteredModel = null;
		}
	}

	/**
	 * Stops listening to the underlying model without detaching from it.
	 */
	public void disconnect() {
		// Unlike dispose, the underlying model is kept, so reads still reach it but its changes
		// are no longer forwarded.
		if (filteredModel != null) {
			filteredModel.removeFlatTableModelListener(listener);
		}
	}

	@Override
	public Object clone() {
		IlvFilterFlatTableModel clone = (IlvFilterFlatTableModel) super.clone();
		// The field copied by super.clone holds the original's listener, which fires on the
		// original, so the clone needs its own listener attached to the shared underlying model.
		clone.createListener();
		if (clone.filteredModel != null) {
			clone.filteredModel.addFlatTableModelListener(clone.listener);
		}
		return clone;
	}
}
