package ilog.views.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * IlvChartLayout lays out components along the sides of the container and
 * puts the "Center" component in the remaining space. The strings used as
 * constraints can be one of : "North_Top", "North_Bottom", "South_Top",
 * "South_Bottom", "West", "East", "North_West", "North_East", "South_West",
 * "South_East", "Center".
 * 
 */
public class IlvChartLayout
        implements LayoutManager2, Serializable, IlvServerSideLayout {

    // Constraints
    /**
     * The constraint which causes the component to be put on the left side.
     */
    public static final String WEST = "West";
    /**
     * The constraint which causes the component to be put on the right side.
     */
    public static final String EAST = "East";
    /** 
     * The constraint which causes the component to be put on the top of the top side. 
     */
    public static final String NORTH_TOP = "North_Top";
    /** 
     * The constraint which causes the component to be put on the bottom of the top side. 
     */
    public static final String NORTH_BOTTOM = "North_Bottom";
    /** 
     * The constraint which causes the component to be put on the bottom of the bottom side. 
     */
    public static final String SOUTH_BOTTOM = "South_Bottom";
    /** 
     * The constraint which causes the component to be put on the top of the bottom side. 
     */
    public static final String SOUTH_TOP = "South_Top";
    /**
     * The constraint which causes the left side component to be put under the top side component.
     */
    public static final String NORTH_WEST = "North_West";
    /** 
     * The constraint which causes the right side component to be put under the top side component.
     */
    public static final String NORTH_EAST = "North_East";
    /** 
     * The constraint which causes the left side component to be put over the bottom side component.
     */
    public static final String SOUTH_WEST = "South_West";
    /** 
     * The constraint which causes the right side component to be put over the bottom side component.
     */
    public static final String SOUTH_EAST = "South_East";
    /** 
     * The constraint for a component that keeps its absolute position. 
     */
    public static final String ABSOLUTE = "Absolute";
    /** 
     * The constraint which causes the component to be put in the middle of all the others.
     */
    public static final String CENTER = "Center";

    private Component westComponent = null;
    private Component eastComponent = null;
    private Component northTop = null;
    private Component northBottom = null;
    private Component southTop = null;
    private Component southBottom = null;
    private Component center = null;
    private String westPosition = null;
    private String eastPosition = null;
    int horizontalGap = 0;
    int verticalGap = 0;

    /**
     * Creates a layout. The vertical and horizontal gap will be zero.
     */
    public IlvChartLayout() {

    }

    /**
     * Adds the specified component with the specified constraint to the layout.
     * 
     */
    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        synchronized (comp.getTreeLock()) {
            if ((constraints != null) && (constraints instanceof String)) {
                addLayoutComponent((String) constraints, comp);
            }
        }
    }

    /**
     * Adds the specified component to the layout, using the specified
     * <code>name</code> as the constraint, where <code>name</code> is one
     * of [<code>IlvChartLayout.NORTH_TOP</code>,
     * <code>IlvChartLayout.NORTH_BOTTOM</code>,
     * <code>IlvChartLayout.SOUTH_TOP</code>,
     * <code>IlvChartLayout.SOUTH_BOTTOM</code>,
     * <code>IlvChartLayout.NORTH_WEST</code>,
     * <code>IlvChartLayout.NORTH_EAST</code>,
     * <code>IlvChartLayout.SOUTH_WEST</code>,
     * <code>IlvChartLayout.SOUTH_EAST</code>
     * <code>IlvChartLayout.CENTER</code>,
     * <code>IlvChartLayout.ABSOLUTE</code>,
     * <code>IlvChartLayout.WEST</code>,
     * <code>IlvChartLayout.EAST</code>] or
     * <code>null</code>.
     * 
     */
    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (name == null) {
            return;
        }
        synchronized (comp.getTreeLock()) {
            if (name.equals(NORTH_WEST)) {
                westPosition = NORTH_WEST;
                westComponent = comp;
            } else if (name.equals(SOUTH_WEST)) {
                westPosition = SOUTH_WEST;
                westComponent = comp;
            } else if (name.equals(NORTH_EAST)) {
                eastPosition = NORTH_EAST;
                eastComponent = comp;
            } else if (name.equals(SOUTH_EAST)) {
                eastPosition = SOUTH_EAST;
                eastComponent = comp;
            } else if (name.equals(NORTH_TOP)) {
                northTop = comp;
            } else if (name.equals(NORTH_BOTTOM)) {
                northBottom = comp;
            } else if (name.equals(SOUTH_TOP)) {
                southTop = comp;
            } else if (name.equals(SOUTH_BOTTOM)) {
                southBottom = comp;
            } else if (name.equals(CENTER)) {
                center = comp;
            } else if (name.equals(WEST)) {
                westComponent = comp;
                westPosition = WEST;
            } else if (name.equals(EAST)) {
                eastComponent = comp;
                eastPosition = EAST;
            }
        }
    }

    /**
     * Removes the specified component from the layout.
     * 
     */
    @Override
    public void removeLayoutComponent(Component comp) {
        synchronized (comp.getTreeLock()) {
            if (comp == westComponent) {
                westComponent = null;
            } else if (comp == eastComponent) {
                eastComponent = null;
            } else if (comp == northBottom) {
                northBottom = null;
            } else if (comp == northTop) {
                northTop = null;
            } else if (comp == southBottom) {
                southBottom = null;
            } else if (comp == southTop) {
                southTop = null;
            } else if (comp == center) {
                center = null;
            }
        }
    }

    /**
     * Lays out the specified container.
     * 
     */
    @Override
    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            Dimension size = target.getSize();
            int top = insets.top;
            int bottom = size.height - insets.bottom;
            int left = insets.left;
            int right = size.width - insets.right;
            // First lay out the border components and subtract the boundaries
            if (northTop != null) {
                northTop.setSize(right - left, northTop.getSize().height);
                Dimension d = northTop.getPreferredSize();
                northTop.setBounds(left, top, right - left, d.height);
                top += d.height + verticalGap;
            }

            if (northBottom != null) {
                northBottom.setSize(right - left, northBottom.getSize().height);
                Dimension d = northBottom.getPreferredSize();
                northBottom.setBounds(left, top, right - left, d.height);
                top += d.height + verticalGap;
            }

            if (southBottom != null) {
                southBottom.setSize(right - left, southBottom.getSize().height);
                Dimension d = southBottom.getPreferredSize();
                southBottom.setBounds(left, bottom - d.height, right - left, d.height);
                bottom -= d.height + verticalGap;
            }

            if (southTop != null) {
                southTop.setSize(right - left, southTop.getSize().height);
                Dimension d = southTop.getPreferredSize();
                southTop.setBounds(left, bottom - d.height, right - left, d.height);
                bottom -= d.height + verticalGap;
            }

            if (eastComponent != null) {
                eastComponent.setSize(eastComponent.getSize().width, bottom - top);
                Dimension d = eastComponent.getPreferredSize();
                eastComponent.setBounds(right - d.width, top, d.width, bottom - top);
                right -= d.width + horizontalGap;
            }

            if (westComponent != null) {
                westComponent.setSize(westComponent.getSize().width, bottom - top);
                Dimension d = westComponent.getPreferredSize();
                westComponent.setBounds(left, top, d.width, bottom - top);
                left += d.width + horizontalGap;
            }
            // Then the center. Any size, but it must fit in the remaining space.
            if (center != null) {
                center.setBounds(left, top, right - left, bottom - top);
            }

            // Adjust the side components placed in the corners
            Dimension size1 = target.getSize();
            int top1 = insets.top;
            int bottom1 = size1.height - insets.bottom;
            int left1 = insets.left;
            int right1 = size1.width - insets.right;
            if (westComponent != null) {
                Dimension d = westComponent.getPreferredSize();
                if (westPosition == NORTH_WEST) {
                    if (southBottom != null) {
                        bottom1 -= southBottom.getSize().height + verticalGap;
                    }
                    if (southTop != null) {
                        bottom1 -= southTop.getSize().height + verticalGap;
                    }
                    westComponent.setBounds(left1, top1, d.width, bottom1 - top1);
                    left1 += d.width + horizontalGap;
                    if (northTop != null) {
                        Rectangle r = northTop.getBounds();
                        northTop.setBounds(left1, r.y, r.width - d.width, r.height);
                    }
                    if (northBottom != null) {
                        Rectangle r = northBottom.getBounds();
                        northBottom.setBounds(left1, r.y, r.width - d.width, r.height);
                    }

                } else if (westPosition == SOUTH_WEST) {
                    if (northTop != null) {
                        top1 += northTop.getSize().height + verticalGap;
                    }
                    if (northBottom != null) {
                        top1 += northBottom.getSize().height + verticalGap;
                    }
                    westComponent.setBounds(left1, top1, d.width, bottom1 - top1);
                    left1 += d.width + horizontalGap;
                    if (southTop != null) {
                        Rectangle r = southTop.getBounds();
                        southTop.setBounds(left1, r.y, r.width - d.width, r.height);
                    }
                    if (southBottom != null) {
                        Rectangle r = southBottom.getBounds();
                        southBottom.setBounds(left1, r.y, r.width - d.width, r.height);
                    }
                }
            }

            Dimension size2 = target.getSize();
            int top2 = insets.top;
            int bottom2 = size2.height - insets.bottom;
            int left2 = insets.left;
            int right2 = size2.width - insets.right;
            if (eastComponent != null) {
                Dimension d = eastComponent.getPreferredSize();
                if (eastPosition == NORTH_EAST) {
                    if (southBottom != null) {
                        bottom2 -= southBottom.getSize().height + verticalGap;
                    }
                    if (southTop != null) {
                        bottom2 -= southTop.getSize().height + verticalGap;
                    }
                    eastComponent.setBounds(right2 - d.width, top2, d.width, bottom2 - top2);
                    right2 -= d.width + horizontalGap;
                    if (northTop != null) {
                        Rectangle r = northTop.getBounds();
                        northTop.setBounds(r.x, r.y, r.width - d.width - horizontalGap, r.height);
                    }
                    if (northBottom != null) {
                        Rectangle r = northBottom.getBounds();
                        northBottom.setBounds(r.x, r.y, r.width - d.width - horizontalGap, r.height);
                    }
                } else if (eastPosition == SOUTH_EAST) {
                    if (northTop != null) {
                        top2 += northTop.getSize().height + verticalGap;
                    }
                    if (northBottom != null) {
                        top2 += northBottom.getSize().height + verticalGap;
                    }
                    eastComponent.setBounds(right2 - d.width, top2, d.width, bottom2 - top2);
                    right2 -= d.width + horizontalGap;
                    if (southBottom != null) {
                        Rectangle r = southBottom.getBounds();
                        southBottom.setBounds(r.x, r.y, r.width - d.width - horizontalGap, r.height);
                    }
                    if (southTop != null) {
                        Rectangle r = southTop.getBounds();
                        southTop.setBounds(r.x, r.y, r.width - d.width - horizontalGap, r.height);
                    }
                }
            }
        }

    }

    @Override
    public Map<Component, Rectangle> computeBounds(Container target, Rectangle bounds) {
        final Map<Component, Rectangle> result = new HashMap<Component, Rectangle>();

        Insets insets = target.getInsets();
        Dimension size = bounds.getSize();
        ((JComponent) target).putClientProperty("_IlvServerSideBounds", bounds);
        int top = insets.top;
        int bottom = size.height - insets.bottom;
        int left = insets.left;
        int right = size.width - insets.right;
        // First lay out the border components and subtract the
        // boundaries
        if (northTop != null) {
            Dimension d = northTop.getPreferredSize();
            result.put(northTop, new Rectangle(left, top, right - left, d.height));
            top += d.height + verticalGap;
        }

        if (northBottom != null) {
            Dimension d = northBottom.getPreferredSize();
            result.put(northBottom, new Rectangle(left, top, right - left, d.height));
            top += d.height + verticalGap;
        }

        if (southBottom != null) {
            Dimension d = southBottom.getPreferredSize();
            result.put(southBottom, new Rectangle(left, bottom - d.height, right - left, d.height));
            bottom -= d.height + verticalGap;
        }

        if (southTop != null) {
            Dimension d = southTop.getPreferredSize();
            result.put(southTop, new Rectangle(left, bottom - d.height, right - left, d.height));
            bottom -= d.height + verticalGap;
        }

        if (eastComponent != null) {
            Dimension d = eastComponent.getPreferredSize();
            result.put(eastComponent, new Rectangle(right - d.width, top, d.width, bottom - top));
            right -= d.width + horizontalGap;
        }

        if (westComponent != null) {
            Dimension d = westComponent.getPreferredSize();
            result.put(westComponent, new Rectangle(left, top, d.width, bottom - top));
            left += d.width + horizontalGap;
        }
        // Then the center. Any size, but it must fit in the remaining
        // space.
        if (center != null) {
            result.put(center, new Rectangle(left, top, right - left, bottom - top));
        }

        Dimension size1 = bounds.getSize();
        int top1 = insets.top;
        int bottom1 = size1.height - insets.bottom;
        int left1 = insets.left;
        int right1 = size1.width - insets.right;
        if (westComponent != null) {
            Dimension d = westComponent.getPreferredSize();
            if (westPosition == NORTH_WEST) {
                Rectangle r = result.get(southBottom);
                if (r != null) {
                    bottom1 -= r.getSize().height + verticalGap;
                }
                r = result.get(southTop);
                if (r != null) {
                    bottom1 -= r.getSize().height + verticalGap;
                }
                result.put(westComponent, new Rectangle(left1, top1, d.width,
                        bottom1 - top1));
                left1 += d.width + horizontalGap;
                r = result.get(northTop);
                if (r != null) {
                    result.put(northTop, new Rectangle(left1, r.y, r.width
                            - d.width, r.height));
                }
                r = result.get(northBottom);
                if (r != null) {
                    result.put(northBottom, new Rectangle(left1, r.y,
                            r.width - d.width, r.height));
                }

            } else if (westPosition == SOUTH_WEST) {
                Rectangle r0 = result.get(northTop);
                if (r0 != null) {
                    top1 += r0.getSize().height + verticalGap;
                }
                r0 = result.get(northBottom);
                if (r0 != null) {
                    top1 += r0.getSize().height + verticalGap;
                }
                result.put(westComponent, new Rectangle(left1, top1, d.width,
                        bottom1 - top1));
                left1 += d.width + horizontalGap;
                Rectangle r = result.get(southTop);
                if (r != null) {
                    result.put(southTop, new Rectangle(left1, r.y, r.width
                            - d.width, r.height));
                }
                r = result.get(southBottom);
                if (r != null) {
                    result.put(southBottom, new Rectangle(left1, r.y,
                            r.width - d.width, r.height));
                }
            }
        }

        Dimension size2 = bounds.getSize();
        int top2 = insets.top;
        int bottom2 = size2.height - insets.bottom;
        int left2 = insets.left;
        int right2 = size2.width - insets.right;
        if (eastComponent != null) {
            Dimension d = eastComponent.getPreferredSize();
            if (eastPosition == NORTH_EAST) {
                Rectangle r = result.get(southBottom);
                if (r != null) {
                    bottom2 -= r.getSize().height + verticalGap;
                }
                r = result.get(southTop);
                if (r != null) {
                    bottom2 -= r.getSize().height + verticalGap;
                }
                result.put(eastComponent, new Rectangle(right2 - d.width,
                        top2, d.width, bottom2 - top2));
                right2 -= d.width + horizontalGap;
                r = result.get(northTop);
                if (r != null) {
                    result.put(northTop, new Rectangle(r.x, r.y, r.width
                            - d.width - horizontalGap, r.height));
                }
                r = result.get(northBottom);
                if (r != null) {
                    result.put(northBottom, new Rectangle(r.x, r.y,
                            r.width - d.width - horizontalGap, r.height));
                }
            } else if (eastPosition == SOUTH_EAST) {
                Rectangle r = result.get(northTop);
                if (r != null) {
                    top2 += r.getSize().height + verticalGap;
                }
                r = result.get(northBottom);
                if (r != null) {
                    top2 += r.getSize().height + verticalGap;
                }
                result.put(eastComponent, new Rectangle(right2 - d.width,
                        top2, d.width, bottom2 - top2));
                right2 -= d.width + horizontalGap;
                r = result.get(southBottom);
                if (r != null) {
                    result.put(southBottom, new Rectangle(r.x, r.y, r.width
                            - d.width - horizontalGap, r.height));
                }
                r = result.get(southTop);
                if (r != null) {
                    result.put(southTop, new Rectangle(r.x, r.y, r.width
                            - d.width - horizontalGap, r.height));
                }
            }
        }
        return result;
    }

    /**
     * Returns the preferred dimensions for this layout given the components in
     * the specified target container.
     * 
     */
    @Override
    public Dimension preferredLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Dimension dim = new Dimension(0, 0);

            if (northTop != null) {
                Dimension d = northTop.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (northBottom != null) {
                Dimension d = northBottom.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (southBottom != null) {
                Dimension d = southBottom.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (southTop != null) {
                Dimension d = southTop.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (center != null) {
                Dimension d = center.getPreferredSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height;
            }

            if (westComponent != null) {
                Dimension d = westComponent.getPreferredSize();
                dim.width += d.width + horizontalGap;
                dim.height = Math.max(d.height, dim.height);
            }
            if (eastComponent != null) {
                Dimension d = eastComponent.getPreferredSize();
                dim.width += d.width + horizontalGap;
                dim.height = Math.max(d.height, dim.height);
            }
            Insets insets = target.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;

            return dim;
        }
    }

    /**
     * Returns the minimum dimensions needed to layout the components contained
     * in the specified target container.
     * 
     */
    @Override
    public Dimension minimumLayoutSize(Container target) {
        synchronized (target.getTreeLock()) {
            Dimension dim = new Dimension(0, 0);

            if (northTop != null) {
                Dimension d = northTop.getMinimumSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (northBottom != null) {
                Dimension d = northBottom.getMinimumSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (southBottom != null) {
                Dimension d = southBottom.getMinimumSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (southTop != null) {
                Dimension d = southTop.getMinimumSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height + verticalGap;
            }

            if (center != null) {
                Dimension d = center.getMinimumSize();
                dim.width = Math.max(d.width, dim.width);
                dim.height += d.height;
            }

            if (westComponent != null) {
                Dimension d = westComponent.getMinimumSize();
                dim.width += d.width + horizontalGap;
                dim.height = Math.max(d.height, dim.height);
            }
            if (eastComponent != null) {
                Dimension d = eastComponent.getMinimumSize();
                dim.width += d.width + horizontalGap;
                dim.height = Math.max(d.height, dim.height);
            }
            Insets insets = target.getInsets();
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
            return dim;
        }
    }

    /**
     * Returns the maximum dimensions this layout can have, given the components
     * in the specified target container.
     * 
     * @param target the component which needs to be laid out
     * @see Container
     * @see #minimumLayoutSize
     * @see #preferredLayoutSize
     */
    @Override
    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Returns the alignment along the x axis. This specifies how the component
     * would like to be aligned relative to other components. The value should
     * be a number between 0 and 1 where 0 represents alignment along the
     * origin, 1 is aligned the furthest away from the origin, 0.5 is centered,
     * etc.
     */
    @Override
    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    /**
     * Returns the alignment along the y axis. This specifies how the component
     * would like to be aligned relative to other components. The value should
     * be a number between 0 and 1 where 0 represents alignment along the
     * origin, 1 is aligned the furthest away from the origin, 0.5 is centered,
     * etc.
     */
    @Override
    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Invalidates the layout, indicating that if the layout manager has cached
     * information it should be discarded.
     * 
     * @param target the container which needs to be laid out
     */
    @Override
    public void invalidateLayout(Container target) {
    }

    String getConstraint(Component c) {
        String result = null;
        if (c == westComponent) {
            result = westPosition;
        } else if (c == eastComponent) {
            result = eastPosition;
        } else if (c == northBottom) {
            result = NORTH_BOTTOM;
        } else if (c == northTop) {
            result = NORTH_TOP;
        } else if (c == southBottom) {
            result = SOUTH_BOTTOM;
        } else if (c == southTop) {
            result = SOUTH_TOP;
        } else if (c == center) {
            result = CENTER;
        }
        return result;
    }

}
