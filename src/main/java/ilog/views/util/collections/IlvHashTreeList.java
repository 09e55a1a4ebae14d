package ilog.views.util.collections;

import ilog.views.util.collections.internal.IlvBalancedBinaryTree;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * A list of distinct objects in which {@link #indexOf} and {@link #contains} use a hash table on
 * object identity, so that rows whose content changes, such as maps, are still found,
 * while positional access, insertion and removal use a balanced tree: all take a logarithmic or
 * constant time.
 * <p>
 * {@link #add(Object)} does not add an object that is already in the list. The positional
 * methods {@link #add(int, Object)} and {@link #set} do not check that the object is new: a
 * caller reordering the list may hold an object at two positions, or <code>null</code>
 * placeholders, for a while. {@link #indexOf} then returns the lowest of the positions.
 */
public class IlvHashTreeList extends AbstractList<Object> implements Cloneable {

    private IlvBalancedBinaryTree tree = new IlvBalancedBinaryTree();

    /**
     * Maps each object of the list to its item, or to the set of its items when it is at
     * several positions.
     */
    private IdentityHashMap<Object, Object> items = new IdentityHashMap<Object, Object>();

    private static final class Item extends IlvBalancedBinaryTree.Entry {
        Object object;

        Item(Object object) {
            this.object = object;
        }
    }

    /**
     * Creates an empty list.
     */
    public IlvHashTreeList() {
    }

    /**
     * Creates a list of the distinct objects of an array, in their order.
     */
    public IlvHashTreeList(Object[] objects) {
        for (Object object : objects) {
            add(object);
        }
    }

    /**
     * Creates a list of the distinct objects of a collection, in its iteration order.
     */
    public IlvHashTreeList(Collection<?> objects) {
        for (Object object : objects) {
            add(object);
        }
    }

    @Override
    public int size() {
        return tree.getSize();
    }

    @Override
    public Object get(int index) {
        return ((Item) tree.getEntryAt(index)).object;
    }

    @Override
    public boolean contains(Object object) {
        return items.containsKey(object);
    }

    @Override
    public int indexOf(Object object) {
        Object value = items.get(object);
        if (value == null) {
            return -1;
        }
        if (value instanceof Item) {
            return tree.getIndex((Item) value);
        }
        int index = Integer.MAX_VALUE;
        for (Object item : (Set<?>) value) {
            index = Math.min(index, tree.getIndex((Item) item));
        }
        return index;
    }

    /**
     * Appends an object, unless it is already in the list.
     * @return <code>true</code> if the object was added.
     */
    @Override
    public boolean add(Object object) {
        if (items.containsKey(object)) {
            return false;
        }
        add(size(), object);
        return true;
    }

    /**
     * Inserts an object at the given position.
     */
    @Override
    public void add(int index, Object object) {
        int size = size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        Item item = new Item(object);
        if (size == 0) {
            tree.insertEntryAtRoot(item);
        } else if (index == size) {
            tree.insertEntryAfter(tree.getEntryAt(size - 1).getHoldingNode(), item);
        } else {
            IlvBalancedBinaryTree.Entry next = tree.getEntryAt(index);
            IlvBalancedBinaryTree.Node node = next.getHoldingNode();
            int slot = 0;
            while (node.getEntry(slot) != next) {
                slot++;
            }
            tree.insertEntryInto(node, slot, item);
        }
        register(item);
        modCount++;
    }

    @Override
    public Object remove(int index) {
        Item item = (Item) tree.getEntryAt(index);
        tree.deleteEntry(item);
        unregister(item);
        modCount++;
        return item.object;
    }

    @Override
    public boolean remove(Object object) {
        int index = indexOf(object);
        if (index < 0) {
            return false;
        }
        remove(index);
        return true;
    }

    @Override
    public Object set(int index, Object object) {
        Item item = (Item) tree.getEntryAt(index);
        Object old = item.object;
        unregister(item);
        item.object = object;
        register(item);
        return old;
    }

    @Override
    public void clear() {
        tree.deleteAll();
        items.clear();
        modCount++;
    }

    /**
     * Returns a copy of this list, holding the same objects at the same positions.
     */
    @Override
    public Object clone() {
        try {
            IlvHashTreeList copy = (IlvHashTreeList) super.clone();
            copy.tree = new IlvBalancedBinaryTree();
            copy.items = new IdentityHashMap<Object, Object>();
            copy.modCount = 0;
            for (Object object : this) {
                copy.add(copy.size(), object);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /**
     * Searches a list sorted by the given comparator for an object.
     * @param key The object searched.
     * @param comparator The order of the list, <code>null</code> for the natural order of
     *        comparable objects.
     * @return The index of an object equal to the key for the comparator, or
     *         <code>-(insertion point) - 1</code> if there is none, the insertion point being
     *         the index at which the key would be inserted to keep the list sorted.
     */
    public int binarySearch(Object key, Comparator comparator) {
        return limitedBinarySearch(key, comparator, 0, size() - 1);
    }

    /**
     * Searches the part of a sorted list between two indices for an object, as
     * {@link #binarySearch} does on the whole list.
     * @param from The first index searched.
     * @param to The last index searched (inclusive).
     * @return The index of an object equal to the key for the comparator, or
     *         <code>-(insertion point) - 1</code>, the insertion point being in
     *         [from, to + 1].
     */
    @SuppressWarnings("unchecked")
    public int limitedBinarySearch(Object key, Comparator comparator, int from, int to) {
        int low = from;
        int high = to;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            Object midObject = get(mid);
            int c = comparator != null
                    ? comparator.compare(midObject, key)
                    : ((Comparable<Object>) midObject).compareTo(key);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    @SuppressWarnings("unchecked")
    private void register(Item item) {
        Object value = items.get(item.object);
        if (value == null) {
            items.put(item.object, item);
        } else if (value instanceof Item) {
            Set<Item> set = new HashSet<Item>();
            set.add((Item) value);
            set.add(item);
            items.put(item.object, set);
        } else {
            ((Set<Item>) value).add(item);
        }
    }

    @SuppressWarnings("unchecked")
    private void unregister(Item item) {
        Object value = items.get(item.object);
        if (value == item) {
            items.remove(item.object);
        } else {
            Set<Item> set = (Set<Item>) value;
            set.remove(item);
            if (set.size() == 1) {
                items.put(item.object, set.iterator().next());
            }
        }
    }
}
