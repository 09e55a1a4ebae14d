package ilog.views.util.event;

/**
 * The type of an event. Each type has a name and a mask, and knows which listener method
 * receives the events of that type: {@link #notify(Object, Object)} calls it.
 * <p>
 * The mask of a standard type is {@link #STANDARD}; a model always sends the events of standard
 * types, while the events of a type with a non-zero mask are sent only by the models whose
 * supported events mask contains that mask.
 * @param <L> The listener type.
 * @param <E> The event type.
 */
public abstract class IlvEventType<L, E> {

    /**
     * The mask of the standard event types.
     */
    public static final int STANDARD = 0;

    private final String name;

    private final int mask;

    /**
     * Creates an event type.
     * @param name The name of the type.
     * @param mask The mask of the type, {@link #STANDARD} for a standard type.
     */
    protected IlvEventType(String name, int mask) {
        this.name = name;
        this.mask = mask;
    }

    /**
     * Returns the name of this event type.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the mask of this event type.
     */
    public int getMask() {
        return mask;
    }

    /**
     * Delivers an event of this type to a listener, by calling the listener method that handles
     * this type.
     */
    public abstract void notify(L listener, E event);

    @Override
    public String toString() {
        return name;
    }
}
