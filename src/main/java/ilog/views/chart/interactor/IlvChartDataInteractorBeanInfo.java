/*
 * Describes the chart data interactor as a JavaBean for builder tools. It supplies a bean
 * descriptor whose labels come from a resource bundle, and a pickingMode property that uses a
 * dedicated editor and is merged onto the superclass's properties. It also supplies icons in four
 * kinds, falling back to the base class.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.beans.editor.IlvPickingModeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvChartDataInteractorBeanInfo
    extends IlvBeanInfo
{
    /**
     * Shared by the descriptor and property lookups below.
     */
    private static final Class beanClass = IlvChartDataInteractor.class;
    
    /**
     * Returns a BeanDescriptor for this bean.
     * @return A BeanDescriptor for this bean.
     */
    public BeanDescriptor getBeanDescriptor()
    {
        return createBeanDescriptor(
                beanClass,
                new Object[] { 
                "resourceBundle",
                "ilog.views.chart.interactor.IlvChartDataInteractorBeanInfo"
            });
    }

    /** Returns no additional BeanInfo.
     *  @return <code>null</code>.
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        return null;
    }

    /**
     * Returns the property descriptors for this bean and merges them
     * with those of the superclass.
     * @return the property descriptors for this bean and those of the superclass.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Takes the inherited descriptors from the first superclass BeanInfo only; a null array is
        // tolerated when counting them.
        PropertyDescriptor[] bpd =
            getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int n = (bpd != null) ? bpd.length : 0;

        PropertyDescriptor[] pd = new PropertyDescriptor[] {
        createPropertyDescriptor(
            beanClass,
            "pickingMode",
            new Object[] {
                "propertyEditorClass", IlvPickingModeEditor.class,
                "displayName",         "picking mode",
                "resourceBundle",      "ilog.views.chart.interactor.IlvChartDataInteractorBeanInfo"
            }
        )};

        // Merging onto the inherited array, rather than returning pd alone, keeps superclass
        // properties listed alongside pickingMode.
        bpd = mergePropertyDescriptors(beanClass,
                                       bpd,
                                       pd,
                                       false);
        return bpd;
    }

    public Image getIcon(int iconKind)
    {
        Image img = null;
        // Kinds other than the four standard constants leave img null, so the superclass decides;
        // the same happens whenever loadImage returns null.
        switch(iconKind) {
        case BeanInfo.ICON_COLOR_16x16:
            img =
                loadImage("IlvChartDataInteractorColor16.gif");
            break;
        case BeanInfo.ICON_COLOR_32x32:
            img =
                loadImage("IlvChartDataInteractorColor32.gif");
            break;
        case BeanInfo.ICON_MONO_16x16:
            img =
                loadImage("IlvChartDataInteractorMono16.gif");
            break;
        case BeanInfo.ICON_MONO_32x32:
            img =
                loadImage("IlvChartDataInteractorMono32.gif");
            break;
        }
        return (img == null) ? super.getIcon(iconKind) : img;
    }

}
