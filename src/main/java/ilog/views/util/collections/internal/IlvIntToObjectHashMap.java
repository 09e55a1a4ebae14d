package ilog.views.util.collections.internal;

import java.util.HashMap;

/**
 * A map from int keys to objects, stored in a hash table.
 * @param <V> The type of the values.
 */
public class IlvIntToObjectHashMap<V> implements IlvIntToObjectMap<V> {

    private final HashMap<Integer, V> map = new HashMap<Integer, V>();

    @Override
    public V get(int key) {
        return map.get(key);
    }

    @Override
    public V put(int key, V value) {
        return map.put(key, value);
    }

    @Override
    public int size() {
        return map.size();
    }
}
