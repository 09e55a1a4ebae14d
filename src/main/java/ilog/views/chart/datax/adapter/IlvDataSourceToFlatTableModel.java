/*
 * Presents a chart data source as a flat table in which each data set owns a block of two columns
 * (X, Y), or three (X, Y, label) when labels are included. A column index maps to data set column
 * / columnsPerDataSet and to field column % columnsPerDataSet, and the row count is the length of
 * the longest data set. Listeners on the source and on each data set turn data set changes and
 * data set additions or removals into batched flat table events. knownRowCount holds the last row
 * count announced, so row additions and removals are derived by comparison. The column layout
 * follows the data source only; direct column edits are rejected.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.table.IlvBasicFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.util.convert.IlvConvert;
import ilog.views.util.convert.IlvConvertException;

/**
 * This class enables the display, as a flat table, of models that implement the
 * {@link ilog.views.chart.data.IlvDataSource IlvDataSource} interface.
 * The number of columns in the underlying data set is
 * 2 * {@link ilog.views.chart.data.IlvDataSource#getDataSetCount() numberOfDataSets}
 * or
 * 3 * {@link ilog.views.chart.data.IlvDataSource#getDataSetCount() numberOfDataSets}
 * if data labels are included.<br>
 *
 * Constructed with a {@link ilog.views.chart.data.IlvDataSource IlvDataSource}, an
 * {@link IlvDataSourceToFlatTableModel IlvDataSourceToFlatTableModel},
 * registers listeners to any dataset contained in the data source and to
 * the data source itself so as to forwards notifications of data changes to any
 * registered model listeners.
 *
 */
public class IlvDataSourceToFlatTableModel
        extends IlvBasicFlatTableModel {

    /**
     * Set by the constructor or clone and cleared by dispose; every accessor reads through it.
     */
    private IlvDataSource dataSource;
    private boolean includingLabels;
    /**
     * Either 2 or 3, fixed by initializeState; it is the divisor and modulus of the
     * column-to-data-set mapping.
     */
    private int columnsPerDataSet;
    /**
     * Row count last reported to table listeners; compared with getRowCount to decide whether
     * ROWS_ADDED or ROWS_REMOVED must be fired.
     */
    private int knownRowCount;
    /**
     * Greater than zero while setValueAtInternal or setDoubleAtInternal is writing, which stops
     * the data set listener from forwarding content, append and label events that the write itself
     * causes.
     */
    int updateDepth;

    /**
     * Created fresh by resetState and registered on every data set of the source, including ones
     * added later.
     */
    private DataSetListener dataSetListener;
    private DataSourceListener dataSourceListener;

    /**
     * Takes the maximum data count over all data sets, so counts 3 and 5 give 5 rows, and a source
     * with no data sets gives 0.
     */
    @Override
    public int getRowCount() {
        int rows = 0;
        int n = dataSource.getDataSetCount();
        for (int i = 0; i < n; i++) {
            int c = dataSource.getDataSet(i).getDataCount();
            if (rows < c) {
                rows = c;
            }
        }
        return rows;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // With labels, column 7 reads data set 7 / 3 = 2 and field 7 % 3 = 1, its Y value.
        IlvDataSet ds = dataSource.getDataSet(col / columnsPerDataSet);
        // Rows past the end of this data set exist only because a longer data set sets the row
        // count, so they read as empty.
        if (row < ds.getDataCount()) {
            double d;
            switch (col % columnsPerDataSet) {
                case 0:
                    d = ds.getXData(row);
                    break;
                case 1: {
                    d = ds.getYData(row);
                    Double undefValue = ds.getUndefValue();
                    // A Y equal to the data set's undefined value, or NaN, is shown as an empty
                    // cell; X values are returned as they are, even when NaN.
                    if ((undefValue != null && d == undefValue) || Double.isNaN(d)) {
                        return null;
                    }
                    break;
                }
                case 2: {
                    return ds.getDataLabel(row);
                }
                default: {
                    return null;
                }
            }
            return new Double(d);
        } else {
            return null;
        }
    }

    /**
     * Uses the same mapping as getValueAt, but a stored NaN Y is returned unchanged, only the
     * undefined value is turned into NaN, and the label field yields NaN.
     */
    @Override
    public double getDoubleAt(int row, int col) {
        IlvDataSet ds = dataSource.getDataSet(col / columnsPerDataSet);
        double d;
        if (row < ds.getDataCount()) {
            switch (col % columnsPerDataSet) {
                case 0:
                    d = ds.getXData(row);
                    break;
                case 1: {
                    d = ds.getYData(row);
                    Double undefValue = ds.getUndefValue();
                    if ((undefValue != null && d == undefValue)) {
                        return Double.NaN;
                    }
                    break;
                }
                default: {
                    return Double.NaN;
                }
            }
            return d;
        } else {
            return Double.NaN;
        }
    }

    /**
     * Null and strings pass through; other objects go through IlvConvert, falling back to toString
     * when that conversion fails.
     */
    private static String toLabelString(Object obj) {
        if (obj == null || obj instanceof String) {
            return (String) obj;
        } else {
            try {
                return IlvConvert.convertToString(obj);
            } catch (IlvConvertException e) {
                return obj.toString();
            }
        }
    }

    /**
     * When fireEvent is false nothing is written; true is returned in either case.
     */
    @Override
    protected boolean setValueAtInternal(Object aValue, int rowIndex, int columnIndex, boolean fireEvent) {
        if (fireEvent) {
            // Raising the counter stops the data set events produced by this write from being
            // forwarded as well; the finally block restores it even if a write throws.
            updateDepth++;
            try {
                IlvDataSet ds = dataSource.getDataSet(columnIndex / columnsPerDataSet);
                // Pads the data set so the row exists: writing row 5 into a set with 3 points
                // appends (NaN, NaN) points at rows 3, 4 and 5, then sets row 5.
                while (rowIndex >= ds.getDataCount()) {
                    ds.addData(Double.NaN, Double.NaN);
                }
                switch (columnIndex % columnsPerDataSet) {
                    case 0:
                        // Only the addressed coordinate is replaced; the other one is read back
                        // and written unchanged.
                        ds.setData(rowIndex, convertToDouble(aValue), ds.getYData(rowIndex));
                        break;
                    case 1:
                        ds.setData(rowIndex, ds.getXData(rowIndex), convertToDouble(aValue));
                        break;
                    case 2:
                        // Labels can be stored only in an IlvDefaultDataSet; for other data set
                        // types the label value is dropped.
                        if (ds instanceof IlvDefaultDataSet) {
                            ((IlvDefaultDataSet) ds).setDataLabel(rowIndex, toLabelString(aValue));
                        }
                        break;
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    /**
     * Same padding and suppression as setValueAtInternal, but a write to the label field changes
     * nothing.
     */
    @Override
    protected boolean setDoubleAtInternal(double aValue, int rowIndex, int columnIndex,
                                          boolean fireEvent) {
        if (fireEvent) {
            updateDepth++;
            try {
                IlvDataSet ds = dataSource.getDataSet(columnIndex / columnsPerDataSet);
                while (rowIndex >= ds.getDataCount()) {
                    ds.addData(Double.NaN, Double.NaN);
                }
                switch (columnIndex % columnsPerDataSet) {
                    case 0:
                        ds.setData(rowIndex, aValue, ds.getYData(rowIndex));
                        break;
                    case 1:
                        ds.setData(rowIndex, ds.getXData(rowIndex), aValue);
                        break;
                }
            } finally {
                updateDepth--;
            }
        }
        return true;
    }

    /**
     * No column is derived; each one reads straight from a data set.
     */
    @Override
    protected boolean isColumnComputed(int columnIndex) {
        return false;
    }

    /**
     * Same writes as setValueAtInternal without touching updateDepth, so the resulting data set
     * events reach table listeners through the data set listener.
     */
    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        IlvDataSet ds = dataSource.getDataSet(columnIndex / columnsPerDataSet);
        while (rowIndex >= ds.getDataCount()) {
            ds.addData(Double.NaN, Double.NaN);
        }
        switch (columnIndex % columnsPerDataSet) {
            case 0:
                ds.setData(rowIndex, convertToDouble(aValue), ds.getYData(rowIndex));
                break;
            case 1:
                ds.setData(rowIndex, ds.getXData(rowIndex), convertToDouble(aValue));
                break;
            case 2:
                if (ds instanceof IlvDefaultDataSet) {
                    ((IlvDefaultDataSet) ds).setDataLabel(rowIndex, toLabelString(aValue));
                }
                break;
        }
    }

    /**
     * Padded like setValueAt; a write to the label field only pads the data set and changes no
     * value.
     */
    @Override
    public void setDoubleAt(double aValue, int rowIndex, int columnIndex) {
        IlvDataSet ds = dataSource.getDataSet(columnIndex / columnsPerDataSet);
        while (rowIndex >= ds.getDataCount()) {
            ds.addData(Double.NaN, Double.NaN);
        }
        switch (columnIndex % columnsPerDataSet) {
            case 0:
                ds.setData(rowIndex, aValue, ds.getYData(rowIndex));
                break;
            case 1:
                ds.setData(rowIndex, ds.getXData(rowIndex), aValue);
                break;
        }
    }

    @Override
    public int getSupportedEventsMask() {
        return 0;
    }

    /**
     * Builds a new listener instance, so a clone does not share the original's registration. Event
     * types -2 and -1 open and close a table batch, 2 and 3 become content changes, 4 an append, 5
     * a label change and 6 a full data set refresh.
     */
    private void resetState() {
        dataSetListener = new DataSetListener() {
            @Override
            public void dataSetContentsChanged(DataSetContentsEvent event) {
                switch (event.getType()) {
                    case -2: {
                        openBatch();
                        break;
                    }
                    case -1: {
                        closeBatch();
                        break;
                    }
                    case 2:
                    case 3: {
                        // Skipped while an internal write is running.
                        if (updateDepth == 0) {
                            fireContentsChanged(event.getDataSet(), event.getFirstIdx(), event.getLastIdx());
                        }
                        break;
                    }
                    case 4: {
                        if (updateDepth == 0) {
                            fireDataAppended(event.getDataSet(), event.getFirstIdx(), event.getLastIdx());
                        }
                        break;
                    }
                    case 5: {
                        if (updateDepth == 0) {
                            fireLabelsChanged(event.getDataSet(), event.getFirstIdx(), event.getLastIdx());
                        }
                        break;
                    }
                    case 6: {
                        // Not gated by updateDepth, so a full refresh is forwarded even during an
                        // internal write.
                        fireDataSetChanged(event.getDataSet());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

            @Override
            public void dataSetPropertyChanged(DataSetPropertyEvent event) {
            }
        };
    }

    /**
     * openBatch and closeBatch map data set batch markers onto the inherited batch calls, so
     * nested batches from several data sets combine.
     */
    private void openBatch() {
        startBatch();
    }

    private void closeBatch() {
        endBatch();
    }

    /**
     * Compares by identity; -1 means the data set is no longer in the source, in which case the
     * fire methods send nothing.
     */
    private int indexOfDataSet(IlvDataSet ds) {
        int count = dataSource.getDataSetCount();
        for (int i = 0; i < count; i++) {
            if (dataSource.getDataSet(i) == ds) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends one DATA_CHANGED event per column of the data set's block, grouped in a batch. With
     * labels, rows 2..4 of data set 1 become events on columns 3, 4 and 5; an empty range sends
     * nothing.
     */
    private void fireContentsChanged(IlvDataSet ds, int firstIdx, int lastIdx) {
        if (firstIdx <= lastIdx) {
            int dataSetIdx = indexOfDataSet(ds);
            if (dataSetIdx >= 0) {
                startBatch();
                try {
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.DATA_CHANGED,
                            firstIdx, lastIdx, columnsPerDataSet * dataSetIdx));
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.DATA_CHANGED,
                            firstIdx, lastIdx, columnsPerDataSet * dataSetIdx + 1));
                    if (columnsPerDataSet > 2) {
                        fireModelEvent(new FlatTableModelEvent(this,
                                FlatTableModelEvent.Type.DATA_CHANGED,
                                firstIdx, lastIdx, columnsPerDataSet * dataSetIdx + 2));
                    }
                } finally {
                    endBatch();
                }
            }
        }
    }

    /**
     * Appended points may fill rows that already existed because another data set was longer. With
     * knownRowCount 10, points 6..8 added to a set now holding 9 give DATA_CHANGED on rows 6..8
     * and no ROWS_ADDED.
     */
    private void fireDataAppended(IlvDataSet ds, int firstIdx, int lastIdx) {
        if (firstIdx <= lastIdx) {
            int dataSetIdx = indexOfDataSet(ds);
            if (dataSetIdx >= 0) {
                startBatch();
                try {
                    int count = lastIdx - firstIdx + 1;
                    int oldRowCount = knownRowCount;
                    int newRowCount = getRowCount();
                    if (firstIdx < oldRowCount) {
                        // Clips the changed range to rows that already existed. If points 8..11
                        // bring a set to 12 rows while 10 were known, the range is min(12, 10) - 1
                        // = 9, giving changes on rows 8..9 and then ROWS_ADDED on rows 10..11.
                        int lastIdx2 = Math.min(ds.getDataCount(), oldRowCount) - 1;
                        fireModelEvent(new FlatTableModelEvent(this,
                                FlatTableModelEvent.Type.DATA_CHANGED,
                                firstIdx, lastIdx2, columnsPerDataSet * dataSetIdx));
                        fireModelEvent(new FlatTableModelEvent(this,
                                FlatTableModelEvent.Type.DATA_CHANGED,
                                firstIdx, lastIdx2, columnsPerDataSet * dataSetIdx + 1));
                        if (columnsPerDataSet > 2) {
                            fireModelEvent(new FlatTableModelEvent(this,
                                    FlatTableModelEvent.Type.DATA_CHANGED,
                                    firstIdx, lastIdx2, columnsPerDataSet * dataSetIdx + 2));
                        }
                    }
                    if (oldRowCount < newRowCount) {
                        fireModelEvent(new FlatTableModelEvent(this,
                                FlatTableModelEvent.Type.ROWS_ADDED,
                                oldRowCount, newRowCount - 1));
                    }

                    // Records the new count so the next append or refresh compares against what
                    // listeners now know.
                    knownRowCount = newRowCount;
                } finally {
                    endBatch();
                }
            }
        }
    }

    /**
     * Applies only when a label column exists; one event is sent, so no batch is opened.
     */
    private void fireLabelsChanged(IlvDataSet ds, int firstIdx, int lastIdx) {
        if (columnsPerDataSet > 2 && firstIdx <= lastIdx) {
            int dataSetIdx = indexOfDataSet(ds);
            if (dataSetIdx >= 0) {
                fireModelEvent(new FlatTableModelEvent(this,
                        FlatTableModelEvent.Type.DATA_CHANGED,
                        firstIdx, lastIdx, columnsPerDataSet * dataSetIdx + 2));
            }
        }
    }

    /**
     * Reconciles the table after a data set was replaced wholesale. From 10 known rows to 7, it
     * removes rows 7..9 and marks rows 0..6 changed; from 4 rows to 6, it marks rows 0..3 changed
     * and adds rows 4..5.
     */
    private void fireDataSetChanged(IlvDataSet ds) {
        int dataSetIdx = indexOfDataSet(ds);
        if (dataSetIdx >= 0) {
            startBatch();
            try {
                int oldRowCount = knownRowCount;
                int newRowCount = getRowCount();
                if (oldRowCount > newRowCount) {
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.ROWS_REMOVED,
                            newRowCount, oldRowCount - 1));
                }
                int min = Math.min(oldRowCount, newRowCount);
                if (min > 0) {
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.DATA_CHANGED,
                            0, min - 1, columnsPerDataSet * dataSetIdx));
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.DATA_CHANGED,
                            0, min - 1, columnsPerDataSet * dataSetIdx + 1));
                    if (columnsPerDataSet > 2) {
                        fireModelEvent(new FlatTableModelEvent(this,
                                FlatTableModelEvent.Type.DATA_CHANGED,
                                0, min - 1, columnsPerDataSet * dataSetIdx + 2));
                    }
                }
                if (oldRowCount < newRowCount) {
                    fireModelEvent(new FlatTableModelEvent(this,
                            FlatTableModelEvent.Type.ROWS_ADDED,
                            oldRowCount, newRowCount - 1));
                }
                knownRowCount = newRowCount;
            } finally {
                endBatch();
            }
        }
    }

    /**
     * Type 0 inserts column blocks for the data set indices in the event's range, and type 1
     * removes them; other types are ignored.
     */
    private void createDataSourceListener() {
        dataSourceListener = new DataSourceListener() {
            @Override
            public void dataSourceChanged(DataSourceEvent dataSourceEvent) {
                switch (dataSourceEvent.getType()) {
                    case 0: {
                        addDataSetColumns(dataSourceEvent.getFirstIdx(), dataSourceEvent.getLastIdx());
                        break;
                    }
                    case 1: {
                        removeDataSetColumns(dataSourceEvent.getFirstIdx(),
                                dataSourceEvent.getLastIdx(),
                                dataSourceEvent.getOldDataSets());
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };
    }

    /**
     * Goes in ascending order so each block lands at columnsPerDataSet * i after the earlier
     * blocks are in place. It calls super.insertColumn because this class's own insertColumn
     * overrides throw. An empty source gives the range 0..-1, which does nothing.
     */
    private void addDataSetColumns(int first, int last) {
        if (first <= last) {
            startBatch();
            try {
                for (int i = first; i <= last; i++) {
                    IlvDataSet ds = dataSource.getDataSet(i);
                    ds.addDataSetListener(dataSetListener);
                    String name = ds.getName();
                    // Column names are the data set name followed by " X", " Y" or " Label".
                    super.insertColumn(columnsPerDataSet * i,
                            new IlvDefaultDataColumnInfo(name + " X", Double.class));
                    super.insertColumn(columnsPerDataSet * i + 1,
                            new IlvDefaultDataColumnInfo(name + " Y", Double.class));
                    if (columnsPerDataSet > 2) {
                        super.insertColumn(columnsPerDataSet * i + 2,
                                new IlvDefaultDataColumnInfo(name + " Label", String.class));
                    }
                }
            } finally {
                endBatch();
            }
        }
    }

    /**
     * Works from the highest index down, and within a block removes label, then Y, then X, so each
     * removal leaves the indices still to be removed unshifted.
     */
    private void removeDataSetColumns(int first, int last, IlvDataSet[] dataSets) {
        if (first <= last) {
            startBatch();
            try {
                for (int i = last; i >= first; i--) {
                    IlvDataSet ds = dataSets[i];
                    if (columnsPerDataSet > 2) {
                        super.removeColumn(columnsPerDataSet * i + 2);
                    }
                    super.removeColumn(columnsPerDataSet * i + 1);
                    super.removeColumn(columnsPerDataSet * i);
                    // Detaches the listener from the removed set, so later changes to it no longer
                    // reach this table.
                    ds.removeDataSetListener(dataSetListener);
                }
            } finally {
                endBatch();
            }
        }
    }

    /**
     * Columns are derived from the data source, so each direct structural change is rejected.
     */
    @Override
    public void setColumnCount(int columnCount) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int column, IlvDataColumnInfo columnInfo) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int column, IlvDataColumnInfo columnInfo, Object[] columnValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void insertColumn(int column, IlvDataColumnInfo columnInfo, double[] columnValues) {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported.
     *
     * @param column The column number to remove
     */
    @Override
    public void removeColumn(int column) {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the underlying data source.
     */
    public IlvDataSource getUnderlyingDataSource() {
        return dataSource;
    }

    /**
     * Returns whether the table includes a third column for labels
     */
    public boolean isIncludingLabels() {
        return includingLabels;
    }

    /**
     * Must run before addDataSetColumns, which registers the dataSetListener that resetState
     * creates here.
     */
    private void initializeState() {
        columnsPerDataSet = includingLabels ? 3 : 2;
        knownRowCount = getRowCount();
        updateDepth = 0;
        resetState();
    }

    /**
     * The remove before each add keeps a data set that addDataSetColumns already registered in the
     * constructor from receiving every event twice.
     */
    private void attachListeners() {
        createDataSourceListener();
        dataSource.addDataSourceListener(dataSourceListener);
        int count = dataSource.getDataSetCount();
        for (int i = 0; i < count; i++) {
            IlvDataSet ds = dataSource.getDataSet(i);
            ds.removeDataSetListener(dataSetListener);
            ds.addDataSetListener(dataSetListener);
        }
    }

    /**
     * Builds a data model for a given data source.
     * 1 data set => 2 columns.
     * N data sets => 2N columns (X, Y for each data set).
     *
     * @param dataSource The data source
     */
    public IlvDataSourceToFlatTableModel(IlvDataSource dataSource) {
        this(dataSource, false);
    }

    /**
     * Builds a data model for a given data source.
     * 1 data set => 2 columns if "!includingLabels" and 3 columns otherwise.
     * N data sets => 2N columns if "!includingLabels" and 3N columns otherwise (X, Y and Label for each data set).
     *
     * @param dataSource     The data source
     * @param includingLabel Whether the table includes a third column for labels
     */
    public IlvDataSourceToFlatTableModel(IlvDataSource dataSource, boolean includingLabel) {
        // Order matters: initializeState sets the block size and creates the listener,
        // addDataSetColumns builds the columns and registers the listener on each set, and
        // attachListeners then hooks the source.
        this.dataSource = dataSource;
        this.includingLabels = includingLabel;
        initializeState();
        addDataSetColumns(0, dataSource.getDataSetCount() - 1);
        attachListeners();
    }

    /**
     * @inheritDoc
     */
    @Override
    public void dispose() {
        // The null check lets dispose run more than once; clearing the references releases the
        // source and the listeners.
        if (dataSource != null) {
            int count = dataSource.getDataSetCount();
            for (int i = 0; i < count; i++) {
                dataSource.getDataSet(i).removeDataSetListener(dataSetListener);
            }
            dataSource.removeDataSourceListener(dataSourceListener);
            dataSource = null;
            dataSetListener = null;
            dataSourceListener = null;
        }
        super.dispose();
    }

    @Override
    public void disconnect() {
        // Unlike dispose, this keeps the dataSource reference and the listener objects, and only
        // unregisters them.
        int count = dataSource.getDataSetCount();
        for (int i = 0; i < count; i++) {
            dataSource.getDataSet(i).removeDataSetListener(dataSetListener);
        }
        dataSource.removeDataSourceListener(dataSourceListener);
        super.disconnect();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object clone() {
        // super.clone copies the original's listener references; initializeState and
        // attachListeners replace and register fresh ones, so the clone gets its own events.
        // Columns are not inserted again here.
        IlvDataSourceToFlatTableModel m = (IlvDataSourceToFlatTableModel) super.clone();
        m.dataSource = dataSource;
        m.includingLabels = includingLabels;
        m.initializeState();
        m.attachListeners();
        return m;
    }

}
