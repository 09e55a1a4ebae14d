/*
 * Describes the single bubble renderer to bean tools: a bean descriptor tied to a resource bundle,
 * a property list, and icons. getPropertyDescriptors takes the descriptors from the first bean
 * info that getSuperClassBeanInfo returns and merges minSize and maxSize into them. getIcon maps
 * each of the four standard icon kinds to its own GIF and falls back to the inherited icon
 * otherwise.
 */
package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>IlvSingleBubbleRendererBeanInfo</code> class provides the Bean
 * descriptor for the IlvSingleBubbleRenderer component.
 */
public class IlvSingleBubbleRendererBeanInfo
    extends IlvBeanInfo
{
    /**
     * One class reference is shared by the bean descriptor and both property descriptors, so they
     * all describe the same renderer.
     */
    private final static Class rendererClass = IlvSingleBubbleRenderer.class;

    public BeanDescriptor getBeanDescriptor() {
        return createBeanDescriptor(
            rendererClass,
            new Object[] {
                "resourceBundle",
                "ilog.views.chart.renderer.IlvSingleBubbleRendererBeanInfo"
            });
    }
    
    /**
     * A null result tells the java.beans introspector that no additional BeanInfo objects apply.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        return null;
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
	// Only element zero of the returned array is read; its descriptors form the base list that the
	// new properties join.
	PropertyDescriptor[] panels = getSuperClassBeanInfo(rendererClass)[0].getPropertyDescriptors();

	PropertyDescriptor[] props =
	    new PropertyDescriptor[] {
		createPropertyDescriptor(
		    rendererClass,
		    "minSize",
		    new Object[] {
			"displayName",
			"min size",
			"resourceBundle",
			"ilog.views.chart.renderer.IlvSingleBubbleRendererBeanInfo"
		    }),

		createPropertyDescriptor(
		    rendererClass,
		    "maxSize",
		    new Object[] {
			"displayName",
			"max size",
			"resourceBundle",
			"ilog.views.chart.renderer.IlvSingleBubbleRendererBeanInfo"
		    }),
	    };

	return mergePropertyDescriptors(rendererClass,
					panels,
					props,
					false);
    }

    public Image getIcon(int iconKind) {
	Image image = null;

	switch(iconKind) {
	case BeanInfo.ICON_COLOR_16x16:
	    image = loadImage("IlvSingleBubbleRendererColor16.gif");
	    break;

	case BeanInfo.ICON_COLOR_32x32:
	    image = loadImage("IlvSingleBubbleRendererColor32.gif");
	    break;

	case BeanInfo.ICON_MONO_16x16:
	    image = loadImage("IlvSingleBubbleRendererMono16.gif");
	    break;

	case BeanInfo.ICON_MONO_32x32:
	    image = loadImage("IlvSingleBubbleRendererMono32.gif");
	    break;
	}

	// Any other icon kind, or a null result from loadImage, leaves image null and defers to the
	// inherited lookup.
	return (image == null) ? super.getIcon(iconKind) : image;
    }
}
