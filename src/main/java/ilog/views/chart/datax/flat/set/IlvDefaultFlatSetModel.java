/*
 * Keeps an explicit row of values for each model object in a hash map keyed by that object, while
 * columns that carry a computed storage bypass the map and send reads and writes to that storage.
 * Each setter first probes with doSet false to learn whether the value would change. Only then
 * does it fire BEFORE_DATA_CHANGE, write with doSet true and fire DATA_CHANGED, so unchanged
 * writes emit nothing. Adding and removing objects fires events around the map updates, and
 * inserting or removing columns resizes every row array in place. Callers get a read-only live
 * view of the map's keys, which is rebuilt whenever the map is replaced.
 */
package ilog.views.chart.datax.flat.set;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.internal.storage.IlvColumnStorage;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.internal.IlvComputedColumnStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The default implementation of the IlvFlatSetModel interface. Use this
 * implementation when you need your data to be stored explicitly.
 * 
 */
public class IlvDefaultFlatSetModel extends IlvBasicFlatSetModel implements
		Cloneable {

	/**
	 * Keys are the model objects, matched by equals and hashCode. Each value has one slot per
	 * column, computed columns included, although reads of computed columns never touch their
	 * slot.
	 */
	private HashMap<Object, RowValues> rowValues;

	/**
	 * Live, unmodifiable view of the map's keys, so it reflects adds and removes without copying.
	 * initStorage and clone rebuild it.
	 */
	private transient Collection objectView;

	/**
	 * Per-object array of values indexed by column position; its length is kept equal to the
	 * column count by the column hooks below.
	 */
	static class RowValues implements Cloneable {

		private Object[] values;

		public RowValues(int columnCount) {
			values = new Object[columnCount];
		}

		public Object getValueAt(int columnIndex) {
			return values[columnIndex];
		}

		/**
		 * Compares by reference, not equals, so storing an equal but distinct object still counts
		 * as a change. With doSet false it only reports whether a write would alter the slot.
		 */
		public boolean setValueAt(int columnIndex, Object value, boolean doSet) {
			if (values[columnIndex] != value) {
				if (doSet) {
					values[columnIndex] = value;
				}
				return true;
			}
			return false;
		}

		/**
		 * Compares with Double.equals. A slot holding Double 2.5 given 2.5 reports no change, but
		 * an Integer 3 given 3.0 reports a change because the types differ.
		 */
		public boolean setDoubleAt(int columnIndex, double value, boolean doSet) {
			Object currentValue = values[columnIndex];
			Double newValue = new Double(value);
			if (!newValue.equals(currentValue)) {
				if (doSet) {
					values[columnIndex] = newValue;
				}
				return true;
			}
			return false;
		}

		/**
		 * Opens count null slots at index and shifts later values right. For example, [a,b,c] with
		 * index 1 and count 2 becomes [a,null,null,b,c]. The guards skip empty copies when
		 * inserting at either end.
		 */
		public void addColumnsStorage(int index, int count) {
			Object[] newValues = new Object[values.length + count];
			if (index > 0) {
				System.arraycopy(values, 0, newValues, 0, index);
			}
			if (index < values.length) {
				System.arraycopy(values, index, newValues, index + count,
						values.length - index);
			}
			values = newValues;
		}

		/**
		 * Drops count slots starting at index; for example, [a,b,c,d] with index 1 and count 2
		 * becomes [a,d]. index + count must not exceed the length.
		 */
		public void removeColumnsStorage(int index, int count) {
			Object[] newValues = new Object[values.length - count];
			if (index > 0) {
				System.arraycopy(values, 0, newValues, 0, index);
			}
			if (index + count < values.length) {
				System.arraycopy(values, index + count, newValues, index,
						values.length - count - index);
			}
			values = newValues;
		}

		/**
		 * Copies the array so a cloned model's rows can be written independently; the stored value
		 * objects themselves are shared.
		 */
		@Override
		public Object clone() {
			try {
				RowValues result = (RowValues) super.clone();
				int length = values.length;
				Object[] valuesClone = new Object[length];
				if (length > 0) {
					System.arraycopy(values, 0, valuesClone, 0, length);
				}
				result.values = valuesClone;
				return result;
			} catch (CloneNotSupportedException e) {
				throw new InternalError();
			}
		}

	}

	/**
	 * Every insertion path in this class goes through here, so an override sees each new row.
	 */
	void putRow(Object object, RowValues values) {
		rowValues.put(object, values);
	}

	void releaseRow(Object object) {
		// does nothing, subclasses may override
	}

	/**
	 * releaseRow runs first, so an override can still find the row in the map.
	 */
	final void removeRow(Object object) {
		releaseRow(object);
		rowValues.remove(object);
	}

	@Override
	public Collection getObjects() {
		return objectView;
	}

	@Override
	public Object getValueAt(Object object, int columnIndex) {
		// A column with a storage is served entirely by it. The cast relies on onColumnCreated
		// installing only computed storages.
		IlvColumnStorage columnStorage = columns[columnIndex].storage;
		if (columnStorage != null) {
			return ((IlvComputedColumnStorage) columnStorage)
					.getValueAt(object);
		}
		RowValues values = rowValues.get(object);
		// An unknown object is rejected rather than answered with null, which keeps it distinct
		// from a stored null value.
		if (values == null) {
			throw new IllegalArgumentException("object not contained in model: "
					+ object);
		}
		return values.getValueAt(columnIndex);
	}

	@Override
	public double getDoubleAt(Object object, int columnIndex) {
		IlvColumnStorage columnStorage = columns[columnIndex].storage;
		if (columnStorage != null) {
			return ((IlvComputedColumnStorage) columnStorage).getDoubleAt(object);
		}
		RowValues values = rowValues.get(object);
		if (values == null) {
			throw new IllegalArgumentException("object not contained in model: "
					+ object);
		}
		return convertToDouble(values.getValueAt(columnIndex));
	}

	/**
	 * Returns whether the value differs from the current one. With doSet false nothing is written,
	 * which lets the public setters fire the before-event while the old value is still in place.
	 */
	protected boolean setValueAtInternal(Object value, Object object,
			int columnIndex, boolean doSet) {
		IlvColumnStorage columnStorage = columns[columnIndex].storage;
		if (columnStorage != null) {
			return ((IlvComputedColumnStorage) columnStorage).setValueAt(
					object, value, doSet);
		}
		RowValues values = rowValues.get(object);
		if (values == null) {
			throw new IllegalArgumentException("object not contained in model: "
					+ object);
		}
		return values.setValueAt(columnIndex, value, doSet);
	}

	protected boolean setDoubleAtInternal(double value, Object object,
			int columnIndex, boolean doSet) {
		IlvColumnStorage columnStorage = columns[columnIndex].storage;
		if (columnStorage != null) {
			return ((IlvComputedColumnStorage) columnStorage).setDoubleAt(
					object, value, doSet);
		}
		RowValues values = rowValues.get(object);
		if (values == null) {
			throw new IllegalArgumentException("object not contained in model: "
					+ object);
		}
		return values.setDoubleAt(columnIndex, value, doSet);
	}

	@Override
	boolean shouldSkipFill(int columnIndex) {
		return columns[columnIndex].storage instanceof IlvComputedColumnStorage;
	}

	@Override
	public void setValueAt(Object value, Object object, int columnIndex) {
		// If the probe finds the same reference already stored, nothing is written and no event
		// fires.
		if (setValueAtInternal(value, object, columnIndex, false)) {
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.BEFORE_DATA_CHANGE, object, columnIndex);
			fireModelEvent(event);
			setValueAtInternal(value, object, columnIndex, true);
			event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.DATA_CHANGED, object, columnIndex);
			fireModelEvent(event);
		}
	}

	@Override
	public void setDoubleAt(double value, Object object, int columnIndex) {
		if (setDoubleAtInternal(value, object, columnIndex, false)) {
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.BEFORE_DATA_CHANGE, object, columnIndex);
			fireModelEvent(event);
			setDoubleAtInternal(value, object, columnIndex, true);
			event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.DATA_CHANGED, object, columnIndex);
			fireModelEvent(event);
		}
	}

	@Override
	public int getSupportedEventsMask() {
		// Advertises before-events to listeners. The setters and removal methods here fire
		// BEFORE_DATA_CHANGE and BEFORE_OBJECTS_REMOVED.
		return BEFORE_DATA_CHANGE_MASK | BEFORE_OBJECTS_REMOVED_MASK
				| BEFORE_COLUMN_REMOVED_MASK;
	}

	/**
	 * Makes the model's objects match the collection while keeping the rows and values of objects
	 * present in both. For example, current {a,b} given [b,c] yields removed [a] and added [c],
	 * and b's row survives. contains is called once per existing key.
	 */
	public void setObjects(Collection objects) {
		List removed = new ArrayList();
		Iterator iterator = rowValues.keySet().iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			if (!objects.contains(object)) {
				removed.add(object);
			}
		}
		if (!removed.isEmpty()) {
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, removed
							.toArray());
			// Fired while the removed objects are still readable in the model.
			fireModelEvent(event);
		}
		List added = new ArrayList();
		iterator = objects.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			RowValues existing = rowValues.get(object);
			if (existing == null) {
				// A duplicate in the collection finds the row just put, so it is added once.
				putRow(object, new RowValues(getColumnCount()));
				added.add(object);
			}
		}
		iterator = removed.iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			releaseRow(object);
			rowValues.remove(object);
		}
		// The batch lets listeners receive the added and removed notifications as one series; the
		// map is already updated by then.
		startBatch();
		try {
			if (!added.isEmpty()) {
				FlatSetModelEvent event = new FlatSetModelEvent(
						IlvDefaultFlatSetModel.this,
						FlatSetModelEvent.Type.OBJECTS_ADDED, added.toArray());
				fireModelEvent(event);
			}
			if (!removed.isEmpty()) {
				FlatSetModelEvent event = new FlatSetModelEvent(
						IlvDefaultFlatSetModel.this,
						FlatSetModelEvent.Type.OBJECTS_REMOVED, removed
								.toArray());
				fireModelEvent(event);
			}
		} finally {
			endBatch();
		}
	}

	/**
	 * Does nothing, and fires no event, if the object is already present.
	 */
	public void addObject(Object object) {
		// rowValues could be null
		RowValues existing = rowValues.get(object);
		if (existing == null) {
			putRow(object, new RowValues(getColumnCount()));
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.OBJECTS_ADDED,
					new Object[] { object });
			fireModelEvent(event);
		}
	}

	void addRows(Object[] objects) {
		int length = objects.length;
		if (length == 0) {
			return;
		}
		// All objects are checked before any row is inserted, so a rejected call leaves the map
		// unchanged.
		for (int i = 0; i < length; i++) {
			// rowValues could be null
			RowValues existing = rowValues.get(objects[i]);
			if (existing != null) {
				throw new IllegalArgumentException("object already in the "
						+ "model: " + objects[i]);
			}
		}
		for (int i = 0; i < length; i++) {
			putRow(objects[i], new RowValues(getColumnCount()));
		}
	}

	public void addObjects(Object[] objects) {
		addRows(objects);
		// An empty array returns early in addRows and fires no event here either.
		if (objects.length > 0) {
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.OBJECTS_ADDED, objects);
			fireModelEvent(event);
		}
	}

	public void addObject(Object object, Object[] data) {
		// data must supply exactly one value per column, computed columns included. Values are
		// written straight into the row slots, so for computed columns they are stored but not
		// read back.
		if (data.length != columns.length) {
			throw new IllegalArgumentException(
					"wrong number of columns in data");
		}
		RowValues values = rowValues.get(object);
		if (values != null) {
			FlatSetModelEvent event;
			boolean doSet = false;
			for (int i = 0; i < columns.length; i++) {
				if (values.setValueAt(i, data[i], false)) {
					doSet = true;
				}
			}
			if (doSet) {
				event = new FlatSetModelEvent(
						IlvDefaultFlatSetModel.this,
						FlatSetModelEvent.Type.BEFORE_DATA_CHANGE, object, -1);
				fireModelEvent(event);
				for (int i = 0; i < columns.length; i++) {
					values.setValueAt(i, data[i], true);
				}
				event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
						FlatSetModelEvent.Type.DATA_CHANGED, object, -1);
				fireModelEvent(event);
			}
		} else {
			// add a new object
			values = new RowValues(getColumnCount());
			for (int i = 0; i < columns.length; i++) {
				values.setValueAt(i, data[i], true);
			}
			putRow(object, values);
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.OBJECTS_ADDED,
					new Object[] { object });
			fireModelEvent(event);
		}
	}

	/**
	 * No membership check is made, so the events fire for an absent object too.
	 */
	public void removeObject(Object object) {
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvDefaultFlatSetModel.this,
				FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED,
				new Object[] { object });
		fireModelEvent(event);
		removeRow(object);
		event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
				FlatSetModelEvent.Type.OBJECTS_REMOVED, new Object[] { object });
		fireModelEvent(event);
	}

	void removeRows(Object[] objects) {
		int length = objects.length;
		if (length == 0) {
			return;
		}
		for (int i = 0; i < length; i++) {
			removeRow(objects[i]);
		}
	}

	public void removeObjects(Object[] objects) {
		int length = objects.length;
		if (length == 0) {
			return;
		}
		FlatSetModelEvent event = new FlatSetModelEvent(
				IlvDefaultFlatSetModel.this,
				FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, objects);
		fireModelEvent(event);
		removeRows(objects);
		event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
				FlatSetModelEvent.Type.OBJECTS_REMOVED, objects);
		fireModelEvent(event);
	}

	public void clear() {
		if (!rowValues.isEmpty()) {
			// Snapshot taken before clearing, because the live view would be empty by the time the
			// second event is built.
			Object[] objects = getObjects().toArray();
			FlatSetModelEvent event = new FlatSetModelEvent(
					IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, objects);
			fireModelEvent(event);
			rowValues.clear();
			event = new FlatSetModelEvent(IlvDefaultFlatSetModel.this,
					FlatSetModelEvent.Type.OBJECTS_REMOVED, objects);
			fireModelEvent(event);
		}
	}

	@Override
	void onColumnCreated(Column column) {
		IlvDataColumnInfo info = column.info;
		if (info instanceof IlvComputedColumnInfo) {
			column.storage = new IlvComputedColumnStorage(this,
					(IlvComputedColumnInfo) info);
		}
	}

	@Override
	void onColumnsInserted(int index, int count) {
		// rowValues is still null while a superclass constructor runs, because initStorage is
		// called only after super(...) returns.
		if (rowValues != null) {
			Iterator iterator = rowValues.values().iterator();
			while (iterator.hasNext()) {
				Object object = iterator.next();
				((RowValues) object).addColumnsStorage(index, count);
			}
		}
	}

	@Override
	void onColumnsRemoved(int index, int count) {
		Iterator iterator = rowValues.values().iterator();
		while (iterator.hasNext()) {
			Object object = iterator.next();
			((RowValues) object).removeColumnsStorage(index, count);
		}
	}

	/**
	 * The view must be recreated whenever the map is replaced, otherwise it would show the old
	 * map's keys.
	 */
	private void initStorage() {
		rowValues = new HashMap();
		objectView = Collections.unmodifiableCollection(rowValues.keySet());
	}

	/**
	 * Constructs an empty flat set model.
	 */
	public IlvDefaultFlatSetModel() {
		initStorage();
	}

	/**
	 * Constructs a flat set model with the specified number of columns.
	 * @param columnCount The number of columns in the model.
	 */
	public IlvDefaultFlatSetModel(int columnCount) {
		super(columnCount);
		initStorage();
	}

	/**
	 * Constructs a flat set model with a specified array of column info.
	 * @param columns The column information.
	 */
	public IlvDefaultFlatSetModel(IlvDataColumnInfo[] columns) {
		super(columns);
		initStorage();
	}

	/**
	 * Constructs a flat set model with a collection of expected objects and the
	 * specified array of column info.
	 * @param objects A collection of objects.
	 * @param columns The column information.
	 */
	public IlvDefaultFlatSetModel(Collection objects,
			IlvDataColumnInfo[] columns) {
		super(columns);
		initStorage();
		// Creates an empty row for each distinct object and fires OBJECTS_ADDED once if any were
		// added.
		setObjects(objects);
	}

	/**
	 * Disposes this model.
	 */
	@Override
	public void dispose() {
		super.dispose();
		// After this, getObjects returns null.
		if (rowValues != null) {
			rowValues = null;
			objectView = null;
		}
	}

	/**
	 * Returns a clone of this model.
	 */
	@Override
	public Object clone() {
		// super.clone shares the map reference. The map is therefore cloned shallowly, each row is
		// then cloned, and finally the view is rebuilt over the new key set. The keys stay shared
		// with the original.
		IlvDefaultFlatSetModel clone = (IlvDefaultFlatSetModel) super.clone();
		clone.rowValues = (HashMap) rowValues.clone();
		Iterator iterator = clone.rowValues.entrySet().iterator();
		while (iterator.hasNext()) {
			Object element = iterator.next();
			Map.Entry entry = (Map.Entry) element;
			entry.setValue(((RowValues) entry.getValue()).clone());
		}
		clone.objectView = Collections.unmodifiableCollection(clone.rowValues
				.keySet());
		return clone;
	}
}
