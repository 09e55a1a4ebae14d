package ilog.views.util.beans;

import ilog.views.util.convert.IlvConvertException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Converts strings into the values passed to the setters of bean properties.
 */
public class IlvConvertForSetters {

    /**
     * Converts a string into a value of the given type. The conversion uses, in this order: the
     * string itself for <code>String</code> and <code>Object</code>; the enum constant of that
     * name; the property editor of the bean property, when a bean and a property name are given;
     * the property editor registered for the type (primitive types use that of their wrapper);
     * a public static method <code>valueOf(String)</code> or <code>decode(String)</code> of the
     * type (<code>decode</code> reads colors as <code>#rrggbb</code>, and is also tried when an
     * editor refuses the string); a public constructor of the type taking a string.
     * @param value The string to convert.
     * @param type The type of the result.
     * @param bean The bean whose property receives the value, or <code>null</code>.
     * @param propertyName The name of that property, or <code>null</code>.
     * @throws IlvConvertException if the string cannot be converted.
     */
    public Object convert(String value, Class type, Object bean, String propertyName)
        throws IlvConvertException
    {
        if (type == String.class || type == Object.class) {
            return value;
        }
        if (type.isEnum()) {
            try {
                return Enum.valueOf(type, value.trim());
            } catch (IllegalArgumentException e) {
                throw new IlvConvertException("no constant " + value + " in " + type.getName(), e);
            }
        }
        PropertyEditor editor = null;
        if (bean != null && propertyName != null) {
            editor = getPropertyEditor(bean, propertyName);
        }
        if (editor == null) {
            editor = PropertyEditorManager.findEditor(type);
        }
        if (editor != null) {
            try {
                editor.setAsText(value);
                return editor.getValue();
            } catch (IllegalArgumentException e) {
                try {
                    // decode reads forms an editor may refuse, such as #rrggbb colors
                    return type.getMethod("decode", String.class).invoke(null, value);
                } catch (ReflectiveOperationException f) {
                    throw new IlvConvertException("cannot convert \"" + value + "\" to "
                                                  + type.getName(), e);
                }
            }
        }
        for (String name : new String[] { "valueOf", "decode" }) {
            try {
                Method method = type.getMethod(name, String.class);
                if (Modifier.isStatic(method.getModifiers())
                    && type.isAssignableFrom(method.getReturnType())) {
                    return method.invoke(null, value);
                }
            } catch (NoSuchMethodException e) {
                // try the next way
            } catch (ReflectiveOperationException e) {
                throw new IlvConvertException("cannot convert \"" + value + "\" to "
                                              + type.getName(), e);
            }
        }
        try {
            Constructor constructor = type.getConstructor(String.class);
            return constructor.newInstance(value);
        } catch (NoSuchMethodException e) {
            throw new IlvConvertException("no conversion from a string to " + type.getName());
        } catch (ReflectiveOperationException e) {
            throw new IlvConvertException("cannot convert \"" + value + "\" to "
                                          + type.getName(), e);
        }
    }

    /**
     * Returns a new instance of the property editor class set on the descriptor of the bean's
     * property, or <code>null</code>.
     */
    private static PropertyEditor getPropertyEditor(Object bean, String propertyName)
        throws IlvConvertException
    {
        try {
            BeanInfo info = Introspector.getBeanInfo(bean.getClass());
            for (PropertyDescriptor descriptor : info.getPropertyDescriptors()) {
                if (descriptor.getName().equals(propertyName)) {
                    return descriptor.createPropertyEditor(bean);
                }
            }
            return null;
        } catch (IntrospectionException e) {
            throw new IlvConvertException("cannot introspect " + bean.getClass().getName(), e);
        }
    }
}
