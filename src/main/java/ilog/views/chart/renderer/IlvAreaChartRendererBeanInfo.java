/*
 * Describes the area chart renderer to JavaBeans tools: a bean descriptor bound to a resource
 * bundle, properties taken over from the superclass bean info with none added, and icons loaded
 * from GIF files.
 */
package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvAreaChartRendererBeanInfo extends IlvBeanInfo
{
    private static final Class beanClass =
        ilog.views.chart.renderer.IlvAreaChartRenderer.class;

    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        return createBeanDescriptor(
            beanClass,
            new Object[] { "resourceBundle", "ilog.views.chart.renderer.IlvAreaChartRendererBeanInfo" });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo()
    {
        return null;
    }

    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Reads the first entry returned for the superclass, so that array must not be empty.
        PropertyDescriptor[] supl = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int supLen = (supl != null) ? supl.length : 0;
        // Left empty, so the merge yields only inherited properties.
        PropertyDescriptor[] local = new PropertyDescriptor[] {
        };
        return mergePropertyDescriptors(beanClass, supl, local, false);
    }

    @Override
    public Image getIcon(int iconKind)
    {
        Image img = null;
        // Kinds 1 to 4 match the BeanInfo colour 16x16, colour 32x32, mono 16x16 and mono 32x32
        // constants; other kinds, or a failed load, fall back to the superclass icon.
        switch(iconKind) {
        case 1:
            img = loadImage("IlvAreaChartRendererColor16.gif");
            break;
        case 2:
            img = loadImage("IlvAreaChartRendererColor32.gif");
            break;
        case 3:
            img = loadImage("IlvAreaChartRendererMono16.gif");
            break;
        case 4:
            img = loadImage("IlvAreaChartRendererMono32.gif");
            break;
        }
        return img != null ? img : super.getIcon(iconKind);
    }
}
