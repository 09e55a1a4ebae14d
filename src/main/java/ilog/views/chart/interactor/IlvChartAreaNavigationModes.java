/*
 * Package-private implementations of IlvChartAreaNavigationMode that choose the chart-area node to
 * select next by asking an IlvChartAreaAccessibleHierarchy for siblings, parent rows and child
 * rows. TraverseAllMode walks the whole tree in depth-first order, with backward the reverse of
 * forward and a wrap at either end, and leaves up and down as no-ops. ByLevelMode moves among
 * siblings with forward and backward and changes level only through down and up. Neither class
 * holds fields, so one instance can serve any hierarchy.
 */
package ilog.views.chart.interactor;

import ilog.views.chart.accessibility.IlvChartAreaAccessible;
import ilog.views.chart.accessibility.IlvChartAreaAccessibleHierarchy;

import java.io.Serializable;

class IlvChartAreaNavigationModes {

    /**
     * The private constructor keeps this holder from being instantiated; only its nested classes
     * are used.
     */
    private IlvChartAreaNavigationModes() {}

    static class TraverseAllMode
        implements IlvChartAreaNavigationMode, Serializable
    {
        @Override
        public IlvChartAreaAccessible goForward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                                IlvChartAreaAccessible current) {
            IlvChartAreaAccessible next = null;
            if (current != null) {
                // Descending first gives pre-order: a node with a selectable child row is followed
                // by the first node of that row.
                next = hierarchy.getChildRowFirstSelectable(current);
                if (next == null) {
                    // With no child row, climb: take the next sibling at this level, else move to
                    // the parent row and try its next sibling, stopping at the first hit or when
                    // no parent remains.
                    IlvChartAreaAccessible row = current;
                    do {
                        next = hierarchy.getNextSelectable(row);
                        if (next != null) {
                            break;
                        }
                        row = hierarchy.getParentRowSelectable(row);
                    } while (row != null);
                }
            }
            // When nothing follows, or nothing was selected, wrap to the first top-level node;
            // with repetitive set and a selected node, the end of traversal yields null instead.
            if (next == null && (current == null || !repetitive)) {
                next = hierarchy.getFirstSelectable(null);
            }
            return next;
        }

        @Override
        public IlvChartAreaAccessible goBackward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                                 IlvChartAreaAccessible current) {
            IlvChartAreaAccessible previous = null;
            if (current != null) {
                // The first node of a row steps back to its parent row, undoing the descent in
                // goForward.
                previous = hierarchy.getPreviousSelectable(current);
                if (previous == null) {
                    previous = hierarchy.getParentRowSelectable(current);
                } else {
                    IlvChartAreaAccessible row;
                    // A previous sibling may own subtrees, so repeatedly step into its child row
                    // and take that row's last node; e.g. if sibling A has child row [B, C] and C
                    // has child row [D], the result is D.
                    while (true) {
                        row = hierarchy.getChildRowFirstSelectable(previous);
                        if (row != null) {
                            row = hierarchy.getLastSelectable(row);
                        }
                        if (row == null) {
                            break;
                        }
                        previous = row;
                    }
                }
            }
            // Same wrap rule as goForward, landing on the deepest last node of the whole tree.
            if (previous == null && (current == null || !repetitive)) {
                previous = hierarchy.getLastSelectable(null);
                if (previous != null) {
                    IlvChartAreaAccessible row;
                    while (true) {
                        row = hierarchy.getChildRowFirstSelectable(previous);
                        if (row != null) {
                            row = hierarchy.getLastSelectable(row);
                        }
                        if (row == null) {
                            break;
                        }
                        previous = row;
                    }
                }
            }
            return previous;
        }

        @Override
        public IlvChartAreaAccessible goDown(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                             IlvChartAreaAccessible current) {
            // This mode has no vertical moves, so the selection stays where it is.
            return current;
        }

        @Override
        public IlvChartAreaAccessible goUp(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                           IlvChartAreaAccessible current) {
            return current;
        }
    }

    static class ByLevelMode
        implements IlvChartAreaNavigationMode, Serializable
    {

        @Override
        public IlvChartAreaAccessible goForward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                                IlvChartAreaAccessible current) {
            IlvChartAreaAccessible next;
            if (current != null) {
                // Stays on one level: next sibling, else what getFirstSelectable returns for
                // current, and only then the parent row; repetitive is not consulted here.
                next = hierarchy.getNextSelectable(current);
                if (next == null) {
                    next = hierarchy.getFirstSelectable(current);
                    if (next == null) {
                        next = hierarchy.getParentRowSelectable(current);
                    }
                }
            } else {
                // With no selection, start at the first top-level node.
                next = hierarchy.getFirstSelectable(null);
            }
            return next;
        }

        @Override
        public IlvChartAreaAccessible goBackward(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                                 IlvChartAreaAccessible current) {
            IlvChartAreaAccessible previous;
            if (current != null) {
                // Same order as goForward reversed, using getPreviousSelectable and
                // getLastSelectable.
                previous = hierarchy.getPreviousSelectable(current);
                if (previous == null) {
                    previous = hierarchy.getLastSelectable(current);
                    if (previous == null) {
                        previous = hierarchy.getParentRowSelectable(current);
                    }
                }
            } else {
                previous = hierarchy.getLastSelectable(null);
            }
            return previous;
        }

        @Override
        public IlvChartAreaAccessible goDown(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                             IlvChartAreaAccessible current) {
            if (current != null) {
                // Move to the first node of the child row; without one the selection stays.
                IlvChartAreaAccessible down = hierarchy.getChildRowFirstSelectable(current);
                if (down != null) {
                    return down;
                }
            }
            return current;
        }

        @Override
        public IlvChartAreaAccessible goUp(IlvChartAreaAccessibleHierarchy hierarchy, boolean repetitive,
                                           IlvChartAreaAccessible current) {
            if (current != null) {
                IlvChartAreaAccessible up = hierarchy.getParentRowSelectable(current);
                // At a top-level node the parent is null: with repetitive set that null is
                // returned, otherwise the selection stays.
                if (up != null || repetitive) {
                    return up;
                }
            }
            return current;
        }
    }
}
