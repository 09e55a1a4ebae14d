package ilog.views.util.css.model;

import ilog.views.util.css.IlvCSSModel;

/**
 * A tree of elements whose beans are styled from the root down.
 */
public abstract class IlvAbstractCSSModel implements IlvCSSModel.Tree {

    /** Styles the beans of the elements, each parent before its children. */
    public void customize() {
        Object root = getRoot();
        if (root != null) {
            customize(root);
        }
    }

    private void customize(Object element) {
        customizeImpl(element, null, true, false);
        Object[] children = getChildrenAsArray(element);
        if (children != null) {
            for (Object child : children) {
                customize(child);
            }
        }
    }

    /** Returns the root element, or <code>null</code>. */
    protected abstract Object getRoot();

    /**
     * Styles the bean of an element.
     * @param element The element.
     * @param ids IDs the element matches besides its own, or <code>null</code>.
     * @param update Whether to put back the recorded state of the bean first,
     *        so that properties no longer styled get their former values.
     * @param ignoreDynamicProperties Whether to leave out properties computed
     *        anew as the data change.
     * @return The styled bean, or <code>null</code> if the element has none.
     */
    protected abstract Object customizeImpl(Object element, String[] ids, boolean update,
                                            boolean ignoreDynamicProperties);
}
