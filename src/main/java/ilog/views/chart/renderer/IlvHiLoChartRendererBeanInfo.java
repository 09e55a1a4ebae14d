/*
 * Describes IlvHiLoChartRenderer to JavaBeans introspection and design tools. The bean descriptor
 * and each property descriptor built here carry the same resource bundle name, passed as a
 * key/value pair inside an Object array. Property descriptors come from the superclass BeanInfo
 * merged with seven entries declared here. Icons are chosen by kind, with the inherited icon used
 * as a fallback. The class keeps no mutable state; its only field is a constant class reference.
 */
package ilog.views.chart.renderer;

import ilog.views.chart.beans.editor.IlvHiLoRendererModeEditor;
import ilog.views.chart.beans.editor.IlvHiLoRendererTypeEditor;
import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * A <code>BeanInfo</code> class for {@link IlvHiLoChartRenderer} class.
 */
public class IlvHiLoChartRendererBeanInfo extends IlvBeanInfo {

    /**
     * Every descriptor built here targets this class, so changing the bean class needs only this
     * one line.
     */
    private static final Class rendererClass = IlvHiLoChartRenderer.class;

    /**
     * Constructor.
     */
    public IlvHiLoChartRendererBeanInfo() {
        // Takes no arguments because java.beans introspection creates BeanInfo classes through a
        // public no-arg constructor.
        super();
    }

    /**
     * Built fresh on each call from the renderer class and the bundle name; nothing is cached.
     */
    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(rendererClass,
                                    new Object[] {"resourceBundle" , //NO18N
                                                  "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                    });
    }

    /**
     * Under the java.beans.BeanInfo contract, null means there are no additional BeanInfo objects
     * to consult.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }

    public PropertyDescriptor[] getPropertyDescriptors() {
        // Only the first element of the returned array is read, so that call must yield at least
        // one BeanInfo or this line throws.
        PropertyDescriptor[] superProps =
            getSuperClassBeanInfo(rendererClass)[0].getPropertyDescriptors();

        int superCount = (superProps != null) ? superProps.length : 0;
        // Each options array alternates key and value, so its length must stay even. The type and
        // mode descriptors attach custom property editors. widthPercent reads through
        // getSpecWidthPercent but writes through setWidthPercent, so its getter and setter names
        // differ. names is indexed: whole-array access uses getNames/setNames and per-element
        // access uses getName/setName.
        PropertyDescriptor data[] = {
            createPropertyDescriptor(rendererClass,
                                     "type", //NO18N
                                     new Object[] {"propertyEditorClass" , //NO18N
                                                   IlvHiLoRendererTypeEditor.class,
                                                   "resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
            createPropertyDescriptor(rendererClass,
                                     "mode", //NO18N
                                     new Object[] {"propertyEditorClass" , //NO18N
                                                   IlvHiLoRendererModeEditor.class,
                                                   "resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
            createIndexedPropertyDescriptor(rendererClass,
                                            "names", //NO18N
                                            new Object[] {"propertyName" , //NO18N
                                                          "names", //NO18N
                                                          "getterName" , //NO18N
                                                          "getNames", //NO18N
                                                          "setterName" , //NO18N
                                                          "setNames", //NO18N
                                                          "indexedGetterName" , //NO18N
                                                          "getName", //NO18N
                                                          "indexedSetterName" , //NO18N
                                                          "setName", //NO18N
                                                          "resourceBundle" , //NO18N
                                                          "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                            }),
            createPropertyDescriptor(rendererClass,
                                     "name", //NO18N
                                     new Object[] {"resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
            createPropertyDescriptor(rendererClass,
                                     "overlap", //NO18N
                                     new Object[] {"resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
            createPropertyDescriptor(rendererClass,
                                     "widthPercent", //NO18N
                                     new Object[] {"getterName" , //NO18N
                                                   "getSpecWidthPercent", //NO18N
                                                   "setterName" , //NO18N
                                                   "setWidthPercent", //NO18N
                                                   "displayName" , //NO18N
                                                   "width percent", //NO18N
                                                   "resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
            createPropertyDescriptor(rendererClass,
                                     "useCategorySpacingAtBorders", //NO18N
                                     new Object[] {"displayName" , //NO18N
                                                   "use category spacing at borders", //NO18N
                                                   "resourceBundle" , //NO18N
                                                   "ilog.views.chart.renderer.IlvHiLoChartRendererBeanInfo" //NO18N
                                     }),
        };
        // The inherited descriptors and the seven declared here are combined into the returned
        // array; the final false argument is passed through unchanged.
        return mergePropertyDescriptors(rendererClass, superProps, data, false);
    }

    /**
     * Returns the bean's icon.
     * @param iconKind One of BeanInfo.ICON_COLOR_16x16,
     * BeanInfo.ICON_COLOR_32x32, BeanInfo.ICON_MONO_16x16,
     * BeanInfo.ICON_MONO_32x32 defined on
     * java.beans.BeanInfo.
     * @return The icon corresponding to the 'iconKind' parameter.
     */
    public Image getIcon(int iconKind) {
        Image result = null;
        // Each of the four standard BeanInfo icon kinds maps to its own GIF name; any other int
        // leaves result null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16 :
            result = loadImage("IlvHiLoChartRendererColor16.gif"); //NO18N
            break;
        case BeanInfo.ICON_COLOR_32x32 :
            result = loadImage("IlvHiLoChartRendererColor32.gif"); //NO18N
            break;
        case BeanInfo.ICON_MONO_16x16 :
            result = loadImage("IlvHiLoChartRendererMono16.gif"); //NO18N
            break;
        case BeanInfo.ICON_MONO_32x32 :
            result = loadImage("IlvHiLoChartRendererMono32.gif"); //NO18N
            break;
        }
        // A null result, from an unmatched kind or a null returned by loadImage, falls back to the
        // superclass icon. For example, iconKind 99 matches no case and takes this path.
        return (result == null) ? super.getIcon(iconKind) : result;
    }
}
