/*
 * Clips chart geometry to a rectangular window given in data or screen coordinates. The clipLine
 * variants run an outcode loop on one segment: each pass moves an outside endpoint onto the edge
 * it crosses, until the segment is either fully inside or known to miss, and they write back the
 * caller's coordinates only on success. clip sends a polyline or polygon through four single-edge
 * passes that share two static buffers, inputPoints and outputPoints, swapping them between
 * passes. A lock on the class keeps concurrent clip calls from mixing those buffers. clipX only
 * flattens the leading and trailing runs of points onto the x bounds.
 */
package ilog.views.chart.util.internal;

import ilog.views.chart.IlvDataWindow;
import ilog.views.chart.IlvDoublePoint;
import ilog.views.chart.IlvDoublePoints;
import ilog.views.chart.util.IlvGraphicUtil;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This is a helper class to clip a set of points against a {@link ilog.views.chart.IlvDataWindow}.
 */
public final class IlvPointsClipper {
  /**
   * Point is outside left edge.
   */
  public static final int OUT_LEFT = 1;

  /**
   * The point is outside top edge.
   */
  public static final int OUT_TOP = 2;

  /**
   * The point is outside right edge.
   */
  public static final int OUT_RIGHT = 4;

  /**
   * The point is outside bottom edge.
   */
  public static final int OUT_BOTTOM = 8;

  /** The left edge */
  public static final int XMIN = 1;
  /** The right edge */
  public static final int XMAX = 2;
  /** The top edge */
  public static final int YMIN = 4;
  /** The bottom edge */
  public static final int YMAX = 8;
  /** The list of input points */
  static IlvDoublePoints     inputPoints;
  /** The list of output points */
  static IlvDoublePoints     outputPoints;

  /**
   * Builds a bit mask: left or right from x, then top (y below ymin) or bottom (y above ymax)
   * OR-ed in, so a corner point carries two bits. For example, (-1, -1) in [0,10]x[0,10] gives
   * OUT_LEFT|OUT_TOP = 3. A point lying exactly on an edge counts as inside.
   */
  private static int computeOutcode(double x, double y, double xmin, double xmax,
                                    double ymin, double ymax) {
    int outcode = 0;
    if (x < xmin) {
      outcode = OUT_LEFT;
    } else if (x > xmax) {
      outcode = OUT_RIGHT;
    }
    if (y < ymin) {
      outcode |= OUT_TOP;
    } else if (y > ymax) {
      outcode |= OUT_BOTTOM;
    }
    return outcode;
  }

  /**
   * Clips the first segment of points in place against the data window's bounds by delegating to
   * the array form, so points must hold at least two entries.
   */
  public static final boolean clipLine(IlvDoublePoints points, IlvDataWindow dataWindow) {
    return clipLine(points.getXValues(), points.getYValues(), dataWindow.getXMin(), dataWindow.getXMax(),
                    dataWindow.getYMin(), dataWindow.getYMax());
  }

  /**
   * Only indices 0 and 1 of each array are read or written; further entries are ignored. Returns
   * false and leaves both arrays unchanged when the segment misses the rectangle.
   */
  public static boolean clipLine(double[] xpoints, double[] ypoints, double xmin, double xmax, double ymin, double ymax) {
    double x1 = xpoints[0];
    double x2 = xpoints[1];
    double y1 = ypoints[0];
    double y2 = ypoints[1];
    int outcode1 = computeOutcode(x1, y1, xmin, xmax, ymin, ymax);
    int outcode2 = computeOutcode(x2, y2, xmin, xmax, ymin, ymax);
    boolean done = false;
    boolean accept = true;
    // Each pass moves one outside endpoint onto an edge line and recomputes its outcode. The loop
    // ends once both codes are zero or they share an outside bit; a corner point may need two
    // passes, first to the top or bottom line and then to a side.
    do {
      if ((outcode1 | outcode2) == 0) {
        // Nothing to clip, the two points are inside the clip rectangle.
        done = true;
      } else if ((outcode1 & outcode2) != 0) {
        // Nothing to draw, both points are outside the window
        done = true;
        accept = false;
      } else {
        double x, y;
        // Picks the endpoint that is outside; when both are, the first one is clipped first.
        // Example with [0,10]x[0,10] and segment (-5,5)-(5,5): outcode1 is OUT_LEFT, so the left
        // branch sets x=0 and interpolates y=5. Point 1 becomes (0,5) with outcode 0, and the next
        // pass accepts.
        int out = outcode1 == 0 ? outcode2 : outcode1;
        // Find the intersection
        if ((out & OUT_TOP) != 0) { // Top edge
          y = ymin;
          x = IlvGraphicUtil.computeXSeg(x1, y1, x2, y2, y);
        } else if ((out & OUT_BOTTOM) != 0) { // Bottom edge
          y = ymax;
          x = IlvGraphicUtil.computeXSeg(x1, y1, x2, y2, y);
        } else if ((out & OUT_RIGHT) != 0) { // Right edge
          x = xmax;
          y = IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, x);
        } else { // Left edge
          x = xmin;
          y = IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, x);
        }
        // When out was taken from outcode2, outcode1 was zero and so differs from out; equal
        // nonzero codes were already rejected above, so this test always picks the endpoint that
        // was clipped.
        if (out == outcode1) {
          x1 = x;
          y1 = y;
          outcode1 = computeOutcode(x1, y1, xmin, xmax, ymin, ymax);
        } else {
          x2 = x;
          y2 = y;
          outcode2 = computeOutcode(x2, y2, xmin, xmax, ymin, ymax);
        }
      }
    } while (!done);
    // Writing back only on accept keeps the caller's arrays intact when the segment is rejected.
    if (accept) {
      xpoints[0] = x1;
      xpoints[1] = x2;
      ypoints[0] = y1;
      ypoints[1] = y2;
    }
    return accept;
  }
  /**
   * Clip a segment into window.
   * @param p1 the first point of the segment
   * @param p2 the last point of the segment
   * @param clipBounds the clip rectangle
   * @return
   * <code>true</code> if there is an intersection, <code>false</code> otherwise.
   */
  public static boolean clipLine(Point2D p1, Point2D p2, Rectangle2D clipBounds) {
    // An empty rectangle (zero or negative width or height) contains no point, so the segment is
    // rejected at once.
    if (clipBounds.isEmpty()) {
      return false;
    }
    double x1 = p1.getX();
    double x2 = p2.getX();
    double y1 = p1.getY();
    double y2 = p2.getY();
    // Rectangle2D.outcode uses the same bit values as the OUT_ constants here (left 1, top 2,
    // right 4, bottom 8), so the masks below can test its results directly.
    int outcode1 = clipBounds.outcode(x1, y1);
    int outcode2 = clipBounds.outcode(x2, y2);
    boolean done = false;
    boolean accept = true;
    do {
      if ((outcode1 | outcode2) == 0) {
        // Nothing to clip, the two points are inside the clip rectangle.
        done = true;
      } else if ((outcode1 & outcode2) != 0) {
        // Nothing to draw, both points are outside the window
        done = true;
        accept = false;
      } else {
        double x, y;
        int out = outcode1 == 0 ? outcode2 : outcode1;
        // Find the intersection
        if ((out & OUT_TOP) != 0) { // Top edge
          // Top is the rectangle's minimum y, which matches OUT_TOP meaning a y value above the
          // rectangle's getY().
          y = clipBounds.getY();
          x = IlvGraphicUtil.computeXSeg(x1, y1, x2, y2, y);
        } else if ((out & OUT_BOTTOM) != 0) { // Bottom edge
          y = clipBounds.getY() + clipBounds.getHeight();
          x = IlvGraphicUtil.computeXSeg(x1, y1, x2, y2, y);
        } else if ((out & OUT_RIGHT) != 0) { // Right edge
          x = clipBounds.getX() + clipBounds.getWidth();
          y = IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, x);
        } else { // Left edge
          x = clipBounds.getX();
          y = IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, x);
        }
        if (out == outcode1) {
          x1 = x;
          y1 = y;
          outcode1 = clipBounds.outcode(x1, y1);
        } else {
          x2 = x;
          y2 = y;
          outcode2 = clipBounds.outcode(x2, y2);
        }
      }
    } while (!done);
    // p1 and p2 are changed in place only when some part of the segment lies in the rectangle.
    if (accept) {
      p1.setLocation(x1, y1);
      p2.setLocation(x2, y2);
    }
    return accept;
  }
  /**
   * Moves the leading points whose x value is lower than <code>xmin</code> and
   * the trailing points whose x value is greater than <code>xmax</code> onto
   * the corresponding bound, at the y value interpolated on the crossing segment.
   * @param points the points to clip, modified in place
   * @param xmin new x low coordinate (value)
   * @param xmax new x high coordinate (value)
   * @return the supplied points.
   */
  public static IlvDoublePoints clipX(IlvDoublePoints points, double xmin,
                                      double xmax) {
    // Skips the leading run of points with x below xmin. If every point is below it, nothing
    // crosses xmin and the points are returned untouched.
    int i = 0;
    int sz = points.size();
    while (i < sz && points.getX(i) < xmin) i++;
    if (i >= sz) {
      return points;
    }
    // Here i is the first point at or past xmin. The crossing y comes from the segment between
    // points i-1 and i, and every point before i is moved to (xmin, y). Example: x values -2, -1,
    // 1, 3 with xmin 0 stop i at 2, y is interpolated between points 1 and 2 at x=0, and points 0
    // and 1 both become (0, y).
    if (i > 0) {
      double y = IlvGraphicUtil.computeYSeg(points.getX(i-1), points.getY(i-1),
                                            points.getX(i), points.getY(i), xmin);
      while (--i >= 0) {
        points.set(i, xmin, y);
      }
    }
    // Does the same from the end: points after the last one with x at most xmax move to xmax at
    // the y of the crossing segment. Only the leading and trailing runs are touched; an outside
    // point lying between inside points stays where it is.
    i = sz - 1;
    while (i >= 0 && points.getX(i) > xmax) i--;
    if (i < 0) {
      return points;
    }
    if (i < sz-1) {
      double y = IlvGraphicUtil.computeYSeg(points.getX(i), points.getY(i),
                                            points.getX(i+1), points.getY(i+1), xmax);
      while (++i < sz) {
        points.set(i, xmax, y);
      }
    }
    return points;
  }
  /**
   * Clips the supplied list of points against the specified data
   * window. Returns but does not clear the supplied list.
   * @param points the list of points that will be clipped
   * @param clipRect the clip rectangle
   * @param closePath <code>true</code> if a segment must be added to join the start with the end of the path.
   * @return A list of clipped points
   */
  public static IlvDoublePoints clip(IlvDoublePoints points, IlvDataWindow clipRect, boolean closePath) {
    // The lock spans the whole sequence because every pass reads and writes the static buffers.
    synchronized (IlvPointsClipper.class) {
      // The caller's list is copied into inputPoints, so the passes never modify it.
      inputPoints = new IlvDoublePoints();
      inputPoints.add(points);
      // The input size serves only as a starting capacity, since a pass can add more points than
      // it receives.
      outputPoints = new IlvDoublePoints(inputPoints.size());
      // After the last pass, outputPoints holds the result and inputPoints holds the previous
      // pass's buffer, which is disposed here. The returned list is the only buffer that survives.
      clipAllEdges(points, clipRect, closePath);
      inputPoints.dispose();
      return outputPoints;
    }
  }

  static void clipAllEdges(IlvDoublePoints thePoints, IlvDataWindow clipRect, boolean closePath) {
    // The passes run in a fixed order, each one reading inputPoints and appending to outputPoints,
    // with a swap between them so one pass's output feeds the next. No swap follows the final
    // pass, which clip relies on to find the result in outputPoints. Going by isInside, the four
    // passes keep x >= xmin, x <= xmax, y >= ymin and y <= ymax, in that order.
    clipEdge(OUT_LEFT, thePoints, clipRect, closePath);
    swapBuffers();
    clipEdge(OUT_TOP, thePoints, clipRect, closePath);
    swapBuffers();
    clipEdge(OUT_RIGHT, thePoints, clipRect, closePath);
    swapBuffers();
    clipEdge(OUT_BOTTOM, thePoints, clipRect, closePath);
  }

  static IlvDoublePoint intersectEdge(int edge,
                                      IlvDataWindow clipRect,
                                      double x1,
                                      double y1,
                                      double x2,
                                      double y2, IlvDoublePoint intersectPt) {
    // edge is one of the OUT_ values passed by clipEdge. OUT_LEFT and OUT_TOP cut a vertical line
    // at xmin or xmax. OUT_RIGHT, whose value equals YMIN, cuts at ymin, and OUT_BOTTOM cuts at
    // ymax. This pairing matches the tests in isInside.
    if (edge <= OUT_TOP) {
      return intersectVertical(x1, y1, x2, y2, edge == OUT_LEFT ? clipRect
                               .getXMin() : clipRect.getXMax(),
                               intersectPt);
    }
    return intersectHorizontal(x1, y1, x2, y2,
                               edge == YMIN ? clipRect.getYMin() :
                               clipRect.getYMax(), intersectPt);
  }

  static IlvDoublePoint intersectHorizontal(double x1,
                                            double y1,
                                            double x2,
                                            double y2,
                                            double yPos, IlvDoublePoint intersectPt) {
    // A point is allocated only on the first crossing of a pass; later calls overwrite it. This
    // works because clipEdge copies the coordinates into outputPoints right away.
    if (intersectPt == null) {
      intersectPt = new IlvDoublePoint(IlvGraphicUtil.computeXSeg(x1, y1, x2, y2,
                                                            yPos), yPos);
    } else {
      intersectPt.setLocation(IlvGraphicUtil.computeXSeg(x1, y1, x2, y2, yPos),
                              yPos);
    }
    return intersectPt;
  }

  static IlvDoublePoint intersectVertical(double x1,
                                            double y1,
                                            double x2,
                                            double y2,
                                            double xPos, IlvDoublePoint intersectPt) {
    if (intersectPt == null) {
      intersectPt = new IlvDoublePoint(xPos,
                                 IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, xPos));
    } else {
      intersectPt.setLocation(xPos,
                              IlvGraphicUtil.computeYSeg(x1, y1, x2, y2, xPos));
    }
    return intersectPt;
  }

  /**
   * Clips the input buffer against one edge of the window and appends the
   * result to the output buffer.
   */
  static void clipEdge(int edge, IlvDoublePoints thePoints, IlvDataWindow clipRect, boolean closePath) {
    if (inputPoints.size() == 0) {
      return;
    }
    // For a closed path, the previous point starts as the last input point, so the first iteration
    // handles the closing segment from the end back to the start. For an open path it is the first
    // point itself, so the first iteration only keeps or drops that point.
    double x0 = closePath ? inputPoints.getX(inputPoints.size()-1) : inputPoints.getX(0);
    double y0 = closePath ? inputPoints.getY(inputPoints.size()-1) : inputPoints.getY(0);
    boolean first = isInside(edge, clipRect, x0, y0);
    IlvDoublePoint intersectPt = null;
    for (int i = 0, sz = inputPoints.size(); i < sz; i++) {
      double x2 = inputPoints.getX(i), y2 = inputPoints.getY(i);
      boolean second = isInside(edge, clipRect, x2, y2);
      // Each segment from (x0,y0) to (x2,y2) falls into one of four cases. Inside to inside keeps
      // the end point; outside to inside adds the crossing and then the end point; inside to
      // outside adds only the crossing; outside to outside adds nothing. Example for the xmin=0
      // pass on the open path (-1,0),(1,2): the first point is outside and dropped, then the
      // entering segment yields (0,1) followed by (1,2).
      if (second) {
        if (first) {
          outputPoints.add(x2, y2);
        } else {
          intersectPt = intersectEdge(edge, clipRect, x0, y0, x2, y2, intersectPt);
          outputPoints.add(intersectPt.x, intersectPt.y);
          outputPoints.add(x2, y2);
        }
      } else if (first) {
        intersectPt = intersectEdge(edge, clipRect, x0, y0, x2, y2, intersectPt);
        outputPoints.add(intersectPt.x, intersectPt.y);
      }
      // The current point becomes the start of the next segment.
      x0 = x2;
      y0 = y2;
      first = second;
    }
  }

  static final boolean isInside(int edge, IlvDataWindow clipRect,
                                double x, double y) {
    // Points on the boundary count as inside, and an unknown edge value keeps every point.
    if (edge == OUT_LEFT) {
      return x >= clipRect.getXMin();
    } else if (edge == OUT_TOP) {
      return x <= clipRect.getXMax();
    } else if (edge == OUT_RIGHT) {
      return y >= clipRect.getYMin();
    } else if (edge == OUT_BOTTOM) {
      return y <= clipRect.getYMax();
    }
    return true;
  }

  static void swapBuffers() {
    // The two buffers are reused instead of allocating one per pass. The old input, now
    // outputPoints, is reset before the next pass appends to it.
    IlvDoublePoints tmp = inputPoints;
    inputPoints = outputPoints;
    outputPoints = tmp;
    outputPoints.reset();
  }
}
