package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvAbstractFlatSetModel;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.util.event.IlvEventType;

import java.util.Collection;

/**
 * An adapter from an IlvFlatListModel to an IlvFlatSetModel.
 * This class forwards the methods and relays the model events of the wrapped
 * IlvFlatListModel in order to implement the IlvFlatSetModel API.
 */
@SuppressWarnings("serial")
public class IlvFlatListToFlatSetModel
	extends IlvAbstractFlatSetModel
{
	private final int eventsMask;
	private IlvFlatListModel source;
	private FlatListModelListener sourceListener;

	/**
	 * Returns the objects of the wrapped list model.
	 * @return The collection of objects
	 */
	public Collection getObjects() {
		return source.getObjects();
	}

	/**
	 * @return The column count of the wrapped list model.
	 */
	public int getColumnCount() {
		return source.getColumnCount();
	}

	public Object getValueAt(Object object, int column) {
		return source.getValueAt(object, column);
	}

	public void setValueAt(Object value, Object object, int column) {
		source.setValueAt(value, object, column);
	}

	public double getDoubleAt(Object object, int column) {
		return source.getDoubleAt(object, column);
	}

	public void setDoubleAt(double value, Object object, int column) {
		source.setDoubleAt(value, object, column);
	}

	public IlvDataColumnInfo getColumn(int index) {
		return source.getColumn(index);
	}

	/**
	 * Returns the bit mask representing the 
	 * data set model_event types supported by this model.
	 * @return The bit mask representing the data set model_event types supported by this model.
	 */
	public int getSupportedEventsMask() {
		return eventsMask;
	}
    

	private void createListener() {
		sourceListener = new FlatListModelListener() {
			
			public void eventSeriesBegin() {
				startBatch();
			}

			public void eventSeriesEnd() {
				endBatch();
			}

			public void dataChanged(FlatListModelEvent event) {
				relayDataChanged(event.getObject(), event.getColumn());
			}
			

			public void beforeDataChange(FlatListModelEvent event) {
				relayBeforeDataChange(event.getObject(), event.getColumn());
			}
			
			public void objectsAdded(FlatListModelEvent event) {
				relayObjectsAdded(event.getObjects());
			}

			public void objectsRemoved(FlatListModelEvent event) {
				relayObjectsRemoved(event.getObjects());
			}

			public void beforeObjectsRemoved(FlatListModelEvent event) {
				relayBeforeObjectsRemoved(event.getObjects());
			}

			public void columnAdded(FlatListModelEvent event) {
				relayColumnAdded(event.getColumn(), event.getColumnInfo());
			}

			public void columnRemoved(FlatListModelEvent event) {
				relayColumnRemoved(event.getColumn(), event.getColumnInfo());
			}			

			public void beforeColumnRemoved(FlatListModelEvent event) {
				relayBeforeColumnRemoved(event.getColumn(), event.getColumnInfo());
			}

			public void columnPropertyChanged(FlatListModelEvent event) {
				relayColumnPropertyChanged(event.getType(), event.getColumn(), 
						event.getOldValue(), event.getNewValue());
			}			

		};
	}
	
	void relayDataChanged(Object object, int column) {
		fireModelEvent(new FlatSetModelEvent(this,
		                                     FlatSetModelEvent.Type.DATA_CHANGED,
		                                     object, column));
	}
	
	void relayBeforeDataChange(Object object, int column) {
		if ((getSupportedEventsMask() & 1) != 0) {
			fireModelEvent(new FlatSetModelEvent(this, FlatSetModelEvent.Type.BEFORE_DATA_CHANGE, 
			                                     object, column));
		}		                                 
	}
	
	void relayObjectsAdded(Object[] objects) {
		fireModelEvent(new FlatSetModelEvent(
		                                     this, 
		                                     FlatSetModelEvent.Type.OBJECTS_ADDED, 
		                                     objects));
	}

	void relayObjectsRemoved(Object[] objects) {
		fireModelEvent(new FlatSetModelEvent(
		                                     this, 
		                                     FlatSetModelEvent.Type.OBJECTS_REMOVED, 
		                                     objects));
	}
	

	void relayBeforeObjectsRemoved(Object[] objects) {
		if ((getSupportedEventsMask() & 2) != 0) {
			fireModelEvent(new FlatSetModelEvent(
			                                     this, 
			                                     FlatSetModelEvent.Type.BEFORE_OBJECTS_REMOVED, 
			                                     objects));
		}		
	}

	void relayColumnAdded(int index, IlvDataColumnInfo info) {
		fireModelEvent(new FlatSetModelEvent(
		                                     this,
		                                     FlatSetModelEvent.Type.COLUMN_ADDED,
		                                     index, info));
	}

	void relayColumnRemoved(int index, IlvDataColumnInfo info) {
		fireModelEvent(new FlatSetModelEvent(
		                                     this,
		                                     FlatSetModelEvent.Type.COLUMN_REMOVED,
		                                     index, info));
	}
	

	void relayBeforeColumnRemoved(int index, IlvDataColumnInfo info) {
		if ((getSupportedEventsMask() & 8) != 0) {
			fireModelEvent(new FlatSetModelEvent(
			                                     this,
			                                     FlatSetModelEvent.Type.BEFORE_COLUMN_REMOVED, 
			                                     index, info));
		}			
	}

	void relayColumnPropertyChanged(FlatListModelEvent.Type flatListType, int column, 
									Object oldValue, Object newValue)
	{
		FlatSetModelEvent.Type flatSetType;
		if (flatListType == FlatListModelEvent.Type.EMPTY_VALUE_CHANGED) {
			flatSetType = FlatSetModelEvent.Type.EMPTY_VALUE_CHANGED;
		} else if (flatListType == FlatListModelEvent.Type.ENUMERATED_CHANGED) {
			flatSetType = FlatSetModelEvent.Type.ENUMERATED_CHANGED;
		} else if (flatListType == FlatListModelEvent.Type.ENUM_VALUES_CHANGED) {
			flatSetType = FlatSetModelEvent.Type.ENUM_VALUES_CHANGED;
		} else if (flatListType == FlatListModelEvent.Type.MIN_VALUE_CHANGED) {
			flatSetType = FlatSetModelEvent.Type.MIN_VALUE_CHANGED;
		} else if (flatListType == FlatListModelEvent.Type.MAX_VALUE_CHANGED) {
			flatSetType = FlatSetModelEvent.Type.MAX_VALUE_CHANGED;
		} else {
			flatSetType = new FlatSetModelEvent.Type.ColumnPropertyChangeType(
                ((IlvEventType)flatListType).getName(),
                ((FlatListModelEvent.Type.ColumnPropertyChangeType)flatListType).getPropertyName());
		}
		fireModelEvent(new FlatSetModelEvent(
		                                     this,
		                                     flatSetType,
		                                     column, oldValue, newValue));
	}

	private void attachListener() {
		createListener();
		source.addFlatListModelListener(sourceListener);
	}	
	
	/**
	 * Constructor.
	 * Creates a model that wraps around a list model with all the supported model_event types active.
	 * @param model The model to wrap
	 */
	public IlvFlatListToFlatSetModel(IlvFlatListModel model) {		
		this(model, 11);
	}	

	/**
	 * Constructor.
	 * Creates a model that wraps around a list model and filters the supported events
	 * according to <code>supportedEventsMask</code>.
	 * @param model The model to wrap
	 * @param supportedEventsMask A mask of the event types to support
	 */
	public IlvFlatListToFlatSetModel(IlvFlatListModel model, int supportedEventsMask) {		
		int sourceMask = model.getSupportedEventsMask();
		eventsMask = (((sourceMask & 1) != 0?1:0)
					  |((sourceMask & 2) != 0?2:0)
					  |((sourceMask & 8) != 0?8:0))
					  &supportedEventsMask;
		this.source = model;
		attachListener();
	}
	
	/**
	 * Disposes this model and detaches it as a listener on the wrapped list model.
	 */
	public void dispose() {
		if (source != null) {
			source.removeFlatListModelListener(sourceListener);
			sourceListener = null;
			source = null;			
		}
	}

	/**
	 * Disconnects this model from its source.
	 */
	public void disconnect() {
		source.removeFlatListModelListener(sourceListener);
	}
    
	/**
	 * Clones the model.
	 * @return The clone of the model.
	 */
	public Object clone() {
		IlvFlatListToFlatSetModel result = (IlvFlatListToFlatSetModel)super.clone();
		result.source = source;
		result.attachListener();
		return result;
	}
}
