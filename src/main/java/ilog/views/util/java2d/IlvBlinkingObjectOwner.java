package ilog.views.util.java2d;

/**
 * The owner of blinking objects, e.g. the component that displays them.
 */
public interface IlvBlinkingObjectOwner {
}
