package ilog.views.util.styling;

/**
 * The style of the symbol that holds a styled object: it answers the
 * attributes that the object's own CSS model lacks.
 */
public interface IlvSymbolStyle {

    /**
     * Returns the value of a parameter as a string, or <code>null</code>.
     */
    String getParameterValue(String name);

    /**
     * Returns the value of a parameter, or <code>null</code>.
     */
    Object getParameterValueAsObject(String name);
}
