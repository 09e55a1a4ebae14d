/*
 * Supplies JavaBeans metadata for the single bar renderer to bean-aware tools. It provides a bean
 * descriptor tied to a resource bundle, and property descriptors that add three renderer-specific
 * properties to those inherited from the superclass bean info. It also provides size- and
 * color-specific icons that fall back to the inherited icon lookup. getPropertyDescriptors relies
 * on the superclass bean info being at index zero of the returned array.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvBarShapeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * Java Bean information for renderer {@link IlvSingleBarRenderer}.
 */
public class IlvSingleBarRendererBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor is built against this one class reference, so all metadata describes the
     * same renderer type.
     */
    private final static Class rendererClass = IlvSingleBarRenderer.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(rendererClass, new Object[] { "resourceBundle", "ilog.views.chart.renderer.IlvSingleBarRendererBeanInfo"});
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null means no additional BeanInfo objects are supplied, as the BeanInfo
        // contract allows.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // get super renderer descriptors
        BeanInfo superBInfo = getSuperClassBeanInfo(rendererClass)[0];
        // The inherited descriptors may be null.
        PropertyDescriptor descs[] = superBInfo.getPropertyDescriptors();
        int size = descs != null ? descs.length : 0;

        // widthPercent names its getter explicitly as getSpecWidthPercent, instead of the
        // getWidthPercent that default introspection would pick. barShape is bound to a dedicated
        // property editor class.
        PropertyDescriptor newDescs[] = new PropertyDescriptor[] {
            createPropertyDescriptor(rendererClass, "widthPercent", new Object[] { "getterName", "getSpecWidthPercent",
                                                                                   "setterName", "setWidthPercent",
                                                                                   "displayName", "width percent",
                                                                                   "resourceBundle",
                                                                                   "ilog.views.chart.renderer.IlvSingleBarRendererBeanInfo"}),
            createPropertyDescriptor(rendererClass, "useCategorySpacingAtBorders",
                                     new Object[] { "displayName", "use category spacing at borders",
                                                    "resourceBundle", "ilog.views.chart.renderer.IlvSingleBarRendererBeanInfo"}),
            createPropertyDescriptor(rendererClass, "barShape",
                                     new Object[] { "propertyEditorClass", IlvBarShapeEditor.class,
                                                    "displayName", "bar shape",
                                                    "resourceBundle", "ilog.views.chart.renderer.IlvSingleBarRendererBeanInfo"}),};

        // Combines the inherited descriptors with the three new ones into the single array tools
        // will see.
        return mergePropertyDescriptors(rendererClass, descs, newDescs, false);
    }

    public Image getIcon(int iconType) {
        Image img = null;

        // An icon type not listed here leaves img null.
        switch (iconType) {
        case BeanInfo.ICON_COLOR_16x16:
            img = loadImage("IlvSingleBarRendererColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("IlvSingleBarRendererColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("IlvSingleBarRendererMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("IlvSingleBarRendererMono32.gif");
            break;
        }
        // A failed load or an unrecognized type falls back to the superclass icon.
        return img == null ? super.getIcon(iconType) : img;
    }
}
