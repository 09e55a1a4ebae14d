package ilog.views.util.css;

/**
 * The declarations that apply to an element, one a property, read as a
 * cursor: {@link #reset}, then {@link #next} before each declaration.
 */
public interface IlvApplicableDeclarationCollection {

    /** Moves the cursor before the first declaration. */
    void reset();

    /** Moves the cursor to the next declaration; returns <code>false</code> past the last. */
    boolean next();

    /** Returns the property name of the current declaration. */
    String getPropertyName();

    /** Returns the value of the current declaration, as written in the style sheet. */
    String getDeclarationValue();
}
