package ilog.views.chart.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.IlvChart;
import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvObjectModelWithColumns;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.styling.IlvSymbolStyle;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

/**
 * Represents and manages the styling of several data points or objects in an
 * instance of {@link IlvObjectModelWithColumns}.
 * 
 */
public class IlvDataModelStyle
        extends IlvDataObjectStyle {

    private final Object rootObject;
    private DataObjectCSSModel cssModel;
    private int cssClassesColumnIndex;

    private HashMap<Object, IlvDataObjectStyle> objectStyles =
            new HashMap<>();

    public IlvDataModelStyle(IlvStylingSupport stylingSupport) {
        this(stylingSupport.getChart(), stylingSupport.parentSymbolStyle);
    }

    /**
     * Creates an instance of this class for the given chart and using the given
     * CSS context object.
     * 
     * @param chart
     *            the chart.
     * @param symbolStyle
     *            the CSS context object.
     */
    public IlvDataModelStyle(IlvChart chart,
                             IlvSymbolStyle symbolStyle) {
        super(null, null, null);
        rootObject = new String("(fakeroot)");
        cssModel = new DataObjectCSSModel(chart, symbolStyle);
        cssClassesColumnIndex = -1;
    }

    /**
     * Sets the object model.
     * 
     * @param model
     *            the new object model.
     */
    public void setModel(IlvObjectModelWithColumns model) {
        this.model = model;
    }

    /**
     * Sets the index of the column that contains the CSS classes. This column
     * must either contain Strings with white space separated CSS classes or
     * arrays of Strings, one for each CSS class.
     * 
     * @param cssClassesColumnIndex
     *            the new column position.
     */
    public void setCSSClassesColumnIndex(int cssClassesColumnIndex) {
        this.cssClassesColumnIndex = cssClassesColumnIndex;
    }

    /**
     * Returns the CSS model for the object model. The CSS model transforms data
     * points or objects into a tree of {@link IlvCSSNode}. For an object model,
     * the top of the tree consists of a virtual tree node that collects the
     * objects. It may have children nodes terminal data point or objects found
     * in the object model. Any object that has children (if the object model is
     * a tree) are turned into CSS nodes themselves and children are elements
     * contained in forks (the data model has to be a tree).
     * 
     * @param focusLevel
     *            The focus level
     * @return The CSS model for the object model
     */
    public IlvCSSModel getCSSModel(int focusLevel) {
        cssModel.focusLevel = focusLevel;
        return cssModel;
    }

    /**
     * Returns the root object of the CSS model.
     * 
     * @return the root object.
     */
    public Object getCSSModelRoot() {
        return rootObject;
    }

    /**
     * Returns the hash map that contains styles for specific objects.
     * 
     * @return The hash map that stores the styling information set on
     *         individual objects.
     */
    public final HashMap<Object, IlvDataObjectStyle> getObjectStyles() {
        return objectStyles;
    }

    /**
     * Sets the hash map that contains styles for specific objects.
     * 
     * @param objectStyles
     *            A hash map containing styling information attached to
     *            individual objects.
     */
    public final void setObjectStyles(
            HashMap<Object, IlvDataObjectStyle> objectStyles) {
        this.objectStyles = objectStyles;
    }

    /**
     * Returns the style attached to the given object.
     * 
     * @param treeNode
     *            the object whose styling information is sought.
     * @return the styling information for the object.
     */
    public final IlvDataObjectStyle getObjectStyle(Object treeNode) {
        return (objectStyles == null) ? null
                : objectStyles.get(treeNode);
    }

    /**
     * Whether or not this style contains any annotations.
     * 
     * @return True if an annotation is attributed to this style or if it holds
     *         object styles.
     */
    public final boolean holdsAnnotation() {
        if (getAnnotation() != null) {
            return true;
        }
        return (objectStyles != null && objectStyles.size() > 0);
    }

    /**
     * CSS model over the tree paths of the object model. It reads the CSS
     * classes and property values from the columns of the model.
     */
    private class DataObjectCSSModel
            implements IlvCSSModel.Tree {

        private final IlvSymbolStyle symbolStyle;
        private final IlvChart chart;
        int focusLevel;

        public DataObjectCSSModel(IlvChart chart,
                                  IlvSymbolStyle symbolStyle) {
            this.chart = chart;
            this.symbolStyle = symbolStyle;
        }

        // Tree model methods

        @Override
        public Object[] getChildrenAsArray(Object parent) {
            if (parent == rootObject) {
                return null;
            }
            if (model instanceof IlvTreeListModel<?>) {
                TreePath parentPath = (TreePath) parent;
                @SuppressWarnings("unchecked")
                Object parentToken = parentPath.getLastPathComponent();
                List<?> children =
                        ((IlvTreeListModel<?>) model).getChildren(parentToken);
                TreePath[] res = new TreePath[children.size()];
                int index = 0;
                for (Iterator<?> it = children.iterator(); it.hasNext(); ++index) {
                    res[index] = parentPath.pathByAddingChild(it.next());
                }
                return res;
            } else if (model != null) {
                throw new UnsupportedOperationException(
                        "unsupported kind of model");
            } else {
                return null;
            }
        }

        @Override
        public String getType(Object parent) {
            // The root uses "objects" as a selector, all other nodes "object".
            return (parent == rootObject ? "objects" : "object");
        }

        // Nodes have no CSS ID.
        @Override
        public String getID(Object o) {
            return null;
        }

        @Override
        public String getCSSclasses(Object o) {
            if (o == rootObject) {
                return null;
            }
            if (cssClassesColumnIndex >= 0) {
                TreePath treePath = (TreePath) o;
                @SuppressWarnings("unchecked")
                Object token = treePath.getLastPathComponent();
                Object cssClasses =
                        ((IlvTreeListModel<?>) model).getValueAt(token,
                                                                 cssClassesColumnIndex);
                if (cssClasses == null) {
                    return null;
                }
                if (cssClasses instanceof Object[]) {
                    Object[] array = (Object[]) cssClasses;
                    if (array.length == 0) {
                        return null;
                    }
                    StringBuffer buffer = new StringBuffer();
                    int length = array.length;
                    for (int i = 0; i < length; i++) {
                        if (i > 0) {
                            buffer.append(' ');
                        }
                        buffer.append(array[i].toString());
                    }
                    return buffer.toString();
                } else if (cssClasses instanceof String) {
                    return (String) cssClasses;
                }
            }
            return null;
        }

        @Override
        public String getValue(Object o,
                               String property) {
            if (o != rootObject) {
                if (model instanceof IlvTreeListModel<?>) {
                    if (property == "level") {
                        TreePath path = (TreePath) o;
                        int level = path.getPathCount() - 1;
                        return Integer.toString(level);
                    }
                    if (property == "focusLevel") {
                        return Integer.toString(focusLevel);
                    }
                    if (property == "leaf") {
                        TreePath treePath = (TreePath) o;
                        @SuppressWarnings("unchecked")
                        Object token = treePath.getLastPathComponent();
                        return ((IlvTreeListModel<?>) model).getChildren(token)
                                .isEmpty() ? "true" : "false";
                    }
                    int columnIndex =
                            IlvColumnUtilities.getColumnIndexByName((IlvTreeListModel<?>) model,
                                                                    property);
                    if (columnIndex >= 0) {
                        TreePath treePath = (TreePath) o;
                        @SuppressWarnings("unchecked")
                        Object token = treePath.getLastPathComponent();
                        Object value =
                                ((IlvTreeListModel<?>) model).getValueAt(token,
                                                                         columnIndex);
                        if (value != null) {
                            return value.toString();
                        }
                    }
                } else if (model != null) {
                    throw new UnsupportedOperationException(
                            "unsupported kind of model");
                }
            }
            if (symbolStyle != null) {
                return symbolStyle.getParameterValue(property);
            }
            return null;
        }

        /**
         * Returns the value for the given property.
         * 
         * @param o
         *            the current object.
         * @param property
         *            the property name.
         * @return the value.
         * @see IlvCSSModel#getValue(Object, String)
         */
        @Override
        public Object getValueAsObject(Object o,
                                       String property) {
            if (o != rootObject) {
                if (model instanceof IlvTreeListModel<?>) {
                    if (property == "level") {
                        TreePath path = (TreePath) o;
                        int level = path.getPathCount() - 1;
                        return new Integer(level);
                    }
                    if (property == "focusLevel") {
                        return new Integer(focusLevel);
                    }
                    if (property == "leaf") {
                        TreePath treePath = (TreePath) o;
                        @SuppressWarnings("unchecked")
                        Object token = treePath.getLastPathComponent();
                        return ((IlvTreeListModel<?>) model)
                                .getChildren(token).isEmpty()
                                        ? Boolean.TRUE : Boolean.FALSE;
                    }
                    int columnIndex =
                            IlvColumnUtilities.getColumnIndexByName((IlvTreeListModel<?>) model,
                                                                    property);
                    if (columnIndex >= 0) {
                        TreePath treePath = (TreePath) o;
                        @SuppressWarnings("unchecked")
                        Object token = treePath.getLastPathComponent();
                        return ((IlvTreeListModel<?>) model)
                                .getValueAt(token, columnIndex);
                    }
                } else if (model != null) {
                    throw new UnsupportedOperationException(
                            "unsupported kind of model");
                }
            }
            if (symbolStyle != null) {
                return symbolStyle.getParameterValueAsObject(property);
            }
            return null;
        }

        @Override
        public ULocale getULocale(Object o) {
            if (chart != null) {
                return chart.getULocale();
            } else {
                return IlvLocaleUtil.getCurrentULocale();
            }
        }

        @Override
        public ComponentOrientation getComponentOrientation(Object o) {
            if (chart != null) {
                return ((Component) chart).getComponentOrientation();
            } else {
                return ComponentOrientation.UNKNOWN;
            }
        }

        @Override
        public Object getParent(Object o) {
            if (o == rootObject) {
                return null;
            }
            TreePath path = (TreePath) o;
            TreePath parent = path.getParentPath();
            return parent == null ? rootObject : parent;
        }
    }

}
