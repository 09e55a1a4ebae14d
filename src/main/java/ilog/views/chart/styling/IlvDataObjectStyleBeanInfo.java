/*
 * Describes IlvDataObjectStyle to JavaBeans introspection. It supplies a bean descriptor tied to a
 * resource bundle named after this class, property descriptors taken from the superclass bean
 * info, and GIF icons for the four standard icon kinds.
 */
package ilog.views.chart.styling;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataObjectStyleBeanInfo
        extends IlvBeanInfo {

    /**
     * The descriptor, the superclass bean info lookup and the property merge all use this class.
     */
    private static final Class beanClass = IlvDataObjectStyle.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                            "resourceBundle",
                                            "ilog.views.chart.styling.IlvDataObjectStyleBeanInfo" });
    }

    /**
     * A null result means introspection gets no additional BeanInfo objects from here.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * The inherited property descriptors come from the first entry of the superclass bean info
     * array. They are merged with an empty array, so no property is added.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        BeanInfo[] superBeanInfo = IlvBeanInfo.getSuperClassBeanInfo(beanClass);
        PropertyDescriptor[] superProperties =
                superBeanInfo[0].getPropertyDescriptors();
        int n = (superProperties != null) ? superProperties.length : 0;
        // This class adds no property descriptors of its own.
        PropertyDescriptor[] srcProperties = new PropertyDescriptor[0];
        return IlvBeanInfo.mergePropertyDescriptors(beanClass,
                                                    superProperties,
                                                    srcProperties,
                                                    false);
    }

    /**
     * The color and mono icons in 16 and 32 pixel sizes each load a dedicated GIF. Any other kind,
     * or a null load, yields the superclass icon instead.
     */
    public Image getIcon(int iconKind) {
        Image im = null;
        switch (iconKind) {
            case BeanInfo.ICON_COLOR_16x16: {
                im = loadImage("IlvDataObjectStyleColor16.gif");
                break;
            }
            case BeanInfo.ICON_COLOR_32x32: {
                im = loadImage("IlvDataObjectStyleColor32.gif");
                break;
            }
            case BeanInfo.ICON_MONO_16x16: {
                im = loadImage("IlvDataObjectStyleMono16.gif");
                break;
            }
            case BeanInfo.ICON_MONO_32x32: {
                im = loadImage("IlvDataObjectStyleMono32.gif");
                break;
            }
        }
        return (im == null) ? super.getIcon(iconKind) : im;
    }
}
