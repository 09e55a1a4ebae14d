/*
 * Builds and caches the matrices that carry 3D points into view space and then into screen space,
 * and projects points through them. Rotation, scale and translation setters refresh their part
 * matrix and clear the viewValid and matrixValid flags; the view matrix and the combined
 * screen-times-view matrix are rebuilt lazily, together with their inverses, on the next getter
 * call. Oblique projection replaces rotation by a shear and clamps angles, and perspective, when
 * enabled, divides x and y by depth around the owning scene's screen center. The inverse methods
 * map a screen point plus a depth back into 3D.
 */
package ilog.views.chart.view3d;

import ilog.views.chart.util.internal.IlvMathUtil;

public final class Ilv3DTransform {
    public static final int ORTHOGRAPHIC = 0;
    public static final int OBLIQUE = 1;
    public static final int VIEW = 0;
    public static final int SCREEN = 1;
/**
 * False when rotation, scale, translation or projection type changed since viewMatrix was last
 * built.
 */
private transient boolean viewValid;
/**
 * False when matrix and invertedMatrix must be rebuilt from the screen and view matrices.
 */
private transient boolean matrixValid;
    private double xRotation;
    private double yRotation;
    private double zRotation;
private Ilv3DMatrix rotationMatrix;
private Ilv3DMatrix scaleMatrix;
private Ilv3DMatrix translationMatrix;
private Ilv3DMatrix viewMatrix;
private Ilv3DMatrix invertedViewMatrix;
private Ilv3DMatrix screenMatrix;
private Ilv3DMatrix matrix;
private Ilv3DMatrix invertedMatrix;
private int projectionType;
private int perspective;
/**
 * Distance used as the numerator of the perspective factor screenDist / z.
 */
private double screenDist;
    private final Ilv3DScene scene;

    public Ilv3DTransform(Ilv3DScene scene) {
        this.rotationMatrix = new Ilv3DMatrix();
        this.scaleMatrix = new Ilv3DMatrix();
        this.translationMatrix = new Ilv3DMatrix();
        this.viewMatrix = new Ilv3DMatrix();
        this.invertedViewMatrix = new Ilv3DMatrix();
        this.screenMatrix = new Ilv3DMatrix();
        this.matrix = new Ilv3DMatrix();
        this.invertedMatrix = new Ilv3DMatrix();
        this.projectionType = 0;
        this.perspective = 0;
        this.screenDist = 0.0;
        this.scene = scene;
    }

    public void setRotation(double xAngle, double yAngle, double zAngle) {
        // Rebuilds only when an angle changes; the stored angles keep the caller's values even if
        // updateRotation clamps them.
        if (xAngle != this.xRotation || yAngle != this.yRotation || zAngle != this.zRotation) {
            this.xRotation = xAngle;
            this.yRotation = yAngle;
            this.zRotation = zAngle;
            this.updateRotation();
        }

    }

    private void updateRotation() {
        double xAngle = this.xRotation;
        double yAngle = this.yRotation;
        double zAngle = this.zRotation;
        // In oblique mode only the matrix uses clamped angles: xRotation 60 becomes 45 here while
        // the field stays 60.
        if (this.isOblique()) {
            xAngle = IlvMathUtil.clamp(xAngle, -45.0, 45.0);
            yAngle = IlvMathUtil.clamp(yAngle, -45.0, 45.0);
        }

        // Angles are negated and combined as X, then Y, then Z quaternions; the mult calls change
        // quat in place, so the order of these steps sets the final rotation.
        IlvQuaternion quatX = new IlvQuaternion(Ilv3DVector.X_AXIS, -xAngle, false);
        IlvQuaternion quat = quatX;
        IlvQuaternion quatY = new IlvQuaternion(Ilv3DVector.Y_AXIS, -yAngle, false);
        quat.mult(quatY);
        IlvQuaternion quatZ = new IlvQuaternion(Ilv3DVector.Z_AXIS, -zAngle, false);
        quat.mult(quatZ);
        this.rotationMatrix.set(quat);
        this.matrixValid = false;
        this.viewValid = false;
    }

    public void setXRotation(double angle) {
        this.setRotation(angle, this.yRotation, this.zRotation);
    }

    public double getXRotation() {
        return this.xRotation;
    }

    public void setYRotation(double angle) {
        this.setRotation(this.xRotation, angle, this.zRotation);
    }

    public double getYRotation() {
        return this.yRotation;
    }

    public void setZRotation(double angle) {
        this.setRotation(this.xRotation, this.yRotation, angle);
    }

    public double getZRotation() {
        return this.zRotation;
    }

    public void setScale(double sx, double sy, double sz) {
        // Resetting to identity first makes each call replace the previous scale instead of
        // multiplying into it.
        this.scaleMatrix.setIdentity();
        this.scaleMatrix.scale(sx, sy, sz);
        this.matrixValid = false;
        this.viewValid = false;
    }

    public void setTranslation(double tx, double ty, double tz) {
        this.translationMatrix.setIdentity();
        this.translationMatrix.translate(tx, ty, tz);
        this.matrixValid = false;
        this.viewValid = false;
    }

    /**
     * True while the combined matrix is stale, which includes any rotation, scale, translation or
     * screen matrix change since its last rebuild.
     */
    public boolean isModified() {
        return !this.matrixValid;
    }

    public Ilv3DMatrix getRotation() {
        return this.rotationMatrix;
    }

    public Ilv3DMatrix getScale() {
        return this.scaleMatrix;
    }

    public Ilv3DMatrix getTranslation() {
        return this.translationMatrix;
    }

    public Ilv3DMatrix getMatrix() {
        if (!this.matrixValid) {
            this.updateMatrix();
        }

        return this.matrix;
    }

    public Ilv3DMatrix getInvertedMatrix() {
        if (!this.matrixValid) {
            this.updateMatrix();
        }

        return this.invertedMatrix;
    }

    /**
     * The combined matrix is the screen matrix times the view matrix, and its inverse is rebuilt
     * at the same time so the two always agree.
     */
    private void updateMatrix() {
        this.matrix = this.getScreenMatrix().mult(this.getViewMatrix(), this.matrix);
        this.invertedMatrix = this.matrix.invert(this.invertedMatrix);
        this.matrixValid = true;
    }

    public Ilv3DMatrix getViewMatrix() {
        if (!this.viewValid) {
            this.updateViewMatrix();
        }

        return this.viewMatrix;
    }

    public Ilv3DMatrix getInvertedViewMatrix() {
        if (!this.viewValid) {
            this.updateViewMatrix();
        }

        return this.invertedViewMatrix;
    }

    /**
     * Oblique mode ignores the rotation matrix and puts a shear in the z column: m02 = -sin(y)/2
     * and m12 = sin(x)/2, using the unclamped stored angles. Example: xRotation 30 gives m12 =
     * 0.25, so each unit of z moves a point 0.25 in y. The result is then combined with the scale
     * and translation matrices and inverted.
     */
    private void updateViewMatrix() {
        if (this.isOblique()) {
            this.viewMatrix.setIdentity();
            double teta = Math.toRadians(this.xRotation);
            double alpha = Math.toRadians(this.yRotation);
            this.viewMatrix.m02 = -Math.sin(alpha) / 2.0;
            this.viewMatrix.m12 = Math.sin(teta) / 2.0;
        } else {
            this.viewMatrix.set(this.rotationMatrix);
        }

        this.viewMatrix.mult(this.scaleMatrix, this.viewMatrix);
        this.viewMatrix.mult(this.translationMatrix, this.viewMatrix);
        this.invertedViewMatrix = this.viewMatrix.invert(this.invertedViewMatrix);
        this.viewValid = true;
    }

    protected Ilv3DMatrix getScreenMatrix() {
        return this.screenMatrix;
    }

    /**
     * Stores the given matrix itself, so later changes to that object are seen by this transform
     * only after matrixValid is cleared again.
     */
    public void setScreenMatrix(Ilv3DMatrix screenMatrix) {
        this.screenMatrix = screenMatrix;
        this.matrixValid = false;
    }

    public Ilv3DScene getScene() {
        return this.scene;
    }

    /**
     * No cache flag is cleared here; Ilv3DScene.setPerspective invalidates the scene after calling
     * this.
     */
    public void setPerspective(int perspective) {
        this.perspective = perspective;
    }

    public int getPerspective() {
        return this.perspective;
    }

    /**
     * Needs no invalidation because perspective is applied per point at projection time.
     */
    public void setScreenDist(double screenDist) {
        this.screenDist = screenDist;
    }

    public double getScreenDist() {
        return this.screenDist;
    }

    /**
     * Recomputes rotation because angle clamping and the view matrix depend on whether the
     * projection is oblique.
     */
    public void setProjectionType(int projectionType) {
        if (projectionType != this.projectionType) {
            this.projectionType = projectionType;
            this.updateRotation();
        }

    }

    public final int getProjectionType() {
        return this.projectionType;
    }

    public final boolean isOblique() {
        return this.projectionType == 1;
    }

    /**
     * Oblique projection never uses perspective, whatever the perspective value.
     */
    public boolean isUsingPerspective() {
        return !this.isOblique() && this.getPerspective() > 0;
    }

    /**
     * Space 0 uses the view matrix and any other value the combined matrix, but perspective is
     * added only when space is exactly 1 (SCREEN).
     */
    public void transform(int space, Ilv3DVector v) {
        Ilv3DMatrix mat = this.getMatrixFor(space);
        mat.transform(v);
        if (space == 1 && this.isUsingPerspective()) {
            this.applyPerspective(v);
        }

    }

    public Ilv3DVector transform(int space, Ilv3DVector v, Ilv3DVector result) {
        Ilv3DMatrix mat = this.getMatrixFor(space);
        result = mat.transform(v, result);
        if (space == 1 && this.isUsingPerspective()) {
            this.applyPerspective(result);
        }

        return result;
    }

    public void transform(int space, Ilv3DVector[] in, Ilv3DVector[] out, int npts) {
        Ilv3DMatrix mat = this.getMatrixFor(space);
        mat.transform(in, out, npts);
        if (space == 1 && this.isUsingPerspective()) {
            this.applyPerspective(out, npts);
        }

    }

    /**
     * Example: screenDist 500, z 1000 and x 100 give factor 0.5, so with a center x of 200 the
     * result x is 250. A z of 0 makes the factor infinite or NaN.
     */
    private void applyPerspective(Ilv3DVector v) {
        double factor = this.getScreenDist() / v.z;
        v.x = this.getScene().getScreenCenterX() + v.x * factor;
        v.y = this.getScene().getScreenCenterY() + v.y * factor;
    }

    /**
     * Same projection as the single-vector form, with center and distance read once outside the
     * loop; only the first npts entries are changed.
     */
    private void applyPerspective(Ilv3DVector[] coords, int npts) {
        double centerX = this.getScene().getScreenCenterX();
        double centerY = this.getScene().getScreenCenterY();
        double screenDist = this.getScreenDist();

        for(int i = 0; i < npts; ++i) {
            Ilv3DVector v = coords[i];
            double factor = screenDist / v.z;
            v.x = centerX + v.x * factor;
            v.y = centerY + v.y * factor;
        }

    }

    public Ilv3DVector inverseViewTransform(Ilv3DVector v, Ilv3DVector result) {
        Ilv3DMatrix mat = this.getMatrixFor(0);
        result = mat.untransform(v, result);
        return result;
    }

    /**
     * Finds the 3D point that projects to (sx, sy) and whose dot product with eye equals depth.
     * With perspective, the relations sx - cx = rs * row0 / row2 and likewise for y are rearranged
     * into linear rows (rs * row0 - sx * row2) and (rs * row1 - sy * row2) that must equal 0; the
     * third row is eye and must equal depth. Without perspective, the first two screen rows must
     * equal sx and sy, and the row eye with offset -depth must equal 0. untransform then solves
     * the built matrix for the point.
     */
    public Ilv3DVector inverseScreenTransform(double sx, double sy, Ilv3DVector eye, double depth, Ilv3DVector result) {
        Ilv3DMatrix mat = this.getMatrixFor(1);
        Ilv3DVector point;
        if (this.isUsingPerspective()) {
            // Screen coordinates are shifted to be relative to the screen center, matching the
            // offset added by applyPerspective.
            sx -= this.getScene().getScreenCenterX();
            sy -= this.getScene().getScreenCenterY();
            double rs = this.getScreenDist();
            Ilv3DMatrix inv = new Ilv3DMatrix(mat.m00 * rs - mat.m20 * sx, mat.m01 * rs - mat.m21 * sx, mat.m02 * rs - mat.m22 * sx, mat.m03 * rs - mat.m23 * sx, mat.m10 * rs - mat.m20 * sy, mat.m11 * rs - mat.m21 * sy, mat.m12 * rs - mat.m22 * sy, mat.m13 * rs - mat.m23 * sy, eye.x, eye.y, eye.z, 0.0);
            point = inv.untransform(new Ilv3DVector(0.0, 0.0, depth), result);
        } else {
            Ilv3DMatrix inv = new Ilv3DMatrix(mat.m00, mat.m01, mat.m02, mat.m03, mat.m10, mat.m11, mat.m12, mat.m13, eye.x, eye.y, eye.z, -depth);
            point = inv.untransform(new Ilv3DVector(sx, sy, 0.0), result);
        }

        return point;
    }

    private Ilv3DMatrix getMatrixFor(int space) {
        return space == 0 ? this.getViewMatrix() : this.getMatrix();
    }
}
