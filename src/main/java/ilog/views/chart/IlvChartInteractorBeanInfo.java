package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * <code>IlvChartInteractorBeanInfo</code> is a <code>BeanInfo</code>
 * class that advertises the properties of an <code>IlvChartInteractor</code>.
 */
public class IlvChartInteractorBeanInfo 
    extends IlvBeanInfo {

    private static final Class interactorClass = 
        IlvChartInteractor.class;

    /**
     * Returns the bean descriptor for an <code>IlvChartInteractor</code>
     * bean.
     * @return The bean descriptor for an <code>IlvChartInteractor</code> bean.
     */
    public BeanDescriptor getBeanDescriptor(){
        return createBeanDescriptor(interactorClass,
                                    new Object[] {"resourceBundle", "ilog.views.chart.IlvChartInteractorBeanInfo"});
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
     * Returns the property descriptors for an
     * <code>IlvChartInteractor</code> bean.
     * @return The property descriptors for an 
     * <code>IlvChartInteractor</code> bean.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Super class properties are not included.
        PropertyDescriptor [] pdSuper = null;
        int iNbSuper = (pdSuper != null) ? pdSuper.length : 0;
        PropertyDescriptor [] pdLocal = new PropertyDescriptor[] {
            createPropertyDescriptor(interactorClass, "priority", 
                                     new Object[] {
                                         "resourceBundle",
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"
                                     }),
            createPropertyDescriptor(interactorClass, "YAxisIndex", 
                                     new Object[] {
                                         "displayName", 
                                         "y axis index", 
                                         "resourceBundle", 
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"}),
            createPropertyDescriptor(interactorClass, "consumeEvents",
                                     new Object[] {
                                         "displayName", 
                                         "consume events",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"}),
            createPropertyDescriptor(interactorClass, "ghostColor",
                                     new Object[] {"displayName", "ghost color",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"}),
            createPropertyDescriptor(interactorClass, "XORColor",
                                     new Object[] {"displayName", "xor color", 
                                         "resourceBundle",
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"}),
            createPropertyDescriptor(interactorClass, "XORGhost",
                                     new Object[] {"displayName", "xor ghost", 
                                         "resourceBundle",
                                         "ilog.views.chart.IlvChartInteractorBeanInfo"})
        };
        PropertyDescriptor [] pd = 
            mergePropertyDescriptors(interactorClass, pdSuper,
                                     pdLocal, false);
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
            img = loadImage("IlvChartInteractorColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img = loadImage("IlvChartInteractorColor32.gif");
            break;            
        case BeanInfo.ICON_MONO_16x16:
            img = loadImage("IlvChartInteractorMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img = loadImage("IlvChartInteractorMono32.gif");
            break;                        
        }
        return (img == null) ? super.getIcon(iconKind) : img;
    }

}
