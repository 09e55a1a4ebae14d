package ilog.views.util.beans;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.IndexedPropertyDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A base class for the bean infos of the library. The descriptors are made from arrays of
 * key/value pairs, with these keys:
 * <ul>
 * <li><code>displayName</code>, <code>shortDescription</code>: the texts of the feature;</li>
 * <li><code>resourceBundle</code>: the name of a resource bundle whose entry named after the
 * feature (the property name, or the simple name of the bean class) gives the display name;
 * without such a bundle or entry, the given display name, else the plain name, is kept;</li>
 * <li><code>propertyEditorClass</code>: the property editor class of a property;</li>
 * <li><code>propertyName</code>, <code>getterName</code>, <code>setterName</code>,
 * <code>indexedGetterName</code>, <code>indexedSetterName</code>: the name and the accessors
 * of a property;</li>
 * <li>any other key is stored as a named attribute of the descriptor.</li>
 * </ul>
 * Icons are loaded with {@link #loadImage(String)}; a missing icon gives <code>null</code>.
 */
public class IlvBeanInfo extends SimpleBeanInfo {

    /**
     * Creates a bean descriptor.
     * @param beanClass The bean class.
     * @param keys The key/value pairs.
     */
    protected BeanDescriptor createBeanDescriptor(Class beanClass, Object[] keys) {
        BeanDescriptor descriptor = new BeanDescriptor(beanClass);
        setKeys(descriptor, beanClass, keys);
        return descriptor;
    }

    /**
     * Creates a property descriptor. Without <code>getterName</code> and
     * <code>setterName</code>, the accessors are <code>is</code><i>Name</i> (for a boolean)
     * or <code>get</code><i>Name</i>, and <code>set</code><i>Name</i> if the bean has it with
     * one parameter and no result: a property with a getter only is read-only.
     * @param beanClass The bean class.
     * @param name The property name.
     * @param keys The key/value pairs.
     * @throws IllegalArgumentException if the bean has no such accessors.
     */
    protected PropertyDescriptor createPropertyDescriptor(Class beanClass, String name, Object[] keys) {
        String getterName = (String) getValue(keys, "getterName");
        String setterName = (String) getValue(keys, "setterName");
        if (getterName == null && setterName == null) {
            String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            getterName = "get" + suffix;
            try {
                if (beanClass.getMethod("is" + suffix).getReturnType() == boolean.class)
                    getterName = "is" + suffix;
            } catch (NoSuchMethodException e) {
                // the getter is get<Name>
            }
            for (Method method : beanClass.getMethods()) {
                if (method.getName().equals("set" + suffix) && method.getParameterCount() == 1
                    && method.getReturnType() == void.class)
                    setterName = method.getName();
            }
        }
        try {
            PropertyDescriptor descriptor = new PropertyDescriptor(name, beanClass, getterName, setterName);
            setKeys(descriptor, beanClass, keys);
            return descriptor;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("no property " + name + " in " + beanClass.getName(), e);
        }
    }

    /**
     * Creates an indexed property descriptor. The accessors are those the keys name.
     * @param beanClass The bean class.
     * @param name The property name, unless the <code>propertyName</code> key gives it.
     * @param keys The key/value pairs.
     * @throws IllegalArgumentException if the bean has no such accessors.
     */
    protected IndexedPropertyDescriptor createIndexedPropertyDescriptor(Class beanClass, String name,
                                                                        Object[] keys) {
        String propertyName = (String) getValue(keys, "propertyName");
        if (propertyName == null)
            propertyName = name;
        try {
            IndexedPropertyDescriptor descriptor =
                new IndexedPropertyDescriptor(propertyName, beanClass,
                                              (String) getValue(keys, "getterName"),
                                              (String) getValue(keys, "setterName"),
                                              (String) getValue(keys, "indexedGetterName"),
                                              (String) getValue(keys, "indexedSetterName"));
            setKeys(descriptor, beanClass, keys);
            return descriptor;
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("no indexed property " + propertyName + " in "
                                               + beanClass.getName(), e);
        }
    }

    /**
     * Returns, as the only element of an array, the bean info of the superclass of the given
     * class.
     */
    protected static BeanInfo[] getSuperClassBeanInfo(Class beanClass) {
        try {
            return new BeanInfo[] { Introspector.getBeanInfo(beanClass.getSuperclass()) };
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("cannot introspect " + beanClass.getSuperclass(), e);
        }
    }

    /**
     * Merges the property descriptors of the superclass with those of the bean class.
     * @param beanClass The bean class.
     * @param superDescriptors The descriptors of the superclass, or <code>null</code>.
     * @param descriptors The descriptors of the bean class.
     * @param keepSuper <code>false</code> to replace a descriptor of the superclass with the
     *        descriptor of the same name of the bean class, <code>true</code> to keep it.
     * @return The merged descriptors, those of the superclass first.
     */
    protected static PropertyDescriptor[] mergePropertyDescriptors(Class beanClass,
                                                                   PropertyDescriptor[] superDescriptors,
                                                                   PropertyDescriptor[] descriptors,
                                                                   boolean keepSuper) {
        Map<String, PropertyDescriptor> merged = new LinkedHashMap<>();
        if (superDescriptors != null) {
            for (PropertyDescriptor descriptor : superDescriptors)
                merged.put(descriptor.getName(), descriptor);
        }
        for (PropertyDescriptor descriptor : descriptors) {
            if (!keepSuper || !merged.containsKey(descriptor.getName()))
                merged.put(descriptor.getName(), descriptor);
        }
        return merged.values().toArray(new PropertyDescriptor[0]);
    }

    /**
     * Returns the value of the given key, or <code>null</code>.
     */
    private static Object getValue(Object[] keys, String key) {
        for (int i = 0; i < keys.length; i += 2) {
            if (keys[i].equals(key))
                return keys[i + 1];
        }
        return null;
    }

    /**
     * Sets the texts, editor and attributes the keys give on a descriptor.
     */
    private static void setKeys(FeatureDescriptor descriptor, Class beanClass, Object[] keys) {
        String bundleName = null;
        for (int i = 0; i < keys.length; i += 2) {
            Object value = keys[i + 1];
            switch ((String) keys[i]) {
            case "displayName":
                descriptor.setDisplayName((String) value);
                break;
            case "shortDescription":
                descriptor.setShortDescription((String) value);
                break;
            case "resourceBundle":
                bundleName = (String) value;
                break;
            case "propertyEditorClass":
                ((PropertyDescriptor) descriptor).setPropertyEditorClass((Class) value);
                break;
            case "propertyName":
            case "getterName":
            case "setterName":
            case "indexedGetterName":
            case "indexedSetterName":
                break;
            default:
                descriptor.setValue((String) keys[i], value);
            }
        }
        if (bundleName != null) {
            try {
                ResourceBundle bundle =
                    ResourceBundle.getBundle(bundleName, Locale.getDefault(), beanClass.getClassLoader());
                if (bundle.containsKey(descriptor.getName()))
                    descriptor.setDisplayName(bundle.getString(descriptor.getName()));
            } catch (MissingResourceException e) {
                // no bundle: the given or the plain name stays
            }
        }
    }
}
