/*
 * Describes the IlvDefaultDataSource bean to bean tools. The bean descriptor and properties point
 * at a resource bundle. The superclass's property descriptors are merged with one indexed
 * "dataSet" property. Icons are picked by kind, and the inherited icon is used when none is
 * loaded.
 */
package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDefaultDataSourceBeanInfo extends IlvBeanInfo {

    private static final Class beanClass =
        ilog.views.chart.data.IlvDefaultDataSource.class;

    public IlvDefaultDataSourceBeanInfo() {
    }

    /**
     * Get the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The options array holds alternating key and value pairs; here it names the resource
        // bundle used for localized descriptor text.
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle", "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo"
                                    });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Per the java.beans convention, returning null means there are no additional BeanInfo
        // objects to consult.
        return null;
    }

    /**
     * Get the properties.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {

        // Only the first BeanInfo returned for the superclass is used as the source of inherited
        // properties.
        PropertyDescriptor[] propertyDescriptors =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int idx = propertyDescriptors != null ? propertyDescriptors.length : 0;

        // The indexed property exposes the whole array through getDataSets/setDataSets and single
        // elements through getDataSetAtPosition/setDataSetAtPosition.
        PropertyDescriptor[] result = {
            createIndexedPropertyDescriptor(beanClass,
                                            "dataSet",
                                            new Object[] {
                                                "propertyName", "dataSet",
                                                "getterName", "getDataSets",
                                                "setterName", "setDataSets",
                                                "indexedGetterName", "getDataSetAtPosition",
                                                "indexedSetterName", "setDataSetAtPosition",
                                                "displayName", "data set",
                                                "resourceBundle", "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo"
                                            }),
        };

        // The inherited descriptors and the new "dataSet" descriptor are combined into the
        // returned array.
        return mergePropertyDescriptors(beanClass, propertyDescriptors, result, false);
    }

    /**
     * Get the bean's icon in various sizes and formats.
     * @param kind The usage.
     * @return The icon image.
     */
    public Image getIcon(int kind) {
        Image image = null;
        switch (kind) {
            case BeanInfo.ICON_COLOR_16x16 :
                image = loadImage("IlvDefaultDataSourceColor16.gif");
                break;

            case BeanInfo.ICON_COLOR_32x32 :
                image = loadImage("IlvDefaultDataSourceColor32.gif");
                break;

            case BeanInfo.ICON_MONO_16x16 :
                image = loadImage("IlvDefaultDataSourceMono16.gif");
                break;

            case BeanInfo.ICON_MONO_32x32 :
                image = loadImage("IlvDefaultDataSourceMono32.gif");
                break;

            default :
                break;
        }
        // An unmatched kind, or a loadImage call that returns null, falls back to the superclass
        // icon.
        return image == null ? super.getIcon(kind) : image;
    }
}
