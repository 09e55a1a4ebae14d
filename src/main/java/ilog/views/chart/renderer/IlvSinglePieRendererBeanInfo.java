package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean info for IlvSinglePieRenderer.
 */
public class IlvSinglePieRendererBeanInfo extends IlvBeanInfo {

    private static final Class pieRendererClass = IlvSinglePieRenderer.class;

    /**
     * Returns the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(pieRendererClass, new Object[]{
            "resourceBundle",
            "ilog.views.chart.renderer.IlvSinglePieRendererBeanInfo"
        });
    }

    /**
     * Returns the auxiliary bean info, if any.
     */
    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    /**
     * Returns the property descriptors of the bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Hook to get the superclass bean info
        PropertyDescriptor[] superDescriptors = getSuperClassBeanInfo(pieRendererClass)[0].getPropertyDescriptors();
        int length = superDescriptors != null ? superDescriptors.length : 0;
        // Declare the local property descriptors
        PropertyDescriptor[] myDescrs = new PropertyDescriptor[]{
            createPropertyDescriptor(pieRendererClass, "strokeOn", new Object[]{
                "displayName", "stroke on",
                "resourceBundle", "ilog.views.chart.renderer.IlvSinglePieRendererBeanInfo"
            }),
        };
        // Return the merged descriptors
        return mergePropertyDescriptors(pieRendererClass, superDescriptors, myDescrs, false);
    }

    /**
     * Returns the icon of the given type.
     */
    public Image getIcon(int iconType) {
        Image loadedImage = null;
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            loadedImage = loadImage("IlvSinglePieRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            loadedImage = loadImage("IlvSinglePieRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            loadedImage = loadImage("IlvSinglePieRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            loadedImage = loadImage("IlvSinglePieRendererMono32.gif");
            break;
        }
        return loadedImage == null ? super.getIcon(iconType) : loadedImage;
    }
}
