package ilog.views.util.css;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Declarations kept in a map from property name to value: a value put for a
 * property replaces the one it had.
 */
public class IlvMapBasedApplicableDeclarationCollection implements IlvApplicableDeclarationCollection {

    private final Map<String, String> declarations;
    private Iterator<Map.Entry<String, String>> cursor;
    private Map.Entry<String, String> current;

    public IlvMapBasedApplicableDeclarationCollection(int initialCapacity, float loadFactor) {
        declarations = new LinkedHashMap<String, String>(initialCapacity, loadFactor);
    }

    /** Sets the value of a property. */
    public void put(String propertyName, String value) {
        declarations.put(propertyName, value);
        reset();
    }

    /** Returns the number of properties. */
    public int size() {
        return declarations.size();
    }

    @Override
    public void reset() {
        cursor = null;
        current = null;
    }

    @Override
    public boolean next() {
        if (cursor == null) {
            cursor = declarations.entrySet().iterator();
        }
        current = cursor.hasNext() ? cursor.next() : null;
        return current != null;
    }

    @Override
    public String getPropertyName() {
        return current.getKey();
    }

    @Override
    public String getDeclarationValue() {
        return current.getValue();
    }
}
