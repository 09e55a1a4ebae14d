package ilog.views.util.css.model;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A node whose bean is given, or read each time from a {@link BeanProxy},
 * and which shows in components: the first of them that exists gives the
 * locale and orientation of the node.
 */
public class IlvDefaultCSSNode extends IlvAbstractCSSNode {

    /** Gives the current bean of a node. */
    public interface BeanProxy {
        Object getBean();
    }

    /** Gives the current component of a node. */
    public interface ComponentProxy {
        JComponent getComponent();
    }

    /** A proxy of a fixed component. */
    public static class BasicComponentProxy implements ComponentProxy {

        private final JComponent component;

        public BasicComponentProxy(JComponent component) {
            this.component = component;
        }

        @Override
        public JComponent getComponent() {
            return component;
        }
    }

    private final Object bean;
    private final List<Object> components = new ArrayList<Object>();

    /**
     * Creates a node.
     * @param bean The bean, a {@link BeanProxy} of it, or <code>null</code>.
     * @param id The ID, or <code>null</code>.
     * @param type The type.
     * @param component A component, a {@link ComponentProxy}, or <code>null</code>.
     */
    public IlvDefaultCSSNode(Object bean, String id, String type, Object component) {
        super(id, type);
        this.bean = bean;
        if (component != null) {
            components.add(component);
        }
    }

    /** Adds a component (or a {@link ComponentProxy}), used when those before it do not exist. */
    public void addComponent(Object component) {
        components.add(component);
    }

    @Override
    public Object getBean() {
        return (bean instanceof BeanProxy) ? ((BeanProxy) bean).getBean() : bean;
    }

    /** Returns the first component of the node that exists, or <code>null</code>. */
    public Component getComponent() {
        for (Object c : components) {
            Component component = (c instanceof ComponentProxy) ? ((ComponentProxy) c).getComponent() : (Component) c;
            if (component != null) {
                return component;
            }
        }
        return null;
    }
}
