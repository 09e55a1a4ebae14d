/*
 * Adapts a tree-list model to a tree-table model API that the code only knows through reflection.
 * setTargetModelClass inspects a target class for
 * addTreeTableModelListener/removeTreeTableModelListener, the listener's single notification
 * method, its event class, two event constructors and optional event constants, and falls back to
 * Integer defaults when a constant is absent. It also appends one extra column after the
 * superclass's columns, whose value for each row is the row object and whose type is the target
 * class. When the target has a listener API, a row index cache maps tree paths to flat row
 * numbers. noteDataChanged uses those numbers to build range events, while column additions and
 * removals send structure events. Each event is built by reflection with the proxy given to
 * setProxyModel as its source, and is passed to a copy-on-write listener array.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.internal.IlvDefaultRowIndexCache;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TreeTableModel adapter for TreeListModels.
 * <p>
 * This class allows using the TreeTableModel from any package.
 *
 */
public class IlvTreeListToTreeTableModel
    extends IlvTreeListToTreeModel
{

    /**
     * Only used to log, at debug level, a failure to read an optional constant from the event
     * class.
     */
    private static final Logger logger = LoggerFactory.getLogger(IlvTreeListToTreeTableModel.class);

    // This provides a basic implementation of the TreeTableModel column methods.
    // The listener and event classes of the target model are not referenced here;
    // they are found by introspection of the target model class.
    private IlvDefaultDataColumnInfo columnInfo = null;
    /**
     * Stays -1 while no target class is set; otherwise it equals super.getColumnCount(), so the
     * extra column always follows the superclass columns. Example: with 3 superclass columns it is
     * 3 and getColumnCount returns 4.
     */
    private int columnIndex = -1;

    @Override
    public int getColumnCount() {
        // The extra column is counted only while it is active.
        return super.getColumnCount() + (columnIndex >= 0 ? 1 : 0);
    }

    @Override
    public String getColumnName(int column) {
        // The column >= 0 test stops an argument of -1 from matching the inactive index -1, which
        // would otherwise read the null columnInfo.
        if (column == columnIndex && column >= 0) {
            // This is the name "treenode" given in setTargetModelClass.
            return columnInfo.getName();
        }
        return super.getColumnName(column);
    }

    @Override
    public Class getColumnClass(int column) {
        if (column == columnIndex && column >= 0) {
            // This is the target model class itself.
            return columnInfo.getType();
        }
        return super.getColumnClass(column);
    }

    @Override
    public  Object getValueAt(Object row, int column) {
        if (column == columnIndex  && column >= 0) {
            // The extra column shows the row node object unchanged.
            return row;
        }
        return super.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object value, Object row, int column) {
        // Writes to the extra column are not forwarded, because its value is the row object itself
        // and has no separate storage.
        if (column != columnIndex  || column < 0) {
            super.setValueAt(value, row, column);
        }
    }

    @Override
    public boolean isCellEditable(Object row, int column) {
        if (column == columnIndex && column >= 0) {
            return true;
        }
        return super.isCellEditable(row, column);
    }


    // This implements basic management of TreeTableModelListeners
    // and corresponding event firing.
    // Since the TreeTableModel API is not referenced directly,
    // the listeners are called and the events are created through reflection
    // on the classes found in the target model class.
    private Object[] listeners;
    /**
     * The parameter type of the target's add method. Null when no target is set or the target has
     * no listener methods, and in that case every event path and the row index cache stay
     * inactive.
     */
    private Class listenerClass;
    /**
     * The one public method of the listener type, invoked once for each listener with each event.
     */
    private Method notifyMethod;
    private Class eventClass;
    /**
     * A constructor of the form (target model, int), used for structure-change events.
     */
    private Constructor eventConstructor;
    /**
     * A constructor of the form (target model, int, int, int, int), called with start row, end
     * row, column and event type.
     */
    private Constructor rangeEventConstructor;
    /**
     * This field and the next four hold the event class's static constants, or the Integer
     * defaults chosen in setTargetModelClass.
     */
    private Object headerRow;
    private Object allColumns;
    private Object insertType;
    private Object updateType;
    private Object deleteType;
    /**
     * The source object passed to every event constructor.
     */
    private TreeModel proxy;

    /** Adds a listener for the {@code TreeTableModelEvent} posted after the tree changes.
      * @param listener target class derived TreeTableModelListener
      */
    public void addTreeTableModelListener(Object listener) {
        // A null listener is rejected before any other check.
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        // A listener of the wrong type, or any listener while no target listener API is known, is
        // ignored without error.
        if (listenerClass != null && listenerClass.isInstance(listener)) {
            synchronized(this) {
                // Each add builds a new array, so notifyListeners can walk a snapshot outside the
                // lock. Adding the same listener twice stores it twice, and it is then notified
                // twice.
                int i = listeners != null ? listeners.length : 0;
                Object[] list = new Object[i+1];
                if (i > 0) {
                    System.arraycopy(listeners, 0, list, 0, i);
                }
                list[i] = listener;
                listeners = list;
            }
        }
    }

    /** Removes a listener previously added with {@code addTreeTableModelListener}.
      * @param listener target class derived TreeTableModelListener
      */
    public void removeTreeTableModelListener(Object listener) {
        // A null listener fails isInstance, so removing null does nothing.
        if (listenerClass != null && listenerClass.isInstance(listener)) {
            synchronized (this) {
                int i = listeners != null ? listeners.length : 0;
                if (i > 0) {
                    int idx = -1;
                    // Matches by identity and searches from the end, so with duplicates the most
                    // recently added copy is removed first.
                    for (int k = i-1; k >= 0; k--) {
                        if (listeners[k] == listener) {
                            idx = k;
                            break;
                        }
                    }
                    if (idx >= 0) {
                        // Removing the last listener resets the array to null, and the fire
                        // methods read null as no listeners. Example: with i=3 and idx=1, element
                        // 0 is copied, then element 2 moves to slot 1, which leaves length 2.
                        Object[] list = i > 1 ? new Object[i-1] : null;
                        if (idx > 0) {
                            System.arraycopy(listeners, 0, list, 0, idx);
                        }
                        if (idx < i-1) {
                            System.arraycopy(listeners, idx+1, list, idx, i-idx-1);
                        }
                        listeners = list;
                    }
                }
            }
        }
    }

    private void notifyListeners(Object event) {
        Object[] listenerArray;
        synchronized (this) {
            // The array is read under the lock but invoked outside it, so listeners may add or
            // remove during notification without changing the current pass.
            listenerArray = this.listeners;
            if (listenerArray == null) {
                return;
            }
        }

        for (int i = 0; i < listenerArray.length; i++) {
            try {
                // Any exception is wrapped in a RuntimeException, so a failing listener stops
                // delivery to the listeners after it.
                notifyMethod.invoke(listenerArray[i], event);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private void fireStructureChange(Object index) {
        // Returns early so that no event is built by reflection when nobody listens.
        synchronized (this) {
            if (listeners == null) {
                return;
            }
        }

        Object event;
        try {
            // The index passed here is headerRow, from fireTableStructureChanged.
            event = eventConstructor.newInstance(proxy, index);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }

        notifyListeners(event);
    }

    private void fireRangeEvent(Object start,
                                Object end,
                                Object column,
                                Object type) {
        synchronized (this) {
            if (listeners == null) {
                return;
            }
        }

        Object event;
        try {
            // start and end are boxed row indices, and column is either the all-columns value or a
            // boxed column index; the constructor unwraps them into its int parameters.
            event = rangeEventConstructor.newInstance(proxy, start, end, column, type);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }

        notifyListeners(event);
    }

    /** Notifies tree table listeners that the number and type of columns in the table changed.
      */
    protected void fireTableStructureChanged() {
        // The header-row value as the index marks a change to the column structure, not to
        // particular rows.
        fireStructureChange(headerRow);
    }

    /** Notifies tree table listeners that rows were added between {@code firstRow} and
      * {@code lastRow} inclusive.
      * @param firstRow index of first row added
      * @param lastRow index of last row added
      */
    protected void fireTableRowsInserted(int firstRow, int lastRow) {
        // The row range is inclusive and covers all columns; the event type is the insert
        // constant.
        fireRangeEvent(new Integer(firstRow), new Integer(lastRow), allColumns, insertType);
    }

    /** Notifies tree table listeners that rows were updated between {@code firstRow} and
      * {@code lastRow} inclusive.
      * @param firstRow index of first row updated
      * @param lastRow index of last row updated
      */
    protected void fireTableRowsUpdated(int firstRow, int lastRow) {
        fireRangeEvent(new Integer(firstRow), new Integer(lastRow), allColumns, updateType);
    }

    /** Notifies tree table listeners that rows were removed between {@code firstRow} and
      * {@code lastRow} inclusive.
      * @param firstRow index of first row removed
      * @param lastRow index of last row removed
      */
    protected void fireTableRowsDeleted(int firstRow, int lastRow) {
        fireRangeEvent(new Integer(firstRow), new Integer(lastRow), allColumns, deleteType);
    }

    /** Notifies tree table listeners that cell values were updated between
      * {@code firstRow} and {@code lastRow} inclusive, in the specified {@code column}.
      * @param firstRow index of first row updated
      * @param lastRow index of last row updated
      * @param column index of the updated column
      */
    protected void fireTableCellsUpdated(int firstRow, int lastRow, int column) {
        // Unlike the other range events, this one names a single column instead of allColumns.
        fireRangeEvent(new Integer(firstRow), new Integer(lastRow), new Integer(column), updateType);
    }

    // Caches the mapping between tree paths and table rows, as the TableModel is
    // a flat view over the tree structure. It only exists while the target model
    // class supports listeners.
    private IlvDefaultRowIndexCache rowIndexCache;

    private void createModelListener() {
        // Built over the underlying model and used only by noteDataChanged to turn tree paths into
        // row numbers.
        rowIndexCache = new IlvDefaultRowIndexCache(getUnderlyingModel(), Integer.MAX_VALUE, false);
    }

    @Override
    protected void noteDataChanged(Object source,
                                   TreePath path,
                                   boolean wholeSubtree,
                                   int firstColumn) {
        // The superclass handles the change first; table events follow only when a target listener
        // API is known.
        super.noteDataChanged(source, path, wholeSubtree, firstColumn);
        // A non-null listenerClass means setTargetModelClass has already created rowIndexCache.
        if (listenerClass != null) {
            int firstRow;
            int lastRow;
            if (wholeSubtree) {
                // range[0] and range[1] give the first and last rows covered by the path's
                // subtree, and they are passed on as an inclusive range.
                int[] range = rowIndexCache.getRowIntervalForPath(path);
                firstRow = range[0];
                lastRow = range[1];
            } else {
                firstRow = rowIndexCache.getRowIndexForPath(path);
                lastRow = firstRow;
            }
            // A negative firstColumn means whole rows changed, so the update covers all columns.
            if (firstColumn >= 0) {
                fireTableCellsUpdated(firstRow, lastRow, firstColumn);
            } else {
                fireTableRowsUpdated(firstRow, lastRow);
            }
        }
    }

    @Override
    protected void noteObjectsChanged(Object source,
                                      TreePath path,
                                      Object[] removed,
                                      Object[] added,
                                      int firstIndex) {
        // Only the superclass handling takes effect here.
        super.noteObjectsChanged(source, path, removed, added, firstIndex);
        if (listenerClass != null) {

        }
    }

    @Override
    protected void noteColumnAdded(int index, IlvDataColumnInfo column) {
        super.noteColumnAdded(index, column);
        // The extra column index is worked out again because it follows the superclass columns.
        // Example: if the superclass grows from 3 to 4 columns, the index moves from 3 to 4.
        columnIndex = columnInfo != null ? super.getColumnCount() : -1;
        if (listenerClass != null) {
            // Table listeners learn of any column change only through a structure event.
            fireTableStructureChanged();
        }
    }

    @Override
    protected void noteColumnRemoved(int index, IlvDataColumnInfo column) {
        super.noteColumnRemoved(index, column);
        // It is recomputed as in noteColumnAdded, and becomes -1 once columnInfo has been cleared.
        columnIndex = columnInfo != null ? super.getColumnCount() : -1;
        if (listenerClass != null) {
            fireTableStructureChanged();
        }
    }


    /** Returns the TreeTableModel class this adapter is for.
      * @return the TreeTable model class this adapter is for
      */
    public Class getTargetModelClass() {
        // The target class is stored as the extra column's type, so it returns null when no target
        // is set.
        if (columnInfo != null) {
            return columnInfo.getType();
        }
        return null;
    }

    /** Sets the target TreeTableModel class this adapter is for.
      * <p>This uses introspection on the target class to find out which
      * method it uses to register listeners.
      * @param targetModelClass target model class this adapter is for
      */
    public void setTargetModelClass(Class targetModelClass) {
        // Setting the same class again skips all introspection and events.
        if (targetModelClass != getTargetModelClass()) {
            // Inspect class
            Method addListenerMethod = null;
            Method removeListenerMethod = null;
            Class newListenerClass = null;
            Method notifyMethod = null;
            Class eventClass = null;
            Constructor  eventConstructor = null;
            Constructor rangeEventConstructor = null;
            Object headerRow = null;
            Object allColumns = null;
            Object insertType = null;
            Object updateType = null;
            Object deleteType = null;

            // Everything found is kept in locals until every check passes, so a throw below leaves
            // the current target, column and listener fields unchanged.
            try {
                // A null target yields no methods, which skips validation and leads below to
                // removal of the extra column.
                Method[] methods = targetModelClass != null ? targetModelClass.getMethods() : new Method[0];
                for (int i = 0; i < methods.length; i++) {
                    Method m = methods[i];
                    String methodName = m.getName();
                    if (methodName.equals("addTreeTableModelListener")) {
                        addListenerMethod = m;
                    } else if (methodName.equals("removeTreeTableModelListener")) {
                        removeListenerMethod = m;
                    }
                }
            } catch (SecurityException e) {
                throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                   + ": cannot access methods");
            }

            // Got the methods, check them
            if (addListenerMethod != null || removeListenerMethod != null) {
                // A target with neither method is accepted without events; having only one of them
                // is an error.
                if (addListenerMethod == null || removeListenerMethod == null) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": does not define both addTreeTableModelListener and removeTreeTableModelListener");
                }
                if (addListenerMethod.getReturnType() != Void.TYPE) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": non-void return type of addTreeTableModelListener");
                }
                if (removeListenerMethod.getReturnType() != Void.TYPE) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": non-void return type of removeTreeTableModelListener");
                }
                if (addListenerMethod.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": wrong addTreeTableModelListener argument list");
                }
                if (removeListenerMethod.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": wrong removeTreeTableModelListener argument list");
                }
                // The shared parameter type becomes the listener class, and the check on the next
                // line tests listeners against it.
                if (addListenerMethod.getParameterTypes()[0] != removeListenerMethod.getParameterTypes()[0]) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": addTreeTableModelListener and removeTreeTableModelListener have different argument lists");
                }

                // Get listener class and use it
                newListenerClass = addListenerMethod.getParameterTypes()[0];
                Method[] methods = newListenerClass.getMethods();
                // getMethods includes inherited public methods, so the listener type must expose
                // exactly one public method in total.
                if (methods.length != 1) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": listener class " + newListenerClass
                                                       + " does not have a unique notification method");
                }

                notifyMethod = methods[0];
                if (notifyMethod.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": listener method "
                                                       + notifyMethod.getName()
                                                       + " has a wrong argument list");
                }
                // The event class is read from the notification method's only parameter.
                eventClass = notifyMethod.getParameterTypes()[0];

                // Check the event class.
                if (!Modifier.isPublic(eventClass.getModifiers())) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " is not public");
                }
                if (Modifier.isAbstract(eventClass.getModifiers())) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " is abstract");
                }
                // getConstructor needs exact parameter types, so the first parameter must be
                // exactly the target class, to match the proxy passed as source.
                try {
                    Class[] args = { targetModelClass, Integer.TYPE };
                    eventConstructor = eventClass.getConstructor(args);
                } catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " constructor with 2 arguments is missing");
                } catch (SecurityException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " constructor with 2 arguments is not accessible");
                }
                try {
                    Class[] args = { targetModelClass, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE };
                    // This is the range-event constructor: target class, then four ints.
                    rangeEventConstructor = eventClass.getConstructor(args);
                } catch (NoSuchMethodException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " constructor with 5 arguments is missing");
                } catch (SecurityException e) {
                    throw new IllegalArgumentException("invalid targetModelClass " + targetModelClass
                                                       + ": event class " + eventClass
                                                       + " constructor with 5 arguments is not accessible");
                }

                // Check HEADER_ROW constant
                try {
                    Field field = eventClass.getField("HEADER_ROW");
                    // A constant that exists but is not static is ignored, and the default is
                    // used.
                    if (Modifier.isStatic(field.getModifiers())) {
                        headerRow = field.get(null);
                    }
                } catch (NoSuchFieldException e) {
                    // Don't sweat, use default
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (SecurityException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalArgumentException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalAccessException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                }
                // Used when HEADER_ROW is missing or cannot be read.
                if (headerRow == null) {
                    // Default header row if not declared in the event class
                    headerRow = new Integer(-1);
                }
                // Check ALL_COLUMNS constant
                try {
                    Field field = eventClass.getField("ALL_COLUMNS");
                    if (Modifier.isStatic(field.getModifiers())) {
                        allColumns = field.get(null);
                    }
                } catch (NoSuchFieldException e) {
                    // Don't sweat, use default
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (SecurityException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalArgumentException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalAccessException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                }
                // Used when ALL_COLUMNS is missing or cannot be read.
                if (allColumns == null) {
                    // Default all-columns value if not declared in the event class
                    allColumns = new Integer(-1);
                }
                // Check INSERT, UPDATE and DELETE constants
                try {
                    // All three constants must exist and be static, or all three fall back
                    // together. Example: if INSERT and UPDATE exist but DELETE does not, getField
                    // throws, the values stay null, and the defaults 1, 0 and -1 are used.
                    Field insertTypeField = eventClass.getField("INSERT");
                    Field updateTypeField = eventClass.getField("UPDATE");
                    Field deleteTypeField = eventClass.getField("DELETE");
                    if (Modifier.isStatic(insertTypeField.getModifiers())
                            && Modifier.isStatic(updateTypeField.getModifiers())
                            && Modifier.isStatic(deleteTypeField.getModifiers())) {
                        insertType = insertTypeField.get(null);
                        updateType = updateTypeField.get(null);
                        deleteType = deleteTypeField.get(null);
                    }
                } catch (NoSuchFieldException e) {
                    // Don't sweat, use default
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (SecurityException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalArgumentException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                } catch (IllegalAccessException e) {
                    logger.debug(e.getLocalizedMessage(), e);
                }
                if (insertType == null || updateType == null || deleteType == null) {
                    // Default insert, update, delete events types
                    insertType = new Integer(1);
                    updateType = new Integer(0);
                    deleteType = new Integer(-1);
                }
            }

            // The cache is disposed only when the new target has no listener API; moving between
            // two targets that both have one keeps it.
            if (rowIndexCache != null && newListenerClass == null) {
                // Dispose the existing row index cache
                rowIndexCache.dispose();
                rowIndexCache = null;
            }

            // When an old target exists, its fields are cleared before noteColumnRemoved runs, so
            // that call resets columnIndex to -1 and, with listenerClass now null, fires no event.
            // It still receives the old columnIndex, read before the reset.
            boolean change = columnInfo != null;
            IlvDefaultDataColumnInfo info = columnInfo;
            if (change) {
                columnInfo = null;
                listenerClass = null;
                this.notifyMethod = null;
                this.eventClass = null;
                this.eventConstructor = null;
                this.rangeEventConstructor = null;
                this.headerRow = null;
                this.allColumns = null;
                this.insertType = null;
                this.updateType = null;
                this.deleteType = null;
                // Update field definitions
                noteColumnRemoved(columnIndex, info);
            }
            if (targetModelClass != null) {
                // noteColumnAdded then sets columnIndex to the superclass column count and sends a
                // structure event if the new target has a listener API.
                columnInfo = new IlvDefaultDataColumnInfo("treenode", targetModelClass);
                listenerClass = newListenerClass;
                this.notifyMethod = notifyMethod;
                this.eventClass = eventClass;
                this.eventConstructor = eventConstructor;
                this.rangeEventConstructor = rangeEventConstructor;
                this.headerRow = headerRow;
                this.allColumns = allColumns;
                this.insertType = insertType;
                this.updateType = updateType;
                this.deleteType = deleteType;
                noteColumnAdded(super.getColumnCount(), columnInfo);
            }

            // The cache is created only after the new listener fields are in place, since
            // noteDataChanged depends on both.
            if (rowIndexCache == null && listenerClass != null) {
                // Create the row index cache
                createModelListener();
            }
        }
    }

    /**
     * Until this is called, proxy is null and events are built with a null source.
     */
    void setProxyModel(TreeModel proxy) {
        this.proxy = proxy;
    }

    /** Creates a TreeTableModel adapter over the given TreeListModel.
      */
    public IlvTreeListToTreeTableModel(IlvTreeListModel treeListModel) {
        super(treeListModel);
    }

    @Override
    public void dispose() {
        // After the superclass is disposed, the listener list, proxy and column info are dropped
        // and the row index cache is released.
        super.dispose();
        columnInfo = null;
        listeners = null;
        proxy = null;
        if (rowIndexCache != null) {
            rowIndexCache.dispose();
            rowIndexCache = null;
        }
    }

    @Override
    public void disconnect() {
        // The cache is disconnected but kept, unlike in dispose.
        super.disconnect();
        if (rowIndexCache != null) {
            rowIndexCache.disconnect();
        }
    }

    @Override
    public Object clone() {
        // If the original has a row index cache, the clone's cache field is replaced with a new
        // cache over the clone's underlying model.
        IlvTreeListToTreeTableModel clone = (IlvTreeListToTreeTableModel)super.clone();
        if (rowIndexCache != null) {
            // Issue proper initialization of clone
            clone.createModelListener();
        }
        return clone;
    }
}
