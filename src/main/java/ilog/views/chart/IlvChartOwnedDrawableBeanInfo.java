package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A bean info for the <code>{@link IlvChartOwnedDrawable}</code>class.
 * You can find more details in the documentation of the Java
 * BeanInfo class.
 */
public class IlvChartOwnedDrawableBeanInfo
        extends IlvBeanInfo {

    private static final Class beanClass = IlvChartOwnedDrawable.class;

    /**
     * Returns a BeanDescriptor providing overall information about the
     * IlvChartOwnedDrawable class. This implementation calls
     * createBeanDescriptor(IlvChartOwnedDrawable.class,new Object[]{
     * "resourceBundle","ilog.views.chart.IlvChartOwnedDrawableBeanInfo" }); and
     * returns the resulting BeanDescriptor.
     * 
     * @return A BeanDescriptor providing overall information about the
     * IlvChartOwnedDrawable class.
     */
    @Override
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(
                beanClass,
                new Object[] { "resourceBundle",
                        "ilog.views.chart.IlvChartOwnedDrawableBeanInfo" });
    }

    @Override
    public BeanInfo[] getAdditionalBeanInfo() {
        final BeanInfo[] additional = null;
        return additional;
    }

    /**
     * Returns a PropertyDescriptor[] array containing PropertyDescriptors
     * corresponding to the properties that we want to expose in the RAD
     * tool. This implementation merges no superclass descriptors with an
     * empty array of additional descriptors through mergePropertyDescriptors(
     * IlvChartOwnedDrawable.class, null, new PropertyDescriptor[0], false).
     * 
     * @return A PropertyDescriptor[] array containing PropertyDescriptors
     * corresponding to the properties that we want to expose in the RAD
     * tool.
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors() {
        PropertyDescriptor[] superPD = null;
        int len = superPD != null ? superPD.length : 0;
        PropertyDescriptor[] add = new PropertyDescriptor[0];

        return mergePropertyDescriptors(beanClass, superPD, add, false);
    }

    /**
     * Returns the requested icon for the IlvChartOwnedDrawable class.
     * 
     * @param iconKind <code>ICON_COLOR_16x16</code>, <code>ICON_MONO_16x16</code>,
     * <code>ICON_COLOR_32x32</code> or <code>ICON_MONO_32x32</code>.
     */
    @Override
    public Image getIcon(int iconKind) {
        Image im = null;
        switch (iconKind) {
            case ICON_COLOR_16x16:
                im = loadImage("IlvChartOwnedDrawableColor16.gif");
                break;
            case ICON_COLOR_32x32:
                im = loadImage("IlvChartOwnedDrawableColor32.gif");
                break;
            case ICON_MONO_16x16:
                im = loadImage("IlvChartOwnedDrawableMono16.gif");
                break;
            case ICON_MONO_32x32:
                im = loadImage("IlvChartOwnedDrawableMono32.gif");
                break;
            default:
        }

        if (im == null) {
            return super.getIcon(iconKind);
        } else {
            return im;
        }
    }
}
