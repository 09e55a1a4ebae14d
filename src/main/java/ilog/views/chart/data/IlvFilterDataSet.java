package ilog.views.chart.data;

import ilog.views.chart.IlvDataInterval;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;

import java.io.Serializable;

/**
 * A data set that wraps another data set. By default, all data queries and
 * modifications are forwarded to the wrapped data set, and the events of the
 * wrapped data set are relayed to the listeners of this data set.
 *
 * @see IlvDataSet
 */
public class IlvFilterDataSet extends IlvAbstractDataSet implements Cloneable{
    /**
     * The <code>DataSet</code> actually represented.
     */
    private IlvDataSet filteredDataSet;

    /**
     * An optional name for the filter. Will default to the name of the
     * <code>filteredDataSet</code> if null.
     */
    private String filterName;

    /**
     * The listener to the contents of the filtered data set. The listener will
     * be updated in clone.
     */
    private DataSetListener contentsListener;

    /**
     * Returns the number of data points in the data set.
     * 
     * @return The number of data points in the data set.
     */
    public int getDataCount() { return filteredDataSet.getDataCount(); }

    /**
     * Returns the X coordinate of the data point of index
     * <code>&lt;index&gt;</code>.
     * 
     * @param index
     *            The index of the queried point in the data set.
     * @return The X coordinate of the data point of index
     *         <code>&lt;index&gt;</code>.
     * @see #setData
     */
    public double getXData(int index) { return filteredDataSet.getXData(index); }

    /**
     * Returns the Y coordinate of the data point of index
     * <code>&lt;index&gt;</code>.
     * 
     * @param index
     *            The index of the queried point in the data set.
     * @return The Y coordinate of the data point of index
     *         <code>&lt;index&gt;</code>.
     * @see #setData
     */
    public double getYData(int index) { return filteredDataSet.getYData(index); }

    /**
     * Sets the X and Y values of the data point of index
     * <code>&lt;index&gt;</code>.
     * 
     * @param index
     *            The index of the point in the data set to initialize.
     * @param x
     *            The X coordinate of new value.
     * @param y
     *            The Y coordinate of new value.
     * @see #getXData
     * @see #getYData
     */
    public void setData(int index,
                        double x,
                        double y) { filteredDataSet.setData(index, x, y); }

    /**
     * Adds a new data point at the end of the filtered data set.
     * 
     * @param x
     *            The X coordinate of new value.
     * @param y
     *            The Y coordinate of new value.
     */
    public void addData(double x, double y) { filteredDataSet.addData(x, y); }

    /**
     * Returns the label of the data point indexed by <code>&lt;index&gt;</code>,
     * as given by the filtered data set.
     * 
     * @param index
     *            The index of the queried point in the data set.
     * @return The label of the data point.
     * @see #setData
     */
    public String getDataLabel(int index) { return filteredDataSet.getDataLabel(index); }

    /**
     * Returns <code>true</code> if data (such as values and labels) can be
     * modified by setData() and addData() methods; <code>false</code>,
     * otherwise. This class returns the value of the filtered data set.
     * 
     * @return whether or not the data is editable
     */
    public boolean isEditable() { return filteredDataSet.isEditable(); }

    public Double getUndefValue() { return filteredDataSet.getUndefValue(); }

    /**
     * Returns the range of the X values of the points in this data set.
     * 
     * @param result
     *            A data interval object that is reused to avoid the creation of
     *            a new object. May be <code>null</code>.
     * @return The range of the X values of the points in this data set.
     * @see IlvDataInterval
     */
    public IlvDataInterval getXRange(IlvDataInterval result) { return filteredDataSet.getXRange(result); }

    /**
     * Returns the range of the Y values of the points in this data set.
     * 
     * @param result
     *            A data interval object that is reused to avoid the creation of
     *            a new object. May be <code>null</code>.
     * @return The range of the Y values of the points in this data set.
     * @see IlvDataInterval
     */
    public IlvDataInterval getYRange(IlvDataInterval result) { return filteredDataSet.getYRange(result); }

    /**
     * Whether the data point X values are sorted in the storing order. This
     * method should return <code>true</code> only if this data set guarantees
     * that all the data points are stored sorted by increasing X values and if
     * a data point modification does not break this rule.
     * 
     * @return <code>true</code> if data point X values are sorted, false
     *         otherwise
     */
    public boolean isXValuesSorted() {
        return filteredDataSet.isXValuesSorted();
    }

    private void createListener() {
        contentsListener = new MyDataSetListener() ;
    }

    /**
     * This method is called to indicate that a block of modifications starts.
     * 
     * @see #noteBatchEnd
     */
    public void noteBatchBegin() { startBatch(); }

    /**
     * This method is called to indicate that a block of modifications ends.
     * 
     * @see #noteBatchBegin
     */
    public void noteBatchEnd() { endBatch(); }

    /**
     * Call this method to indicate that the points from
     * <code>&lt;firstIdx&gt;</code> to <code>&lt;lastIdx&gt;
     * </code> are about to change. This method will notify "before data change"
     * events to all data set listeners.
     * 
     * @param firstIdx
     *            The first index of the data set concerned by the change.
     * @param lastIdx 
     *            The last index.
     * @see #noteDataChanged
     * @see #noteAfterDataChanged
     */
    public void noteBeforeDataChanged(int firstIdx,
                                      int lastIdx) {
        // 1: before data changed
        fireDataChangedEvent(firstIdx, lastIdx, 1);
    }

    /**
     * Call this method to indicate that some data might have
     * changed on the defined interval. This method will notify "data changed"
     * events to all data set listeners.
     * 
     * @param firstIdx
     *            The first index of the points that might have changed.
     * @param lastIdx 
     *            The last index.
     * @see #noteBeforeDataChanged
     * @see #noteAfterDataChanged
     */
    public void noteDataChanged(int firstIdx,
                                int lastIdx) {
        // 3: data changed
        fireDataChangedEvent(firstIdx, lastIdx, 3);
    }

    /**
     * Call this method to indicate that the points from
     * <code>&lt;firstIdx&gt;</code> to <code>&lt;lastIdx&gt;
     * </code> have changed, so the data set listeners can be notified of the
     * change. This method will notify "after data change" events to all data
     * set listeners.
     * 
     * @param firstIdx
     *            The first index of the data set concerned by the change.
     * @param lastIdx 
     *            The last index.
     * @see #noteBeforeDataChanged
     * @see #noteDataChanged
     */
    public void noteAfterDataChanged(int firstIdx,
                                     int lastIdx) {
        // 2: after data changed
        fireDataChangedEvent(firstIdx, lastIdx, 2);
    }

    /**
     * Call this method to indicate that the points from
     * <code>&lt;firstIdx&gt;</code> to <code>&lt;lastIdx&gt;
     * </code> have been added to the data set, so the data set listeners can be
     * notified of the change. This method will notify "data added"
     * events to all data set listeners.
     * 
     * @param firstIdx
     *            The first index of the data set concerned by the change.
     * @param lastIdx 
     *            The last index.
     * @see #noteBeforeDataChanged
     * @see #noteDataChanged
     */
    public void noteDataAdded(int firstIdx,
                              int lastIdx) {
        fireDataAddedEvent(firstIdx, lastIdx);
    }

    /**
     * Call this method to indicate that the labels of the points from
     * <code>&lt;firstIdx&gt;</code> to <code>&lt;lastIdx&gt;
     * </code> have changed, so the data set listeners can be
     * notified of the change. This method will notify "data label changed" events to all data set listeners.
     * 
     * @param firstIdx
     *            The first index of the data set concerned by the change.
     * @param lastIdx 
     *            The last index.
     * @see #noteBeforeDataChanged
     * @see #noteDataChanged
     */
    public void noteDataLabelChanged(int firstIdx,
                                     int lastIdx) {
        // 5: data label changed
        fireDataChangedEvent(firstIdx, lastIdx, 5);
    }

    /**
     * Call this method to indicate that a full update of the data set shall be
     * performed. Data listeners will be notified of this event.
     */
    public void noteFullUpdate() { fireDataSetContentsEvent(new DataSetContentsEvent(this)); }

    /**
     * Called by the listener objects when a property of the filtered data set is changed.
     * This implementation does nothing.
     * @param propertyName The property name
     * @param value        The old value of the property
     * @param newValue     The new property value
     */
    public void noteDataSetPropertyChanged(String propertyName, Object value, Object newValue) {
    	
    }
    
    /**
     * Initializes the listener of this object.
     */
    private void init() {
        createListener();
    }

    /**
     * Constructs a new <code>IlvFilterDataSet</code> object without a filtered data set.
     */
    public IlvFilterDataSet() { init(); }

    /**
     * Constructs a new filter object.
     * 
     * @param dataSet The wrapped data set.
     */
    public IlvFilterDataSet(IlvDataSet dataSet) {
        init();
        setFilteredDataSet(dataSet);
    }

    /**
     * Returns the name of the data set.
     * 
     * @return The name of the data set.
     * @see #setName
     */
    public String getName() { return super.getName(); }

    /**
     * Sets the name of the data set.
     * @param name
     *            The name of the filter. The name of the filtered data set will
     *            be used if the name is <code>null</code>.
     * @see #getName
     */
    public void setName(String name) {
    
        filterName = name;        	
        super.setName(
        		filterName!=null?filterName:(filteredDataSet!=null?filteredDataSet.getName():null));
        		
    }


    /**
     * Gets the unique wrapped data set represented
     * by this filter.
     * 
     * @return The unique data set represented by this filter
     * @see #setFilteredDataSet
     */
    public IlvDataSet getFilteredDataSet() { return filteredDataSet; }

    /**
     * Sets the unique wrapped data set.
     * 
     * @param dataSet The data set.
     * @see #getFilteredDataSet
     */
    public void setFilteredDataSet(IlvDataSet dataSet) {

    	if (filteredDataSet!=dataSet) {
    		attachFilteredDataSet(dataSet);   		
    	    fireDataSetContentsEvent(new DataSetContentsEvent(this));    	   
    	}
    }
    
    /**
     * Attaches this filter to a new filtered data set. This method does not 
     * generate any event.
     * @param dataSet The new data set represented by this filter
     */
    void attachFilteredDataSet(IlvDataSet dataSet) {
    	if (filteredDataSet!=null) {
    		filteredDataSet.removeDataSetListener(contentsListener);
    	}
    	filteredDataSet = dataSet;
    	if (filteredDataSet!=null) {
    		filteredDataSet.addDataSetListener(contentsListener);
    	}    	
    	if (filterName==null) {
    		super.setName(filteredDataSet!=null?filteredDataSet.getName():null);
    	}    	
    }

    /**
     * Detaches this filter from the filtered data set and releases it.
     */
    public void dispose() {
        if (filteredDataSet!=null) {
            filteredDataSet.removeDataSetListener(contentsListener);      
            filteredDataSet = null;
        }       
    }

    /**
     * Notifies this object that the charts and the data set are not connected.
     */
    public void disconnect() {
        if (filteredDataSet!=null) {
        	filteredDataSet.removeDataSetListener(contentsListener);
        }
    }

    /**
     * Clones this data set. The clone listens to the same filtered data set.
     */
    public Object clone() {
        IlvFilterDataSet ds = null;
        try {
            ds = (IlvFilterDataSet) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
        ds.init();
        ds.filteredDataSet = filteredDataSet;
        if (ds.filteredDataSet!=null) {
        	ds.filteredDataSet.addDataSetListener(ds.contentsListener);
        }
        return ds;
    }

    private class MyDataSetListener implements DataSetListener, Serializable {

    	public void dataSetContentsChanged(DataSetContentsEvent event) {
    		switch (event.getType()) {
    		case -2:
    			noteBatchBegin();
    			break;
    		case -1:
    			noteBatchEnd();
    			break;
    		case 1:
    			noteBeforeDataChanged(event.getFirstIdx(), event.getLastIdx());
    			break;
    		case 2:
    			noteAfterDataChanged(event.getFirstIdx(), event.getLastIdx());
    			break;
    		case 3:
    			noteDataChanged(event.getFirstIdx(), event.getLastIdx());            
    			break;
    		case 4:
    			noteDataAdded(event.getFirstIdx(), event.getLastIdx());
    			break;
    		case 5:
    			noteDataLabelChanged(event.getFirstIdx(), event.getLastIdx());
    			break;
    		case 6:
    			noteFullUpdate();
    			break;
    		default:
    			break;
    		}
    	}

    	public void dataSetPropertyChanged(DataSetPropertyEvent event) {
    		noteDataSetPropertyChanged(event.getPropertyName(), event.getOldValue(), event.getNewValue());
    	}
    }
}
