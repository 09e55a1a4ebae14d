package ilog.views.util.css.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node with an ID, a type, attribute values and children; subclasses give
 * its bean.
 */
public abstract class IlvAbstractCSSNode implements IlvCSSNode {

    private final String id;
    private final String type;
    private IlvCSSNode parent;
    private final List<IlvCSSNode> children = new ArrayList<IlvCSSNode>();
    private final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * Creates a node.
     * @param id The ID, or <code>null</code>.
     * @param type The type.
     */
    public IlvAbstractCSSNode(String id, String type) {
        this.id = id;
        this.type = type;
    }

    @Override
    public abstract Object getBean();

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public Object getValue(String name) {
        return values.get(name);
    }

    /** Sets the value of an attribute. */
    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    @Override
    public IlvCSSNode getParent() {
        return parent;
    }

    @Override
    public IlvCSSNode[] getChildren() {
        return children.toArray(new IlvCSSNode[0]);
    }

    /** Adds a child, of which this node becomes the parent if it is an <code>IlvAbstractCSSNode</code>. */
    public void addChild(IlvCSSNode child) {
        children.add(child);
        if (child instanceof IlvAbstractCSSNode) {
            ((IlvAbstractCSSNode) child).parent = this;
        }
    }
}
