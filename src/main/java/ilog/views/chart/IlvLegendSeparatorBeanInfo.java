/*
 * Describes the legend separator bean to JavaBeans tools: a bean descriptor, four property
 * descriptors and icons, all built through helpers of the IlvBeanInfo base class. The bean
 * descriptor and every property descriptor name the same resource bundle. Icon lookup tries a
 * class-specific GIF first and defers to the base class.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvColorPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvLegendSeparatorBeanInfo extends IlvBeanInfo {

    private static final Class beanClass =
        ilog.views.chart.IlvLegendSeparator.class;

    /**
     * @return the BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        // Attributes are passed as alternating key/value entries in an Object array, here just the
        // resource bundle name.
        return createBeanDescriptor(beanClass, 
            new Object[] {"resourceBundle", "ilog.views.chart.IlvLegendSeparatorBeanInfo"});
    }

    /**
     * @return an array of BeanInfo for the superclass
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // Under java.beans rules a null result means no additional BeanInfo objects are supplied.
        return null;
    }

    /**
     * @return an array of {@link java.beans.PropertyDescriptor}s to
     * describe properties
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // No superclass descriptors are gathered for this bean, so the merge below receives null
        // as the parent list alongside the four descriptors declared here.
        PropertyDescriptor[] parentPDs = null;
        int parentPDs_size = parentPDs == null ? 0 : parentPDs.length;
        
        

        // Only the color property names a property editor class; the margins also set display
        // names with spaces.
        PropertyDescriptor[] thisPDs = new PropertyDescriptor[] {
            
            
            createPropertyDescriptor(beanClass, "outsideMargin", 
                new Object[] {"displayName", "outside margin",
                    "resourceBundle", "ilog.views.chart.IlvLegendSeparatorBeanInfo"
                }
            ),
            createPropertyDescriptor(beanClass, "insideMargin", 
                new Object[] {"displayName", "inside margin",
                    "resourceBundle", "ilog.views.chart.IlvLegendSeparatorBeanInfo"
                }
            ),
            createPropertyDescriptor(beanClass, "color", 
                new Object[] {"propertyEditorClass", IlvColorPropertyEditor.class,
                  "resourceBundle", "ilog.views.chart.IlvLegendSeparatorBeanInfo"
                }
            ),
            createPropertyDescriptor(beanClass, "thickness", 
                new Object[] {"resourceBundle", "ilog.views.chart.IlvLegendSeparatorBeanInfo"
                }
            ),
        };

        return mergePropertyDescriptors(beanClass, parentPDs, thisPDs, false);
    }

    /**
     * @param iconType Requested Icon type, which is one of ICON_COLOR_16X16, ICON_COLOR_32X32,
     * ICON_MONO_16X16 and ICON_MONO_32X32.
     */
    public Image getIcon(int iconType) {
        Image icon = null;
        // Each of the four standard BeanInfo icon constants maps to its own GIF; any other value
        // falls to default and leaves icon null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                icon = loadImage("IlvLegendSeparatorColor16.gif");
                break;

            case ICON_COLOR_32x32:
                icon = loadImage("IlvLegendSeparatorColor32.gif");
                break;

            case ICON_MONO_16x16:
                icon = loadImage("IlvLegendSeparatorMono16.gif");
                break;

            case ICON_MONO_32x32:
                icon = loadImage("IlvLegendSeparatorMono32.gif");
                break;

            default:
                break;
        }
        // Falls back to the base class both for unknown icon types and when loadImage returns null
        // for a listed one.
        if (icon == null) {
            icon = super.getIcon(iconType);
        }
        return icon;

    }
}
