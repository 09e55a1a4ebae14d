/*
 * Describes IlvDataSetStyle as a JavaBean. It reuses the property descriptors of its superclass's
 * bean info and adds renderingType, labeling and labelLayout, each with its own property editor
 * class. The bean descriptor and the new property descriptors name a resource bundle matching this
 * class's name. getIcon serves four GIF kinds and defers to the inherited icon when none is
 * loaded.
 */
package ilog.views.chart.styling;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvDataSetStyleBeanInfo extends IlvBeanInfo {
    private static final Class dataSetStyleClass = 
        ilog.views.chart.styling.IlvDataSetStyle.class;
    
    // Returns a bean descriptor for the bean.
    public BeanDescriptor getBeanDescriptor() {
        return super.createBeanDescriptor(dataSetStyleClass,
                                          new Object[] { "resourceBundle", "ilog.views.chart.styling.IlvDataSetStyleBeanInfo" });
    }
    
    // Returns an array of additional bean descriptors of the bean.
    public BeanInfo[] getAdditionalBeanInfo() {
    	return null;
    }
    
    // Returns an array of property descriptors of the bean.
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Takes the descriptors from the first bean info returned for the superclass, so the
        // inherited data point style properties stay listed next to the three added below.
        PropertyDescriptor[] p = 
        	getSuperClassBeanInfo(dataSetStyleClass)[0].getPropertyDescriptors();
        int pLength = (p != null) ? p.length : 0;
        PropertyDescriptor[] n =
            new PropertyDescriptor[] {
                super.createPropertyDescriptor(dataSetStyleClass,
                                               "renderingType",
                                               new Object[] { "propertyEditorClass", ilog.views.chart.beans.editor.IlvComboRendererTypeEditor.class,
                                                              "displayName", "rendering type",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataSetStyleBeanInfo" }),
                super.createPropertyDescriptor(dataSetStyleClass,
                                               "labeling",
                                               new Object[] { "propertyEditorClass", ilog.views.chart.beans.editor.IlvLabelingModeEditor.class,
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataSetStyleBeanInfo" }),
                super.createPropertyDescriptor(dataSetStyleClass,
                                               "labelLayout",
                                               new Object[] { "propertyEditorClass", ilog.views.chart.beans.editor.IlvLabelLayoutEditor.class,
                                                              "displayName", "label layout",
                                                              "resourceBundle", "ilog.views.chart.styling.IlvDataSetStyleBeanInfo" })
            };
        // The inherited descriptors p and the new ones n are merged for the data set style class,
        // with false as the final flag.
        return super.mergePropertyDescriptors(dataSetStyleClass, p, n, false);
    }
    
    // Returns an image of a bean.
    public Image getIcon(int arg) {
        Image img = null;
        // The same four BeanInfo icon kinds as for the data point style, with DataSet in the file
        // names; any other kind leaves img null.
        switch (arg) {
            case ICON_COLOR_16x16:
                img = loadImage("IlvDataSetStyleColor16.gif");
                break;
            case ICON_COLOR_32x32:
                img = loadImage("IlvDataSetStyleColor32.gif");
                break;
            case ICON_MONO_16x16:
                img = loadImage("IlvDataSetStyleMono16.gif");
                break;
            case ICON_MONO_32x32:
                img = loadImage("IlvDataSetStyleMono32.gif");
                break;
        }
        // A null image, whether from an unlisted kind or a load that returned nothing, falls back
        // to the superclass icon.
        return (img == null) ? super.getIcon(arg) : img;
    }
}
