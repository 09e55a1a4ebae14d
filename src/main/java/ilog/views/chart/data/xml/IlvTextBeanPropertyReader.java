/*
 * Stores a text-read property on a data set by calling its bean setter through reflection. The
 * property type comes from a public no-argument get<Name> method, falling back to is<Name>.
 * Primitive types are mapped to their wrappers. A value that is not already of that type is
 * rebuilt through the wrapper's constructor that takes the value's class, so "12" for an int
 * property becomes new Integer("12"). set<Name> is then invoked with the property type. Each
 * failure ends in an IllegalArgumentException.
 */
package ilog.views.chart.data.xml;

import ilog.views.chart.data.IlvDataSet;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>IlvXMLPropertyReader</code> implementation for a user-defined
 * property of any class.
 */
class IlvTextBeanPropertyReader
    extends IlvTextPropertyReader
{

    private static final Logger
        logger = LoggerFactory.getLogger(IlvTextBeanPropertyReader.class);

    /**
     * {@inheritDoc}
     */
    public void setProperty(IlvDataSet data, String name, Object value)
        throws IllegalArgumentException
    {
        // Invoked to store a property of any user-defined type.
        // The set method for that property must be found
        // on the data object.
        String capitalizedName = name.substring(0, 1).toUpperCase(Locale.ENGLISH).concat
            (name.substring(1));
        // Only the first character is upper-cased, with English rules, so "lineWidth" becomes
        // "LineWidth"; an empty name makes substring throw.
        Class ptype = null;
        Class cls = data.getClass();

        String methodName = "set".concat(capitalizedName);
        try {
            // A failed lookup is only logged at debug level, since the is<Name> form is tried
            // next.
            Method getMethod = cls.getMethod("get".concat(capitalizedName), (Class[])null);
            ptype = getMethod.getReturnType();
        } catch (Exception e) {
            logger.debug(e.getLocalizedMessage(), e);
        }

        if (ptype == null) {
            try {
                Method getMethod = cls.getMethod("is".concat(capitalizedName), (Class[])null);
                ptype = getMethod.getReturnType();
            } catch (Exception e) {
                logger.debug(e.getLocalizedMessage(), e);
            }
        }

        if (ptype == null) {
            throw new IllegalArgumentException("Cannot get type for : " + name);
        }

        Class vtype = toWrapperClass(ptype);
        Object obj = value;
        // A null value makes value.getClass() throw; that is caught, leaving obj null. Character
        // has no String constructor, so text values for char properties also end up null.
        if (!vtype.isInstance(value)) {
            try {
                Constructor constructor =
                    vtype.getConstructor(value.getClass());
                obj = constructor.newInstance(value);
            } catch (Exception e) {
                obj = null;
            }
        }

        if (obj == null) {
            throw new IllegalArgumentException("Cannot instantiate a value of type : " + vtype + " with " + value );
        }

        // The setter is looked up with the declared primitive type; invoke unboxes the wrapper
        // object.
        Class[] argsType = { ptype };
        try {
            Method setMethod = cls.getMethod(methodName, argsType);
            if (setMethod != null) {
                setMethod.invoke(data, new Object[] { obj });
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed invoking " + methodName);
        }
    }

    /**
     * isInstance and getConstructor need a real class, so each of the eight primitive types is
     * mapped to its wrapper and other classes pass through unchanged.
     */
    private static Class toWrapperClass(Class ptype) {
        Class ret;
        if (ptype == int.class) {
            ret = Integer.class;
        } else if (ptype == double.class) {
            ret = Double.class;
        } else if (ptype == float.class) {
            ret = Float.class;
        } else if (ptype == long.class) {
            ret = Long.class;
        } else if (ptype == short.class) {
            ret = Short.class;
        } else if (ptype == byte.class) {
            ret = Byte.class;
        } else if (ptype == boolean.class) {
            ret = Boolean.class;
        } else if (ptype == char.class) {
            ret = Character.class;
        } else {
            ret = ptype;
        }
        return ret;
    }
}
