/*
 * Supplies JavaBeans introspection metadata for the steps-definition bean: a bean descriptor, a
 * merged list of property descriptors and icons by kind. Descriptors inherited from the
 * superclass's bean info are combined with eight declared here through mergePropertyDescriptors.
 * Every descriptor is built by an IlvBeanInfo helper from an Object array of key/value pairs, and
 * all of them name the same resource bundle. Icons come from GIF files chosen by icon kind, with
 * the superclass as fallback.
 */
package ilog.views.chart;

import ilog.views.chart.beans.editor.IlvStepUnitAutoMode;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * This <code>SimpleBeanInfo</code> class describes the bean properties, events
 * and methods of the <code>IlvDefaultStepsDefinition</code>
 * bean for the JavaBeans introspector.
 * @see IlvDefaultStepsDefinition
 */
public class IlvDefaultStepsDefinitionBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor and the superclass lookup in this bean info are built against this one
     * class, so changing it retargets all of them at once.
     */
    private static final Class beanClass = IlvDefaultStepsDefinition.class;

    public BeanDescriptor getBeanDescriptor() {
        // The Object array is read as alternating key/value pairs; its only pair names the
        // resource bundle, the same one each property descriptor below passes.
        return createBeanDescriptor(beanClass,
                                    new Object[] { "resourceBundle",
                                                   "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"});
    }

    public BeanInfo[] getAdditionalBeanInfo() {
        // Returning null declares no additional BeanInfo objects to the introspector; inherited
        // properties are instead merged by hand in getPropertyDescriptors.
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Index 0 of the array is the bean info whose property descriptors are taken as the
        // inherited set; those descriptors may be null, which the next line guards against.
        PropertyDescriptor[] superPds = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
        int superPdsSize = (superPds != null) ? superPds.length : 0;
        // Each entry pairs keys with values: displayName gives the shown label and resourceBundle
        // the bundle name, while autoMode also sets IlvStepUnitAutoMode as its property editor
        // class. Adding a property means adding one more createPropertyDescriptor call here with
        // the same pair layout.
        PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[]{
            createPropertyDescriptor(beanClass,
                                     "autoNumberFormat",
                                     new Object[] { "displayName",
                                                    "auto number format",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "numberFormat",
                                     new Object[] { "displayName",
                                                    "number format",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "autoMode",
                                     new Object[] { "propertyEditorClass",
                                                    IlvStepUnitAutoMode.class,
                                                    "displayName",
                                                    "auto mode",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "autoStepUnit",
                                     new Object[] { "displayName",
                                                    "auto step unit",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "autoSubStepUnit",
                                     new Object[] { "displayName",
                                                    "auto sub-step unit",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "stepUnit",
                                     new Object[] { "displayName",
                                                    "step unit",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "subStepUnit",
                                     new Object[] { "displayName",
                                                    "sub-step unit",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
            createPropertyDescriptor(beanClass,
                                     "subStepCount",
                                     new Object[] { "displayName",
                                                    "sub-step count",
                                                    "resourceBundle",
                                                    "ilog.views.chart.IlvDefaultStepsDefinitionBeanInfo"}),
        };
        // Combines the inherited descriptors with the eight declared above into the single array
        // returned to the introspector, passing false as the last argument.
        return mergePropertyDescriptors(beanClass,
                                        superPds,
                                        propertyDescriptors,
                                        false);
    }

    public Image getIcon(int iconKind) {
        Image image = null;
        // Only the four standard BeanInfo icon kinds map to a GIF file; any other kind falls to
        // default and leaves image null.
        switch(iconKind) {
            case ICON_COLOR_16x16:
                image = loadImage("IlvDefaultStepsDefinitionColor16.gif");
                break;
            case ICON_COLOR_32x32:
                image = loadImage("IlvDefaultStepsDefinitionColor32.gif");
                break;
            case ICON_MONO_16x16:
                image = loadImage("IlvDefaultStepsDefinitionMono16.gif");
                break;
            case ICON_MONO_32x32:
                image = loadImage("IlvDefaultStepsDefinitionMono32.gif");
                break;
            default:
                break;
        }
        // When image is still null, as for an unrecognised kind such as a value outside the four
        // constants, the superclass getIcon decides the result instead.
        return (image == null) ? super.getIcon(iconKind) : image;
    }
}
