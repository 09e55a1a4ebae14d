package ilog.views.util.swing;

import java.awt.event.InputEvent;

/**
 * Utilities on input events.
 */
public final class IlvEventUtil {

    private IlvEventUtil() {
    }

    /**
     * Converts a modifiers mask of the old form (<code>InputEvent.SHIFT_MASK</code>,
     * <code>BUTTON1_MASK</code>...) to the extended form used by
     * {@link InputEvent#getModifiersEx()} (<code>SHIFT_DOWN_MASK</code>,
     * <code>BUTTON1_DOWN_MASK</code>...). The old masks of the second and third mouse buttons
     * equal those of the Alt and Meta keys; they are read as the keys. Bits already in the
     * extended form are kept.
     */
    @SuppressWarnings("deprecation")
    public static int convertModifiersMask(int mask) {
        int result = mask & ~(InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK | InputEvent.META_MASK
                              | InputEvent.ALT_MASK | InputEvent.BUTTON1_MASK
                              | InputEvent.ALT_GRAPH_MASK);
        if ((mask & InputEvent.SHIFT_MASK) != 0) {
            result |= InputEvent.SHIFT_DOWN_MASK;
        }
        if ((mask & InputEvent.CTRL_MASK) != 0) {
            result |= InputEvent.CTRL_DOWN_MASK;
        }
        if ((mask & InputEvent.META_MASK) != 0) {
            result |= InputEvent.META_DOWN_MASK;
        }
        if ((mask & InputEvent.ALT_MASK) != 0) {
            result |= InputEvent.ALT_DOWN_MASK;
        }
        if ((mask & InputEvent.BUTTON1_MASK) != 0) {
            result |= InputEvent.BUTTON1_DOWN_MASK;
        }
        if ((mask & InputEvent.ALT_GRAPH_MASK) != 0) {
            result |= InputEvent.ALT_GRAPH_DOWN_MASK;
        }
        return result;
    }
}
