/*
 * Describes IlvHandlesSelectionStyle to JavaBeans tools. It exposes four properties with display
 * names, and each property and the bean point to one resource bundle. It also supplies icons by
 * type and falls back to the superclass when an icon is missing.
 */
package ilog.views.chart.util;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * BeanInfo class for {@link ilog.views.chart.util.IlvHandlesSelectionStyle}.
 */
public class IlvHandlesSelectionStyleBeanInfo extends IlvBeanInfo {
    private static final Class beanClass = IlvHandlesSelectionStyle.class;

    public BeanDescriptor getBeanDescriptor() {
        // The resource bundle is named after this BeanInfo class, so localized texts are looked up
        // there.
        return createBeanDescriptor(beanClass, new Object[]{
                "resourceBundle", "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo"});
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Under java.beans, a null array means there is no additional BeanInfo to merge.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // No inherited descriptors are supplied; fromSuper is always null here.
        PropertyDescriptor[] fromSuper = null;
        final int fromSuperLength = (fromSuper != null ? fromSuper.length : 0);

        // Each name must match a getX/setX pair on IlvHandlesSelectionStyle, following JavaBeans
        // naming conventions.
        PropertyDescriptor[] props = new PropertyDescriptor[]{
                createPropertyDescriptor(beanClass,
                        "handlesType", new Object[]{
                        "displayName", "handles type",
                        "resourceBundle", "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo"}),
                createPropertyDescriptor(beanClass,
                        "handlesSize", new Object[]{
                        "displayName", "handles size",
                        "resourceBundle", "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo"}),
                createPropertyDescriptor(beanClass,
                        "handlesStyle", new Object[]{
                        "displayName", "handles style",
                        "resourceBundle", "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo"}),
                createPropertyDescriptor(beanClass,
                        "outlineStyle", new Object[]{
                        "displayName", "outline style",
                        "resourceBundle", "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo"})};
        return mergePropertyDescriptors(beanClass, fromSuper, props, false);
    }


    public Image getIcon(int iconType) {
        Image img = null;
        // Picks one of four GIF files for the four standard icon kinds; any other iconType leaves
        // img null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                img = loadImage("IlvHandlesSelectionStyleColor16.gif");
                break;
            case ICON_COLOR_32x32:
                img = loadImage("IlvHandlesSelectionStyleColor32.gif");
                break;
            case ICON_MONO_16x16:
                img = loadImage("IlvHandlesSelectionStyleMono16.gif");
                break;
            case ICON_MONO_32x32:
                img = loadImage("IlvHandlesSelectionStyleMono32.gif");
                break;
        }
        // A null img, from an unknown type or a failed load, defers to the superclass icon.
        return (img == null ? super.getIcon(iconType) : img);
    }
}
