package ilog.views.chart.renderer;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

/**
 * A bean custom <code>BeanInfo</code> class for <code>IlvSimpleChartRenderer</code> bean property editing.
 */
public class IlvSimpleChartRendererBeanInfo extends IlvBeanInfo {
	private static final Class beanClass = IlvSimpleChartRenderer.class;

	/**
	 * Get the bean descriptor for <code>IlvSimpleChartRenderer</code>.
	 */
	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(beanClass, new Object[] { "resourceBundle",
				"ilog.views.chart.renderer.IlvSimpleChartRendererBeanInfo" });
	}

	/**
	 * This methods returns an array of <code>BeanInfo</code> for
	 * introspection. <code>IlvSimpleChartRenderer</code> does not uses of
	 * additional <code>BeanInfo</code>.
	 * 
	 * @return <code>null</code>, as no additional <code>BeanInfo</code> is used for
	 *         <code>IlvSimpleChartRenderer</code>.
	 */
	public BeanInfo[] getAdditionalBeanInfo() {
		return null;
	}

	/**
	 * Get the set of property descriptors for <code>IlvSimpleChartRenderer</code>.
	 */
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] superDesc = getSuperClassBeanInfo(beanClass)[0]
				.getPropertyDescriptors();
		int length = (superDesc != null) ? superDesc.length : 0;
		PropertyDescriptor[] descs = new PropertyDescriptor[] {
		createPropertyDescriptor(
				beanClass,
				"style",
				new Object[] { "resourceBundle",
						"ilog.views.chart.renderer.IlvSimpleChartRendererBeanInfo" }) };
		return mergePropertyDescriptors(beanClass, superDesc, descs, false);
	}

	/**
	 * Get an icon for <code>IlvSimpleChartRendererBeanInfo</code>.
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
			img = loadImage("IlvSimpleChartRendererColor16.gif");
			break;
		}
		case BeanInfo.ICON_COLOR_32x32: {
			img = loadImage("IlvSimpleChartRendererColor32.gif");
			break;
		}
		case BeanInfo.ICON_MONO_16x16: {
			img = loadImage("IlvSimpleChartRendererMono16.gif");
			break;
		}
		case BeanInfo.ICON_MONO_32x32: {
			img = loadImage("IlvSimpleChartRendererMono32.gif");
			break;
		}
		}
		return (img == null) ? super.getIcon(iconKind) : img;
	}
}
