package ilog.views.chart.datax.flat.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;

import java.util.Collection;

/**
 * This class extends the {@link ilog.views.chart.datax.flat.set.IlvAbstractFlatSetModel}
 * class to create filter models.
 * <p>Such models:
 * <ul>
 * <li>reuse the data of another model ({@link
 * #getFilteredModel getFilteredModel}); </li>
 * <li>rely on {@link #getColumnCount}, {@link #getColumn getColumn}, {@link
 * #getObjects}, {@link #getValueAt getValueAt} and {@link #getDoubleAt(Object,
 * int) getDoubleAt} to get the data from the filtered model, modify them as
 * needed and then return the result of the methods listed above. </li>
 * </ul>
 * 
 */
public class IlvFilterFlatSetModel extends IlvAbstractFlatSetModel {

	private final int eventsMask;

	private IlvFlatSetModel filteredModel;

	private FlatSetModelListener forwardingListener;

	@Override
	public Collection getObjects() {
		return filteredModel.getObjects();
	}

	@Override
	public int getColumnCount() {
		return filteredModel.getColumnCount();
	}

	@Override
	public Object getValueAt(Object object, int columnIndex) {
		return filteredModel.getValueAt(object, columnIndex);
	}

	@Override
	public void setValueAt(Object value, Object object, int columnIndex) {
		filteredModel.setValueAt(value, object, columnIndex);
	}

	@Override
	public double getDoubleAt(Object object, int columnIndex) {
		return filteredModel.getDoubleAt(object, columnIndex);
	}

	@Override
	public void setDoubleAt(double value, Object object, int columnIndex) {
		filteredModel.setDoubleAt(value, object, columnIndex);
	}

	@Override
	public IlvDataColumnInfo getColumn(int index) {
		return filteredModel.getColumn(index);
	}

	@Override
	public int getSupportedEventsMask() {
		return eventsMask;
	}

	/**
	 * Fires a data changed event.
	 * @param object The object.
	 * @param columnIndex The index of the accessed column.
	 */
	public void fireDataChanged(Object object, int columnIndex) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.DATA_CHANGED, object, columnIndex);
		fireModelEvent(event);
	}

	/**
	 * Fires a before-data-changed event.
	 * @param object The object that is being modified.
	 * @param columnIndex The column that is being modified.
	 */
	public void fireBeforeDataChange(Object object, int columnIndex) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.BEFORE_DATA_CHANGE, object, columnIndex);
		fireModelEvent(event);
	}

	/**
	 * Fires an objects added event.
	 * @param objects The newly added objects.
	 */
	public void fireObjectsAdded(Object[] objects) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.OBJECTS_ADDED, objects);
		fireModelEvent(event);
	}

	/**
	 * Fires an objects removed event.
	 * @param objects The objects being removed.
	 */
	public void fireObjectsRemoved(Object[] objects) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.OBJECTS_REMOVED, objects);
		fireModelEvent(event);
	}

	/**
	 * Fires a before objects removed event.
	 * @param objects The objects being removed.
	 */
	public void fireBeforeObjectsRemoved(Object[] objects) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, objects);
		fireModelEvent(event);
	}

	/**
	 * Fires a column added event.
	 * @param columnIndex The index of the newly added column.
	 * @param info The info of the newly added column.
	 */
	public void fireColumnAdded(int columnIndex, IlvDataColumnInfo info) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.COLUMN_ADDED, columnIndex, info);
		fireModelEvent(event);
	}

	/**
	 * Fires a column removed event.
	 * @param columnIndex The index of the removed column.
	 * @param info The info of the column that has been removed.
	 */
	public void fireColumnRemoved(int columnIndex, IlvDataColumnInfo info) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.COLUMN_REMOVED, columnIndex, info);
		fireModelEvent(event);
	}

	/**
	 * Fires a before column removed event.
	 * @param columnIndex The index of the column being removed.
	 * @param info The info of the column being removed.
	 */
	public void fireBeforeColumnRemoved(int columnIndex, IlvDataColumnInfo info) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this,
				FlatSetModelEvent.Type.BEFORE_COLUMN_REMOVED, columnIndex, info);
		fireModelEvent(event);
	}

	/**
	 * Fires a column property changed event.
	 * @param type The type of the event.
	 * @param columnIndex The index of the modified column.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 */
	public void fireColumnPropertyChanged(FlatSetModelEvent.Type type,
			int columnIndex, Object oldValue, Object newValue) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvFilterFlatSetModel.this, type, columnIndex, oldValue,
				newValue);
		fireModelEvent(event);
	}

	private void createListener() {
		forwardingListener = new FlatSetModelListener() {
			@Override
			public void eventSeriesBegin() {
				startBatch();
			}

			@Override
			public void eventSeriesEnd() {
				endBatch();
			}

			/**
			 * Forwards the event to the corresponding
			 * <code>notexxx(...)</code> method of this filter model.
			 * @param e The event to propagate.
			 */
			@Override
			public void dataChanged(FlatSetModelEvent e) {
				noteDataChanged(e.getObject(), e.getColumn());
			}

			@Override
			public void beforeDataChange(FlatSetModelEvent e) {
				noteBeforeDataChange(e.getObject(), e.getColumn());
			}

			@Override
			public void objectsAdded(FlatSetModelEvent e) {
				noteObjectsAdded(e.getObjects());
			}

			@Override
			public void objectsRemoved(FlatSetModelEvent e) {
				noteObjectsRemoved(e.getObjects());
			}

			@Override
			public void beforeObjectsRemoved(FlatSetModelEvent e) {
				noteBeforeObjectsRemoved(e.getObjects());
			}

			@Override
			public void columnAdded(FlatSetModelEvent e) {
				noteColumnAdded(e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void columnRemoved(FlatSetModelEvent e) {
				noteColumnRemoved(e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void beforeColumnRemoved(FlatSetModelEvent e) {
				noteBeforeColumnRemoved(e.getColumn(), e.getColumnInfo());
			}

			@Override
			public void columnPropertyChanged(FlatSetModelEvent e) {
				noteColumnPropertyChanged(e.getType(), e.getColumn(), e
						.getOldValue(), e.getNewValue());
			}
		};
	}
	
	/**
	 * Called when data changed in the model. This method must fire the
	 * suitable event that may invoke the view.
	 * <p>The default implementation calls the {@link #fireDataChanged(Object,
	 * int)} method.
	 * @param object The object.
	 * @param columnIndex The index of the accessed column.
	 * @see ilog.views.chart.datax.flat.set.IlvAbstractFlatSetModel#fireModelEvent
	 */
	public void noteDataChanged(Object object, int columnIndex) {
		fireDataChanged(object, columnIndex);
	}

	/**
	 * Called before data is changed in the model.
	 * <p>The default implementation calls the {@link #fireBeforeDataChange(
	 * Object, int)} method.
	 * @param object The object that is edited.
	 * @param columnIndex The column that is being edited.
	 * @see ilog.views.chart.datax.flat.set.IlvAbstractFlatSetModel#fireModelEvent
	 */
	public void noteBeforeDataChange(Object object, int columnIndex) {
		fireBeforeDataChange(object, columnIndex);
	}

	/**
	 * Called when objects have been added in the model.
	 * <p>The default implementation calls the {@link
	 * #fireObjectsAdded(Object[])} method.
	 * @param objects The newly added objects.
	 * @see #fireObjectsAdded
	 */
	public void noteObjectsAdded(Object[] objects) {
		fireObjectsAdded(objects);
	}

	/**
	 * Called when objects have been removed from the model.
	 * <p>The default implementation calls the {@link
	 * #fireObjectsRemoved(Object[])} method.
	 * @param objects The objects being removed.
	 * @see #fireObjectsRemoved
	 */
	public void noteObjectsRemoved(Object[] objects) {
		fireObjectsRemoved(objects);
	}

	/**
	 * Called before objects are removed from the model.
	 * <p>The default implementation calls the {@link
	 * #fireBeforeObjectsRemoved(Object[])} method.
	 * @param objects The objects being removed.
	 * @see #fireBeforeObjectsRemoved
	 */
	public void noteBeforeObjectsRemoved(Object[] objects) {
		fireBeforeObjectsRemoved(objects);
	}

	/**
	 * Called when a column has been added to the model.
	 * <p>The default implementation calls the {@link
	 * #fireColumnAdded(int,IlvDataColumnInfo)} method.
	 * @param columnIndex The index of the newly added column.
	 * @param info The info of the newly added column.
	 * @see #fireColumnAdded
	 */
	public void noteColumnAdded(int columnIndex, IlvDataColumnInfo info) {
		fireColumnAdded(columnIndex, info);
	}

	/**
	 * Called when a column has been removed from the model.
	 * <p>The default implementation calls the {@link
	 * #fireColumnRemoved(int,IlvDataColumnInfo)} method.
	 * @param columnIndex The index of the removed column.
	 * @param info The info of the removed column.
	 * @see #fireColumnRemoved
	 */
	public void noteColumnRemoved(int columnIndex, IlvDataColumnInfo info) {
		fireColumnRemoved(columnIndex, info);
	}

	/**
	 * Called before a column is removed from the model.
	 * <p>The default implementation calls the {@link
	 * #fireBeforeColumnRemoved(int,IlvDataColumnInfo)} method.
	 * @param columnIndex The index of the column being removed.
	 * @param info The info of the column being removed.
	 * @see #fireBeforeColumnRemoved
	 */
	public void noteBeforeColumnRemoved(int columnIndex, IlvDataColumnInfo info) {
		fireBeforeColumnRemoved(columnIndex, info);
	}

	/**
	 * Called when a column's property has changed.
	 * <p>The default implementation calls the {@link
	 * #fireColumnPropertyChanged(FlatSetModelEvent.Type,int,Object,Object)}
	 * method.
	 * @param columnIndex The index of the column that has been modified.
	 * @param property The property that has been changed.
	 * @param oldValue The old value of the property.
	 * @param newValue The new value of the property.
	 * @see #fireColumnPropertyChanged
	 */
	public void noteColumnPropertyChanged(FlatSetModelEvent.Type property,
			int columnIndex, Object oldValue, Object newValue) {
		fireColumnPropertyChanged(property, columnIndex, oldValue, newValue);
	}

	private void initListener() {
		createListener();
	}

	/**
	 * Creates an empty filter flat set model with an events mask of 0.
	 */
	public IlvFilterFlatSetModel() {
		this(0);
	}

	/**
	 * Creates an empty filter flat set model.
	 * @param eventsMask The mask of events that this model supports.
	 * @see ilog.views.chart.datax.flat.set.IlvFlatSetModel#BEFORE_DATA_CHANGE_MASK
	 * @see ilog.views.chart.datax.flat.set.IlvFlatSetModel#BEFORE_OBJECTS_REMOVED_MASK
	 * @see ilog.views.chart.datax.flat.set.IlvFlatSetModel#BEFORE_COLUMN_REMOVED_MASK
	 */
	public IlvFilterFlatSetModel(int eventsMask) {
		this.eventsMask = eventsMask;
		initListener();
	}

	/**
	 * Creates a filter flat set model using the given flat set model as
	 * parameter.
	 * @param model Flat set model to use as underlying model.
	 */
	public IlvFilterFlatSetModel(IlvFlatSetModel model) {
		this.eventsMask = model != null ? model.getSupportedEventsMask() : 0;
		initListener();
		setFilteredModel(model);
	}

	/**
	 * Returns the model that this model uses as a base.
	 * @return The underlying model.
	 * @see #setFilteredModel
	 */
	public IlvFlatSetModel getFilteredModel() {
		return filteredModel;
	}

	/**
	 * Sets the data model used by that filter model. If already set, the
	 * method notifies the removal of all the objects and columns of the
	 * previous filtered model and the addition of those of the new one. The
	 * notification is done within a batch. If a previous model has been
	 * specified, its listener is removed.
	 * <p>Note that the method throws an <code>IllegalArgumentException</code>
	 * if the specified model does not support all the events defined by the
	 * events mask of this object.
	 * @param model The new filtered model to use.
	 */
	public void setFilteredModel(IlvFlatSetModel model) {
		if (this.filteredModel != model) {
			if (model != null) {
				if ((eventsMask & ~model.getSupportedEventsMask()) != 0) {
					throw new IllegalArgumentException("this model cannot "
							+ "support events mask " + eventsMask + " because "
							+ "the underlying model doesn't");
				}
			}
			startBatch();
			try {
				if (this.filteredModel != null) {
					this.filteredModel
							.removeFlatSetModelListener(forwardingListener);
					if (!this.filteredModel.getObjects().isEmpty()) {
						noteObjectsRemoved(this.filteredModel.getObjects()
								.toArray());
					}
					for (int i = this.filteredModel.getColumnCount() - 1; i >= 0; i--) {
						noteColumnRemoved(i, this.filteredModel.getColumn(i));
					}
				}
				this.filteredModel = model;
				if (this.filteredModel != null) {
					if (!this.filteredModel.getObjects().isEmpty()) {
						noteObjectsAdded(this.filteredModel.getObjects()
								.toArray());
					}
					this.filteredModel.addFlatSetModelListener(forwardingListener);
					for (int i = 0; i < this.filteredModel.getColumnCount(); i++) {
						noteColumnAdded(i, this.filteredModel.getColumn(i));
					}
				}
			} finally {
				endBatch();
			}
		}
	}

	/**
	 * Disposes this model. If a filtered model has been specified by the
	 * <code>{@link #setFilteredModel}</code> method, its listener is removed.
	 */
	public void dispose() {
		if (filteredModel != null) {
			filteredModel.removeFlatSetModelListener(forwardingListener);
			filteredModel = null;
		}
	}

	/**
	 * Removes the listener in the underlying model. Does not call
	 * {@link #dispose}, so this object is still valid.
	 */
	public void disconnect() {
		if (filteredModel != null) {
			filteredModel.removeFlatSetModelListener(forwardingListener);
		}
	}

	/**
	 * Returns a clone of this filter model. The default implementation copies
	 * the references to the filtered model and registers a new forwarding
	 * listener on it.
	 * @return The clone.
	 */
	@Override
	public Object clone() {
		IlvFilterFlatSetModel clone = (IlvFilterFlatSetModel) super.clone();
		clone.initListener();
		clone.filteredModel = filteredModel;
		if (clone.filteredModel != null) {
			clone.filteredModel
					.addFlatSetModelListener(clone.forwardingListener);
		}
		return clone;
	}

}
