package ilog.views.util.collections.internal;

/**
 * A sequence of entries kept in a balanced binary tree whose nodes hold several entries each.
 * The order of the sequence is the in-order of the nodes, and inside a node the order of its
 * slots; every entry has a global index in that sequence. The tree does not compare entries:
 * callers place each entry by choosing the node and slot it goes to.
 * <p>
 * A node never holds zero entries: deleting the last entry of a node removes the node. The tree
 * stays balanced (the heights of the two branches of every node differ by one at most), so
 * positional access, insertion and deletion take a logarithmic time.
 */
public class IlvBalancedBinaryTree {

    /**
     * The maximum number of entries in a node. A full node receiving an entry is split in two.
     */
    private static final int NODE_CAPACITY = 8;

    private Node root;

    /**
     * An entry of the tree. Subclasses add the data the entries carry.
     */
    public abstract static class Entry {

        Node holdingNode;

        /**
         * Returns the node that holds this entry, or <code>null</code> if the entry is not in a
         * tree.
         */
        public Node getHoldingNode() {
            return holdingNode;
        }
    }

    /**
     * A node of the tree: a short ordered array of entries, and two branches holding the entries
     * before and after them.
     */
    public static final class Node {

        Node parent;

        Node left;

        Node right;

        final Entry[] entries = new Entry[NODE_CAPACITY];

        int count;

        /** Height of the subtree rooted at this node; 1 for a leaf. */
        int height;

        /** Number of entries in the subtree rooted at this node. */
        int size;

        Node() {
        }

        /**
         * Returns the number of entries of this node (at least 1).
         */
        public int getEntriesCount() {
            return count;
        }

        /**
         * Returns the entry at the given slot of this node.
         * @throws IndexOutOfBoundsException if there is no such slot.
         */
        public Entry getEntry(int index) {
            if (index >= count) {
                throw new IndexOutOfBoundsException("slot " + index + " of " + count);
            }
            return entries[index];
        }

        /**
         * Returns the subtree of the entries before those of this node, or <code>null</code>.
         */
        public Node getLeftBranch() {
            return left;
        }

        /**
         * Returns the subtree of the entries after those of this node, or <code>null</code>.
         */
        public Node getRightBranch() {
            return right;
        }
    }

    /**
     * Returns the root node, or <code>null</code> if the tree is empty.
     */
    public Node getRoot() {
        return root;
    }

    /**
     * Returns the number of entries in the tree.
     */
    public int getSize() {
        return size(root);
    }

    /**
     * Returns the entry at the given global index.
     * @throws IndexOutOfBoundsException if the index is not in [0, getSize()).
     */
    public Entry getEntryAt(int index) {
        if (index < 0 || index >= getSize()) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + getSize());
        }
        Node node = root;
        for (;;) {
            int leftSize = size(node.left);
            if (index < leftSize) {
                node = node.left;
            } else if (index < leftSize + node.count) {
                return node.entries[index - leftSize];
            } else {
                index -= leftSize + node.count;
                node = node.right;
            }
        }
    }

    /**
     * Returns the global index of an entry of this tree.
     */
    public int getIndex(Entry entry) {
        Node node = entry.holdingNode;
        int index = size(node.left) + slotOf(node, entry);
        while (node.parent != null) {
            if (node == node.parent.right) {
                index += size(node.parent.left) + node.parent.count;
            }
            node = node.parent;
        }
        return index;
    }

    /**
     * Returns the node that follows the given node in order, or <code>null</code> for the last
     * node.
     */
    public Node getSuccessor(Node node) {
        if (node.right != null) {
            Node n = node.right;
            while (n.left != null) {
                n = n.left;
            }
            return n;
        }
        while (node.parent != null && node == node.parent.right) {
            node = node.parent;
        }
        return node.parent;
    }

    /**
     * Returns the node that precedes the given node in order, or <code>null</code> for the first
     * node.
     */
    public Node getPredecessor(Node node) {
        if (node.left != null) {
            Node n = node.left;
            while (n.right != null) {
                n = n.right;
            }
            return n;
        }
        while (node.parent != null && node == node.parent.left) {
            node = node.parent;
        }
        return node.parent;
    }

    /**
     * Inserts the first entry of an empty tree.
     * @throws IllegalStateException if the tree is not empty.
     */
    public void insertEntryAtRoot(Entry entry) {
        if (root != null) {
            throw new IllegalStateException("tree not empty");
        }
        root = new Node();
        root.entries[0] = entry;
        root.count = 1;
        entry.holdingNode = root;
        update(root);
    }

    /**
     * Inserts an entry right after the last entry of the given node.
     */
    public void insertEntryAfter(Node node, Entry entry) {
        insertEntryInto(node, node.count, entry);
    }

    /**
     * Inserts an entry right before the first entry of the given node.
     */
    public void insertEntryBefore(Node node, Entry entry) {
        insertEntryInto(node, 0, entry);
    }

    /**
     * Inserts an entry at the given slot of a node, shifting the entries from that slot on. A
     * full node is first split: its upper half moves to a new node that follows it.
     * @param index The slot, from 0 to the node's entries count.
     */
    public void insertEntryInto(Node node, int index, Entry entry) {
        if (index < 0 || index > node.count) {
            throw new IndexOutOfBoundsException("slot " + index + " of " + node.count);
        }
        if (node.count == NODE_CAPACITY) {
            int half = NODE_CAPACITY / 2;
            Node next = new Node();
            for (int i = half; i < NODE_CAPACITY; i++) {
                Entry moved = node.entries[i];
                node.entries[i] = null;
                next.entries[i - half] = moved;
                moved.holdingNode = next;
            }
            next.count = NODE_CAPACITY - half;
            node.count = half;
            linkAfter(node, next);
            if (index > half) {
                node = next;
                index -= half;
            }
        }
        System.arraycopy(node.entries, index, node.entries, index + 1, node.count - index);
        node.entries[index] = entry;
        node.count++;
        entry.holdingNode = node;
        for (Node n = node; n != null; n = n.parent) {
            n.size++;
        }
    }

    /**
     * Deletes an entry of this tree. A node left without entries is removed.
     */
    public void deleteEntry(Entry entry) {
        Node node = entry.holdingNode;
        int index = slotOf(node, entry);
        System.arraycopy(node.entries, index + 1, node.entries, index, node.count - index - 1);
        node.entries[--node.count] = null;
        entry.holdingNode = null;
        if (node.count == 0) {
            unlink(node);
        } else {
            for (Node n = node; n != null; n = n.parent) {
                n.size--;
            }
        }
    }

    /**
     * Deletes all the entries.
     */
    public void deleteAll() {
        Node n = root;
        while (n != null && n.left != null) {
            n = n.left;
        }
        for (; n != null; n = getSuccessor(n)) {
            for (int i = 0; i < n.count; i++) {
                n.entries[i].holdingNode = null;
            }
        }
        root = null;
    }

    private static int slotOf(Node node, Entry entry) {
        for (int i = 0; i < node.count; i++) {
            if (node.entries[i] == entry) {
                return i;
            }
        }
        throw new IllegalArgumentException("entry not in its holding node");
    }

    private static int size(Node node) {
        return node == null ? 0 : node.size;
    }

    private static int height(Node node) {
        return node == null ? 0 : node.height;
    }

    private static void update(Node node) {
        node.height = 1 + Math.max(height(node.left), height(node.right));
        node.size = node.count + size(node.left) + size(node.right);
    }

    /**
     * Links a new node so that it follows the given node in order, then rebalances.
     */
    private void linkAfter(Node node, Node next) {
        update(next);
        if (node.right == null) {
            node.right = next;
            next.parent = node;
        } else {
            Node n = node.right;
            while (n.left != null) {
                n = n.left;
            }
            n.left = next;
            next.parent = n;
        }
        rebalanceFrom(next.parent);
    }

    /**
     * Removes a node from the tree structure, putting its in-order successor in its place when
     * it has two branches, then rebalances.
     */
    private void unlink(Node node) {
        Node fixFrom;
        if (node.left == null || node.right == null) {
            Node child = node.left != null ? node.left : node.right;
            if (child != null) {
                child.parent = node.parent;
            }
            replaceChild(node.parent, node, child);
            fixFrom = node.parent;
        } else {
            Node successor = node.right;
            while (successor.left != null) {
                successor = successor.left;
            }
            if (successor.parent != node) {
                fixFrom = successor.parent;
                fixFrom.left = successor.right;
                if (successor.right != null) {
                    successor.right.parent = fixFrom;
                }
                successor.right = node.right;
                node.right.parent = successor;
            } else {
                fixFrom = successor;
            }
            successor.left = node.left;
            node.left.parent = successor;
            successor.parent = node.parent;
            replaceChild(node.parent, node, successor);
        }
        node.parent = node.left = node.right = null;
        rebalanceFrom(fixFrom);
    }

    private void replaceChild(Node parent, Node oldChild, Node newChild) {
        if (parent == null) {
            root = newChild;
        } else if (parent.left == oldChild) {
            parent.left = newChild;
        } else {
            parent.right = newChild;
        }
    }

    /**
     * Updates the heights and sizes from the given node up to the root, rotating where the
     * branches of a node differ in height by more than one.
     */
    private void rebalanceFrom(Node node) {
        while (node != null) {
            update(node);
            int balance = height(node.left) - height(node.right);
            if (balance > 1) {
                if (height(node.left.left) < height(node.left.right)) {
                    rotateLeft(node.left);
                }
                node = rotateRight(node);
            } else if (balance < -1) {
                if (height(node.right.right) < height(node.right.left)) {
                    rotateRight(node.right);
                }
                node = rotateLeft(node);
            }
            node = node.parent;
        }
    }

    private Node rotateLeft(Node node) {
        Node pivot = node.right;
        node.right = pivot.left;
        if (pivot.left != null) {
            pivot.left.parent = node;
        }
        pivot.parent = node.parent;
        replaceChild(node.parent, node, pivot);
        pivot.left = node;
        node.parent = pivot;
        update(node);
        update(pivot);
        return pivot;
    }

    private Node rotateRight(Node node) {
        Node pivot = node.left;
        node.left = pivot.right;
        if (pivot.right != null) {
            pivot.right.parent = node;
        }
        pivot.parent = node.parent;
        replaceChild(node.parent, node, pivot);
        pivot.right = node;
        node.parent = pivot;
        update(node);
        update(pivot);
        return pivot;
    }
}
