package ilog.views.chart.datax.tree.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Function;

/**
 * Iterations over the nodes of a tree given by its root and a function
 * returning the children of a node; the tree list and tree set utilities
 * share them.
 */
public final class IlvTreeIterators {

    private IlvTreeIterators() {
    }

    /**
     * Returns an iterator over the nodes of a tree, each node before its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator preOrderIterator(final Object root, final Function<Object, Collection<?>> children) {
        return new Iterator() {
            private final ArrayList<Iterator> pending = new ArrayList<Iterator>();
            private Object next = root;
            private boolean hasNext = next != null;

            public boolean hasNext() {
                return hasNext;
            }

            public Object next() {
                if (!hasNext) {
                    throw new NoSuchElementException();
                }
                Object node = next;
                pending.add(children.apply(node).iterator());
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
     * Returns an iterator over the nodes of a tree, each node after its
     * children. The children of a node are read when the node is reached.
     */
    public static Iterator postOrderIterator(final Object root, final Function<Object, Collection<?>> children) {
        return new Iterator() {
            private final ArrayList<Object> nodes = new ArrayList<Object>();
            private final ArrayList<Iterator> iterators = new ArrayList<Iterator>();

            {
                if (root != null) {
                    nodes.add(root);
                    iterators.add(children.apply(root).iterator());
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
                    Iterator last = iterators.get(iterators.size() - 1);
                    if (!last.hasNext()) {
                        iterators.remove(iterators.size() - 1);
                        return nodes.remove(nodes.size() - 1);
                    }
                    Object child = last.next();
                    nodes.add(child);
                    iterators.add(children.apply(child).iterator());
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }
}
