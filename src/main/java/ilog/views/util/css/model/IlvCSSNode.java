package ilog.views.util.css.model;

/**
 * A node of a {@link IlvDefaultCSSModel}: an element with the bean that its
 * declarations style.
 */
public interface IlvCSSNode {

    /** Returns the bean styled by the declarations of this node, or <code>null</code>. */
    Object getBean();

    /** Returns the type of the node. */
    String getType();

    /** Returns the ID of the node, or <code>null</code>. */
    String getID();

    /** Returns the value of an attribute of the node, or <code>null</code>. */
    Object getValue(String name);

    /** Returns the parent of the node, or <code>null</code>. */
    IlvCSSNode getParent();

    /** Returns the children of the node. */
    IlvCSSNode[] getChildren();
}
