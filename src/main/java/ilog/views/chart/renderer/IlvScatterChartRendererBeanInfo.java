package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A bean custom <code>BeanInfo</code> class for <code>IlvScatterChartRenderer</code> bean property editing.
 */
public class IlvScatterChartRendererBeanInfo extends IlvBeanInfo {
	private static final Class beanClass = IlvScatterChartRenderer.class;

	/**
	 * Get the bean descriptor for <code>IlvScatterChartRenderer</code>.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(beanClass, new Object[] { "resourceBundle",
				"ilog.views.chart.renderer.IlvScatterChartRendererBeanInfo" });
	}

	/**
	 * This methods returns an array of <code>BeanInfo</code> for
	 * introspection. <code>IlvScatterChartRenderer</code> does not uses of
	 * additional <code>BeanInfo</code>.
	 * 
	 * @return <code>null</code>, as no additional <code>BeanInfo</code> is used for
	 *         <code>IlvScatterChartRenderer</code>.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		return null;
	}

	/**
	 * Get the set of property descriptors for <code>IlvScatterChartRenderer</code>.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] superDesc = getSuperClassBeanInfo(beanClass)[0]
				.getPropertyDescriptors();
		int length = (superDesc != null) ? superDesc.length : 0;
		PropertyDescriptor[] descs = new PropertyDescriptor[] {
		createPropertyDescriptor(
				beanClass,
				"markerSize",
				new Object[] { "displayName", "marker size", "resourceBundle",
						"ilog.views.chart.renderer.IlvScatterChartRendererBeanInfo" }) };
		return mergePropertyDescriptors(beanClass, superDesc, descs, false);
	}

	/**
	 * Get an icon for <code>IlvScatterChartRendererBeanInfo</code>.
	 * 
	 * @param iconKind
	 *            The icon kind. <code>BeanInfo.ICON_COLOR_16x16</code> for 16x16 color icon.
	 *            <code>BeanInfo.ICON_COLOR_32x32</code> for 32x32 color icon.
	 *            <code>BeanInfo.ICON_MONO_16x16</code> for 16x16 B&W icon.
	 *            <code>BeanInfo.ICON_MONO_32x32</code> for 32x32 B&W icon.
	 */
	public java.awt.Image getIcon(int iconKind) {
		java.awt.Image img = null;
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16: {
			img = loadImage("IlvScatterChartRendererColor16.gif");
			break;
		}
		case BeanInfo.ICON_COLOR_32x32: {
			img = loadImage("IlvScatterChartRendererColor32.gif");
			break;
		}
		case BeanInfo.ICON_MONO_16x16: {
			img = loadImage("IlvScatterChartRendererMono16.gif");
			break;
		}
		case BeanInfo.ICON_MONO_32x32: {
			img = loadImage("IlvScatterChartRendererMono32.gif");
			break;
		}
		}
		return (img == null) ? super.getIcon(iconKind) : img;
	}
}
