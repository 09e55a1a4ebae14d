/*
 * Lays out the children of one treemap node inside the node's rectangle as squarified strips that
 * start from one corner. The children are sorted largest first and then grouped greedily into
 * strips. A strip closes as soon as adding the next child would worsen its worst aspect ratio.
 * Each strip is cut off one edge of the remaining rectangle, which then shrinks, and the
 * renderer's resolved primary and secondary directions pick that edge and the end each strip fills
 * from. Rectangles are first written into the outer_* fields of the area objects and are copied to
 * the model through setGeometry only at the end.
 */
package ilog.views.chart.renderer.internal;

import ilog.views.chart.renderer.IlvTreemapAreaObject;
import ilog.views.chart.renderer.IlvTreemapChartRenderer;
import ilog.views.chart.renderer.IlvTreemapPackingAlgorithm;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Adds no fields; all working state lives in the locals of arrangeChildren and in the children's
 * outer_* fields.
 */
public class IlvTreemapSquarifiedCornerPackingAlgorithm extends IlvTreemapPackingAlgorithm {
    
  public IlvTreemapSquarifiedCornerPackingAlgorithm(IlvTreemapChartRenderer renderer) {
    super(renderer);
  }
  
  /**
   * getAreaObject must return an IlvTreemapGraphicObject for each child of parentObject, or the
   * casts below throw ClassCastException; area.getTotalArea() is the total that each child's area
   * is taken as a share of.
   */
  @Override
  public void arrangeChildren(Object parentObject, IlvTreemapAreaObject area,
                              double outer_xmin, double outer_xmax,
                              double outer_ymin, double outer_ymax){
    double totalArea = area.getTotalArea();

    // The strip code divides by these extents, so it must not run on a rectangle with zero width
    // or height.
    if (outer_xmin == outer_xmax || outer_ymin == outer_ymax) {
      // special case where there is no area available to place the children areas
      for (Object node : getModel().getChildren(parentObject)) {
        setGeometry(node, outer_xmin, outer_xmax, outer_ymin, outer_ymax);
      }
    } else {
      IlvTreemapChartRenderer renderer = getRenderer();
      int count = getModel().getChildren(parentObject).size();
      IlvTreemapAreaObject[] children = new IlvTreemapAreaObject[count];
      int index = 0;
      for (Object node : getModel().getChildren(parentObject)) {
        children[index++] = getAreaObject(node);
      }
  
      // Largest first, so each strip starts with its biggest child; Arrays.sort on objects is
      // stable, so equal areas keep model order.
      Arrays.sort(children,new Comparator<IlvTreemapAreaObject>(){
        public int compare(IlvTreemapAreaObject area1, IlvTreemapAreaObject area2) {
          return -Double.compare(area1.getTotalArea(), area2.getTotalArea());
        }
      });
  
      // true when strips are filled from the left side towards the right side
      boolean primary_horizontal = (renderer.getResolvedPrimaryDirection() != 2 &&
                                    (renderer.getResolvedPrimaryDirection() == 4 ||
                                     renderer.getResolvedSecondaryDirection() != 2));
  
      // true when strips are filled from the bottom side towards the top side
      boolean secondary_up = (renderer.getResolvedPrimaryDirection() != 3 &&
                              (renderer.getResolvedPrimaryDirection() == 1 ||
                               renderer.getResolvedSecondaryDirection() != 3));
      // start indexes the first child not yet placed; each pass places children[start..last) as
      // one strip and shrinks the outer rectangle and totalArea by what it used.
      int start = 0;
      // totalArea is the area still to place, so a child's share of the remaining rectangle is its
      // area over totalArea; the loop also ends when this reaches zero, and any children left go
      // to the leftover code after it.
      while (start < count && totalArea > 0) {
        double current_total = 0;
        // Starting at infinity means the first child tried is always kept, so every strip holds at
        // least one child and start always advances.
        double current_aspect_ratio = Double.POSITIVE_INFINITY;
        // Pixel area of the remaining rectangle; a child's area / totalArea * area_size is the
        // pixel area it must cover.
        double area_size = ((outer_xmax - outer_xmin) * (outer_ymax - outer_ymin));
        // When the width scaled by getAspectRatio() is at least the height, the strip is a column
        // cut from the outer_xmin or outer_xmax side; otherwise it is a row cut from the
        // outer_ymin or outer_ymax side.
        if (getAspectRatio() * (outer_xmax - outer_xmin) >= outer_ymax - outer_ymin) {
          // vertical strips
          int last;
          // Greedy growth. Example with a 100x50 rectangle, ratio 1 and areas 60, 30, 10: alone,
          // child 0 is a 60x50 column scoring 1.2. With child 1 added the column is 90 wide and
          // child 1 is 90x16.7, scoring 5.4, so the loop stops with last = 1.
          for (last = start; last < count; last++) {
            double total = current_total + children[last].getTotalArea();
            double width = total / totalArea * (outer_xmax - outer_xmin);
            // A zero width from zero-area children skips the test, but the child still joins the
            // strip through current_total below.
            if (width > 0) {
              // Height the strip's largest child gets in a column of this width, and from it its
              // scaled width-to-height ratio; the smallest child, children[last], is handled the
              // same way.
              double height_start = (children[start].getTotalArea() / totalArea * area_size) / width;
              double aspect_start = (height_start > 0) ? (width / height_start) * getAspectRatio() : Double.POSITIVE_INFINITY;
              double height_end = (children[last].getTotalArea() / totalArea * area_size) / width;
              double aspect_end = (height_end > 0) ? (width / height_end) * getAspectRatio() : Double.POSITIVE_INFINITY;
              // The first child is scored by the inverse of its ratio and the last by the ratio
              // itself, and the larger is the strip's score.
              double aspect_ratio = Math.max(aspect_start > 0 ? 1 / aspect_start : Double.POSITIVE_INFINITY,
                                             aspect_end);
              // Written as a negation so that a NaN score counts as no worse and the child is
              // kept.
              if (!(aspect_ratio > current_aspect_ratio)) {
                current_aspect_ratio = aspect_ratio;
              } else {
                break;
              }
            }
            current_total = total;
          }
          // Pixel width of the finished column.
          double full_width = current_total / totalArea * (outer_xmax - outer_xmin);
          // Area units per pixel of height, so place_total / full_height is how far from the
          // starting edge a child ends: a strip total of 30 in a 10-pixel-high rectangle gives 3,
          // and a first child of 20 ends 6.67 pixels in.
          double full_height = current_total / (outer_ymax - outer_ymin);
  
          double place_total=0;
  
          // The clamp keeps rounding from pushing the column edge past the opposite side of the
          // rectangle.
          if (primary_horizontal) {
            double next_outer_xmin = outer_xmin + full_width;
            if (next_outer_xmin > outer_xmax)
              next_outer_xmin = outer_xmax;
            // Each child's far edge is derived from the running place_total rather than by adding
            // heights, so rounding does not accumulate; it is also clamped to the rectangle.
            if (secondary_up) {
              double current_outer_ymin = outer_ymin;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = outer_xmin;
                node.outer_xmax = next_outer_xmin;
                node.outer_ymin = current_outer_ymin;
                current_outer_ymin = outer_ymin + place_total / full_height;
                if (current_outer_ymin > outer_ymax) {
                  current_outer_ymin = outer_ymax;
                }
                node.outer_ymax = current_outer_ymin;
              }
            } else {
              double current_outer_ymax = outer_ymax;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = outer_xmin;
                node.outer_xmax = next_outer_xmin;
                node.outer_ymax = current_outer_ymax;
                current_outer_ymax = outer_ymax - place_total / full_height;
                if (current_outer_ymax < outer_ymin) {
                  current_outer_ymax = outer_ymin;
                }
                node.outer_ymin = current_outer_ymax;
              }
            }
  
            // The column is removed from the remaining rectangle before the next strip's
            // orientation is chosen.
            outer_xmin = next_outer_xmin;
            start = last;
          } else {
            double next_outer_xmax = outer_xmax - full_width;
            if (next_outer_xmax < outer_xmin)
              next_outer_xmax = outer_xmin;
            if (secondary_up) {
              double current_outer_ymin = outer_ymin;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = next_outer_xmax;
                node.outer_xmax = outer_xmax;
                node.outer_ymin = current_outer_ymin;
                current_outer_ymin = outer_ymin + place_total / full_height;
                if (current_outer_ymin > outer_ymax) {
                  current_outer_ymin = outer_ymax;
                }
                node.outer_ymax = current_outer_ymin;
              }
            } else {
              double current_outer_ymax = outer_ymax;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = next_outer_xmax;
                node.outer_xmax = outer_xmax;
                node.outer_ymax = current_outer_ymax;
                current_outer_ymax = outer_ymax - place_total / full_height;
                if (current_outer_ymax < outer_ymin) {
                  current_outer_ymax = outer_ymin;
                }
                node.outer_ymin = current_outer_ymax;
              }
            }
            outer_xmax = next_outer_xmax;
            start = last;
          }
          // Once the columns fill the full width, the remaining children get no room; breaking
          // without updating totalArea sends them to the leftover code, which gives them the
          // zero-width remainder.
          if (outer_xmin < outer_xmax) {
            totalArea -= place_total;
          } else {
            break;
          }
        } else {
          // horizontal strips
          int last;
          // Same greedy growth as for columns, but the row's height grows with its total and each
          // child's width along the row sets its ratio.
          for (last = start; last < count; last++) {
            double total = current_total + children[last].getTotalArea();
            double height = total / totalArea * (outer_ymax - outer_ymin);
            if (height > 0) {
              // How good is the current strip ?
              // Estimate the aspect ratio of the first element (the largest in this strip)
              double width_start = children[start].getTotalArea() / totalArea * area_size / height;
              double aspect_start = width_start / height * getAspectRatio();
              // Estimate the aspect ratio of the last element (the smallest in this strip)
              double width_end = children[last].getTotalArea() / totalArea * area_size / height;
              double aspect_end = width_end / height * getAspectRatio();
              
              // Mirror of the column case: the first child is scored by its ratio and the last by
              // the inverse.
              double aspect_ratio = Math.max(aspect_start,
                                             aspect_end > 0 ? 1 / aspect_end : Double.POSITIVE_INFINITY);
              // If it is better than it was before we can continue to insert nodes 
              if (!(aspect_ratio > current_aspect_ratio)) {
                current_aspect_ratio = aspect_ratio;
              } else {
                // Strip is not good enough. Stop adding nodes to it.
                break;
              }
            }
            current_total = total;
          }
          // Pixel height of the finished row.
          double full_height = current_total / totalArea * (outer_ymax - outer_ymin);
          // Area units per pixel of width, used to turn place_total into an x offset along the
          // row.
          double full_width = current_total / (outer_xmax - outer_xmin);
  
          double place_total = 0;
          // The row starts at the outer_ymin edge when secondary_up holds, otherwise at
          // outer_ymax. Inside the row, children run from outer_xmin or from outer_xmax according
          // to primary_horizontal.
          if (secondary_up) {
            double next_outer_ymin = outer_ymin + full_height;
            if (next_outer_ymin > outer_ymax) {
              next_outer_ymin = outer_ymax;
            }
            if (primary_horizontal) {
              double current_outer_xmin = outer_xmin;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = current_outer_xmin;
                current_outer_xmin = outer_xmin + place_total / full_width;
                if (current_outer_xmin > outer_xmax) {
                  current_outer_xmin = outer_xmax;
                }
                node.outer_xmax = current_outer_xmin;
                node.outer_ymin = outer_ymin;
                node.outer_ymax = next_outer_ymin;
              }
            } else {
              double current_outer_xmax = outer_xmax;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmax = current_outer_xmax;
                current_outer_xmax = outer_xmax - place_total / full_width;
                if (current_outer_xmax < outer_xmin) {
                  current_outer_xmax = outer_xmin;
                }
                node.outer_xmin = current_outer_xmax;
                node.outer_ymin = outer_ymin;
                node.outer_ymax = next_outer_ymin;
              }
            }
            outer_ymin = next_outer_ymin;
            start = last;
          } else {
            double next_outer_ymax = outer_ymax - full_height;
            if (next_outer_ymax < outer_ymin) {
              next_outer_ymax = outer_ymin;
            }
            if (primary_horizontal) {
              double current_outer_xmin = outer_xmin;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmin = current_outer_xmin;
                current_outer_xmin = outer_xmin + place_total / full_width;
                if (current_outer_xmin > outer_xmax) {
                  current_outer_xmin = outer_xmax;
                }
                node.outer_xmax = current_outer_xmin;
                node.outer_ymin = next_outer_ymax;
                node.outer_ymax = outer_ymax;
              }
            } else {
              double current_outer_xmax = outer_xmax;
              for (int i = start; i < last; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                place_total += node.getTotalArea();
                node.outer_xmax = current_outer_xmax;
                current_outer_xmax = outer_xmax - place_total / full_width;
                if (current_outer_xmax < outer_xmin) {
                  current_outer_xmax = outer_xmin;
                }
                node.outer_xmin = current_outer_xmax;
                node.outer_ymin = next_outer_ymax;
                node.outer_ymax = outer_ymax;
              }
            }
            outer_ymax = next_outer_ymax;
            start = last;
          }
          // Same exhaustion check as for columns, applied to the height.
          if (outer_ymin < outer_ymax) {
            totalArea -= place_total;
          } else {
            break;
          }
        }
      }
  
      // Reached when children remain after totalArea dropped to zero or below (for example when it
      // was zero from the start) or after the rectangle was used up.
      if (start < count) {
        if (outer_xmin < outer_xmax && outer_ymin < outer_ymax) {
          // position the remaining nodes inside the same rectangle
          if (getAspectRatio() * (outer_xmax - outer_xmin) >= outer_ymax - outer_ymin) {
            // Remaining children share the rest evenly in slices across the side that the
            // aspect-ratio test picks: three children in a 30-pixel-wide remainder get 10 pixels
            // each. Each edge comes from the slice index, so nothing accumulates.
            double width = (outer_xmax - outer_xmin) / (count - start);
            if (primary_horizontal) {
              double current_outer_xmin = outer_xmin;
              for (int i = start; i < count; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                node.outer_xmin = current_outer_xmin;
                current_outer_xmin = outer_xmin + (i - start + 1) * width;
                if (current_outer_xmin > outer_xmax) {
                  current_outer_xmin = outer_xmax;
                }
                node.outer_xmax = current_outer_xmin;
                node.outer_ymin = outer_ymin;
                node.outer_ymax = outer_ymax;
              }
            } else {
              double current_outer_xmax = outer_xmax;
              for (int i = start; i < count; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                node.outer_xmax = current_outer_xmax;
                current_outer_xmax = outer_xmax - (i - start + 1) * width;
                if (current_outer_xmax < outer_xmin) {
                  current_outer_xmax = outer_xmin;
                }
                node.outer_xmin = current_outer_xmax;
                node.outer_ymin = outer_ymin;
                node.outer_ymax = outer_ymax;
              }
            }
          } else {
            // Same even split, as rows of equal height stacked from the outer_ymin or outer_ymax
            // edge.
            double height = (outer_ymax - outer_ymin) / (count - start);
            if (secondary_up) {
              double current_outer_ymin = outer_ymin;
              for (int i = start; i < count; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                node.outer_xmin = outer_xmin;
                node.outer_xmax = outer_xmax;
                node.outer_ymin = current_outer_ymin;
                current_outer_ymin = outer_ymin + (i - start + 1) * height;
                if (current_outer_ymin > outer_ymax) {
                  current_outer_ymin = outer_ymax;
                }
                node.outer_ymax = current_outer_ymin;
              }
            } else {
              double current_outer_ymax = outer_ymax;
              for (int i = start; i < count; i++) {
                IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
                node.outer_xmin = outer_xmin;
                node.outer_xmax = outer_xmax;
                node.outer_ymax = current_outer_ymax;
                current_outer_ymax = outer_ymax - (i - start + 1) * height;
                if (current_outer_ymax < outer_ymin) {
                  current_outer_ymax = outer_ymin;
                }
                node.outer_ymin = current_outer_ymax;
              }
            }
          }
        } else {
          // With no room left, each remaining child gets the zero-width or zero-height remainder.
          for (int i = start; i < count; i++) {
            IlvTreemapGraphicObject node = (IlvTreemapGraphicObject)children[i];
            node.outer_xmin = outer_xmin;
            node.outer_xmax = outer_xmax;
            node.outer_ymin = outer_ymin;
            node.outer_ymax = outer_ymax;
          }
        }
      }

      // Copies the computed rectangles to the model in model order; the sort changed only the
      // order of placement.
      for (Object node : getModel().getChildren(parentObject)) {
        IlvTreemapGraphicObject child = (IlvTreemapGraphicObject)getAreaObject(node);
        setGeometry(node, child.outer_xmin, child.outer_xmax, child.outer_ymin, child.outer_ymax);
      }
    }
  }
  
}
