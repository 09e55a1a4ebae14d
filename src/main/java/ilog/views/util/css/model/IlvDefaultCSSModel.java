package ilog.views.util.css.model;

import com.ibm.icu.util.ULocale;

import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.cssbeans.IlvApplicableDeclarationsStatus;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.IllegalComponentStateException;

/**
 * A CSS model over a tree of {@link IlvCSSNode}s, whose beans the beans
 * interpreter styles.
 */
public class IlvDefaultCSSModel extends IlvAbstractCSSModel {

    private IlvCSSNode root;
    private IlvBeansInterpretation interpreter;

    /** Sets the root node. */
    public void setRoot(IlvCSSNode root) {
        this.root = root;
    }

    @Override
    protected Object getRoot() {
        return root;
    }

    /** Sets the interpreter that finds and applies the declarations. */
    public void setBeansInterpreter(IlvBeansInterpretation interpreter) {
        this.interpreter = interpreter;
    }

    /**
     * {@inheritDoc} Nothing is styled without an interpreter or style sheets.
     * No property here is computed from the data: the last flag changes nothing.
     */
    @Override
    protected Object customizeImpl(Object element, String[] ids, boolean update,
                                   boolean ignoreDynamicProperties) {
        Object bean = ((IlvCSSNode) element).getBean();
        if (bean == null || interpreter == null || interpreter.getCSSengine() == null) {
            return bean;
        }
        if (update && interpreter.stateCache != null) {
            interpreter.stateCache.restore(bean, false);
        }
        interpreter.applyDeclarations(this, null, bean, interpreter.getDeclarations(this, element, null, ids),
                                      new IlvApplicableDeclarationsStatus(), element);
        return bean;
    }

    @Override
    public String getType(Object node) {
        return ((IlvCSSNode) node).getType();
    }

    @Override
    public String getID(Object node) {
        return ((IlvCSSNode) node).getID();
    }

    /** Returns <code>null</code>: nodes have no CSS classes. */
    @Override
    public String getCSSclasses(Object node) {
        return null;
    }

    @Override
    public String getValue(Object node, String name) {
        Object value = ((IlvCSSNode) node).getValue(name);
        return (value == null) ? null : value.toString();
    }

    @Override
    public Object getValueAsObject(Object node, String name) {
        return ((IlvCSSNode) node).getValue(name);
    }

    @Override
    public Object[] getChildrenAsArray(Object node) {
        return ((IlvCSSNode) node).getChildren();
    }

    @Override
    public Object getParent(Object node) {
        return ((IlvCSSNode) node).getParent();
    }

    /** Returns the locale of the node's component (or its parent's), else the current one. */
    @Override
    public ULocale getULocale(Object node) {
        Component component = getComponent(node);
        try {
            return (component == null) ? IlvLocaleUtil.getCurrentULocale() : ULocale.forLocale(component.getLocale());
        } catch (IllegalComponentStateException e) {
            return IlvLocaleUtil.getCurrentULocale();
        }
    }

    /** Returns the orientation of the node's component (or its parent's), else unknown. */
    @Override
    public ComponentOrientation getComponentOrientation(Object node) {
        Component component = getComponent(node);
        return (component == null) ? ComponentOrientation.UNKNOWN : component.getComponentOrientation();
    }

    private static Component getComponent(Object node) {
        for (IlvCSSNode n = (IlvCSSNode) node; n != null; n = n.getParent()) {
            Component component = (n instanceof IlvDefaultCSSNode) ? ((IlvDefaultCSSNode) n).getComponent() : null;
            if (component != null) {
                return component;
            }
        }
        return null;
    }
}
