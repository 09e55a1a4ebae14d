/*
 * Describes the polyline chart renderer class to JavaBeans tools. getPropertyDescriptors reads the
 * superclass bean info's properties and merges six polyline-specific ones onto them: drawing mode,
 * marker, marker size, auto transparency and two stacking options. getBeanDescriptor and every new
 * property point at the same resource bundle. getIcon maps the four standard icon kinds to GIF
 * images and defers to the inherited icon otherwise.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.chart.beans.editor.IlvPolylineRendererModeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvPolylineChartRendererBeanInfo extends IlvBeanInfo {
    /**
     * Renderer class that the bean descriptor and all property descriptors are created for.
     */
    private static final Class beanClass = IlvPolylineChartRenderer.class;
    
    /**
     * The descriptor carries only the resource bundle name; display text comes from that bundle.
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
                                    new Object[] {
                                        "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
                                    });
    }
    
    public BeanInfo[] getAdditionalBeanInfo() {
        // A null result tells the JavaBeans introspector there are no additional BeanInfo objects,
        // so inherited properties are gathered by hand below.
        return null;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element is used, so the superclass lookup must return a non-empty array.
        BeanInfo superclassBeanInfo = getSuperClassBeanInfo(beanClass)[0];
        PropertyDescriptor[] superclassProperties =
            superclassBeanInfo.getPropertyDescriptors();
        int currentIndex = (superclassProperties != null) ? superclassProperties.length : 0;
        
        // The mode and marker properties get dedicated property editor classes instead of a
        // display name. The other four properties get a plain display name, with all six sharing
        // this class's resource bundle.
        PropertyDescriptor[] properties = new PropertyDescriptor[] {
            createPropertyDescriptor(beanClass, "mode", new Object[] {
                "propertyEditorClass", IlvPolylineRendererModeEditor.class,
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "marker", new Object[] {
                "propertyEditorClass", IlvMarkerEditor.class,
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "markerSize", new Object[] {
                "displayName", "marker size",
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "autoTransparency", new Object[] {
                "displayName", "auto transparency",
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "stacked100Percent", new Object[] {
                "displayName", "stacked 100%",
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            }),
            
            createPropertyDescriptor(beanClass, "stackedByIndex", new Object[] {
                "displayName", "stacked by index",
                "resourceBundle", "ilog.views.chart.renderer.IlvPolylineChartRendererBeanInfo"
            })
        };
        
        // The six new descriptors are merged with the superclass ones rather than replacing them,
        // so inherited properties stay visible to bean tools.
        return mergePropertyDescriptors(beanClass, superclassProperties, properties, false);
    }
    
    public Image getIcon(int iconKind) {
        Image image = null;
        // Color and mono kinds at 16 and 32 pixels each load their own GIF; any other kind leaves
        // image null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            image = loadImage("IlvPolylineChartRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            image = loadImage("IlvPolylineChartRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            image = loadImage("IlvPolylineChartRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            image = loadImage("IlvPolylineChartRendererMono32.gif");
            break;
        default:
            break;
        }
        // When no image was chosen or loading returned null, the superclass icon for the same kind
        // is returned.
        return image == null ? super.getIcon(iconKind) : image;
    }
}
