/*
 * Describes IlvSwingTableDataSource to bean tools through a bean descriptor, a property list and a
 * set of icons. Each descriptor is built by passing the bean class and a flat array of alternating
 * attribute keys and values to helpers inherited from IlvBeanInfo, and every such array names the
 * same resource bundle. The property list combines the descriptors of the superclass's bean info
 * with eight entries declared here. Icons come from GIF resources, and the inherited icon is used
 * when no resource applies.
 */
package ilog.views.chart.data;

import ilog.views.chart.beans.editor.IlvTableModelTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information for an <code>IlvSwingTableDataSource</code>.
 * @see ilog.views.chart.data.IlvSwingTableDataSource
 */
public class IlvSwingTableDataSourceBeanInfo extends IlvBeanInfo
{
    /**
     * Class that every descriptor below is created for; the descriptors must name properties and
     * attributes that this class exposes.
     */
    private static final Class beanClass = IlvSwingTableDataSource.class;

    public BeanDescriptor getBeanDescriptor ()
    {
        // The key/value array must keep an even length with each key directly before its value,
        // since the helper reads it in pairs.
        return createBeanDescriptor(beanClass, new Object[] {
            "shortDescription", "A TableModel-aware datasource",
            "isContainer", Boolean.FALSE,
            "FOLDER", "JViews Chart",
            "TOOLBAR", "JViews",
            "resourceBundle",
            "ilog.views.chart.data.IlvSwingTableDataSourceBeanInfo"
                                   });
    }

    /**
     * Under the java.beans contract, null means no additional BeanInfo objects are supplied.
     */
    public BeanInfo[] getAdditionalBeanInfo ()
    {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors ()
    {
        // Only the first element of the superclass bean info array is read, so that array must
        // hold at least one entry or this line throws; a null descriptor list from it is tolerated
        // by the null check below.
        PropertyDescriptor[] superprops =
                getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int n = (superprops != null ? superprops.length : 0);
        // Each entry names a bean property by the name the introspector uses; seriesType also gets
        // a dedicated property editor, while mapping and locale carry no display name of their
        // own.
        PropertyDescriptor[] props = {
            createPropertyDescriptor(beanClass, "XSeriesIndex",
                                     new Object[] {
                                         "displayName", "x series index",
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "dataLabelsIndex",
                                     new Object[] {
                                         "displayName", "data labels index",
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "seriesType",
                                     new Object[] {
                                         "propertyEditorClass",
                                             IlvTableModelTypeEditor.class,
                                         "displayName", "series type",
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "tableModel",
                                     new Object[] {
                                         "displayName", "table model",
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "mapping",
                                     new Object[] {
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "undefValue",
                                     new Object[] {
                                         "displayName", "undef value",
                                         "resourceBundle",
                                         "ilog.views.chart."
                                         + "data.IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "ULocale",
                                     new Object[] {
                                         "displayName", "ULocale",
                                         "resourceBundle",
                                         "ilog.views.chart.data."
                                         + "IlvSwingTableDataSourceBeanInfo"
                                                  }),
            createPropertyDescriptor(beanClass, "locale",
                                     new Object[] {
                                         "resourceBundle",
                                         "ilog.views.chart.data."
                                         + "IlvSwingTableDataSourceBeanInfo",
                                                  }),
        };
        // The superclass descriptors and the ones declared here are merged into the single array
        // returned to bean tools.
        return mergePropertyDescriptors(beanClass, superprops, props, false);
    }

    public java.awt.Image getIcon(int iconKind)
    {
        Image img = null;

        // Each of the four standard BeanInfo icon kinds maps to its own image resource; any other
        // kind leaves img null.
        switch(iconKind)
        {
        case BeanInfo.ICON_COLOR_16x16:
            img =
                loadImage("beans/images/IlvSwingTableDataSourceColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img =
                loadImage("beans/images/IlvSwingTableDataSourceColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img =
                loadImage("beans/images/IlvSwingTableDataSourceMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img =
                loadImage("beans/images/IlvSwingTableDataSourceMono32.gif");
            break;
        }
        // Falls back to the inherited icon both for unknown kinds and when loadImage yields null
        // for a resource.
        return (img == null) ? super.getIcon(iconKind) : img;
    }
}
