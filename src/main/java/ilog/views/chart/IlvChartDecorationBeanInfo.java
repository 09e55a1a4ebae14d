package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvChartDecorationBeanInfo</code> is a <code>BeanInfo</code>
 * class that advertises the properties of an <code>IlvChartDecoration</code>.
 */
public class IlvChartDecorationBeanInfo
    extends IlvBeanInfo {
    
    private static final Class decorationClass =
        IlvChartDecoration.class;
    
    /**
     * Returns the bean descriptor for an <code>IlvChartDecoration</code> bean.
     * @return The bean descriptor for an <code>IlvChartDecoration</code> bean.
     */
    public BeanDescriptor getBeanDescriptor(){
        return createBeanDescriptor(decorationClass,
                                    new Object[] {"resourceBundle", "ilog.views.chart.IlvChartDecorationBeanInfo"});
    }

    /**
     * Returns a list of <code>BeanInfo</code> objects describing 
     * other BeanInfo classes that are 
     * to be considered when introspecting this BeanInfo.
     * @return <code>null</code>.
     */
    public BeanInfo[] getAdditionalBeanInfo(){
        return null;
    }

    /**
     * Returns the property descriptors for an <code>IlvChartDecoration</code> bean.
     * @return The property descriptors for an <code>IlvChartDecoration</code> bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors(){
        // Getting super class properties...
        BeanInfo superClassInfo = getSuperClassBeanInfo(decorationClass)[0];
        PropertyDescriptor [] pdSuper = superClassInfo.getPropertyDescriptors();
        int iNbSuper = (pdSuper != null)?pdSuper.length:0;
        PropertyDescriptor [] pdLocal = new PropertyDescriptor[] {
            createPropertyDescriptor(decorationClass,"visible",
                                     new Object[] {"resourceBundle", "ilog.views.chart.IlvChartDecorationBeanInfo"}),
            createPropertyDescriptor(decorationClass,"drawOrder",
                                     new Object[] {"displayName", "draw order", "resourceBundle", "ilog.views.chart.IlvChartDecorationBeanInfo"})
        };
        // Merging super class properties with the local properties.
        PropertyDescriptor [] pd = mergePropertyDescriptors(decorationClass,pdSuper,pdLocal, false);
        return pd;
    }


        /**
     * Returns an icon for this bean.
     * @param iconKind The kind of the icon.
     * @return The icon.
     */
    public java.awt.Image getIcon(int iconKind) {
        java.awt.Image img = null;
        switch(iconKind){
        case BeanInfo.ICON_COLOR_16x16:
            img = loadImage("IlvChartDecorationColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("IlvChartDecorationColor32.gif");
            break;            
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("IlvChartDecorationMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("IlvChartDecorationMono32.gif");
            break;                        
        }
        return (img == null)?super.getIcon(iconKind):img;
    }
}
