/*
 * Describes IlvStyle.Change for JavaBeans introspection with a resource-bundled bean descriptor,
 * no additional BeanInfo and an empty property list, and maps each of the four standard icon kinds
 * to a GIF, deferring to the superclass otherwise.
 */
package ilog.views.chart;

import ilog.views.util.beans.IlvBeanInfo;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;

public class IlvStyle$ChangeBeanInfo extends IlvBeanInfo {

	private static final Class beanClass = IlvStyle.Change.class;

	public BeanDescriptor getBeanDescriptor() {
		return createBeanDescriptor(beanClass, new Object[] {
			"resourceBundle", "ilog.views.chart.IlvStyle.ChangeBeanInfo"
		});
	}

	public BeanInfo[] getAdditionalBeanInfo() {
		return null;
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Null means no inherited descriptors enter the merge, so the result holds only the empty
		// array below.
		PropertyDescriptor[] superDescriptors = null;
		int superCount = superDescriptors != null ? superDescriptors.length : 0;
		PropertyDescriptor[] descriptors = new PropertyDescriptor[] {
		};
		return IlvBeanInfo.mergePropertyDescriptors(beanClass, superDescriptors, descriptors, false);
	}

	public java.awt.Image getIcon(int iconKind) { 
		java.awt.Image image = null;
		switch (iconKind) {
			case ICON_COLOR_16x16:
				image = loadImage("IlvStyle.ChangeColor16.gif"); break;
			case ICON_COLOR_32x32:
				image = loadImage("IlvStyle.ChangeColor32.gif"); break;
			case ICON_MONO_16x16:
				image = loadImage("IlvStyle.ChangeMono16.gif"); break;
			case ICON_MONO_32x32:
				image = loadImage("IlvStyle.ChangeMono32.gif"); break;
		}
		// An unmatched kind or a failed load leaves image null, which falls back to the superclass
		// icon.
		return image == null ? super.getIcon(iconKind) : image;
	}

}
