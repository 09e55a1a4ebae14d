/*
 * Supplies JavaBeans introspection data for IlvSinglePolylineRenderer: a bean descriptor bound to
 * a resource bundle, property descriptors, and icons. getPropertyDescriptors reads the property
 * descriptors of the renderer's superclass bean info and merges four local ones into them: marker
 * with an optional-marker editor, markerSize, markerStyle, and 3DOutlinePaint with a paint editor.
 * getIcon maps the four standard icon kinds to GIF names and falls back to the inherited icon.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvOptionalMarkerEditor;
import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Bean info for IlvSinglePolylineRenderer.
 */
public class IlvSinglePolylineRendererBeanInfo extends IlvBeanInfo {

    /**
     * One class reference used by every descriptor call below, so the bean descriptor, the
     * superclass lookup and the merge all describe the same renderer.
     */
    private static final Class polylineRendererClass = IlvSinglePolylineRenderer.class;

    /**
     * Returns the bean descriptor.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The Object array is a flat list of key/value pairs; its only pair names the resource
        // bundle, the same bundle name given in each property descriptor.
        return createBeanDescriptor(polylineRendererClass, new Object[]{
            "resourceBundle",
            "ilog.views.chart.renderer.IlvSinglePolylineRendererBeanInfo"
        });
    }

    /**
     * Returns the auxiliary bean info, if any.
     */
    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        // Returning null tells java.beans introspection that no additional BeanInfo objects supply
        // descriptors for this bean.
        return null;
    }

    /**
     * Returns the property descriptors of the bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Hook to get the superclass bean info
        PropertyDescriptor[] superDescriptors = getSuperClassBeanInfo(polylineRendererClass)[0].getPropertyDescriptors();
        int length = superDescriptors != null ? superDescriptors.length : 0;
        // Declare the local property descriptors
        PropertyDescriptor[] myDescrs = new PropertyDescriptor[]{
            createPropertyDescriptor(polylineRendererClass, "marker", new Object[]{
                "propertyEditorClass", IlvOptionalMarkerEditor.class,
                "resourceBundle", "ilog.views.chart.renderer.IlvSinglePolylineRendererBeanInfo"
            }),
            createPropertyDescriptor(polylineRendererClass, "markerSize", new Object[]{
                "displayName", "marker size",
                "resourceBundle", "ilog.views.chart.renderer.IlvSinglePolylineRendererBeanInfo"
            }),
            createPropertyDescriptor(polylineRendererClass, "markerStyle", new Object[]{
                "displayName", "marker style",
                "resourceBundle", "ilog.views.chart.renderer.IlvSinglePolylineRendererBeanInfo"
            }),
            createPropertyDescriptor(polylineRendererClass, "3DOutlinePaint", new Object[]{
                "displayName", "3D outline paint",
                "propertyEditorClass", IlvPaintPropertyEditor.class,
                "resourceBundle", "ilog.views.chart.renderer.IlvSinglePolylineRendererBeanInfo"
            }),
        };
        // Return the merged descriptors
        return mergePropertyDescriptors(polylineRendererClass, superDescriptors, myDescrs, false);
    }

    /**
     * Returns the icon of the given type.
     */
    public Image getIcon(int iconType) {
        Image loadedImage = null;
        // Only the four standard BeanInfo icon constants are matched; any other iconType skips
        // every case and leaves loadedImage null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            loadedImage = loadImage("IlvSinglePolylineRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            loadedImage = loadImage("IlvSinglePolylineRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            loadedImage = loadImage("IlvSinglePolylineRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            loadedImage = loadImage("IlvSinglePolylineRendererMono32.gif");
            break;
        }
        // When no image came back, either from an unmatched type or a null result from loadImage,
        // the superclass icon for the same type is returned instead.
        return loadedImage == null ? super.getIcon(iconType) : loadedImage;
    }
}
