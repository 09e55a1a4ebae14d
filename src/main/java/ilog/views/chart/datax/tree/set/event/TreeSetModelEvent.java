package ilog.views.chart.datax.tree.set.event;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.tree.set.IlvTreeSetModel;
import ilog.views.util.event.IlvEventType;

import java.util.EventObject;

import javax.swing.tree.TreePath;

/**
 * Event sent by a tree set model to its {@link TreeSetModelListener}s.
 */
public class TreeSetModelEvent extends EventObject {

    /**
     * The type of a tree set model event: it gives the mask of the event and
     * calls the matching listener method.
     */
    public static class Type extends IlvEventType<TreeSetModelListener, TreeSetModelEvent> {
        private static final int DATA = 0;
        private static final int BEFORE_DATA = 1;
        private static final int ADDED = 2;
        private static final int REMOVED = 3;
        private static final int BEFORE_REMOVED = 4;
        private static final int COLUMN_ADD = 5;
        private static final int COLUMN_REMOVE = 6;
        private static final int BEFORE_COLUMN_REMOVE = 7;
        private static final int PROPERTY = 8;
        private static final int BEGIN = 9;
        private static final int END = 10;
        private static final int DURING_REMOVED = 11;

        /** A value has changed. */
        public static final Type DATA_CHANGED = new Type("DATA_CHANGED", 0, DATA);
        /** A value is about to change. */
        public static final Type BEFORE_DATA_CHANGE = new Type("BEFORE_DATA_CHANGE", 1, BEFORE_DATA);
        /** Objects have been added. */
        public static final Type OBJECTS_ADDED = new Type("OBJECTS_ADDED", 0, ADDED);
        /** Objects have been removed. */
        public static final Type OBJECTS_REMOVED = new Type("OBJECTS_REMOVED", 0, REMOVED);
        /** Objects are about to be removed. */
        public static final Type BEFORE_OBJECTS_REMOVED = new Type("BEFORE_OBJECTS_REMOVED", 2, BEFORE_REMOVED);
        /** Objects are being removed. */
        public static final Type DURING_OBJECTS_REMOVED = new Type("DURING_OBJECTS_REMOVED", 4, DURING_REMOVED);
        /** A column has been added. */
        public static final Type COLUMN_ADDED = new Type("COLUMN_ADDED", 0, COLUMN_ADD);
        /** A column has been removed. */
        public static final Type COLUMN_REMOVED = new Type("COLUMN_REMOVED", 0, COLUMN_REMOVE);
        /** A column is about to be removed. */
        public static final Type BEFORE_COLUMN_REMOVED = new Type("BEFORE_COLUMN_REMOVED", 8, BEFORE_COLUMN_REMOVE);
        /** The empty value of a column has changed. */
        public static final Type EMPTY_VALUE_CHANGED = new ColumnPropertyChangeType("EMPTY_VALUE_CHANGED", "emptyValue");
        /** The enumerated flag of a column has changed. */
        public static final Type ENUMERATED_CHANGED = new ColumnPropertyChangeType("ENUMERATED_CHANGED", "enumerated");
        /** The enumerated values of a column have changed. */
        public static final Type ENUM_VALUES_CHANGED = new ColumnPropertyChangeType("ENUM_VALUES_CHANGED", "enumValues");
        /** The minimum value of a column has changed. */
        public static final Type MIN_VALUE_CHANGED = new ColumnPropertyChangeType("MIN_VALUE_CHANGED", "minValue");
        /** The maximum value of a column has changed. */
        public static final Type MAX_VALUE_CHANGED = new ColumnPropertyChangeType("MAX_VALUE_CHANGED", "maxValue");
        /** A series of events begins. */
        public static final Type SERIES_BEGIN = new Type("SERIES_BEGIN", 0, BEGIN);
        /** A series of events ends. */
        public static final Type SERIES_END = new Type("SERIES_END", 0, END);

        private final int kind;

        Type(String name, int mask, int kind) {
            super(name, mask);
            this.kind = kind;
        }

        @Override
        public void notify(TreeSetModelListener listener, TreeSetModelEvent event) {
            switch (kind) {
            case DATA: listener.dataChanged(event); break;
            case BEFORE_DATA: listener.beforeDataChange(event); break;
            case ADDED: listener.objectsAdded(event); break;
            case REMOVED: listener.objectsRemoved(event); break;
            case BEFORE_REMOVED: listener.beforeObjectsRemoved(event); break;
            case DURING_REMOVED: listener.duringObjectsRemoved(event); break;
            case COLUMN_ADD: listener.columnAdded(event); break;
            case COLUMN_REMOVE: listener.columnRemoved(event); break;
            case BEFORE_COLUMN_REMOVE: listener.beforeColumnRemoved(event); break;
            case PROPERTY: listener.columnPropertyChanged(event); break;
            case BEGIN: listener.eventSeriesBegin(); break;
            default: listener.eventSeriesEnd();
            }
        }

        /**
         * The type of the events that tell the change of a column property.
         */
        public static class ColumnPropertyChangeType extends Type {
            private final String propertyName;

            /**
             * Creates a type.
             * @param name The name of the type.
             * @param propertyName The name of the changed column property.
             */
            public ColumnPropertyChangeType(String name, String propertyName) {
                super(name, 0, PROPERTY);
                this.propertyName = propertyName;
            }

            /** Returns the name of the changed column property. */
            public String getPropertyName() {
                return propertyName;
            }
        }
    }

    private final Type type;
    private Object object;
    private TreePath path;
    private boolean recursive;
    private Object[] objects;
    private int column = -1;
    private IlvDataColumnInfo columnInfo;
    private Object oldValue;
    private Object newValue;

    /**
     * Creates a series begin or end event.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type) {
        super(source);
        this.type = type;
    }

    /**
     * Creates a data change event on an object of the tree, known with its
     * path; a recursive change also concerns the descendants of the object. A
     * column of -1 stands for all columns.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type, Object object, TreePath objectPath, boolean recursive, int column) {
        this(source, type);
        this.object = object;
        this.path = objectPath;
        this.recursive = recursive;
        this.column = column;
    }

    /**
     * Creates an event on children of a parent. A <code>null</code> parent
     * stands for the root.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type, Object parent, TreePath parentPath, Object[] objects) {
        this(source, type);
        this.object = parent;
        this.path = parentPath;
        this.objects = objects;
    }

    /**
     * Creates a column addition or removal event.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type, int column, IlvDataColumnInfo columnInfo) {
        this(source, type);
        this.column = column;
        this.columnInfo = columnInfo;
    }

    /**
     * Creates a column property change event.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type, int column, Object oldValue, Object newValue) {
        this(source, type);
        this.column = column;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * Creates a column property change event on a boolean property.
     */
    public TreeSetModelEvent(IlvTreeSetModel source, Type type, int column, boolean oldValue, boolean newValue) {
        this(source, type, column, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }

    /** Returns the type of this event. */
    public Type getType() {
        return type;
    }

    /** Returns the object whose value changed. */
    public Object getObject() {
        return object;
    }

    /** Returns the path of the object whose value changed. */
    public TreePath getObjectPath() {
        return path;
    }

    /** Tells whether a value change also concerns the descendants of the object. */
    public boolean isRecursive() {
        return recursive;
    }

    /** Returns the parent of the objects added or removed. */
    public Object getParent() {
        return object;
    }

    /** Returns the path of the parent of the objects added or removed. */
    public TreePath getParentPath() {
        return path;
    }

    /** Returns the objects added or removed. */
    public Object[] getObjects() {
        return objects;
    }

    /** Returns the index of the column, or -1. */
    public int getColumn() {
        return column;
    }

    /**
     * Returns the info of the column: the one given to the event, else the one
     * the source model has at the column index.
     */
    public IlvDataColumnInfo getColumnInfo() {
        if (columnInfo == null && column >= 0) {
            return ((IlvTreeSetModel) getSource()).getColumn(column);
        }
        return columnInfo;
    }

    /** Returns the previous value of the column property. */
    public Object getOldValue() {
        return oldValue;
    }

    /** Returns the new value of the column property. */
    public Object getNewValue() {
        return newValue;
    }
}
