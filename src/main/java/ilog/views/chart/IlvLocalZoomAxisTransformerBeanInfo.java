/*
 * Supplies JavaBeans metadata for the local zoom axis transformer: a bean descriptor, three
 * property descriptors merged with those from the superclass BeanInfo, and colour and mono icons
 * in two sizes. Every descriptor names the same resource bundle, and icon lookup falls back to the
 * base class when no class-specific image is loaded.
 */
package ilog.views.chart;

import ilog.views.chart.beans.editor.IlvDataIntervalEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvLocalZoomAxisTransformerBeanInfo extends IlvBeanInfo {

    private static final Class beanClass = ilog.views.chart.IlvLocalZoomAxisTransformer.class;

    /**
     * @return the BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(beanClass,
            new Object[] {"resourceBundle", "ilog.views.chart.IlvLocalZoomAxisTransformerBeanInfo"});
    }

    /**
     * @return an array of BeanInfo for the superclass
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        // A null result supplies no additional BeanInfo; superclass properties come in through the
        // merge in getPropertyDescriptors instead.
        return null;
    }

    /**
     * @return an array of {@link java.beans.PropertyDescriptor}s to
     * describe properties
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Inherited descriptors come from the first element of the superclass BeanInfo array, so
        // that array must be non-empty and its first entry non-null.
        PropertyDescriptor[] parentPDs = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int parentPDs_size = parentPDs == null ? 0 : parentPDs.length;



        // zoomRange is edited through IlvDataIntervalEditor, while zoomFactor and continuous name
        // no editor; continuous carries only the bundle name.
        PropertyDescriptor[] thisPDs = new PropertyDescriptor[] {


            createPropertyDescriptor(beanClass, "zoomRange",
                new Object[] {"propertyEditorClass", IlvDataIntervalEditor.class,
                    "displayName", "zoom range",
                    "resourceBundle", "ilog.views.chart.IlvLocalZoomAxisTransformerBeanInfo"
                }
            ),
            createPropertyDescriptor(beanClass, "zoomFactor",
            new Object[] {"displayName", "zoom factor",
                "resourceBundle", "ilog.views.chart.IlvLocalZoomAxisTransformerBeanInfo"
              }
            ),
            createPropertyDescriptor(beanClass, "continuous",
            new Object[] {"resourceBundle", "ilog.views.chart.IlvLocalZoomAxisTransformerBeanInfo"
              }
            )
        };

        // Combines the inherited list with the three descriptors declared here into the array
        // returned to introspection.
        return mergePropertyDescriptors(beanClass, parentPDs, thisPDs, false);
    }

    /**
     * @param iconType Requested Icon type, which is one of ICON_COLOR_16X16, ICON_COLOR_32X32,
     * ICON_MONO_16X16 and ICON_MONO_32X32.
     */
    public Image getIcon(int iconType) {
        Image icon = null;
        // Each standard icon constant selects its own GIF; unknown values leave icon null.
        switch (iconType) {
            case ICON_COLOR_16x16:
                icon = loadImage("IlvLocalZoomAxisTransformerColor16.gif");
                break;

            case ICON_COLOR_32x32:
                icon = loadImage("IlvLocalZoomAxisTransformerColor32.gif");
                break;

            case ICON_MONO_16x16:
                icon = loadImage("IlvLocalZoomAxisTransformerMono16.gif");
                break;

            case ICON_MONO_32x32:
                icon = loadImage("IlvLocalZoomAxisTransformerMono32.gif");
                break;

            default:
                break;
        }
        // The base class answers whenever no class-specific image was loaded.
        if (icon == null) {
            icon = super.getIcon(iconType);
        }
        return icon;

    }
}
