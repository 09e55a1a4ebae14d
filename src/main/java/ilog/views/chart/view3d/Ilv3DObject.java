/*
 * Base type for items drawn in a 3D chart scene. Each object is tied for life to the scene passed
 * at construction. Subclasses supply 3D bounds, a center, drawing onto a Graphics that already
 * holds the 3D-to-2D projection, and a way to take in a transformation tagged with an integer ID.
 * The screen-distance query defaults to infinity, so an object that does not override it never
 * reports any screen point as on it.
 */
package ilog.views.chart.view3d;

import java.awt.Graphics;

/**
 * The <code>Ilv3DObject</code> class represents an object that can be part of the render of a 3D chart.
 * It can be added to a scene to become part of the 3D world.
 * 
 */
public abstract class Ilv3DObject {
    
    /**
     * Final and set only by the constructor, so an object cannot move to a different scene.
     */
    private final Ilv3DScene scene;
 
    /**
     * Creates a 3D object for the specified scene.
     * @param scene the scene containing this object.
     */
    public Ilv3DObject(Ilv3DScene scene) {
        // The scene is stored as given; the object does not register itself with it.
        this.scene = scene;
    }
    
    /**
     * Returns the scene containing this object.
     * @return the scene containing this object.
     */
    public final Ilv3DScene getScene() {
        return scene;
    }
    
    /** 
     * Returns the distance between this object and an (x;y) screen position.
     * If there is a point on this object whose projection on the screen is (x;y), then this 
     * method should return 0.
     * By default, this method returns <code>Double.POSITIVE_INFINITY</code>.
     * @param x the x coordinate of the (x;y) position.
     * @param y the y coordinate of the (x;y) position.
     * @param noPriorities if true priorities are ignored to compute the distance
     * @return the distance between this object and the (x;y) screen position.
     */
    public double distance(double x, double y, boolean noPriorities) {
        // Positive infinity is larger than any finite distance a subclass returns, so this object
        // always compares as the farthest.
        return Double.POSITIVE_INFINITY;
    }
    
    /**
     * Returns the 3D bounds of this object.
     * @param input <code>true</code> if the bounds returned should be the 3D bounds of the rendered data, 
     * <code>false</code> to return the bounds of the object itself.
     * @param result a bounds to store the result in. If null a new bounds should be created and returned.
     * @return the bounds of this object.
     */
    public abstract Ilv3DBounds getBounds(boolean input, Ilv3DBounds result);
    
    /**
     * Returns the center of this object. 
     * Its exact meaning is deeply connected to the semantic of a 3D object.
     * @param local if <code>true</code> returns the center in local coordinates, if <code>false</code> 
     * the transformed center is returned.
     * @return the center of this object.
     */
    public abstract Ilv3DVector getCenter(boolean local);
    
    /**
     * This method is called to draw this 3D object.
     * When this method is called the transformation from 3D to 2D is already installed in the
     * graphic object
     * @param g the graphics object to draw with. The affine transformation from 3D to 2D must be already
     * appied to the graphics.
     */
    public abstract void draw(Graphics g);
    
    /**
     * Applies a transformation to this object.
     * @param t the transformation to apply
     * @param transformationID an integer that identifies the transformation. This integer can be used
     * to optimize transformations.
     */
    public abstract void applyTransform(Ilv3DTransform t, int transformationID);
}
