package ilog.views.util.java2d;

/**
 * A drawing resource (a color, a paint...) that blinks. The objects drawn with it tell it when
 * they start and stop using it, so that it blinks only while it is visible.
 */
public interface IlvBlinkingDrawingResource {

    /**
     * Tells this resource whether the given object uses it.
     * @param object The object drawn with this resource.
     * @param used <code>true</code> when the object starts using this resource,
     *        <code>false</code> when it stops.
     */
    public void notifyUsed(IlvBlinkingObject object, boolean used);
}
