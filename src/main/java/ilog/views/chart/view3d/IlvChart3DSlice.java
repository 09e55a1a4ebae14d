/*
 * Builds a single slice of a 3D pie chart as a set of polygon parts and draws them in the right
 * order. The constructor flattens the inner and outer arcs into points and duplicates them at the
 * two depths to form a vertex ring. It cuts that ring into faces and assigns each face to a top
 * part or to one of one or two border-and-side parts. The parts are chained through nextPart and
 * share the slice's angles and anchor vectors. ZComparator orders the parts so that nearer or
 * upper parts come later, and each part draws its own edges with the slice style.
 */
package ilog.views.chart.view3d;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.IlvDoublePoint;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.renderer.IlvSingleChartRenderer;
import ilog.views.chart.util.IlvDoubleArray;
import ilog.views.chart.util.IlvGraphicUtil;
import ilog.views.chart.util.internal.IlvMathUtil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Arc2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A slice of a 3D pie.
 * 
 * A slice is rendered by means of several {@link SlicePart} instances:
 * a {@link SliceTop} and one or two {@link SliceBorderAndSides}.
 * <br>
 * - If the slice angle is <= 180 degrees, the borders and sides are displayed
 * using a single {@link SliceBorderAndSides} part.<br>
 * - If the slice angle is > 180 degrees, the borders and sides are split into
 * two parts at the middle angle of the slice.
 */
public class IlvChart3DSlice
{
  /**
   * Stateless ordering for slice parts, shared through a single instance. Parts of different
   * renderers are ordered by the z of their centers. Parts of the same renderer are ordered by
   * their angular position relative to the bottom of the pie.
   */
  static class ZComparator
    implements Comparator<SlicePart> {
    private static ZComparator INSTANCE = new ZComparator();
    
    public static final Comparator<SlicePart> getInstance() {
      return INSTANCE;
    }
    
    @Override
    public int compare(SlicePart o1, SlicePart o2) {
      // Across renderers, only center depth counts, and a lower z sorts first.
      if (o1.getRenderer() != o2.getRenderer()) {
        double z1 = o1.getCenter(false).z;
        double z2 = o2.getCenter(false).z;
        double z = z1-z2;
        if (z > 0) {
          return 1;
        } else if (z < 0) {
          return -1;
        }
        return 0;
      }
      // same renderer
      int topZ = (o1 instanceof SliceTop?1:0)-(o2 instanceof SliceTop?1:0);
      if (topZ != 0) {
        return topZ;
      }
      
      // Both parts share the renderer, so the transform of o1's scene is used for both.
      Ilv3DTransform transform = o1.getScene().getTransform(); 

      int z = compareAngles(o1.getStartAngle(),
                            o1.getEndAngle(),
                            o2.getStartAngle(),
                            o2.getEndAngle(),
                            transform);
      
      // A positive x rotation reverses the angular order, so the result is negated.
      if (transform.getXRotation() > 0.) {
        z = -z;
      }
      
      return z;
    }

    /**
     * Returns -1 when the first range is nearer the bottom and 1 when it is nearer the top. Angles
     * are first shifted by the z rotation and re-based so that 0 means 90 degrees. For example,
     * with no rotation a range of 60..120 becomes -30..30 and spans the bottom, so the result is
     * -1. Two ranges that only touch at 0 compare equal.
     */
    private int compareAngles(double angle1,
                              double angle2,
                              double oangle1,
                              double oangle2,
                              Ilv3DTransform transform) {
      // Angle at which we consider an angle belonging to the bottom part of the circle. 
      final double bottomAngle = 90.;
      double zrot = transform.getZRotation();
      angle1 = relativeAngle(angle1+zrot, bottomAngle);
      angle2 = relativeAngle(angle2+zrot, bottomAngle);
      oangle1 = relativeAngle(oangle1+zrot, bottomAngle);
      oangle2 = relativeAngle(oangle2+zrot, bottomAngle);
      if (angle1 <= 0. && angle2 >= 0.) {
        // the first range spans the bottom of the circle
        if ((angle1 == 0. && angle1 == oangle2) ||
            (angle2 == 0. && oangle1 == angle2)) {
          return 0;
        }
        return -1;
      } else if (oangle1 <= 0. && oangle2 >= 0.) {
        // the second range spans the bottom of the circle
       if ((oangle1 == 0. && oangle1 == angle2) ||
            (oangle2 == 0. && angle1 == oangle2)) {
          return 0;
        }
        return 1;
      } else if (angle1 >= 0. && angle2 <= 0.) {
        // the first range spans the top of the circle
        return 1;
      } else if (oangle1 >= 0. && oangle2 <= 0.) {
        // the second range spans the top of the circle
        return -1;
      } else {
        // Neither range contains 0 or ±180 here, so the range whose farthest edge lies farther
        // from the bottom is the higher one.
        double aa1 = Math.abs(angle1);
        double aa2 = Math.abs(angle2);
        double oaa1 = Math.abs(oangle1);
        double oaa2 = Math.abs(oangle2);
        double diff = Math.max(aa1, aa2) - Math.max(oaa1, oaa2);
        if (diff > 0.) {
          return 1;
        } else if (diff < 0.) {
          return -1;
        } else {
          return 0;
        }
      }
    }

    /**
     * Maps an angle into (-180,180] measured from clockwiseStart. For example, with a start of 90,
     * the angle 45 gives -45, 180 gives 90 and 300 gives -180+(300-270) = -150. It is only called
     * here with 90, so clockwiseEnd never wraps.
     */
    static double relativeAngle(double angle,
                                double clockwiseStart) {
      angle = IlvMathUtil.mod360(angle);
      double clockwiseEnd = IlvMathUtil.mod360(clockwiseStart+180.);
      if (angle >= clockwiseStart && angle <= clockwiseEnd) {
        angle -= clockwiseStart;
      } else if (angle < clockwiseStart) {
        angle -= clockwiseStart;
      } else if (angle > clockwiseEnd) {
        // We want the relative angle in [-180.,180.] around clockwiseStart
        angle = -180. + (angle-clockwiseEnd);
      }
      return angle;
    }
    
  }

  /**
   * Part of a pie slice.
   */
  public abstract class SlicePart
    extends IlvChart3DObject
  {
    /**
     * The following part of the same slice, or null for the last part. It is set by the slice
     * constructor.
     */
    private SlicePart nextPart;
    
    SlicePart(IlvChart3DScene scene,
              IlvSingleChartRenderer renderer,
              int index) {
      super(scene, renderer, index);
    }
    
    IlvPolyhedron.Face createFace(int[] vertices) {
      return new IlvPolyhedron.Face(vertices);
    }

    /**
     * Returns the enclosing slice.
     */
    public IlvChart3DSlice getSlice() {
      return IlvChart3DSlice.this;
    }

    /**
     * Returns the start angle of this slice part.
     */
    public double getStartAngle() {
      return startAngle;
    }
    
    /**
     * Returns the end angle of this slice part.
     */
    public double getEndAngle() {
      return endAngle;
    }
    
    
    public final SlicePart getNextPart() {
      return nextPart;
    }
    
    /**
     * Adds the bounds of every following part recursively, so the first part's bounds cover the
     * whole slice.
     */
    @Override
    public Ilv3DBounds getBounds(boolean absolute,
                                 Ilv3DBounds bbox) {
      bbox = super.getBounds(absolute, bbox);
      if (nextPart != null) {
        bbox.add(nextPart.getBounds(absolute, null));
      }
      return bbox;
    }
    
    @Override
    public void draw(Graphics g, int ctx) {
      IlvStyle s = getStyle();

      // Falls back to the inherited drawing when the stroke is off, when ctx is 1 or when the
      // rendering mode is 0. Only the remaining cases use the part-specific edge drawing.
      if (!s.isStrokeOn() || ctx == 1 || getRenderingMode() == 0) {
        super.draw(g, ctx);
        return;
      }
      // Rendering done behind.
      draw(g, ctx, s);
    }
    
    /**
     * Draws this part. 
     * @param g the graphics instance
     * @param ctx the context
     * @param s the style to use
     */
    protected abstract void draw(Graphics g,
                                 int ctx,
                                 IlvStyle s);
    
    /**
     * Also transforms the anchor vertices of the slice when this is its
     * first part.
     */
    @Override
    public void applyTransform(Ilv3DTransform transform,
                               int zfactor) {
      // Only the first part updates the shared anchor vectors, so they are transformed once per
      // slice and not once per part.
      super.applyTransform(transform, zfactor);
      if (this == getFirstPart()) {
      anchorVertex = transform.transform(zfactor, midVertex, anchorVertex);
      outerAnchorVertex = transform.transform(zfactor, outerVertex, outerAnchorVertex);
      }
    }
    
    /**
     * Computes and returns the location of the data label at the center of this slice or on the
     * outer side depending on the data label layout style defined in the renderer
     * @param p the display point of the data label
     * @param size size of the data label text to be displayed
     * @return a Point with Integer coordinates and representing the location at which the text 
     * should be displayed.
     */
    @Override
    public Point computeDataLabelLocation(IlvDisplayPoint p, Dimension size){
        // Layout value 2 places the label beyond the outer arc, along the direction from the mid
        // anchor to the outer anchor, with an offset of 6. Any other layout uses the rounded mid
        // anchor.
        if(getRenderer().getDataLabelLayout() == 2){
            //if outside
            double pt_angle = IlvGraphicUtil.pointAngleDeg(anchorVertex.x, anchorVertex.y, outerAnchorVertex.x, outerAnchorVertex.y);
            IlvDoublePoint textPoint = IlvGraphicUtil.computeTextLocation(new IlvDoublePoint(outerAnchorVertex.x, outerAnchorVertex.y), pt_angle, 6, size.width, size.height);
            return new Point(textPoint.xFloor(), textPoint.yFloor());
        }else
            return new Point(IlvGraphicUtil.toInt(anchorVertex.x), IlvGraphicUtil.toInt(anchorVertex.y));
    }
  }
  
  /**
   * The top of a 3d pie slice.
   */
  class SliceTop
    extends SlicePart {
    
    SliceTop(IlvChart3DScene scene,
            IlvSingleChartRenderer renderer,
            int subItemIndex) {
      super(scene, renderer, subItemIndex);
    }
    
    @Override
    protected void draw(Graphics g,
                        int ctx,
                        IlvStyle s) {
      // The top face is the last face of this part, which the constructor sets as its only face.
      int length = faces.length;
      IlvPolyhedron.Face tf = faces[length-1];
      if (isFaceVisible(tf)) {
        tf.a(g);
        tf.a(g, 1);
      }
    }

  }
  
  class SliceBorderAndSides
    extends SlicePart {
    
    /**
     * Whether this part holds the radial edge at the slice's start angle. When it does not, its
     * start is the middle angle.
     */
    private final boolean atStart;
    private final boolean atEnd;
    
    /**
     * Half-open index ranges into this part's face list: side faces, then outer border faces, then
     * the radial fill faces. The slice constructor fills them in that order.
     */
    int sideStart;
    int sideEnd;
    int borderStart;
    int borderEnd;
    int fillStart;
    int fillEnd;
    
    SliceBorderAndSides(IlvChart3DScene scene,
                       IlvSingleChartRenderer renderer,
                       int subItemIndex,
                       boolean atStart,
                       boolean atEnd) {
      super(scene, renderer, subItemIndex);
      this.atStart = atStart;
      this.atEnd = atEnd;
    }

    @Override
    protected void computeFacesNormal() {
      // No-op, normals already set
    }

    @Override
    public double getStartAngle() {
      if (atStart) {
        return super.getStartAngle();
      }
      // For example, the end part of a slice from 0 to 270 starts at 135.
      return 0.5*(startAngle+endAngle);
    }
    
    @Override
    public double getEndAngle() {
      if (atEnd) {
        return super.getEndAngle();
      }
      return 0.5*(startAngle+endAngle);
    }
    
    @Override
    protected void draw(Graphics g,
                        int ctx,
                        IlvStyle s) {

      
      // Sides
      if (sideStart < sideEnd) {
        
      // The end index is passed inclusively, hence the -1.
      drawFaceRange(g, sideStart, sideEnd-1, s, false);

      // Side faces are stored in reverse angular order because the inner arc runs from the end
      // angle back to the start. That is why the start-side edge is taken from the last side face
      // and the end-side edge from the first.
      if (atStart) {
        IlvPolyhedron.Face f = getFace(sideEnd-1);
        if (isFaceVisible(f)) {
          f.a(g, 1, 2, s);
        }
      }
      
      if (atEnd) {
        IlvPolyhedron.Face f = getFace(sideStart);
        if (isFaceVisible(f)) {
          f.a(g, 0, 3, s);
        }
      }
      } // sideStart < sideEnd

      // Border
      drawFaceRange(g, borderStart, borderEnd-1, s, true);
      
      // Filling
      for (int i = fillStart; i < fillEnd; i++) {
        IlvPolyhedron.Face f = getFace(i);
        if (isFaceVisible(f)) {
          f.a(g);
        }
      }

    }
    
    /**
     * lend is inclusive. The first pass handles every visible face before any edges are stroked,
     * so edges are not painted over. firstSide records the first visible face. firstClosed records
     * the last face of the first visible run. For example, with visibility F T T F T T over faces
     * 4..9, firstSide is 5 and firstClosed is 6.
     */
    private void drawFaceRange(Graphics g,
                               int fstart, int lend,
                               IlvStyle s,
                               boolean border) {
      
      int firstSide = -1;
      int firstClosed = -1;

      for (int i = fstart; i <= lend; i++) {
        IlvPolyhedron.Face f = getFace(i);
        if (isFaceVisible(f)) {
          f.a(g);
        }
      }

      IlvPolyhedron.Face lastFace = null;
      for (int i = fstart; i <= lend; i++) {
        IlvPolyhedron.Face f = getFace(i);
        lastFace = f;
        if (isFaceVisible(f)) {
          f.a(g, 3, 2, s);
          if (firstSide == -1) {
            firstSide = i;
          }
        } else if (firstSide != -1 && firstClosed == -1) {
          firstClosed = i-1;
        }
      }
      // Only border ranges get extra end edges. The opening edge is skipped when the first visible
      // face is the first face of a part that does not hold the start edge.
      if (border) {
        if (firstSide != -1) {
          if (atStart || firstSide != fstart) {
            getFace(firstSide).a(g, 0, 3, s);
          }
        }
        if (firstClosed != -1) {
          getFace(firstClosed).a(g, 1, 2, s);
        } else if (atEnd && isFaceVisible(lastFace)) {
          // close the path linking to the center.
          lastFace.a(g, 1, 2, s);
        }
      }
    }

  }

  /**
   * Slice angles in degrees, with endAngle greater than startAngle assumed by the split test.
   */
  final double startAngle;
  final double endAngle;
  /**
   * Top part first, then one or two border-and-side parts, chained in this order.
   */
  private final SlicePart[] parts;

  /**
   * Point at the mid angle and mean radius on the top depth. anchorVertex is its transformed copy,
   * which is refreshed by the first part.
   */
  Ilv3DVector midVertex;
  Ilv3DVector anchorVertex;
  
  // Point on the outer arc at the middle angle of the slice, used to place
  // data labels outside the slice
  Ilv3DVector outerVertex;
  /**
   * Transformed copy of outerVertex, refreshed by the first part together with anchorVertex.
   */
  Ilv3DVector outerAnchorVertex;

  public IlvChart3DSlice(IlvChart3DScene scene,
                         Point2D center,
                         double iradius,
                         double oradius,
                         double sangle,
                         double eangle,
                         double[] depth,
                         IlvSingleChartRenderer renderer,
                         int subItemIndex) {
    
    startAngle = sangle;
    endAngle = eangle;
    
    double da = eangle - sangle;
    
    SliceTop topPart;
    SliceBorderAndSides startPart;
    SliceBorderAndSides endPart;
    
    topPart = new SliceTop(scene, renderer, subItemIndex);
    // Slices wider than 180 degrees are split at the middle angle so that each border part covers
    // at most half a circle and can be depth-sorted alone.
    if (da > 180.) {
      startPart = new SliceBorderAndSides(scene, renderer, subItemIndex, true, false);
      endPart = new SliceBorderAndSides(scene,
                                        renderer,
                                        subItemIndex,
                                        false,
                                        true);
      parts = new SlicePart[] { topPart, startPart, endPart };
    } else {
      startPart = new SliceBorderAndSides(scene, renderer, subItemIndex, true, true);
      // In the single-part case the two names alias one object. Every later `endPart != startPart`
      // check avoids repeating work on the same part.
      endPart = startPart;
      parts = new SlicePart[] { topPart, startPart };
    }
    
    // Links parts in array order for bounds chaining.
    for (int i=1; i<parts.length; i++) {
      parts[i-1].nextPart = parts[i];
    }
    
    // Anchor
    double a = Math.toRadians((sangle + eangle)/2);
    double r = (iradius + oradius)/2;
    midVertex = new Ilv3DVector(center.getX() + r*Math.cos(a), 
                                    center.getY() - r*Math.sin(a),
                                    depth[0]);
    anchorVertex = midVertex.copy();   
    
    // Outer point used to position outside data labels
    outerVertex = new Ilv3DVector(center.getX() + oradius*Math.cos(a), 
       center.getY() - oradius*Math.sin(a),
       depth[0]);
    outerAnchorVertex = outerVertex.copy(); 

    // Vertices
    double arcAccuracyFactor = oradius / 400;
    int maxDepth = 8;

    IlvDoubleArray dx = new IlvDoubleArray(16);
    IlvDoubleArray dy = new IlvDoubleArray(16);
    // Points of the inner arc (if any), followed by the points of the outer arc.
    int topRingSize = 0;
    int bottomRingSize = 0;
    PathIterator pi;
    // A full pie uses the outer arc plus the center point as the only ring. A donut puts the inner
    // arc first, drawn from the end angle back to the start, followed by the outer arc from start
    // to end.
    if (iradius == 0) {
      Arc2D arc = new Arc2D.Double();
      arc.setArcByCenter(center.getX(), center.getY(),
                         oradius,
                         sangle,
                         da,
                         Arc2D.OPEN);
      pi = arc.getPathIterator(null);
      pi = new FlatteningPathIterator(pi, arcAccuracyFactor, maxDepth);
      appendPathPoints(pi, dx, dy);
      // The center is appended after the arc points, so it becomes the last ring index.
      bottomRingSize = dx.size();
      dx.add(center.getX());
      dy.add(center.getY());
      topRingSize = 0;
    } else {
      Arc2D iarc = new Arc2D.Double();
      iarc.setArcByCenter(center.getX(), center.getY(), iradius,
                          sangle +da, -da, Arc2D.OPEN);
      pi = iarc.getPathIterator(null);
      pi = new FlatteningPathIterator(pi, arcAccuracyFactor, maxDepth);
      appendPathPoints(pi, dx, dy);
      topRingSize = dx.size();

      Arc2D oarc = new Arc2D.Double();
      oarc.setArcByCenter(center.getX(), center.getY(), oradius,
                          sangle, da, Arc2D.OPEN);
      pi = oarc.getPathIterator(null);
      pi = new FlatteningPathIterator(pi, iradius/(3*200), maxDepth);
      appendPathPoints(pi, dx, dy);
      bottomRingSize = dx.size() - topRingSize;
    }
    // A ring always has one more point than its outer arc when there is no inner arc. For example,
    // 10 outer points give 11, while 8 inner and 12 outer points give 20.
    int ringSize = bottomRingSize+(topRingSize==0?1:topRingSize);

    double[] dxtb = dx.data();
    double[] dytb = dy.data();

    // Indices below ringSize are at the top depth depth[0]. Index i+ringSize is the same point at
    // the bottom depth depth[1].
    Ilv3DVector[] vs = new Ilv3DVector[2*ringSize];
    double topZ = depth[0];
    double bottomZ = depth[1];
    for (int i = 0; i < ringSize; i++) {
      vs[i] = new Ilv3DVector(dxtb[i], dytb[i], topZ);
      vs[i+ringSize] = new Ilv3DVector(dxtb[i], dytb[i], bottomZ);
    }

    // Center at mid-depth, used by every part together with the vertices.
    Ilv3DVector pieCenter = midVertex.copy();
    pieCenter.z = 0.5*(topZ+bottomZ);

    for (int i=0; i<parts.length; i++) {
      parts[i].setVertices(vs, pieCenter);
    }
    
    // Faces & border & plain filling

    ArrayList<IlvPolyhedron.Face> startFaces = new ArrayList<IlvPolyhedron.Face>(ringSize);
    // Aliased to startFaces when there is only one border part, so all faces land in one list.
    ArrayList<IlvPolyhedron.Face> endFaces = endPart!=startPart?new ArrayList<IlvPolyhedron.Face>(ringSize):startFaces;
    
    IlvPolyhedron.Face f;
    // First SIDES
    startPart.sideStart = startFaces.size();
    if (endPart != startPart) {
      endPart.sideStart = endFaces.size();
    }

    // Sides
    int midOffset = (topRingSize+1)/2;
    int limit = topRingSize - 1;
    int idxt = 0;
    int idxb = idxt+ringSize;
    for (int i = 0; i < limit; i++) {
      SliceBorderAndSides part;
      if (i < midOffset) {
        part = endPart;
      } else /* i>= midOffset*/ {
        part = startPart;
      }
      f = part.createFace(new int[] {idxt, idxt+1, idxb+1, idxb});
      f.a(part.a(f, null));
      f.f = 0;
      if (i < midOffset) {
        endFaces.add(f);
      } else {
        startFaces.add(f);
      }
      idxt++;
      idxb++;
    }

    // End of side range
    startPart.sideEnd = startFaces.size();
    if (endPart != startPart) {
      endPart.sideEnd = endFaces.size();
    }

    // Then BORDERS
    startPart.borderStart = startFaces.size();
    if (endPart != startPart) {
      endPart.borderStart = endFaces.size();
    }
    // Outer border faces start at the first outer point. For example, with top 8 and bottom 12, i
    // runs 8..18, i 8..13 goes to startPart and i 14..18 goes to endPart.
    midOffset = bottomRingSize/2 + topRingSize;
    idxt=topRingSize;
    idxb = idxt + ringSize;
    limit = topRingSize + bottomRingSize - 1;
    for (int i = idxt; i < limit; i++) {
      SliceBorderAndSides part;
      if (i < midOffset) {
        part = startPart;
      } else /* i>= midOffset */{
        part = endPart;
      }
      f = part.createFace(new int[] {i, i+1, idxb+1, idxb});
      f.a(part.a(f, null));
      f.f = 0;
      if (i < midOffset) {
        startFaces.add(f);
      } else {
        endFaces.add(f);
      }
      idxt++;
      idxb++;
    }

    startPart.borderEnd = startFaces.size();
    if (endPart != startPart) {
      endPart.borderEnd = endFaces.size();
    }
    startPart.fillStart = startFaces.size();
    if (endPart != startPart) {
      endPart.fillStart = endFaces.size();
    }
    // The two radial fill faces close the slice. With an inner arc, last to last+1 joins the inner
    // point at the start angle to the first outer point and belongs to startPart, while the wrap
    // from ringSize-1 to 0 joins the two end-angle points. Without one, the faces join the last
    // outer point to the center for endPart and the center to the first outer point for startPart.
    if (topRingSize > 0) {
      int last = topRingSize-1;
      int last2 = last + ringSize;
      f = startPart.createFace(new int[]{last, last+1, last2+1, last2});
      f.a(startPart.computeFaceNormal(f));
      startFaces.add(f);
      f = endPart.createFace(new int[]{ringSize-1, 0, ringSize, 2*ringSize-1});
      f.a(startPart.computeFaceNormal(f));
      endFaces.add(f);
    } else {
      int last = bottomRingSize-1;
      int last2 = last + ringSize;
      f = endPart.createFace(new int[]{last, last+1, last2+1, last2});
      f.a(startPart.computeFaceNormal(f));
      endFaces.add(f);
      f = startPart.createFace(new int[]{ringSize-1, 0, ringSize, 2*ringSize-1});
      f.a(startPart.computeFaceNormal(f));
      startFaces.add(f);
    }

    // End of filling
    startPart.fillEnd = startFaces.size();
    if (endPart != startPart) {
      endPart.fillEnd = endFaces.size();
    }

    // -------------------------
    // TOP
    
    // With an inner arc, the top polygon is closed back to its first vertex
    int[] els = (topRingSize > 0?new int[ringSize+1]:new int[ringSize]); 
    int i;
    for (i = 0; i < ringSize; i++) {
      els[i] = i;
    }
    if (topRingSize > 0) {
      els[i] = 0;
    }

    f = topPart.createFace(els);
    f.f = 0;

    topPart.setFaces(new IlvPolyhedron.Face[] {f});
    
    // Faces
    startPart.setFaces(startFaces);
    if (endPart != startPart) {
      endPart.setFaces(endFaces);
    }
  }
  
  /**
   * Collects the points of a flattened path. A close segment repeats the very first collected
   * point, and any other segment type is ignored.
   */
  private static void appendPathPoints(PathIterator pi,
                                       IlvDoubleArray dx,
                                       IlvDoubleArray dy) {
    double[] coords = new double[6];
    int segtype;
    while(!pi.isDone()) {
      segtype = pi.currentSegment(coords);

      switch (segtype) {
      case PathIterator.SEG_MOVETO:
      case PathIterator.SEG_LINETO:
        dx.add(coords[0]);
        dy.add(coords[1]);
        break;
      case PathIterator.SEG_CLOSE:
        dx.add(dx.get(0));
        dy.add(dy.get(0));
      default:
      }

      pi.next();
    }
  }

  /**
   * Returns the first part of this slice.
   */
  public SlicePart getFirstPart() {
    // Always the top part, which owns the anchor updates in applyTransform.
    return parts[0];
  }

}
