package ilog.views.util.collections.internal;

/**
 * A map from int keys to objects.
 * @param <V> The type of the values.
 */
public interface IlvIntToObjectMap<V> {

    /**
     * Returns the value of the given key, or <code>null</code> if the key has no value.
     */
    public V get(int key);

    /**
     * Sets the value of the given key.
     * @return The previous value of the key, or <code>null</code>.
     */
    public V put(int key, V value);

    /**
     * Returns the number of keys that have a value.
     */
    public int size();
}
