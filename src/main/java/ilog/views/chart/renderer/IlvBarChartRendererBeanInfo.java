/*
 * Describes the bar chart renderer to JavaBeans tools. The bean descriptor and every local
 * property descriptor name the same resource bundle. The property list joins the superclass bean
 * info's descriptors with nine bar-specific ones, and getIcon picks one of four GIF files by icon
 * kind.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvBarRendererModeEditor;
import ilog.views.chart.beans.editor.IlvBarShapeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvBarChartRendererBeanInfo extends IlvBeanInfo
{
    private static final Class beanClass =
        ilog.views.chart.renderer.IlvBarChartRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        // The attribute array holds pairs of key and value; here the only key names the resource
        // bundle.
        return createBeanDescriptor(
            beanClass,
            new Object[] { "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Returning null means no further BeanInfo objects are offered beyond this one.
        return null;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Inherited descriptors come from the first element of the superclass bean info array,
        // which must therefore hold at least one entry.
        PropertyDescriptor[] supl = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int supLen = (supl != null) ? supl.length : 0;
        // Each entry passes pairs of key and value: mode and barShape get a dedicated property
        // editor class, several properties get a readable display name such as "width percent",
        // and all share this class's resource bundle.
        PropertyDescriptor[] local = new PropertyDescriptor[] {
            createPropertyDescriptor(
                beanClass,
                "mode",
                new Object[] { "propertyEditorClass", IlvBarRendererModeEditor.class, "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "stacked100Percent",
                new Object[] { "displayName", "stacked 100%", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "stackedByIndex",
                new Object[] { "displayName", "stacked by index", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "diverging",
                new Object[] { "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "overlap",
                new Object[] { "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "widthPercent",
                new Object[] { "displayName", "width percent", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "useCategorySpacingAtBorders",
                new Object[] { "displayName", "use category spacing at borders", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "barShape",
                new Object[] { "propertyEditorClass", IlvBarShapeEditor.class, "displayName", "bar shape", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
            createPropertyDescriptor(
                beanClass,
                "autoTransparency",
                new Object[] { "displayName", "auto transparency", "resourceBundle", "ilog.views.chart.renderer.IlvBarChartRendererBeanInfo" }),
        };
        // Combines the inherited descriptors with the nine local ones for this bean class.
        return mergePropertyDescriptors(beanClass, supl, local, false);
    }

    @Override
    public Image getIcon(int iconKind)
    {
        Image img = null;
        // Kinds 1 to 4 are the BeanInfo constants for colour 16x16, colour 32x32, mono 16x16 and
        // mono 32x32; an unknown kind or a missing image leaves img null and defers to the
        // superclass.
        switch(iconKind) {
        case 1:
            img = loadImage("IlvBarChartRendererColor16.gif");
            break;
        case 2:
            img = loadImage("IlvBarChartRendererColor32.gif");
            break;
        case 3:
            img = loadImage("IlvBarChartRendererMono16.gif");
            break;
        case 4:
            img = loadImage("IlvBarChartRendererMono32.gif");
            break;
        }
        return img != null ? img : super.getIcon(iconKind);
    }
}
