/*
 * Describes the threshold indicator to bean tools. It supplies a bean descriptor and six extra
 * properties whose texts come from a resource bundle named after this class, merges those
 * properties with the superclass ones, and provides color and mono icons in two sizes. Each method
 * answers a separate bean-tool query, so no call order is needed.
 */
package ilog.views.chart.graphic;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvArrayPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A Bean descriptor for the {@link IlvThresholdIndicator} class.
 */
public class IlvThresholdIndicatorBeanInfo extends IlvBeanInfo {
    private static final Class beanClass = IlvThresholdIndicator.class;

    /**
     * Returns the bean descriptor for the
     * <code><i>IlvThresholdIndicator</i></code> Bean.
     */
    public BeanDescriptor getBeanDescriptor() {
        // The bean's display texts come from the resource bundle named by the second entry of the
        // array.
        return createBeanDescriptor(beanClass, new Object[] {
                "resourceBundle",
                "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" });
    }

    /**
     * Returns the additional bean info.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Null means no additional BeanInfo objects are supplied. The superclass properties are
        // merged directly in getPropertyDescriptors instead.
        return null;
    }

    /**
     * Returns the property descriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Takes the first BeanInfo returned for the superclass. Its descriptor array may be null,
        // and that case is checked on the next line.
        PropertyDescriptor[] superProps = getSuperClassBeanInfo(beanClass)[0]
                .getPropertyDescriptors();

        int superLen = superProps != null ? superProps.length : 0;

        // Six descriptors, all using the same resource bundle. Only annotationVisible gets an
        // explicit display name, and series uses an array property editor so a list of names can
        // be edited.
        PropertyDescriptor[] invProps = { createPropertyDescriptor(beanClass,
                "properties", new Object[] { "resourceBundle",
                        "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
                createPropertyDescriptor(beanClass,
                        "annotationVisible", new Object[] { "displayName", "annotation visible",
                        "resourceBundle", "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
                createPropertyDescriptor(beanClass,
                        "interactive", new Object[] { "resourceBundle", "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
                createPropertyDescriptor(beanClass,
                        "value", new Object[] { "resourceBundle", "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
                createPropertyDescriptor(beanClass,
                        "range", new Object[] { "resourceBundle", "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
                createPropertyDescriptor(beanClass,
                        "series", new Object[] { "propertyEditorClass", IlvArrayPropertyEditor.class, "resourceBundle", "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo" }),
         };

        // Combines the inherited and local descriptors into the single array that bean tools
        // receive.
        return mergePropertyDescriptors(beanClass, superProps, invProps,
                false);
    }

    /**
     * Returns the bean icon (color and mono).
     */
    public Image getIcon(int iconType) {
        Image image = null;
        // Each of the four supported icon types maps to a GIF file loaded by name.
        switch (iconType) {
        case ICON_COLOR_16x16:
            image = loadImage("IlvThresholdIndicatorColor16.gif");
            break;

        case ICON_COLOR_32x32:
            image = loadImage("IlvThresholdIndicatorColor32.gif");
            break;

        case ICON_MONO_16x16:
            image = loadImage("IlvThresholdIndicatorMono16.gif");
            break;

        case ICON_MONO_32x32:
            image = loadImage("IlvThresholdIndicatorMono32.gif");
            break;

        default:
            break;
        }

        // Falls back to the superclass icon when the type is not one of the four or when loading
        // returned null.
        return image != null ? image : super.getIcon(iconType);
    }
}
