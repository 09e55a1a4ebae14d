package ilog.views.chart.datax.tree.list;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterations over the nodes of a tree list model.
 */
public final class IlvTreeListUtilities {

    private IlvTreeListUtilities() {
    }

    /**
     * Returns an iterator over the nodes of a model, each node before its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator preOrderIterator(final IlvTreeListModel model) {
        return new Iterator() {
            private final ArrayList<Iterator> pending = new ArrayList<Iterator>();
            private Object next = model.getRoot();
            private boolean hasNext = next != null;

            public boolean hasNext() {
                return hasNext;
            }

            public Object next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }
                Object node = next;
                pending.add(model.getChildren(node).iterator());
                hasNext = false;
                while (!hasNext && !pending.isEmpty()) {
                    Iterator children = pending.get(pending.size() - 1);
                    if (children.hasNext()) {
                        next = children.next();
                        hasNext = true;
                    } else {
                        pending.remove(pending.size() - 1);
                    }
                }
                return node;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Returns an iterator over the nodes of a model, each node after its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator postOrderIterator(final IlvTreeListModel model) {
        return new Iterator() {
            private final ArrayList<Object> nodes = new ArrayList<Object>();
            private final ArrayList<Iterator> children = new ArrayList<Iterator>();

            {
                Object root = model.getRoot();
                if (root != null) {
                    nodes.add(root);
                    children.add(model.getChildren(root).iterator());
                }
            }

            public boolean hasNext() {
                return !nodes.isEmpty();
            }

            public Object next() {
                if (nodes.isEmpty()) {
                    throw new NoSuchElementException();
                }
                while (true) {
                    Iterator last = children.get(children.size() - 1);
                    if (!last.hasNext()) {
                        children.remove(children.size() - 1);
                        return nodes.remove(nodes.size() - 1);
                    }
                    Object child = last.next();
                    nodes.add(child);
                    children.add(model.getChildren(child).iterator());
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
