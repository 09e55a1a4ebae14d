/*
 * Describes the single chart renderer to bean tools: a bean descriptor tied to a resource bundle,
 * a property list, and icons. getPropertyDescriptors takes the descriptors from the first bean
 * info that getSuperClassBeanInfo returns and merges a single style property into them. getIcon
 * picks a GIF for each of the four standard icon kinds.
 */
package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * The <code>IlvSingleChartRendererBeanInfo</code> class provides the Bean
 * descriptor for the {@link IlvSingleChartRenderer} component.
 */
public class IlvSingleChartRendererBeanInfo extends IlvBeanInfo {

	private final static Class rendererClass = IlvSingleChartRenderer.class;

	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(rendererClass, new Object[] {
				"resourceBundle",
				"ilog.views.chart.renderer.IlvSingleChartRendererBeanInfo" });
	}

	public BeanInfo[] getAdditionalBeanInfo() {
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] panels = getSuperClassBeanInfo(rendererClass)[0]
				.getPropertyDescriptors();

		// Unlike a descriptor that sets displayName, style passes only the resource bundle key.
		PropertyDescriptor[] props = new PropertyDescriptor[] { createPropertyDescriptor(
				rendererClass, "style",
				new Object[] {
						"resourceBundle",
						"ilog.views.chart.renderer.IlvSingleChartRendererBeanInfo" }), };

		return mergePropertyDescriptors(rendererClass, panels, props, false);
	}

	public Image getIcon(int iconKind) {
		Image image = null;

		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			image = loadImage("IlvSingleChartRendererColor16.gif");
			break;
		case BeanInfo.ICON_COLOR_32x32:
			image = loadImage("IlvSingleChartRendererColor32.gif");
			break;
		case BeanInfo.ICON_MONO_16x16:
			image = loadImage("IlvSingleChartRendererMono16.gif");
			break;
		case BeanInfo.ICON_MONO_32x32:
			image = loadImage("IlvSingleChartRendererMono32.gif");
			break;
		// Unknown icon kinds keep image null, so the fallback below handles them.
		default :
			break;
		}

		// A null image, whether from an unmatched kind or from loadImage, is replaced by the
		// superclass's icon.
		return (image == null) ? super.getIcon(iconKind) : image;
	}
}
