/*
 * Describes IlvDataPointStyle as a JavaBean for builder tools: a bean descriptor, property
 * descriptors for its color, stroke, line, style, annotation, visibility and marker settings, and
 * icons in four kinds. Each descriptor is built through the IlvBeanInfo helpers with the same
 * resource bundle name. Some properties also get a display name or their own property editor
 * class. getAdditionalBeanInfo supplies no extra bean infos, and getIcon falls back to the
 * inherited icon whenever no image was loaded.
 */
package ilog.views.chart.styling;

import ilog.views.chart.beans.editor.IlvMarkerEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataPointStyleBeanInfo extends IlvBeanInfo {
    /**
     * The bean class that every descriptor here refers to; the same value is passed to each create
     * call and to the merge call.
     */
    private static final Class dataPointStyleClass = 
        ilog.views.chart.styling.IlvDataPointStyle.class;
    
    // Returns a bean descriptor for the bean.
    public BeanDescriptor getBeanDescriptor() {
        // The option array holds alternating keys and values; here only the resource bundle is
        // given, and its name matches this class's fully qualified name.
        return super.createBeanDescriptor(dataPointStyleClass,
                                          new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" });
    }
    
    // Returns an array of additional bean descriptors of the bean.
    public BeanInfo[] getAdditionalBeanInfo() {
    	// Null means no additional BeanInfo objects are supplied for this bean.
    	return null;
    }
    
    // Returns an array of property descriptors of the bean.
    public PropertyDescriptor[] getPropertyDescriptors() {
    	// No superclass descriptors are gathered for this bean, so only the descriptors listed
    	// below reach the merge.
    	PropertyDescriptor[] superPds = null;
        int superPdsLength = (superPds != null) ? superPds.length : 0;
        // One descriptor per property, each with an option array of key/value pairs. endCap,
        // lineJoin and lineStyle get their own editor classes and display names, lineWidth and
        // miterLimit get only display names, and marker uses IlvMarkerEditor.
        PropertyDescriptor[] propPds = 
        	new PropertyDescriptor[] { 
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "color1",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "color2",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "stroke",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "endCap",
                                               new Object[] { "propertyEditorClass", ilog.views.util.beans.editor.IlvEndCapPropertyEditor.class,
                                                              "displayName", "end cap",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "lineJoin",
                                               new Object[] { "propertyEditorClass", ilog.views.util.beans.editor.IlvLineJoinPropertyEditor.class,
                                                              "displayName", "line join",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "lineStyle",
                                               new Object[] { "propertyEditorClass", ilog.views.util.beans.editor.IlvLineStylePropertyEditor.class,
                                                              "displayName", "line style",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "lineWidth",
                                               new Object[] { "displayName", "line width",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "miterLimit",
                                               new Object[] { "displayName", "miter limit",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "style",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "annotation",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "visible",
                                               new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }),
                super.createPropertyDescriptor(dataPointStyleClass,
                                               "marker",
                                               new Object[] { "propertyEditorClass", IlvMarkerEditor.class,
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataPointStyleBeanInfo" }) 
            };
        // Merges the null superclass array with the twelve descriptors above for the style class,
        // passing false as the final flag.
        return super.mergePropertyDescriptors(dataPointStyleClass, superPds, propPds, false);
    }
    
    // Returns an image of a bean.
    public Image getIcon(int arg) {
        Image img = null;
        // The four cases are the standard BeanInfo icon kinds, each mapped to a GIF whose name
        // encodes color or mono and 16 or 32 pixels; any other value leaves img null.
        switch (arg) {
            case ICON_COLOR_16x16:
                img = loadImage("IlvDataPointStyleColor16.gif");
                break;
            case ICON_COLOR_32x32:
                img = loadImage("IlvDataPointStyleColor32.gif");
                break;
            case ICON_MONO_16x16:
                img = loadImage("IlvDataPointStyleMono16.gif");
                break;
            case ICON_MONO_32x32:
                img = loadImage("IlvDataPointStyleMono32.gif");
                break;
        }
        // Example: a request for ICON_MONO_32x32 tries IlvDataPointStyleMono32.gif; if that load
        // yields null, or the kind is not one of the four, the inherited getIcon answers instead.
        return (img == null) ? super.getIcon(arg) : img;
    }
}
