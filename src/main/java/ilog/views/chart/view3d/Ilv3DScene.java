/*
 * Keeps a list of 3D objects, transforms them through a shared Ilv3DTransform, orders them by
 * depth and paints them onto a Graphics. Three flags form a chain of caches: transfoValid guards
 * the matrices, tObjectsValid guards the objects' transformed coordinates, and sortValid guards
 * the depth order. invalidateTransform clears all three, while changing the object list clears
 * only sortValid. draw runs updateScene before drawContent, so the transform is validated, then
 * objects are transformed, then sorted, and only then painted in list order. Light direction,
 * ambient light and rendering mode are stored here for use when objects draw.
 */
package ilog.views.chart.view3d;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class Ilv3DScene {
    /**
     * Factor 2 applied to the clip area when choosing per-object clip testing in drawContent.
     */
    private static final int CLIP_AREA_FACTOR = 2;
    static final int NONE = -1;
    public static final int WIREFRAME = 0;
    public static final int SOLID = 1;
    public static final int SHADING = 2;
    /**
     * Cleared by invalidateTransform and set by getValidatedTransform after updateTransform has
     * run.
     */
    protected boolean transfoValid = false;
    /**
     * True once updateScene has applied the current transform to every object in the list.
     */
    protected boolean tObjectsValid = false;
    /**
     * True once objects are in comparator order; any add, remove or transform change clears it.
     */
    protected boolean sortValid = false;
    private Rectangle2D screenPort = new Rectangle2D.Double();
    private double lightLatitude = 0;
    private double lightLongitude = 0;
    /**
     * Unit direction derived from lightLatitude and lightLongitude; with both at 0 it is (0, 0,
     * 1).
     */
    private Ilv3DVector lightVector = new Ilv3DVector(0, 0, 1);
    private float ambientLight = 0.1f;
    private int renderingMode;
    private Ilv3DTransform transform;
protected ArrayList<Ilv3DObject> objects;

    public Ilv3DScene() {
        // 2 is the value of SHADING, so new scenes start in shading mode.
        this.renderingMode = 2;
        this.objects = new ArrayList<>();
        this.transform = new Ilv3DTransform(this);
    }

    public void addObject(Ilv3DObject obj) {
        this.addObject(obj, false);
    }

    /**
     * When useCurrentTransform is true, the new object gets the validated transform at once with
     * space 1 (Ilv3DTransform.SCREEN), so it can be drawn before the next full update.
     */
    public void addObject(Ilv3DObject obj, boolean useCurrentTransform) {
        if (obj == null) {
            throw new IllegalArgumentException("Null Object");
        }
        this.objects.add(obj);
        if (useCurrentTransform) {
            obj.applyTransform(this.getValidatedTransform(), 1);
        }
        this.contentsChanged();
    }

    public void clearObjects() {
        this.objects.clear();
        this.contentsChanged();
    }

    public void removeObjects(Collection<Ilv3DObject> c) {
        // Sort order is cleared only if something was actually removed.
        if (this.objects.removeAll(c)) {
            this.contentsChanged();
        }
    }

    public void removeObject(Ilv3DObject obj) {
        if (this.objects.remove(obj)) {
            this.contentsChanged();
        }
    }

    protected void contentsChanged() {
        this.sortValid = false;
    }

    public Ilv3DVector getLightVector() {
        return this.lightVector;
    }

    /**
     * Converts spherical angles in degrees to a unit vector: x = sin(lon)cos(lat), y = -sin(lat),
     * z = cos(lon)cos(lat). For example, latitude 90 and longitude 0 give (0, -1, 0), and latitude
     * 0 with longitude 90 gives (1, 0, 0).
     */
    private void computeLightVector(double latitude, double longitude) {
        double latitude_rad = Math.toRadians(latitude);
        double longitude_rad = Math.toRadians(longitude);
        double cosLatitude = Math.cos(latitude_rad);
        double sinLatitude = Math.sin(latitude_rad);
        double sinLongitude = Math.sin(longitude_rad);
        double cosLongitude = Math.cos(longitude_rad);
        this.lightVector.set(sinLongitude * cosLatitude, -sinLatitude, cosLongitude * cosLatitude);
    }

    public void setLightLatitude(double v) {
        // The vector is recomputed only when the angle actually changes; the other angle is read
        // from its stored field.
        if (v != this.lightLatitude) {
            this.lightLatitude = v;
            this.computeLightVector(v, this.getLightLongitude());
        }

    }

    public final double getLightLatitude() {
        return this.lightLatitude;
    }

    public void setLightLongitude(double v) {
        if (v != this.lightLongitude) {
            this.lightLongitude = v;
            this.computeLightVector(this.getLightLatitude(), v);
        }

    }

    public final double getLightLongitude() {
        return this.lightLongitude;
    }

    public void setAmbientLight(float v) {
        this.ambientLight = v;
    }

    public final float getAmbientLight() {
        return this.ambientLight;
    }

    public void setRenderingMode(int v) {
        this.renderingMode = v;
    }

    public final int getRenderingMode() {
        return this.renderingMode;
    }

    /**
     * Scans from the end of the list, so after sorting the objects with the largest depth are
     * tested first. A strictly smaller distance is needed to replace the current pick, so on a tie
     * the object nearer the end of the list wins, and a distance of exactly 0 stops the scan at
     * once. With an empty list it returns null and writes positive infinity into distance[0].
     */
    public Ilv3DObject getNearest(double x, double y, boolean isScreenCoord, double[] distance) {
        Ilv3DObject selectedObject = null;
        double minDist = Double.POSITIVE_INFINITY;
        int i = this.objects.size() - 1;

        while(i >= 0) {
            Ilv3DObject obj = this.objects.get(i);
            double currentDist = obj.distance(x, y, isScreenCoord);
            if (currentDist < minDist) {
                minDist = currentDist;
                selectedObject = obj;
                if (currentDist == 0.0) {
                    break;
                }
            }

            --i;
        }

        if (distance != null) {
            distance[0] = minDist;
        }

        return selectedObject;
    }

    /**
     * Subclasses may override this to change the order used by sortObjects and hence the painting
     * order.
     */
    protected Comparator<Ilv3DObject> getObjectComparator() {
        return new DefaultComparator();
    }

    /**
     * The transform must be validated before objects are transformed, and objects must be
     * transformed before sorting, because the comparator reads transformed centers.
     */
    protected void updateScene() {
        Ilv3DTransform transform = this.getValidatedTransform();
        if (!this.tObjectsValid) {
            int size = this.objects.size();

            for(int i = 0; i < size; ++i) {
                Ilv3DObject obj = this.objects.get(i);
                obj.applyTransform(transform, 1);
            }

            this.tObjectsValid = true;
        }

        if (!this.sortValid) {
            this.sortObjects();
        }

    }

    /**
     * Objects are painted in list order, so later ones cover earlier ones.
     */
    protected void drawContent(Graphics g) {
        int size = this.objects.size();
        if (size != 0) {
            boolean isClip;
            Rectangle clipRect = g.getClipBounds();
            // Only test each object against the clip when the clip is much smaller than the screen port
            if (clipRect != null && 2 * clipRect.width * clipRect.height < this.screenPort.getWidth() * this.screenPort.getHeight()) {
                isClip = true;
            } else {
                isClip = false;
            }

            if (isClip) {
                // One Rectangle2D is passed back into getXYBounds on each pass so it can be reused
                // across objects.
                Rectangle2D objBounds = null;
                for(int i = 0; i < size; ++i) {
                    Ilv3DObject obj = this.objects.get(i);
                    objBounds = obj.getBounds(true, (Ilv3DBounds)null).getXYBounds(objBounds);
                    if (clipRect.intersects(objBounds)) {
                        obj.draw(g);
                    }
                }
            } else {
                for(int i = 0; i < size; ++i) {
                    this.objects.get(i).draw(g);
                }
            }

        }
    }

    /**
     * Synchronized so that one thread's update and paint sequence does not interleave with
     * another's on the shared flags and list.
     */
    public synchronized void draw(Graphics g) {
        this.updateScene();
        this.drawContent(g);
    }

    protected void sortObjects() {
        Collections.sort(this.objects, this.getObjectComparator());
        this.sortValid = true;
    }

    /**
     * The transform is invalidated only when one of the four values really differs, avoiding
     * needless recomputation on repeated calls with the same port.
     */
    public void setScreenPort(double x, double y, double w, double h) {
        if (this.screenPort.getX() != x || this.screenPort.getY() != y || this.screenPort.getWidth() != w || this.screenPort.getHeight() != h) {
            this.screenPort.setRect(x, y, w, h);
            this.invalidateTransform();
        }

    }

    public Rectangle2D getScreenPort() {
        return this.screenPort;
    }

    /**
     * Center used by perspective projection as the origin of the projected x and y offsets.
     */
    public final double getScreenCenterX() {
        return this.screenPort.getX() + this.screenPort.getWidth() / 2.0;
    }

    public final double getScreenCenterY() {
        return this.screenPort.getY() + this.screenPort.getHeight() / 2.0;
    }

    /**
     * Changing perspective alters screen projection, so all three caches are cleared.
     */
    public void setPerspective(int v) {
        if (v != this.transform.getPerspective()) {
            this.transform.setPerspective(v);
            this.invalidateTransform();
        }

    }

    public final int getPerspective() {
        return this.transform.getPerspective();
    }

    public void setProjectionType(int projectionType) {
        if (projectionType != this.transform.getProjectionType()) {
            this.transform.setProjectionType(projectionType);
            this.invalidateTransform();
        }

    }

    public final int getProjectionType() {
        return this.transform.getProjectionType();
    }

    public void invalidateTransform() {
        this.transfoValid = false;
        this.tObjectsValid = false;
        this.sortValid = false;
    }

    /**
     * Hook sequence run by getValidatedTransform: view transform first, then screen transform;
     * both steps do nothing here and are meant for subclasses.
     */
    protected void updateTransform() {
        this.adjustViewTransform();
        this.adjustScreenTransform();
    }

    protected void adjustViewTransform() {
    }

    protected void adjustScreenTransform() {
    }

    /**
     * Returns the transform without validating it; use getValidatedTransform when up-to-date
     * matrices are needed.
     */
    public final Ilv3DTransform getTransform() {
        return this.transform;
    }

    public final Ilv3DTransform getValidatedTransform() {
        if (!this.transfoValid) {
            this.updateTransform();
            this.transfoValid = true;
        }

        return this.transform;
    }

    /**
     * Empties ret and then unions the bounds of every object into it, walking the list backwards
     * and reusing one Ilv3DBounds b across objects. When transformed is true, each object first
     * gets the unvalidated transform with space 0 (Ilv3DTransform.VIEW), so the result reflects
     * view coordinates rather than screen coordinates. With no objects ret is left empty.
     */
    protected Ilv3DBounds computeBounds(boolean transformed, Ilv3DBounds ret) {
        ret.empty();
        Ilv3DBounds b = null;
        int size = this.objects.size();

        while(true) {
            --size;
            if (size < 0) {
                return ret;
            }

            Ilv3DObject obj = this.objects.get(size);
            if (transformed) {
                obj.applyTransform(this.getTransform(), 0);
            }

            b = obj.getBounds(transformed, b);
            ret.add(b);
        }
            }

    /**
     * Orders objects by the z of their transformed centers, smallest first; equal z compares as 0,
     * and Collections.sort is stable, so such objects keep their relative order.
     */
    private static class DefaultComparator implements Comparator<Ilv3DObject> {
        DefaultComparator() {
        }

        @Override
        public int compare(Ilv3DObject o1, Ilv3DObject o2) {
            Ilv3DVector center1 = o1.getCenter(false);
            Ilv3DVector center2 = o2.getCenter(false);
            double z1 = center1.z;
            double z2 = center2.z;
            return z1 > z2 ? 1 : (z1 < z2 ? -1 : 0);
        }
    }
}
