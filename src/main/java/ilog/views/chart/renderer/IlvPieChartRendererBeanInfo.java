/*
 * Describes the pie chart renderer class to JavaBeans tools. It supplies a bean descriptor tied to
 * this class's resource bundle, and adds the pie-specific hole size and stroke properties on top
 * of those reported by the superclass bean info. It also supplies four icon images, falling back
 * to the inherited icon when none is loaded.
 */
package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvPieChartRendererBeanInfo extends IlvBeanInfo {
    /**
     * Renderer class that every descriptor built here refers to.
     */
    private static final Class beanClass = IlvPieChartRenderer.class;
    
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle", "ilog.views.chart.renderer.IlvPieChartRendererBeanInfo"
                                    });
    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        // A null result tells the JavaBeans introspector there are no additional BeanInfo objects;
        // superclass properties are merged in getPropertyDescriptors instead.
        return null;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element of the returned array is read, so it must hold at least one bean
        // info.
        BeanInfo superclassBeanInfo = getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] superclassProperties =
            superclassBeanInfo.getPropertyDescriptors();
        int currentIndex = (superclassProperties != null) ? superclassProperties.length : 0;
        
        // Each new descriptor names its display text and this class's resource bundle, matching
        // the bundle used by the bean descriptor.
        PropertyDescriptor[] properties = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "holeSize", new Object[] {
                "displayName", "hole size",
                "resourceBundle", "ilog.views.chart.renderer.IlvPieChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "strokeOn", new Object[] {
                "displayName", "stroke on",
                "resourceBundle", "ilog.views.chart.renderer.IlvPieChartRendererBeanInfo"
            })
        };
        
        return mergePropertyDescriptors(beanClass, superclassProperties, properties, false);
    }
    
    public Image getIcon(int iconKind) {
        Image image = null;
        // Each of the four standard icon kinds maps to its own GIF; any other kind leaves image
        // null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            image = loadImage("IlvPieChartRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            image = loadImage("IlvPieChartRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            image = loadImage("IlvPieChartRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            image = loadImage("IlvPieChartRendererMono32.gif");
            break;
        default:
            break;
        }
        // An unmatched kind or a load that yields null falls back to the superclass icon.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
