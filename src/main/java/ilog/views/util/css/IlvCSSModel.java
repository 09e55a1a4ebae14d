package ilog.views.util.css;

import com.ibm.icu.util.ULocale;

import java.awt.ComponentOrientation;

/**
 * What the CSS engine reads of the elements it styles: their type, ID, CSS
 * classes and attribute values, which the selectors match.
 */
public interface IlvCSSModel {

    /** Returns the type of the element, matched by a type selector. */
    String getType(Object element);

    /** Returns the ID of the element, matched by <code>#id</code>, or <code>null</code>. */
    String getID(Object element);

    /**
     * Returns the CSS classes of the element, separated by white space,
     * matched by <code>.class</code>, or <code>null</code>.
     */
    String getCSSclasses(Object element);

    /**
     * Returns the value of an attribute of the element as a string, matched
     * by <code>[name]</code> and <code>[name="value"]</code>, or
     * <code>null</code> if the element has no such attribute.
     */
    String getValue(Object element, String name);

    /** Returns the value of an attribute of the element, or <code>null</code>. */
    Object getValueAsObject(Object element, String name);

    /** Returns the locale of the element. */
    ULocale getULocale(Object element);

    /** Returns the component orientation of the element. */
    ComponentOrientation getComponentOrientation(Object element);

    /**
     * A model whose elements form a tree, matched by the descendant and
     * child combinators.
     */
    interface Tree extends IlvCSSModel {

        /** Returns the children of the element, or <code>null</code>. */
        Object[] getChildrenAsArray(Object element);

        /** Returns the parent of the element, or <code>null</code> for a root. */
        Object getParent(Object element);
    }
}
