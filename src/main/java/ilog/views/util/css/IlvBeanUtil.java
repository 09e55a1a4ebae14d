package ilog.views.util.css;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

/**
 * Bean utilities of the CSS engine.
 */
public final class IlvBeanUtil {

    private IlvBeanUtil() {
    }

    /**
     * Returns the property descriptors of a bean class (those of its
     * BeanInfo, if it has one), by property name.
     * @throws IllegalArgumentException if the class cannot be introspected.
     */
    public static Map<String, PropertyDescriptor> getPropertyDescriptors(Class<?> beanClass) {
        try {
            Map<String, PropertyDescriptor> descriptors = new HashMap<String, PropertyDescriptor>();
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors()) {
                descriptors.put(pd.getName(), pd);
            }
            return descriptors;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("cannot introspect " + beanClass.getName(), e);
        }
    }
}
