package ilog.views.util.java2d;

/**
 * An object drawn with blinking drawing resources: it alternates between an "on" state and an
 * "off" state and is redrawn at each change.
 */
public interface IlvBlinkingObject {

    /**
     * Called when the blinking state changes.
     * @param on <code>true</code> for the "on" state.
     */
    public void blinkingStateOn(boolean on);

    /**
     * Redraws the object, after a change of the blinking state.
     */
    public void reDraw();

    /**
     * Returns the duration of the "on" state, in milliseconds.
     */
    public long getBlinkingOnPeriod();

    /**
     * Returns the duration of the "off" state, in milliseconds.
     */
    public long getBlinkingOffPeriod();

    /**
     * Returns the owner of this object, or <code>null</code>.
     */
    public IlvBlinkingObjectOwner getBlinkingObjectOwner();
}
