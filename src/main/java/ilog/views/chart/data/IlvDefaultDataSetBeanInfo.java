package ilog.views.chart.data;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A <code>BeanInfo</code> class for <code>IlvDefaultDataSet</code> classes.
 * <p>
 * {@link ilog.views.util.beans.IlvBeanInfo} documents thoroughly the use
 * of the predefined bundle keys related to beans. User bundle keys are defined
 * in this class:
 * <blockquote>
 * <table>
 * <tr><td valign="top">usingXValues</td><td><p>The display name of the 
 * <code>usingXValues</code> property.</p></td></tr>
 * </table>
 * </blockquote>
 */
public class IlvDefaultDataSetBeanInfo extends IlvBeanInfo
{
    private static final Class dataSetClass = IlvDefaultDataSet.class;

    /**
     * Returns the bean descriptor provided by this bean info object.
     * This method is called when reflection cannot be used to discover the
     * bean properties of the <code>IlvDefaultDataSet</code> class.
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(dataSetClass,
                                    new Object[]{
                                        "resourceBundle",
                                        "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                    });
    }

    /**
     * This method returns the additional bean info objects for this bean.
     * This bean info object returns <code>null</code>.
     *
     * @return The additional bean info objects for this bean.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns the bean properties of this bean.
     * These bean properties are usually discovered using reflection.
     * @return The bean properties of the <code>IlvDefaultDataSet</code>
     * @see IlvBeanInfo#getSuperClassBeanInfo(Class)
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] parentPD = IlvBeanInfo.getSuperClassBeanInfo(dataSetClass)[0].getPropertyDescriptors();
        int parentLength = (parentPD != null) ? parentPD.length : 0;
        PropertyDescriptor[] pd = {
            createPropertyDescriptor(dataSetClass,
                                     "usingXValues",
                                     new Object[]{
                                         "getterName",
                                         "isUsingXValues", 
                                         "displayName",
                                         "using x values", 
                                         "resourceBundle",
                                         "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                     }),


            createIndexedPropertyDescriptor(dataSetClass,
                                            "x",
                                            new Object[]{
                                                "propertyName", "x",
                                                "getterName", "getXValues",
                                                "setterName", "setXValues",
                                                "indexedGetterName", "getXData",
                                                "indexedSetterName", "setXData",
                                                "resourceBundle",
                                                "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                            }),

            createIndexedPropertyDescriptor(dataSetClass,
                                            "y",
                                            new Object[]{
                                                "propertyName", "y",
                                                "getterName", "getYValues",
                                                "setterName", "setYValues",
                                                "indexedGetterName", "getYData",
                                                "indexedSetterName", "setYData",
                                                "resourceBundle",
                                                "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                            }),

            createIndexedPropertyDescriptor(dataSetClass,
                                            "label",
                                            new Object[]{
                                                "propertyName", "label",
                                                "getterName", "getDataLabels",
                                                "setterName", "setDataLabels",
                                                "indexedGetterName", "getDataLabel",
                                                "indexedSetterName", "setDataLabel",
                                                "resourceBundle",
                                                "ilog.views.chart.data.IlvDefaultDataSetBeanInfo"
                                            })
            
        };
        return mergePropertyDescriptors(dataSetClass, parentPD, pd, false);
    }

    /**
     * Returns an image object that can be used to represent the bean in a 
     * GUI application builder.
     * @return An image representing the bean. If no image is found, the
     * icon of the superclass is returned.
     */
    public Image getIcon(int iconKind) {
        Image image = null;
        switch(iconKind) {
            case ICON_COLOR_16x16: image = loadImage("IlvDefaultDataSetColor16.gif"); break;
            case ICON_COLOR_32x32: image = loadImage("IlvDefaultDataSetColor32.gif"); break;
            case ICON_MONO_16x16: image = loadImage("IlvDefaultDataSetMono16.gif"); break;
            case ICON_MONO_32x32: image = loadImage("IlvDefaultDataSetMono32.gif"); break;
        }
        return (image == null) ? super.getIcon(iconKind) : image;
    }
}
