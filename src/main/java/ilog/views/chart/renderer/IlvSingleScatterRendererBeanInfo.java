/*
 * Supplies JavaBeans introspection data for IlvSingleScatterRenderer: a bean descriptor naming its
 * resource bundle, property descriptors built from the superclass bean info plus local marker and
 * markerSize entries, and one GIF icon per standard icon kind. The marker entry is given a marker
 * property editor, and markerSize a display name; the merge combines these with the superclass
 * descriptors.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean info for IlvSingleScatterRenderer.
 */
public class IlvSingleScatterRendererBeanInfo extends IlvBeanInfo {

    /**
     * Shared by the bean descriptor, superclass lookup and merge calls so all of them describe the
     * scatter renderer class.
     */
    private static final Class scatterRendererClass = IlvSingleScatterRenderer.class;

    /**
     * Returns the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The array holds key/value pairs; the resource bundle name here is the same one passed to
        // each property descriptor.
        return createBeanDescriptor(scatterRendererClass, new Object[]{
            "resourceBundle",
            "ilog.views.chart.renderer.IlvSingleScatterRendererBeanInfo"
        });
    }

    /**
     * Returns the auxiliary bean info, if any.
     */
    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        // Null means introspection adds no further BeanInfo objects beyond this one.
        return null;
    }

    /**
     * Returns the property descriptors of the bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Hook to get the superclass bean info
        PropertyDescriptor[] superDescriptors = getSuperClassBeanInfo(scatterRendererClass)[0].getPropertyDescriptors();
        int length = superDescriptors != null ? superDescriptors.length : 0;
        // Declare the local property descriptors
        PropertyDescriptor[] myDescrs = new PropertyDescriptor[]{
            createPropertyDescriptor(scatterRendererClass, "marker", new Object[]{
                "propertyEditorClass", IlvMarkerEditor.class,
                "resourceBundle", "ilog.views.chart.renderer.IlvSingleScatterRendererBeanInfo"
            }),
            createPropertyDescriptor(scatterRendererClass, "markerSize", new Object[]{
                "displayName", "marker size",
                "resourceBundle", "ilog.views.chart.renderer.IlvSingleScatterRendererBeanInfo"
            }),
        };
        // Return the merged descriptors
        return mergePropertyDescriptors(scatterRendererClass, superDescriptors, myDescrs, false);
    }

    /**
     * Returns the icon of the given type.
     */
    public Image getIcon(int iconType) {
        Image loadedImage = null;
        // Each of the four standard BeanInfo icon constants maps to its own GIF name; an unmatched
        // iconType leaves loadedImage null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            loadedImage = loadImage("IlvSingleScatterRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            loadedImage = loadImage("IlvSingleScatterRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            loadedImage = loadImage("IlvSingleScatterRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            loadedImage = loadImage("IlvSingleScatterRendererMono32.gif");
            break;
        }
        // A null loadedImage falls back to the inherited getIcon for the same iconType, so
        // unlisted icon kinds still get the superclass answer.
        return loadedImage == null ? super.getIcon(iconType) : loadedImage;
    }
}
