/*
 * Describes IlvStyle.IntensityChange for JavaBeans introspection by adding a single "level"
 * property to the descriptors taken from the superclass BeanInfo and merging the two lists. The
 * bean descriptor and the level descriptor share one resource bundle, and getIcon maps each of the
 * four standard icon kinds to a GIF, deferring to the superclass when loading yields nothing.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvStyle$IntensityChangeBeanInfo extends IlvBeanInfo {

	private static final Class beanClass = IlvStyle.IntensityChange.class;

	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(beanClass, new Object[] {
			"resourceBundle", "ilog.views.chart.IlvStyle.IntensityChangeBeanInfo"
		});
	}

	public BeanInfo[] getAdditionalBeanInfo() {
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// The first element of getSuperClassBeanInfo is used without a length check, so that call
		// must return a non-empty array.
		PropertyDescriptor[] superDescriptors = getSuperClassBeanInfo(beanClass)[0].getPropertyDescriptors();
		int superCount = superDescriptors != null ? superDescriptors.length : 0;
		PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
			createPropertyDescriptor(beanClass, "level", new Object[] {
				"resourceBundle", "ilog.views.chart.IlvStyle.IntensityChangeBeanInfo"
			})
		};
		return IlvBeanInfo.mergePropertyDescriptors(beanClass, superDescriptors, descriptors, false);
	}

	public java.awt.Image getIcon(int iconKind) { 
		java.awt.Image image = null;
		switch (iconKind) {
			case ICON_COLOR_16x16:
				image = loadImage("IlvStyle.IntensityChangeColor16.gif"); break;
			case ICON_COLOR_32x32:
				image = loadImage("IlvStyle.IntensityChangeColor32.gif"); break;
			case ICON_MONO_16x16:
				image = loadImage("IlvStyle.IntensityChangeMono16.gif"); break;
			case ICON_MONO_32x32:
				image = loadImage("IlvStyle.IntensityChangeMono32.gif"); break;
		}
		return image == null ? super.getIcon(iconKind) : image;
	}

}
