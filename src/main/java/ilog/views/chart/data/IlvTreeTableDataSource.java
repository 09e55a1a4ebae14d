/*
 * Turns a column-based model (flat list, flat set, flat table, tree list or tree set) into chart
 * data sets, and keeps a chain of derived models in step with it. rebuildModels derives, in stage
 * order, a filtered model, a sorted or converted flat list, a flat table and a tree, and rebuilds
 * only the stages touched by the change bits that a setter passes. Each setter first compares the
 * old and new values and rebuilds only on a real change. Every stage records a kind code that says
 * whether this object created the model there and so must disconnect it when it is replaced. After
 * each rebuild the data sets are recreated from column mappings over the flat table, listeners are
 * told which models were replaced, and the lasting wrapper models are pointed at the new ones.
 */
package ilog.views.chart.data;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.data.internal.IlvTableDataSet;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.IlvModelWithColumns;
import ilog.views.chart.datax.adapter.IlvFilteredFlatListModel;
import ilog.views.chart.datax.adapter.IlvFilteredFlatSetModel;
import ilog.views.chart.datax.adapter.IlvFilteredTreeListModel;
import ilog.views.chart.datax.adapter.IlvFilteredTreeSetModel;
import ilog.views.chart.datax.adapter.IlvFlatListToFlatTableModel;
import ilog.views.chart.datax.adapter.IlvFlatListToTreeListModel;
import ilog.views.chart.datax.adapter.IlvFlatSetToFlatListModel;
import ilog.views.chart.datax.adapter.IlvFlatTableToFlatListModel;
import ilog.views.chart.datax.adapter.IlvSortedFlatListModel;
import ilog.views.chart.datax.adapter.IlvSortedTreeListModel;
import ilog.views.chart.datax.adapter.IlvTreeListToFlatListModel;
import ilog.views.chart.datax.adapter.IlvTreeListToFlatTableModel;
import ilog.views.chart.datax.adapter.IlvTreeSetToTreeListModel;
import ilog.views.chart.datax.adapter.partition.IlvClusterId;
import ilog.views.chart.datax.adapter.partition.IlvDefaultClusterIdComparator;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.sort.IlvComparatorFactory;
import ilog.views.chart.datax.adapter.sort.IlvConstantComparatorFactory;
import ilog.views.chart.datax.flat.list.IlvFilterFlatListModel;
import ilog.views.chart.datax.flat.list.IlvFlatListModel;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.IlvFlatSetModel;
import ilog.views.chart.datax.flat.table.IlvFilterFlatTableModel;
import ilog.views.chart.datax.flat.table.IlvFlatTableModel;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;
import ilog.views.chart.datax.tree.list.IlvFilterTreeListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.chart.event.TreeTableDataSourceEvent;
import ilog.views.chart.event.TreeTableDataSourceListener;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.internal.IlvInternalError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.swing.tree.TreePath;

/**
 * A data source using as underlying model a multi-columns flat table, flat list, flat set, tree
 * list or tree set where one column is a name column and the other columns can be time series
 * columns or columns of elements that can be converted into double.
 *
 *
 * <p>
 * The data source is synchronized on a semi-structured data model ({@link IlvModelWithColumns}) and
 * manages several models internally from the initial model:
 * <ol>
 * <li>an optional filtered model: {@link IlvFilteredFlatListModel},
 * {@link IlvFilteredFlatSetModel}, {@link IlvFilteredTreeListModel} or
 * {@link IlvFilteredTreeSetModel}. The underlying model can be filtered by setting
 * {@link #setFilterCriterion(IlvFilter)}.</li>
 * <li>a sorted model: {@link IlvSortedFlatListModel}, {@link IlvSortedTreeListModel},
 * {@link IlvFlatSetToFlatListModel} or {@link IlvTreeSetToTreeListModel}. Lists are sorted only
 * when {@link #setSorting(boolean)} is enabled, using the comparator created by the sort criterion
 * factory ({@link #setSortCriterion(Comparator)},
 * {@link #setSortCriterionFactory(IlvComparatorFactory)}).</li>
 * <li>a tree model {@link IlvTreeListModel}. For flat underlying models, this model is computed
 * from the flat list model using an {@link IlvFlatListToTreeListModel} and the partitioner
 * factories set with {@link #setPartitionerFactories(IlvPartitionerFactory[])}.</li>
 * <li>a flat table model {@link IlvFlatTableModel}. For tree underlying models, this model is
 * computed from the tree model using an {@link IlvTreeListToFlatTableModel}.</li>
 * <li>a flat list model {@link IlvFlatListModel}. For tree underlying models, this model is
 * computed from the tree model using an {@link IlvTreeListToFlatListModel}.</li>
 * </ol>
 *
 * <p>
 * A tree table data source notifies its listeners when the internally built models are replaced.
 */
public class IlvTreeTableDataSource extends IlvAbstractTableDataSource implements IlvDataConverter
{

    /**
     * Input model given by the caller; its runtime type selects the branch taken in rebuildModels.
     * It is null after dispose.
     */
    private transient IlvModelWithColumns _underlyingModel;

    /**
     * Locale for the default cluster-id comparator; null makes getEffectiveULocale fall back to
     * the current locale.
     */
    private com.ibm.icu.util.ULocale _uLocale;

    /**
     * Filter used by the filter stage; null means the underlying model is passed through
     * unwrapped. The flat table branch never reads it.
     */
    private IlvFilter _filterCriterion;

    /**
     * Read only by the flat list and tree list branches; set inputs are always converted with the
     * factory's comparator.
     */
    private boolean _sorting;

    /**
     * Asked for a fresh comparator each time a sort stage is rebuilt, with the filtered model as
     * argument.
     */
    private IlvComparatorFactory _sortCriterionFactory;

    /**
     * Output of the last rebuild rather than an input: it holds the comparator the factory
     * created, or null when there was no factory.
     */
    private Comparator _sortCriterion;

    /**
     * Output of the filter stage: either a filter wrapper owned by this object, or the underlying
     * model itself when no filter applies.
     */
    private transient IlvModelWithColumns _filteredModel;

    /**
     * Holds KIND_NONE or one of the KIND_FILTERED_* codes and tells disconnectFilteredModel which
     * wrapper class to disconnect.
     */
    private transient int _filteredModelKind;

    /**
     * Starts as an empty array rather than null, so the length comparison in
     * setPartitionerFactories works before any factories are set.
     */
    private IlvPartitionerFactory[] _partitionerFactories = new IlvPartitionerFactory[0];

    /**
     * Comparator set by the caller; when it is null, getEffectiveIdComparator builds a
     * locale-based default.
     */
    private Comparator<IlvClusterId> _idComparator;

    /**
     * Cached default comparator. setULocale resets it to null so that the next tree rebuild
     * creates one for the new locale.
     */
    private Comparator<IlvClusterId> _defaultIdComparator;

    /**
     * Placement value passed unchanged to every IlvFlatListToTreeListModel this object creates.
     */
    private int _nonClusterPlacement;

    /**
     * Table stage output; updateMappings and findColumn read it, so it determines every data set.
     */
    private transient IlvFlatTableModel _flatTableModel;

    /**
     * Holds KIND_NONE or a KIND_TABLE_* code, read by disconnectTableModel.
     */
    private transient int _tableModelKind;

    /**
     * Flat list stage output; for flat inputs it is the source of both the table stage and the
     * tree stage.
     */
    private transient IlvFlatListModel _flatModel;

    /**
     * Holds KIND_NONE or a KIND_FLAT_* code, read by disconnectFlatModel.
     */
    private transient int _flatModelKind;

    /**
     * Tree stage output; for tree inputs it is the source of both the table stage and the flat
     * stage.
     */
    private transient IlvTreeListModel _treeModel;

    /**
     * Holds KIND_NONE or a KIND_TREE_* code, read by disconnectTreeModel.
     */
    private transient int _treeModelKind;

    /**
     * Holds the TreeTableDataSourceListener registrations; dispose sets it to null.
     */
    private EventListenerList _listenerList = new EventListenerList();

    /**
     * Either the caller's mappings, or the mappings computed by updateMappings on each data-set
     * refresh while _mappingsSet is false.
     */
    private Mapping[] _mappings;

    /**
     * Becomes true once setMappings receives a non-null array; from then on updateMappings is
     * skipped and getMappings returns a copy.
     */
    private boolean _mappingsSet;

    /**
     * Shared by all four stage kind fields. It means the installed model is not owned here (the
     * caller's model, a pass-through or EmptyModel) and is never disconnected.
     */
    private static final int KIND_NONE = 0;

    /**
     * Kind codes are numbered separately for each stage, so a value only has meaning together with
     * its own stage's field. For example, 1 is a filtered flat list in _filteredModelKind but a
     * table built from a flat list in _tableModelKind.
     */
    private static final int KIND_FILTERED_FLAT_LIST = 1;

    private static final int KIND_FILTERED_FLAT_SET = 2;

    private static final int KIND_FILTERED_TREE_LIST = 3;

    private static final int KIND_FILTERED_TREE_SET = 4;

    /**
     * Codes for _tableModelKind, naming the adapter that produced the flat table.
     */
    private static final int KIND_TABLE_FROM_FLAT_LIST = 1;

    private static final int KIND_TABLE_FROM_TREE_LIST = 2;

    /**
     * Codes for _flatModelKind; FLAT_FROM_FLAT_LIST marks the sorted flat list wrapper.
     */
    private static final int KIND_FLAT_FROM_FLAT_LIST = 1;

    private static final int KIND_FLAT_FROM_FLAT_SET = 2;

    private static final int KIND_FLAT_FROM_FLAT_TABLE = 3;

    private static final int KIND_FLAT_FROM_TREE_LIST = 4;

    /**
     * Codes for _treeModelKind; TREE_FROM_SORTED_TREE marks the sorted tree wrapper over a tree
     * list input.
     */
    private static final int KIND_TREE_FROM_FLAT_LIST = 1;

    private static final int KIND_TREE_FROM_SORTED_TREE = 2;

    private static final int KIND_TREE_FROM_TREE_SET = 3;

    /**
     * Flag values passed as they are to the adapter constructors of each stage. The tree filter,
     * tree sort and tree list stages share one value, and the flat table and flat list stages
     * share another.
     */
    private final int _treeFilterFlags = 6;

    private final int _treeSortFlags = 6;

    private final int _flatTableFlags = 2;

    private final int _flatListFlags = 2;

    private final int _treeListFlags = 6;

    /**
     * Change bits OR-ed into the argument of rebuildModels. Each stage of a branch tests only the
     * bits that can affect it, so CHANGE_PARTITION alone rebuilds only the tree of a flat input.
     */
    private static final int CHANGE_MODEL = 1;

    private static final int CHANGE_FILTER = 2;

    private static final int CHANGE_SORT = 4;

    private static final int CHANGE_PARTITION = 8;

    /**
     * Lasting wrappers, created on first request by the getLasting* methods. Each stays the same
     * object while rebuildModels retargets it to each new stage model.
     */
    private transient IlvFilterFlatTableModel _filterFlatTableModel;

    private transient IlvFilterFlatListModel _filterFlatListModel;

    private transient IlvFilterTreeListModel _filterTreeListModel;

    /**
     * Not supported: the data sets are computed from the mappings.
     */
    @Override
    public void setDataSet(int index, IlvDataSet dataSet)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported: the data sets are computed from the mappings.
     */
    @Override
    public void setDataSets(IlvDataSet[] dataSets)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported: the data sets are computed from the mappings.
     */
    @Override
    public void addDataSet(int index, IlvDataSet dataSet)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported: the data sets are computed from the mappings.
     */
    @Override
    public void addDataSet(IlvDataSet dataSet)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Notifies the registered {@link TreeTableDataSourceListener listeners} of the given event.
     *
     * @param dataEvent
     *            The event to fire.
     */
    public void fireTreeTableDataSourceEvent(TreeTableDataSourceEvent dataEvent)
    {
        // EventListenerList stores class/listener pairs in one array, so stepping by two from the
        // last index visits only the listener entries, newest first. The returned array is a
        // snapshot, so registrations changed during the loop do not affect this notification.
        Object[] listeners = _listenerList.getListenerList();
        // The cast holds because only TreeTableDataSourceListener entries are ever added to this
        // list.
        for (int i = listeners.length - 1; i >= 0; i -= 2)
        {
            ((TreeTableDataSourceListener)listeners[i]).dataSourceChanged(dataEvent);
        }
    }

    /**
     * Adds a {@link TreeTableDataSourceListener}.
     *
     * @param listener
     *            the listener for events generated by the object.
     *
     * @see IlvTreeTableDataSource#removeTreeTableDataSourceListener(TreeTableDataSourceListener)
     */
    public synchronized void addTreeTableDataSourceListener(TreeTableDataSourceListener listener)
    {
        _listenerList.add(TreeTableDataSourceListener.class, listener);
    }

    /**
     * Removes a {@link TreeTableDataSourceListener}.
     *
     * @param listener
     *            The listener for events generated by the object.
     *
     * @see IlvTreeTableDataSource#addTreeTableDataSourceListener(TreeTableDataSourceListener)
     */
    public synchronized void removeTreeTableDataSourceListener(TreeTableDataSourceListener listener)
    {
        _listenerList.remove(TreeTableDataSourceListener.class, listener);
    }

    /**
     * Tells whether the column represents a value with a time series representation.
     *
     * @param c
     *            The column
     *
     * @return <code>true</code> if the column values are to be represented as time series.
     */
    public boolean isTimeSeries(IlvDataColumnInfo c)
    {
        // Accepts Date and any subclass of it; a column with no declared type returns false
        // instead of failing.
        Class type = c.getType();
        return type != null && Date.class.isAssignableFrom(type);
    }

    /**
     * Works in two passes: count the numeric and time-series columns and remember the first String
     * column, then take the first numeric or time-series column. For columns name:String,
     * year:Integer, a:Double, b:Double this gives two mappings, each with X=year and labels=name,
     * and with Y=a and Y=b. With only name and a it gives one mapping with no X column.
     */
    private void updateMappings()
    {
        // default mappings:
        // - the first String column, if any, is used as labels column.
        // - with a single numeric or time series column, it is used as Y (row index as X).
        // - with several, the first one is used as X and each other one as Y.
        int sStringCol = -1;
        int nCols = _flatTableModel.getColumnCount();
        int nNumbers = 0;
        int nTS = 0;
        for (int i = 0; i < nCols; i++)
        {
            IlvDataColumnInfo c = _flatTableModel.getColumn(i);
            Class type = c.getType();
            // Only the first String column becomes the labels column; any later String column is
            // neither used nor counted.
            if (type == String.class && sStringCol < 0)
            {
                sStringCol = i;
            }
            // The time-series test runs first, so a Date column is counted in nTS and never in
            // nNumbers.
            if (isTimeSeries(c))
            {
                nTS++;
            }
            else if (type != null && Number.class.isAssignableFrom(type))
            {
                nNumbers++;
            }
        }
        // With no usable column the mappings become an empty array, so createDataSets builds no
        // data sets.
        if (nNumbers + nTS == 0)
        {
            _mappings = new Mapping[0];
            return;
        }
        int sYCol = -1;
        for (int i = 0; i < nCols; i++)
        {
            IlvDataColumnInfo c = _flatTableModel.getColumn(i);
            if (isTimeSeries(c) || (c.getType() != null && Number.class.isAssignableFrom(c.getType())))
            {
                sYCol = i;
                break;
            }
        }
        // The first pass counted at least one such column, so this pass always finds one.
        assert sYCol >= 0;
        if (nNumbers + nTS == 1)
        {
            Mapping mapping =
                new Mapping(null, sStringCol >= 0 ? _flatTableModel.getColumn(sStringCol).getName()
                                                  : null, new String[]{_flatTableModel.getColumn(
                                                        sYCol).getName()});
            _mappings = new Mapping[]{mapping};
        }
        else
        {
            // The first numeric column serves as X for every mapping and is left out of the Y
            // columns, so three numeric columns give two mappings.
            int nMappings = nNumbers + nTS - 1;
            int sFirstYCol = sYCol;
            _mappings = new Mapping[nMappings];
            int m = 0;
            for (int i = 0; i < nCols; i++)
            {
                IlvDataColumnInfo c = _flatTableModel.getColumn(i);
                // The i != sYCol test skips the X column; m ends equal to nMappings because each
                // other qualifying column is added once.
                if ((isTimeSeries(c) || (c.getType() != null && Number.class.isAssignableFrom(c.getType())))
                    && i != sYCol)
                {
                    Mapping mapping =
                        new Mapping(_flatTableModel.getColumn(sFirstYCol).getName(),
                                    sStringCol >= 0 ? _flatTableModel.getColumn(sStringCol)
                                            .getName() : null, new String[]{_flatTableModel
                                            .getColumn(i).getName()});
                    _mappings[m++] = mapping;
                }
            }
        }
    }

    /**
     * Resolves a mapping's column identifier, first as a column name and then as a decimal column
     * index. A column named "2" wins over the column at index 2, and an identifier that is neither
     * a name nor a number gives null.
     */
    private IlvDataColumnInfo findColumn(String colIdentifier)
    {
        IlvDataColumnInfo c = IlvColumnUtilities.getColumnByName(_flatTableModel, colIdentifier);
        if (c != null)
        {
            return c;
        }
        int colIndex;
        try
        {
            colIndex = Integer.parseInt(colIdentifier);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return _flatTableModel.getColumn(colIndex);
    }

    /**
     * Builds one data set per Y column of every mapping, so a mapping with three Y columns gives
     * three data sets that share X and labels. Default mappings are recomputed on every call, so
     * they follow the columns of a newly built table.
     */
    private IlvDataSet[] createDataSets()
    {
        if (!_mappingsSet)
        {
            updateMappings();
        }
        List lDataSets = new ArrayList();
        for (int m = 0; m < _mappings.length; m++)
        {
            Mapping mapping = _mappings[m];
            String[] yCols = mapping.getYColumns();
            for (int c = 0; c < yCols.length; c++)
            {
                String yCol = yCols[c];
                // With an X column the data set reads X from that column; without one,
                // createFromCol is given only the Y column and the optional labels column.
                IlvTableDataSet ds =
                    mapping.getXColumn() != null ? IlvTableDataSet.createFromCols(this,
                                                                                  findColumn(mapping
                                                                                          .getXColumn()),
                                                                                  findColumn(yCol),
                                                                                  mapping
                                                                                          .getLabelsColumn() != null ? findColumn(mapping
                                                                                          .getLabelsColumn())
                                                                                                                    : null)
                                                : IlvTableDataSet.createFromCol(this,
                                                                                findColumn(yCol),
                                                                                mapping
                                                                                        .getLabelsColumn() != null ? findColumn(mapping
                                                                                        .getLabelsColumn())
                                                                                                                  : null);
                // handle time series
                if (mapping.getXColumn() != null)
                {
                    // Time-series marks are set per axis from the column type, so a Date X column
                    // with a Number Y column marks only X.
                    if (isTimeSeries(findColumn(mapping.getXColumn())))
                    {
                        IlvDataSetProperty.setXTimeSeries(ds, true);
                    }
                }
                if (isTimeSeries(findColumn(yCol)))
                {
                    IlvDataSetProperty.setYTimeSeries(ds, true);
                }
                lDataSets.add(ds);
            }
        }
        // The result keeps mapping order, and within each mapping the order of its Y columns.
        return (IlvDataSet[])lDataSets.toArray(new IlvDataSet[0]);
    }

    /**
     * The casts rely on every current data set coming from createDataSets, which holds because the
     * set and add methods above throw. Old data sets are disposed before the new array is passed
     * to initDataSets.
     */
    private void refreshDataSets()
    {
        IlvDataSet[] dataSets = getDataSets();
        for (int i = 0; i < dataSets.length; i++)
        {
            ((IlvTableDataSet)dataSets[i]).dispose();
        }
        initDataSets(createDataSets());
    }

    /**
     * Only a wrapper this object created is disconnected; KIND_NONE leaves the caller's model or a
     * pass-through alone. An unknown code raises IlvInternalError.
     */
    private void disconnectFilteredModel()
    {
        switch (_filteredModelKind)
        {
            case KIND_NONE:
                break;
            case KIND_FILTERED_FLAT_LIST:
                ((IlvFilteredFlatListModel)_filteredModel).disconnect();
                break;
            case KIND_FILTERED_FLAT_SET:
                ((IlvFilteredFlatSetModel)_filteredModel).disconnect();
                break;
            case KIND_FILTERED_TREE_LIST:
                ((IlvFilteredTreeListModel)_filteredModel).disconnect();
                break;
            case KIND_FILTERED_TREE_SET:
                ((IlvFilteredTreeSetModel)_filteredModel).disconnect();
                break;
            default:
                throw new IlvInternalError("unexpected _filteredModelDestructor");
        }
    }

    /**
     * Disconnecting uses the old kind, so it must run before the fields are overwritten. Reversing
     * the order would disconnect the new model and leave the old wrapper connected to its source.
     */
    private void installFilteredModel(IlvModelWithColumns m, int kind)
    {
        disconnectFilteredModel();
        _filteredModel = m;
        _filteredModelKind = kind;
    }

    private void disconnectTableModel()
    {
        switch (_tableModelKind)
        {
            case KIND_NONE:
                break;
            case KIND_TABLE_FROM_FLAT_LIST:
                ((IlvFlatListToFlatTableModel)_flatTableModel).disconnect();
                break;
            case KIND_TABLE_FROM_TREE_LIST:
                ((IlvTreeListToFlatTableModel)_flatTableModel).disconnect();
                break;
            default:
                throw new IlvInternalError("unexpected _tableModelDestructor");
        }
    }

    /**
     * Same order rule as installFilteredModel: the old table is disconnected according to its old
     * kind before the new one is stored.
     */
    private void installTableModel(IlvFlatTableModel m, int kind)
    {
        disconnectTableModel();
        _flatTableModel = m;
        _tableModelKind = kind;
    }

    private void disconnectFlatModel()
    {
        switch (_flatModelKind)
        {
            case KIND_NONE:
                break;
            case KIND_FLAT_FROM_FLAT_LIST:
                ((IlvSortedFlatListModel)_flatModel).disconnect();
                break;
            case KIND_FLAT_FROM_FLAT_SET:
                ((IlvFlatSetToFlatListModel)_flatModel).disconnect();
                break;
            case KIND_FLAT_FROM_FLAT_TABLE:
                ((IlvFlatTableToFlatListModel)_flatModel).disconnect();
                break;
            case KIND_FLAT_FROM_TREE_LIST:
                ((IlvTreeListToFlatListModel)_flatModel).disconnect();
                break;
            default:
                throw new IlvInternalError("unexpected _flatModelDestructor");
        }
    }

    /**
     * Same order rule: the previous flat model is disconnected according to _flatModelKind before
     * it is replaced.
     */
    private void installFlatModel(IlvFlatListModel m, int kind)
    {
        disconnectFlatModel();
        _flatModel = m;
        _flatModelKind = kind;
    }

    private void disconnectTreeModel()
    {
        switch (_treeModelKind)
        {
            case KIND_NONE:
                break;
            case KIND_TREE_FROM_FLAT_LIST:
                ((IlvFlatListToTreeListModel)_treeModel).disconnect();
                break;
            case KIND_TREE_FROM_SORTED_TREE:
                ((IlvSortedTreeListModel)_treeModel).disconnect();
                break;
            case KIND_TREE_FROM_TREE_SET:
                ((IlvTreeSetToTreeListModel)_treeModel).disconnect();
                break;
            default:
                throw new IlvInternalError("unexpected _treeModelDestructor");
        }
    }

    /**
     * Same order rule: the previous tree is disconnected according to _treeModelKind before it is
     * replaced.
     */
    private void installTreeModel(IlvTreeListModel m, int kind)
    {
        disconnectTreeModel();
        _treeModel = m;
        _treeModelKind = kind;
    }

    /**
     * The old stage models are captured first so the event can report which ones were replaced.
     * Each branch builds its stages in dependency order, and later stages read fields installed
     * just before (_flatModel, _treeModel). So a stage must come after every stage it reads, and
     * must test every bit those stages test.
     */
    private void rebuildModels(int flags)
    {
        IlvFlatTableModel oldFlatTableModel = _flatTableModel;
        IlvFlatListModel oldFlatModel = _flatModel;
        IlvTreeListModel oldTreeModel = _treeModel;
        // Ignores the flags and installs the same object in all four stages with KIND_NONE, so
        // nothing is disconnected later. Its table has zero columns, which gives no data sets.
        if (_underlyingModel instanceof EmptyModel)
        {
            // filtered
            installFilteredModel(_underlyingModel, KIND_NONE);
            // flat
            installFlatModel((EmptyModel)_underlyingModel, KIND_NONE);
            // table
            installTableModel((EmptyModel)_underlyingModel, KIND_NONE);
            // tree
            installTreeModel((EmptyModel)_underlyingModel, KIND_NONE);
        }
        else if (_underlyingModel instanceof IlvFlatListModel)
        {
            // Flat list input: filter, then optional sort, then a table and a tree, both derived
            // from the resulting flat list.
            IlvFlatListModel flatModel = (IlvFlatListModel)_underlyingModel;
            // filtered
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER)) != 0)
            {
                if (_filterCriterion != null)
                {
                    installFilteredModel(new IlvFilteredFlatListModel(flatModel, _filterCriterion,
                                                                      _flatListFlags),
                                         KIND_FILTERED_FLAT_LIST);
                }
                else
                {
                    installFilteredModel(flatModel, KIND_NONE);
                }
            }
            // flat
            IlvFlatListModel fUnderlying = (IlvFlatListModel)_filteredModel;
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                if (_sorting)
                {
                    // The factory builds a new comparator against the filtered model each time; a
                    // null factory passes a null comparator to the sorted wrapper.
                    _sortCriterion =
                        _sortCriterionFactory != null ? _sortCriterionFactory
                                .createComparator(fUnderlying) : null;
                    installFlatModel(new IlvSortedFlatListModel(fUnderlying, _sortCriterion,
                                                                _flatListFlags),
                                     KIND_FLAT_FROM_FLAT_LIST);
                }
                else
                {
                    // With sorting off, the filtered model itself becomes the flat stage, unowned,
                    // and the table and tree read it directly.
                    installFlatModel(fUnderlying, KIND_NONE);
                }
            }
            // table
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installTableModel(new IlvFlatListToFlatTableModel(_flatModel, _flatTableFlags),
                                  KIND_TABLE_FROM_FLAT_LIST);
            }
            // tree
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT | CHANGE_PARTITION)) != 0)
            {
                // CHANGE_PARTITION also rebuilds the tree, since partitioner factories, the id
                // comparator and the placement are read only here.
                installTreeModel(new IlvFlatListToTreeListModel(_flatModel, _partitionerFactories,
                                                                getEffectiveIdComparator(),
                                                                _nonClusterPlacement, _treeListFlags),
                                 KIND_TREE_FROM_FLAT_LIST);
            }
        }
        else if (_underlyingModel instanceof IlvFlatSetModel)
        {
            // Flat set input: the set is always converted to a list through
            // IlvFlatSetToFlatListModel with the factory's comparator, whatever _sorting says.
            IlvFlatSetModel flatModel = (IlvFlatSetModel)_underlyingModel;
            // filtered
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER)) != 0)
            {
                if (_filterCriterion != null)
                {
                    installFilteredModel(new IlvFilteredFlatSetModel(flatModel, _filterCriterion,
                                                                     _flatListFlags),
                                         KIND_FILTERED_FLAT_SET);
                }
                else
                {
                    installFilteredModel(flatModel, KIND_NONE);
                }
            }
            // flat
            IlvFlatSetModel fUnderlying = (IlvFlatSetModel)_filteredModel;
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                _sortCriterion =
                    _sortCriterionFactory != null ? _sortCriterionFactory
                            .createComparator(fUnderlying) : null;
                installFlatModel(new IlvFlatSetToFlatListModel(fUnderlying, _sortCriterion,
                                                               _flatListFlags),
                                 KIND_FLAT_FROM_FLAT_SET);
            }
            // table
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installTableModel(new IlvFlatListToFlatTableModel(_flatModel, _flatTableFlags),
                                  KIND_TABLE_FROM_FLAT_LIST);
            }
            // tree
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT | CHANGE_PARTITION)) != 0)
            {
                installTreeModel(new IlvFlatListToTreeListModel(_flatModel, _partitionerFactories,
                                                                getEffectiveIdComparator(),
                                                                _nonClusterPlacement, _treeListFlags),
                                 KIND_TREE_FROM_FLAT_LIST);
            }
        }
        else if (_underlyingModel instanceof IlvFlatTableModel)
        {
            // Flat table input: no filter or sort is applied, and only CHANGE_MODEL rebuilds the
            // table and flat stages. The table is the input itself, and the flat list is derived
            // from it so partitioning can work on it.
            IlvFlatTableModel flatModel = (IlvFlatTableModel)_underlyingModel;
            // filtered
            if ((flags & CHANGE_MODEL) != 0)
            {
                installFilteredModel(flatModel, KIND_NONE);
            }
            // table
            IlvFlatTableModel fUnderlying = (IlvFlatTableModel)_filteredModel;
            if ((flags & (CHANGE_MODEL)) != 0)
            {
                installTableModel(fUnderlying, KIND_NONE);
            }
            // flat
            if ((flags & (CHANGE_MODEL)) != 0)
            {
                installFlatModel(new IlvFlatTableToFlatListModel(fUnderlying, _flatListFlags),
                                 KIND_FLAT_FROM_FLAT_TABLE);
            }
            // tree
            if ((flags & (CHANGE_MODEL | CHANGE_PARTITION)) != 0)
            {
                installTreeModel(new IlvFlatListToTreeListModel(_flatModel, _partitionerFactories,
                                                                getEffectiveIdComparator(),
                                                                _nonClusterPlacement, _treeListFlags),
                                 KIND_TREE_FROM_FLAT_LIST);
            }
        }
        else if (_underlyingModel instanceof IlvTreeListModel)
        {
            // Tree list input: the order is reversed compared with flat inputs. Filter, then
            // optional sort on the tree, then the table and flat list derived from the tree.
            // CHANGE_PARTITION selects no stage here, so such a call only refreshes the data sets.
            IlvTreeListModel treeModel = (IlvTreeListModel)_underlyingModel;
            // filtered
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER)) != 0)
            {
                if (_filterCriterion != null)
                {
                    installFilteredModel(new IlvFilteredTreeListModel(treeModel, _filterCriterion,
                                                                      _treeFilterFlags),
                                         KIND_FILTERED_TREE_LIST);
                }
                else
                {
                    installFilteredModel(treeModel, KIND_NONE);
                }
            }

            // As in the flat branches, the field is read so a sort-only change reuses the current
            // filter wrapper.
            IlvTreeListModel fUnderlying = (IlvTreeListModel)_filteredModel;
            // tree
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                if (_sorting)
                {
                    _sortCriterion =
                        _sortCriterionFactory != null ? _sortCriterionFactory
                                .createComparator(fUnderlying) : null;
                    installTreeModel(new IlvSortedTreeListModel(fUnderlying, _sortCriterion,
                                                                _treeSortFlags),
                                     KIND_TREE_FROM_SORTED_TREE);
                }
                else
                {
                    // With sorting off, the filtered tree becomes the tree stage unowned, and the
                    // table and flat stages read it directly.
                    installTreeModel(fUnderlying, KIND_NONE);
                }
            }
            // table
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installTableModel(new IlvTreeListToFlatTableModel(_treeModel, Integer.MAX_VALUE,
                                                                  _flatTableFlags),
                                  KIND_TABLE_FROM_TREE_LIST);
            }
            // flat
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installFlatModel(new IlvTreeListToFlatListModel(_treeModel, Integer.MAX_VALUE,
                                                                _flatListFlags),
                                 KIND_FLAT_FROM_TREE_LIST);
            }
        }
        else if (_underlyingModel instanceof IlvTreeSetModel)
        {
            // Tree set input: like flat sets, it is always converted with the factory's comparator
            // through IlvTreeSetToTreeListModel, whatever _sorting says.
            IlvTreeSetModel treeModel = (IlvTreeSetModel)_underlyingModel;
            // filtered
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER)) != 0)
            {
                if (_filterCriterion != null)
                {
                    installFilteredModel(new IlvFilteredTreeSetModel(treeModel, _filterCriterion,
                                                                     _treeFilterFlags),
                                         KIND_FILTERED_TREE_SET);
                }
                else
                {
                    installFilteredModel(treeModel, KIND_NONE);
                }
            }
            // tree
            IlvTreeSetModel fUnderlying = (IlvTreeSetModel)_filteredModel;
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                _sortCriterion =
                    _sortCriterionFactory != null ? _sortCriterionFactory
                            .createComparator(fUnderlying) : null;
                installTreeModel(new IlvTreeSetToTreeListModel(fUnderlying, _sortCriterion,
                                                               _treeSortFlags),
                                 KIND_TREE_FROM_TREE_SET);
            }
            // table
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installTableModel(new IlvTreeListToFlatTableModel(_treeModel, Integer.MAX_VALUE,
                                                                  _flatTableFlags),
                                  KIND_TABLE_FROM_TREE_LIST);
            }
            // flat
            if ((flags & (CHANGE_MODEL | CHANGE_FILTER | CHANGE_SORT)) != 0)
            {
                installFlatModel(new IlvTreeListToFlatListModel(_treeModel, Integer.MAX_VALUE,
                                                                _flatListFlags),
                                 KIND_FLAT_FROM_TREE_LIST);
            }
        }
        else
        {
            // A null underlying model also ends here, because instanceof is false for null.
            throw new RuntimeException("unsupported kind of model: " + _underlyingModel);
        }
        // Data sets are refreshed on every rebuild, even when only the tree changed, since they
        // are rebuilt from the current table.
        refreshDataSets();
        // The event is built only when someone listens. For example, CHANGE_PARTITION on a flat
        // list replaces only the tree: changeKind is 4, and the table and flat arguments are null.
        if (_listenerList.getListenerCount() > 0)
        {
            // 1: table model changed, 2: flat model changed, 4: tree model changed
            int changeKind =
                (oldFlatTableModel != _flatTableModel ? 1 : 0)
                | (oldFlatModel != _flatModel ? 2 : 0)
                | (oldTreeModel != _treeModel ? 4 : 0);
            TreeTableDataSourceEvent dataEvent;
            dataEvent =
                new TreeTableDataSourceEvent(this,
                                             changeKind,
                                             oldFlatTableModel != _flatTableModel ? oldFlatTableModel
                                                                                  : null,
                                             oldFlatTableModel != _flatTableModel ? _flatTableModel
                                                                                  : null,
                                             oldFlatModel != _flatModel ? oldFlatModel : null,
                                             oldFlatModel != _flatModel ? _flatModel : null,
                                             oldTreeModel != _treeModel ? oldTreeModel : null,
                                             oldTreeModel != _treeModel ? _treeModel : null);
            fireTreeTableDataSourceEvent(dataEvent);
        }
        // Lasting wrappers are retargeted after the listeners have run, so a listener that reads a
        // lasting model during the event still sees the previous model.
        if (_filterFlatTableModel != null)
        {
            _filterFlatTableModel.setFilteredModel(_flatTableModel);
        }
        if (_filterFlatListModel != null)
        {
            _filterFlatListModel.setFilteredModel(_flatModel);
        }
        if (_filterTreeListModel != null)
        {
            _filterTreeListModel.setFilteredModel(_treeModel);
        }
    }

    /**
     * Gets the underlying model set by the user. The underlying model is the input of the data
     * source. This table data source is synchronized on the content of the underlying model.
     *
     * @return An IlvModelWithColumns.
     */
    public IlvModelWithColumns getUnderlyingModel()
    {
        return _underlyingModel;
    }

    /**
     * Sets the underlying model. The underlying model is the input of the data source. This table
     * data source is synchronized on the content of the underlying model.
     *
     * @param m
     *            The model to set as underlying model.
     *
     */
    public void setUnderlyingModel(IlvModelWithColumns m)
    {
        // Identity comparison: setting the same instance again does nothing, while a distinct but
        // equal model triggers a full rebuild.
        if (m != _underlyingModel)
        {
            _underlyingModel = m;
            rebuildModels(CHANGE_MODEL);
        }
    }

    /**
     * Gets the locale used by the default comparator of cluster ids.
     *
     * @return The locale, or <code>null</code> if the current locale is used.
     *
     */
    public com.ibm.icu.util.ULocale getULocale()
    {
        return _uLocale;
    }

    /**
     * Sets the <code>ULocale</code> used by the default comparator of cluster ids.
     */
    public void setULocale(com.ibm.icu.util.ULocale locale)
    {
        // Null-safe comparison: null to null is no change, while null to a locale, or a locale to
        // null, is a change.
        if (_uLocale != null ? !_uLocale.equals(locale) : locale != null)
        {
            _uLocale = locale;
            // With a caller-supplied id comparator the locale has no effect, so the value is
            // stored without a rebuild.
            if (_idComparator == null)
            {
                _defaultIdComparator = null;
                rebuildModels(CHANGE_PARTITION);
            }
        }
    }

    private com.ibm.icu.util.ULocale getEffectiveULocale()
    {
        // Used only when the default comparator is first built; that comparator is then cached, so
        // later changes of the current locale do not reach it.
        return _uLocale != null ? _uLocale : IlvLocaleUtil.getCurrentULocale();
    }

    /**
     * Returns the current filter.
     *
     * @return the current filter.
     */
    public IlvFilter getFilterCriterion()
    {
        return _filterCriterion;
    }

    /**
     * Sets a filter criterion to filter the model objects.
     *
     * @param filterCriterion
     *            The filter.
     */
    public void setFilterCriterion(IlvFilter filterCriterion)
    {
        // Identity comparison: any distinct filter instance rebuilds from the filter stage onward.
        if (filterCriterion != _filterCriterion)
        {
            _filterCriterion = filterCriterion;
            rebuildModels(CHANGE_FILTER);
        }
    }

    /**
     * Gets the filtered model. The filtered model is the input of the data source after
     * filtering.
     *
     * @return The filtered model.
     */
    public IlvModelWithColumns getFilteredModel()
    {
        return _filteredModel;
    }

    /**
     * Tells whether the model is sorted or not.
     *
     * @return <code>true</code> if the model is sorted <code>false</code> otherwise.
     */
    public boolean isSorting()
    {
        return _sorting;
    }

    /**
     * Sets the sorting parameter.
     *
     * @param sorting
     *            sort the model if <code>true</code>, don't sort the model if <code>false</code>.
     */
    public void setSorting(boolean sorting)
    {
        // For flat table inputs CHANGE_SORT selects no stage, and for set inputs the stages ignore
        // _sorting, so a toggle there only refreshes the data sets.
        if (sorting != _sorting)
        {
            _sorting = sorting;
            rebuildModels(CHANGE_SORT);
        }
    }

    /**
     * Gets the sort criterion factory.
     *
     * @return The sort criterion factory.
     */
    public IlvComparatorFactory getSortCriterionFactory()
    {
        return _sortCriterionFactory;
    }

    /**
     * Sets the sort criterion factory. The comparator it creates is used to sort the filtered
     * model.
     *
     * @param factory
     *            The factory
     *
     */
    public void setSortCriterionFactory(IlvComparatorFactory factory)
    {
        // Compared with equals, so installing an equal factory does not trigger a rebuild.
        if (_sortCriterionFactory != null ? !_sortCriterionFactory.equals(factory) : factory != null)
        {
            _sortCriterionFactory = factory;
            rebuildModels(CHANGE_SORT);
        }
    }

    /**
     * Gets the sortCriterion
     *
     * @return The sortCriterion
     */
    public Comparator getSortCriterion()
    {
        return _sortCriterion;
    }

    /**
     * Sets a constant sort criterion.
     *
     * @param comparator
     *            The comparator, or <code>null</code> to remove the sort criterion factory.
     */
    public void setSortCriterion(Comparator comparator)
    {
        // Wraps the comparator so it goes through the same factory path. Whether repeating a call
        // with the same comparator rebuilds depends on equals of IlvConstantComparatorFactory.
        setSortCriterionFactory(comparator != null
                                                   ? new IlvConstantComparatorFactory(comparator)
                                                   : null);
    }

    /**
     * Gets the factories used to create the partitioners.
     *
     * @return the factories.
     */
    public IlvPartitionerFactory[] getPartitionerFactories()
    {
        return _partitionerFactories;
    }

    /**
     * Sets the factories used to create the partitioners. This method does nothing if the given
     * factories are equal to the current ones.
     *
     * @param factories
     *            The partitioner factories to install.
     */
    public void setPartitionerFactories(IlvPartitionerFactory[] factories)
    {
        // Compares element by element with equals, so the given array and its elements must be
        // non-null.
        boolean equal = factories.length == _partitionerFactories.length;

        if (equal)
        {
            for (int i = 0; i < factories.length; i++)
            {
                if (!factories[i].equals(_partitionerFactories[i]))
                {
                    equal = false;
                    break;
                }
            }
        }
        if (!equal)
        {
            // Stores a shallow copy, so later writes to the caller's array do not change the
            // stored factories; the factory objects themselves are shared.
            _partitionerFactories = factories.clone();
            rebuildModels(CHANGE_PARTITION);
        }
    }

    /**
     * Gets the comparator of the ids of the nodes for the sorted partitioned models created on the
     * tree model by the tree data source. By default any sorted partitioned model uses a
     * {@link IlvDefaultClusterIdComparator}.
     *
     * @return This comparator.
     */
    public Comparator<IlvClusterId> getIdComparator()
    {
        return _idComparator;
    }

    /**
     * Sets the comparator of the ids of the nodes for the sorted partitioned models created on the
     * tree model by the tree data source. By default any sorted partitioned model uses a
     * {@link IlvDefaultClusterIdComparator}.
     *
     * @param idComparator
     *            The comparator
     *
     */
    public void setIdComparator(Comparator<IlvClusterId> idComparator)
    {
        // Identity comparison; a new comparator instance always rebuilds the tree stage.
        if (idComparator != _idComparator)
        {
            _idComparator = idComparator;
            rebuildModels(CHANGE_PARTITION);
        }
    }

    /**
     * A caller comparator takes priority. Otherwise the default is built once from the effective
     * locale and reused until setULocale clears it.
     */
    private Comparator<IlvClusterId> getEffectiveIdComparator()
    {
        if (_idComparator != null)
        {
            return _idComparator;
        }
        if (_defaultIdComparator == null)
        {
            _defaultIdComparator = new IlvDefaultClusterIdComparator(getEffectiveULocale());
        }
        return _defaultIdComparator;
    }

    /**
     * Returns the position where non-clustered objects are placed in relation to the clusters in
     * the children list.
     *
     * @return The placement.
     */
    public int getNonClusterPosition()
    {
        return _nonClusterPlacement;
    }

    /**
     * Sets the position where non-clustered objects are placed in relation to the clusters in the
     * children list.
     *
     * @param nonClusterPlacement
     *            The placement.
     */
    public void setNonClusterPosition(int nonClusterPlacement)
    {
        // Any different value rebuilds the tree stage, the only place the placement is read.
        if (nonClusterPlacement != _nonClusterPlacement)
        {
            _nonClusterPlacement = nonClusterPlacement;
            rebuildModels(CHANGE_PARTITION);
        }
    }

    /**
     * Gets the table model currently built from the underlying model and the transformations set
     * up by the user (sort criterion or filter). This method returns the same object until a new
     * model is built.
     *
     * @return The managed table model.
     */
    public final IlvFlatTableModel getFlatTableModel()
    {
        return _flatTableModel;
    }

    /**
     * Gets the lasting table model: a model that follows the successive table models built by this
     * data source. It is created on the first call and disposed by {@link #dispose()}.
     *
     * @return The lasting table model.
     */
    public final IlvFlatTableModel getLastingFlatTableModel()
    {
        // Created on first request and pointed at the current table; each later rebuildModels
        // moves it to the newest table.
        if (_filterFlatTableModel == null)
        {
            _filterFlatTableModel = new IlvFilterFlatTableModel();
            _filterFlatTableModel.setFilteredModel(_flatTableModel);
        }
        return _filterFlatTableModel;
    }

    /**
     * Gets the flat list model currently built from the underlying model and the transformations
     * set up by the user (sort criterion or filter). This method returns the same object until a
     * new model is built.
     *
     * @return The managed flat list model.
     */
    public final IlvFlatListModel getFlatModel()
    {
        return _flatModel;
    }

    /**
     * Gets the lasting flat list model: a model that follows the successive flat list models built
     * by this data source. It is created on the first call and disposed by {@link #dispose()}.
     *
     * @return The lasting flat list model.
     */
    public final IlvFlatListModel getLastingFlatModel()
    {
        // Created on first request over the current flat model; rebuildModels keeps it on the
        // newest flat model.
        if (_filterFlatListModel == null)
        {
            _filterFlatListModel = new IlvFilterFlatListModel();
            _filterFlatListModel.setFilteredModel(_flatModel);
        }
        return _filterFlatListModel;
    }

    /**
     * Gets the tree model currently built from the underlying model and the transformations set up
     * by the user. This method returns the same object until a new model is built.
     *
     * @return The managed tree model.
     */
    public final IlvTreeListModel getTreeModel()
    {
        return _treeModel;
    }

    /**
     * Gets the lasting tree model: a model that follows the successive tree models built by this
     * data source. It is created on the first call and disposed by {@link #dispose()}.
     *
     * @return The lasting tree model.
     */
    public final IlvTreeListModel getLastingTreeModel()
    {
        // Created on first request over the current tree; rebuildModels keeps it on the newest
        // tree.
        if (_filterTreeListModel == null)
        {
            _filterTreeListModel = new IlvFilterTreeListModel();
            _filterTreeListModel.setFilteredModel(_treeModel);
        }
        return _filterTreeListModel;
    }

    /**
     * Gets the mappings between columns (X,Y,labels).
     *
     * @return An array of {@link Mapping mappings} between columns that control data sets, or
     *         <code>null</code> if the default mappings are used.
     */
    public Mapping[] getMappings()
    {
        if (_mappingsSet)
        {
            // Returns a copy so callers cannot change the stored array. Null signals default mode,
            // even though _mappings then holds computed mappings.
            return _mappings.clone();
        }
        return null;
    }

    /**
     * Sets the mappings between columns (X,Y,labels).
     *
     * @param mappings
     *            An array of {@link Mapping mappings} between columns that control the data sets.
     *            If you set <code>null</code> as value, the tree table data source computes
     *            automatically some default mappings.
     */
    public void setMappings(Mapping[] mappings)
    {
        // Examples: in default mode setMappings(null) gives equal true and does nothing; in
        // default mode an array gives equal false, so a copy is stored and the data sets are
        // rebuilt; in explicit mode an element-wise equal array causes no refresh.
        boolean equal = false;

        if (mappings != null)
        {
            equal = _mappingsSet;
            if (equal)
            {
                equal = _mappings.length == mappings.length;
                int i = 0;
                while (equal && i < mappings.length)
                {
                    // Each stored element must be non-null, since equals is called on it.
                    equal &= _mappings[i].equals(mappings[i]);
                    i++;
                }
            }
            if (!equal)
            {
                // A copy is stored, so later writes to the caller's array do not change the data
                // sets.
                _mappings = mappings.clone();
            }
            _mappingsSet = true;
        }
        else
        {
            equal = !_mappingsSet;
            // Switching back to default leaves the old array in _mappings until updateMappings
            // replaces it during the refresh below.
            _mappingsSet = false;
        }
        // Only the data sets are refreshed, since the derived models do not depend on the
        // mappings.
        if (!equal)
        {
            refreshDataSets();
        }
    }

    /**
     * Converts a value of the underlying model into a double value.
     *
     * @param value
     *            The input value.
     *
     * @return The corresponding double value.
     */
    @Override
    public double convertToDouble(Object value)
    {
        // A converter underlying model handles every value, null included, and none of the rules
        // below apply.
        if (_underlyingModel instanceof IlvDataConverter)
        {
            return ((IlvDataConverter)_underlyingModel).convertToDouble(value);
        }

        if (value == null)
        {
            // A null value becomes NaN.
            return Double.NaN;
        }

        if (value instanceof Number)
        {
            return ((Number)value).doubleValue();
        }

        // Boolean values are converted in 1d or 0d.
        if (value instanceof Boolean)
        {
            return ((Boolean)value).booleanValue() ? 1.0 : 0.0;
        }

        // Date values are converted using their internal milliseconds representations.
        if (value instanceof Date)
        {
            // Dates become milliseconds since the epoch, as a double.
            return ((Date)value).getTime();
        }

        // Convert the string using first 7 bytes to encode a double value.
        String s = value.toString();
        try
        {
            byte[] bytes = s.getBytes("UTF-8");
            int bytesLength = bytes.length;
            if (bytesLength > 7)
            {
                bytesLength = 7;
            }
            double result = 0;
            for (int i = 0; i < bytesLength; i++)
            {
                // Masking with 0xFF turns Java's signed bytes into the range 0 to 255 before they
                // are added.
                result = result * 256.0 + (bytes[i] & 0xFF);
            }
            return result;
        }
        catch (UnsupportedEncodingException e)
        {
            // UTF-8 is a charset every Java platform must support, so this branch is not expected
            // to run; it returns NaN.
            e.printStackTrace();
            return Double.NaN;
        }
    }

    /**
     * Creates a data source on an empty underlying model.
     */
    public IlvTreeTableDataSource()
    {
        // Starting from EmptyModel means no stage field is null after construction.
        setUnderlyingModel(new EmptyModel());
    }

    /**
     * Creates a data source on the specified underlying model.
     *
     * @param model
     *            The underlying model.
     */
    public IlvTreeTableDataSource(IlvModelWithColumns model)
    {
        // With a null model nothing is built, because setUnderlyingModel sees no change from the
        // initial null.
        setUnderlyingModel(model);
    }

    /**
     * Releases the resources used by this data source. The lasting models are disposed, the
     * internal models are disconnected and the listeners are dropped.
     */
    public void dispose()
    {
        // The guard makes a second call a no-op. Lasting wrappers are disposed first, then the
        // owned stage models are disconnected according to their kind codes, and then all
        // references are dropped.
        if (_underlyingModel != null)
        {
            if (_filterFlatTableModel != null)
            {
                _filterFlatTableModel.dispose();
            }
            if (_filterFlatListModel != null)
            {
                _filterFlatListModel.dispose();
            }
            if (_filterTreeListModel != null)
            {
                _filterTreeListModel.dispose();
            }
            disconnectFilteredModel();
            disconnectTableModel();
            disconnectFlatModel();
            disconnectTreeModel();
            _underlyingModel = null;
            _filterCriterion = null;
            _sortCriterionFactory = null;
            _sortCriterion = null;
            _filteredModel = null;
            _partitionerFactories = null;
            _idComparator = null;
            _flatTableModel = null;
            _flatModel = null;
            _treeModel = null;
            _listenerList = null;
            _mappings = null;
            _filterFlatTableModel = null;
            _filterFlatListModel = null;
            _filterTreeListModel = null;
        }
    }

    /**
     * Disconnects the lasting models and the internally built models (filtered, table, flat and
     * tree models) from their underlying models.
     */
    public void disconnect()
    {
        // Unlike dispose, this keeps every reference and setting in place.
        if (_filterFlatTableModel != null)
        {
            _filterFlatTableModel.disconnect();
        }
        if (_filterFlatListModel != null)
        {
            _filterFlatListModel.disconnect();
        }
        if (_filterTreeListModel != null)
        {
            _filterTreeListModel.disconnect();
        }
        disconnectFilteredModel();
        disconnectTableModel();
        disconnectFlatModel();
        disconnectTreeModel();
    }

    /**
     * Implements the flat list, flat table and tree list interfaces, so one instance can fill
     * every stage. It has no rows and no columns, so the per-cell methods throw, and the listener
     * methods do nothing because its content never changes.
     */
    private static class EmptyModel implements IlvFlatListModel, IlvFlatTableModel, IlvTreeListModel
    {

        @Override
        public List getObjects()
        {
            return Collections.EMPTY_LIST;
        }

        @Override
        public int getRowCount()
        {
            return 0;
        }

        @Override
        public int getColumnCount()
        {
            return 0;
        }

        @Override
        public Object getRoot()
        {
            // A null root means the tree has no nodes.
            return null;
        }

        @Override
        public java.util.List getChildren(Object parent)
        {
            // No node belongs to this model, so any argument is rejected.
            throw new IllegalArgumentException("object not contained in model: " + parent);
        }

        @Override
        public TreePath getPath(Object node)
        {
            throw new IllegalArgumentException("object not contained in model: " + node);
        }

        @Override
        public Object getValueAt(Object obj, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public Object getValueAt(int rowNumber, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public void setValueAt(Object obj, Object value, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public void setValueAt(Object obj, int rowNumber, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public double getDoubleAt(Object obj, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public double getDoubleAt(int rowNumber, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public void setDoubleAt(double value, Object obj, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public void setDoubleAt(double value, int rowNumber, int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public IlvDataColumnInfo getColumn(int colNumber)
        {
            throw new IllegalArgumentException();
        }

        @Override
        public void startBatch()
        {
        }

        @Override
        public void endBatch()
        {
        }

        @Override
        public void addFlatListModelListener(FlatListModelListener listener)
        {
        }

        @Override
        public void removeFlatListModelListener(FlatListModelListener listener)
        {
        }

        @Override
        public void addFlatTableModelListener(FlatTableModelListener listener)
        {
        }

        @Override
        public void removeFlatTableModelListener(FlatTableModelListener listener)
        {
        }

        @Override
        public void addTreeListModelListener(TreeListModelListener listener)
        {
        }

        @Override
        public void removeTreeListModelListener(TreeListModelListener listener)
        {
        }

        @Override
        public int getSupportedEventsMask()
        {
            // Supports no events, which matches the listener methods doing nothing.
            return 0;
        }
    }

}
