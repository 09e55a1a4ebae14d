/*
 * Supplies JavaBeans metadata for IlvStyle: a bean descriptor, six property descriptors that all
 * point at the same resource bundle, and icons for the four standard kinds. getPropertyDescriptors
 * merges those six with no inherited descriptors, and getIcon falls back to the superclass
 * whenever no GIF is loaded.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvStyleBeanInfo
    extends IlvBeanInfo
{
    private static final Class beanClass = IlvStyle.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass, new Object[] {
            "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
        });
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Null here means IlvStyle's property list is exactly the six descriptors below; no
        // superclass properties are pulled in.
        PropertyDescriptor[] superDescriptors = null;
        int superCount = superDescriptors != null ? superDescriptors.length : 0;
        PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "absolutePaint", new Object[] {
                "displayName", "absolute paint",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "strokeOn", new Object[] {
                "getterName", "isStrokeOn",
                "displayName", "stroke on",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "fillOn", new Object[] {
                "getterName", "isFillOn",
                "displayName", "fill on",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "stroke", new Object[] {
                "getterName", "getStroke",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "strokePaint", new Object[] {
                "getterName", "getStrokePaint",
                "displayName", "stroke paint",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
            createPropertyDescriptor(beanClass, "fillPaint", new Object[] {
                "getterName", "getFillPaint",
                "displayName", "fill paint",
                "resourceBundle", "ilog.views.chart.IlvStyleBeanInfo"
            }),
        };
        return IlvBeanInfo.mergePropertyDescriptors(beanClass, superDescriptors, descriptors, false);
    }

    public java.awt.Image getIcon(int iconKind) { 
        java.awt.Image image = null;
        // iconKind is expected to be one of the BeanInfo ICON_ constants; any other value leaves
        // image null and is answered by super.getIcon.
        switch (iconKind) {
        case ICON_COLOR_16x16:
            image = loadImage("IlvStyleColor16.gif"); break;
        case ICON_COLOR_32x32:
            image = loadImage("IlvStyleColor32.gif"); break;
        case ICON_MONO_16x16:
            image = loadImage("IlvStyleMono16.gif"); break;
        case ICON_MONO_32x32:
            image = loadImage("IlvStyleMono32.gif"); break;
        }
        return image == null ? super.getIcon(iconKind) : image;
    }
}
