/*
 * Supplies JavaBeans metadata for the chart grid class to introspection and builder tools: a bean
 * descriptor, the grid's editable properties and its palette icons. Every method builds its result
 * against the shared class constant through helpers inherited from IlvBeanInfo. Property
 * descriptors start from the superclass's bean info and merge in eight grid-specific entries. Icon
 * lookup tries a local image per icon kind and falls back to the inherited implementation.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean information class for
 * {@link ilog.views.chart.IlvGrid}.
 */
public class IlvGridBeanInfo
    extends IlvBeanInfo
{
    /**
     * The grid class object that every descriptor and the superclass lookup are built for, kept in
     * one place so all methods describe the same bean.
     */
    private static final Class gridClass = ilog.views.chart.IlvGrid.class;

    /**
     * Constructor.
     */
    public IlvGridBeanInfo()
    {
    }

    /**
     * Returns a BeanDescriptor object.
     * @return The bean descriptor.
     * @see java.beans.BeanDescriptor
     */
    @Override
    public BeanDescriptor getBeanDescriptor()
    {
        // The options array alternates attribute name and value, so entries must stay paired; here
        // it sets the short description and names the resource bundle handed to the helper.
        return createBeanDescriptor(gridClass,
                                    new Object[] {
                                        "shortDescription",
                                        "A chart grid.",
                                        "resourceBundle",
                                        "ilog.views.chart.IlvGridBeanInfo"
                                    });
    }

    /**
     * Returns an array of BeanInfo objects for additional BeanInfos.
     * @return <code>null</code>, there are no additional BeanInfos.
     * @see java.beans.SimpleBeanInfo#getAdditionalBeanInfo
     */
    @Override
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // Per the BeanInfo contract, null means introspection finds no additional BeanInfo objects
        // beyond this one and the superclass lookup.
        return null;
    }

    /**
     * Returns an array of property descriptors.
     * @return The array of property descriptors.
     * @see java.beans.PropertyDescriptor
     */
    @Override
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        // Only the first element of the returned array is read below, so the helper must return at
        // least one BeanInfo for the grid's superclass.
        BeanInfo[] superbi = getSuperClassBeanInfo(gridClass);
        PropertyDescriptor[] props = superbi[0].getPropertyDescriptors();

        // Each options array again alternates key and value; the "visible" entry sets no display
        // name, while both paint properties also register IlvPaintPropertyEditor as their editor
        // class.
        final PropertyDescriptor desc[] = {
            createPropertyDescriptor(gridClass, "drawOrder",
                                     new Object[] {
                                         "displayName",
                                         "draw order",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "visible",
                                     new Object[] {
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "majorLineVisible",
                                     new Object[] {
                                         "displayName",
                                         "major line visible",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "minorLineVisible",
                                     new Object[] {
                                         "displayName",
                                         "minor line visible",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "majorStroke",
                                     new Object[] {
                                         "displayName",
                                         "major stroke",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "majorPaint",
                                     new Object[] {
                                         "propertyEditorClass",
                                         IlvPaintPropertyEditor.class,
                                         "displayName",
                                         "major paint",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "minorStroke",
                                     new Object[] {
                                         "displayName",
                                         "minor stroke",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     }),
            createPropertyDescriptor(gridClass, "minorPaint",
                                     new Object[] {
                                         "propertyEditorClass",
                                         IlvPaintPropertyEditor.class,
                                         "displayName",
                                         "minor paint",
                                         "resourceBundle",
                                         "ilog.views.chart.IlvGridBeanInfo"
                                     })
        };
        // The inherited descriptors and the local ones are combined by the helper for the grid
        // class; the meaning of the final boolean flag is defined by that helper.
        return mergePropertyDescriptors(gridClass, props, desc, false);
    }

    /**
     * Returns an icon image.
     * @param iconKind Identifies the icon kind.
     * @return The image.
     */
    @Override
    public java.awt.Image getIcon(int iconKind)
    {
        // Stays null for an unrecognised icon kind or when no image is loaded, which triggers the
        // fallback at the end.
        Image img = null;
        // The four cases match the standard BeanInfo icon constants; for example ICON_MONO_32x32
        // loads the 32-pixel monochrome image, while any other integer falls to the default
        // branch.
        switch (iconKind) {
        case ICON_COLOR_16x16:
            img = loadImage("IlvGridColor16.gif");
            break;
        case ICON_COLOR_32x32:
            img = loadImage("IlvGridColor32.gif");
            break;
        case ICON_MONO_16x16:
            img = loadImage("IlvGridMono16.gif");
            break;
        case ICON_MONO_32x32:
            img = loadImage("IlvGridMono32.gif");
            break;
        // Unknown kinds load nothing and keep img null.
        default:
            break;
        }
        // Returning the inherited icon when no local image was loaded means the caller gets
        // whatever the superclass provides rather than a null produced here.
        return img == null ? super.getIcon(iconKind) : img;
    }
}
