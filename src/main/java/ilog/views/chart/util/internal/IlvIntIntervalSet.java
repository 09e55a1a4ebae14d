/*
 * Keeps a set of integers as sorted intervals, each stored as an Entry with an inclusive start and
 * an exclusive end inside a balanced tree whose nodes hold several entries in order. add and
 * remove each make two descents from the root: one finds the leftmost entry reaching the given
 * range and one finds the rightmost entry starting within it, and comparing that pair decides
 * whether to insert, extend, split, merge or delete entries. nextEntry and previousEntry walk the
 * ordered sequence across node boundaries, and indexInNode finds an entry's slot inside its node
 * by its end. Every structural change bumps modCount, so an iterator from intervalIterator fails
 * fast when the set is changed behind it.
 */
package ilog.views.chart.util.internal;

import ilog.views.util.collections.internal.IlvBalancedBinaryTree;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * This class represents a set of ranges of contiguous integers as coalesced
 * intervals.
 * 
 */
public class IlvIntIntervalSet {

    /**
     * Entries are kept in ascending order without overlap, so ordering by start and ordering by
     * end agree; every descent and binary search below relies on this.
     */
    private IlvBalancedBinaryTree tree = new IlvBalancedBinaryTree();

    /**
     * Counts structural changes; each iterator keeps its own copy and throws
     * ConcurrentModificationException when the two differ.
     */
    private transient int modCount = 0;

    /**
     * Uses the tree's global index, so slot 0 is the leftmost interval; null when the set is
     * empty.
     */
    private Entry firstEntry() {
        return tree.getSize() > 0 ? (Entry) tree.getEntryAt(0) : null;
    }

    private Entry lastEntry() {
        int size = tree.getSize();
        return size > 0 ? (Entry) tree.getEntryAt(size - 1) : null;
    }

    /**
     * Finds the entry's slot in its holding node by a lower-bound binary search on end, giving the
     * first slot whose end is not below entry.end. Ends inside a node are ascending and distinct,
     * so that slot is the entry itself, as the assert checks. A node with one entry short-circuits
     * to 0.
     */
    private static int indexInNode(Entry entry) {
        IlvBalancedBinaryTree.Node node = entry.getHoldingNode();
        int nEntries = node.getEntriesCount();
        if (nEntries <= 1) {
            return 0;
        } else {
            int end = entry.end;
            int low = 0;
            int high = nEntries - 1;
            while (low <= high) {
                int mid = (low + high) >> 1;
                Entry midEntry = (Entry) node.getEntry(mid);
                if (midEntry.end < end) {
                    low = mid + 1;
                } else {
                    high = mid - 1;
                }
            }
            assert node.getEntry(low) == entry;
            return low;
        }
    }

    /**
     * Returns the next interval in order: the following slot in the same node, else the first
     * entry of the tree's successor node, else null past the last interval.
     */
    private Entry nextEntry(Entry entry) {
        IlvBalancedBinaryTree.Node node = entry.getHoldingNode();
        int index = indexInNode(entry);
        if (index + 1 < node.getEntriesCount()) {
            return (Entry) node.getEntry(index + 1);
        } else {
            IlvBalancedBinaryTree.Node successor = tree.getSuccessor(node);
            if (successor != null) {
                return (Entry) successor.getEntry(0);
            } else {
                return null;
            }
        }
    }

    /**
     * Mirror of nextEntry: the previous slot in the node, else the last entry of the predecessor
     * node, else null before the first interval.
     */
    private Entry previousEntry(Entry entry) {
        IlvBalancedBinaryTree.Node node = entry.getHoldingNode();
        int index = indexInNode(entry);
        if (index > 0) {
            return (Entry) node.getEntry(index - 1);
        } else {
            IlvBalancedBinaryTree.Node predecessor = tree.getPredecessor(node);
            if (predecessor != null) {
                return (Entry) predecessor.getEntry(predecessor
                                                      .getEntriesCount() - 1);
            } else {
                return null;
            }
        }
    }

    /**
     * Returns the number of intervals in this interval set.
     */
    public int size() {
        return tree.getSize();
    }

    /**
     * Tests whether the interval set contains the given integer.
     */
    public boolean contains(int key) {
        // At each node, first decides whether key lies left of the node's first interval, right of
        // its last one, or within its span, and only in the last case searches inside the node.
        IlvBalancedBinaryTree.Node node = tree.getRoot();
        while (node != null) {
            Entry pn = (Entry) node.getEntry(0);
            if (key < pn.start) {
                // if the key is < the start of the leftmost interval in the
                // node
                node = node.getLeftBranch();
            } else {
                int nEntries = node.getEntriesCount();
                if (nEntries <= 1) {
                    if (key < pn.end) {
                        return true;
                    } else {
                        // key is after the single interval of the node
                        node = node.getRightBranch();
                    }
                } else {
                    if (key >= ((Entry) node.getEntry(nEntries - 1)).end) {
                        // if key is at or past the end of the rightmost interval in the node
                        node = node.getRightBranch();
                    } else {
                        // Narrows low and high until they are adjacent, returning early when a
                        // middle interval holds the key; once adjacent, the key can only fall in
                        // the span of entry low or entry high, which the final test checks.
                        int low = 0;
                        int high = nEntries - 1;
                        while ((high - low) >= 2) {
                            int mid = low + ((high - low) >> 1);
                            Entry midInt = (Entry) node.getEntry(mid);
                            if (key < midInt.start) {
                                high = mid;
                            } else if (key < midInt.end) {
                                return true;
                            } else {
                                low = mid;
                            }
                        }
                        return (key < ((Entry) node.getEntry(low)).end)
                               || (key >= ((Entry) node.getEntry(high)).start);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns an iterator on the intervals contained by this interval set. The
     * iterator returned by this method supports {@link Iterator#remove()}.
     */
    public Iterator<IlvIntInterval> intervalIterator() {
        // The iterator captures modCount and the first entry when created, and advances next
        // before returning an entry, so remove can delete the returned entry without losing its
        // place.
        return new Iterator<IlvIntInterval>() {

            private int expectedModCount = modCount;

            private Entry lastReturned = null;

            private Entry next = firstEntry();

            @Override
            public boolean hasNext() {
                return next != null;
            }

            @Override
            public IlvIntInterval next() {
                if (next == null) {
                    throw new NoSuchElementException();
                } else if (modCount != expectedModCount) {
                    throw new ConcurrentModificationException();
                } else {
                    lastReturned = next;
                    next = nextEntry(next);
                    return lastReturned;
                }
            }

            @Override
            public void remove() {
                if (lastReturned == null) {
                    throw new IllegalStateException();
                } else if (modCount != expectedModCount) {
                    throw new ConcurrentModificationException();
                } else {
                    // The successor is already held in next, so deleting this entry does not break
                    // the walk; both counters advance together, so only changes made outside this
                    // iterator trip the check.
                    tree.deleteEntry(lastReturned);
                    ++modCount;
                    ++expectedModCount;
                    // Cleared so that a second remove without a call to next in between throws
                    // IllegalStateException.
                    lastReturned = null;
                }
            }
        };
    }

    /**
     * Adds an interval to the interval set. If the interval overlaps with some
     * of the intervals in the interval set, then they are coalesced.
     * 
     * @param first
     *            The first integer in the interval.
     * @param last
     *            The last integer in the interval.
     */
    public void add(int first, int last) {
        int start = first;
        // Switches to half-open form, so add(3, 5) works with start 3 and end 6.
        int end = last + 1;
        Entry firstOverlappingInterval = null;
        IlvBalancedBinaryTree.Node node = tree.getRoot();
        // First descent: finds the leftmost entry whose end is at least start. Because a node is
        // skipped only when end < start, an entry ending exactly at start, one directly adjacent
        // on the left, counts as overlapping and gets merged.
        while (node != null) {
            int nEntries = node.getEntriesCount();
            if (((Entry) node.getEntry(nEntries - 1)).end < start) {
                // this node is necessarily to the left
                // of the interval to be inserted
                node = node.getRightBranch();
            } else if (nEntries <= 1) {
                firstOverlappingInterval = (Entry) node.getEntry(0);
                node = node.getLeftBranch();
            } else if (((Entry) node.getEntry(0)).end >= start) {
                // the leftmost interval in the node
                // is not to the left of the interval
                // to be inserted, we need to look
                // further to the left.
                firstOverlappingInterval = (Entry) node.getEntry(0);
                node = node.getLeftBranch();
            } else {
                // Entry 0 ends before start and the last entry does not, so the target lies in
                // slots 1 to n-1; searching 1 to n-2 leaves low on the first slot whose end
                // reaches start, or on n-1 if none of the middle slots do.
                int low = 1;
                int high = nEntries - 2;
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    Entry midInt = (Entry) node.getEntry(mid);
                    if (midInt.end < start) {
                        low = mid + 1;
                    } else {
                        high = mid - 1;
                    }
                }
                // the interval that we are looking
                // for is necessarily at low
                firstOverlappingInterval = (Entry) node.getEntry(low);
                break;
            }
        }
        // Every interval ends before start, so the new one follows them all; the rightmost node is
        // reached by following right branches.
        if (firstOverlappingInterval == null) {
            // there is no interval to the left
            // that overlaps
            ++modCount;
            Entry entry = new Entry(start, end);
            IlvBalancedBinaryTree.Node nd = tree.getRoot();
            if (nd == null) {
                tree.insertEntryAtRoot(entry);
            } else {
                while (nd.getRightBranch() != null) {
                    nd = nd.getRightBranch();
                }
                tree.insertEntryAfter(nd, entry);
            }
            return;
        }
        // we now search for the rightmost
        // overlapping interval
        Entry lastOverlappingInterval = null;
        // Second descent: finds the rightmost entry whose start is at most end, so an entry
        // beginning exactly at end, adjacent on the right, is also merged.
        node = tree.getRoot();
        while (node != null) {
            if (((Entry) node.getEntry(0)).start > end) {
                // this node is necessarily to the right
                // of the interval to be inserted
                node = node.getLeftBranch();
            } else {
                int nEntries = node.getEntriesCount();
                if (nEntries <= 1) {
                    lastOverlappingInterval = (Entry) node.getEntry(0);
                    node = node.getRightBranch();
                } else if (((Entry) node.getEntry(nEntries - 1)).start <= end) {
                    // the rightmost interval in the node is not to
                    // the right of the interval to be inserted
                    lastOverlappingInterval = (Entry) node
                                                        .getEntry(nEntries - 1);
                    node = node.getRightBranch();
                } else {
                    // Entry 0 starts within reach and the last entry does not, so high ends on the
                    // last slot among 0 to n-2 whose start is at most end.
                    int low = 1;
                    int high = nEntries - 2;
                    while (low <= high) {
                        int mid = (low + high) >> 1;
                        Entry midInt = (Entry) node.getEntry(mid);
                        if (midInt.start <= end) {
                            // the interval we are looking for
                            // is necessarily to the right
                            low = mid + 1;
                        } else {
                            high = mid - 1;
                        }
                    }
                    // the interval that we are looking for is necessarily at
                    // high
                    lastOverlappingInterval = (Entry) node.getEntry(high);
                    break;
                }
            }
        }
        // Every interval starts after end, so the new one goes before them all, ahead of the
        // leftmost node.
        if (lastOverlappingInterval == null) {
            // there is no interval to the right that overlaps
            ++modCount;
            Entry entry = new Entry(start, end);
            IlvBalancedBinaryTree.Node nd = tree.getRoot();
            if (nd == null) {
                tree.insertEntryAtRoot(entry);
            } else {
                while (nd.getLeftBranch() != null) {
                    nd = nd.getLeftBranch();
                }
                tree.insertEntryBefore(nd, entry);
            }
            return;
        }
        // Both neighbours exist from here; first.start <= start means first already covers the
        // left edge of the new range.
        if (firstOverlappingInterval.start <= start) {
            // we have at least one overlapping interval
            // to the left of the inserted interval
            if (lastOverlappingInterval.end >= end) {
                // remove any interval that is between
                // the first and the last overlapping
                if (firstOverlappingInterval != lastOverlappingInterval) {
                    // Both edges are covered: entries from first up to but not including last are
                    // deleted and last is stretched back to first's start. When first and last are
                    // the same entry the range is already contained and nothing changes.
                    ++modCount;
                    int firstValue = firstOverlappingInterval.start;
                    Entry current = firstOverlappingInterval;
                    while (current != lastOverlappingInterval) {
                        Entry next = nextEntry(current);
                        tree.deleteEntry(current);
                        current = next;
                    }
                    current.start = firstValue;
                }
            } else {
                // remove the intervals after the first
                // overlapping one and extend it
                ++modCount;
                // Only the left edge is covered, so entries from last back to first are deleted
                // and first is stretched to end. Example: entries [0,4] and [8,9] with add(3, 20)
                // delete [8,9] and grow [0,4] to [0,20].
                Entry current = lastOverlappingInterval;
                while (current != firstOverlappingInterval) {
                    Entry prev = previousEntry(current);
                    tree.deleteEntry(current);
                    current = prev;
                }
                current.end = end;
            }
        } else {
            // there is no overlapping interval to the left
            if (lastOverlappingInterval.end >= end) {
                // remove the intervals before the last
                // overlapping one and extend it
                ++modCount;
                // Only the right edge is covered: entries before last are deleted and last is
                // stretched left to start.
                Entry current = firstOverlappingInterval;
                while (current != lastOverlappingInterval) {
                    Entry next = nextEntry(current);
                    tree.deleteEntry(current);
                    current = next;
                }
                current.start = start;
            } else if (lastOverlappingInterval.end < firstOverlappingInterval.start) {
                // the two intervals do not actually overlap
                ++modCount;
                // first is the first entry ending at or after start and last the final one
                // starting at or before end; when last ends before first starts, the new range
                // sits in the gap between them. Example: entries [0,2] and [10,12] with add(5, 6)
                // give first [10,12] and last [0,2], so a new entry goes between them.
                Entry entry = new Entry(start, end);
                IlvBalancedBinaryTree.Node lastNode = lastOverlappingInterval
                                                                             .getHoldingNode();
                IlvBalancedBinaryTree.Node firstNode = firstOverlappingInterval
                                                                                .getHoldingNode();
                // The neighbours are in adjacent nodes: if lastNode has no right child the entry
                // follows it directly, otherwise firstNode is the leftmost node of lastNode's
                // right subtree, has no left child, and the entry goes before it.
                if (lastNode != firstNode) {
                    if (lastNode.getRightBranch() == null) {
                        tree.insertEntryAfter(lastNode, entry);
                    } else {
                        assert firstNode.getLeftBranch() == null;
                        tree.insertEntryBefore(firstNode, entry);
                    }
                } else {
                    // Same node: the neighbours fill consecutive slots, so inserting at first's
                    // slot places the new entry between them.
                    int index = indexInNode(firstOverlappingInterval);
                    assert firstNode.getEntry(index) == firstOverlappingInterval;
                    assert firstNode.getEntry(index - 1) == lastOverlappingInterval;
                    tree.insertEntryInto(firstNode, index, entry);
                }
            } else {
                // we remove all the overlapping intervals
                ++modCount;
                // The new range swallows every overlapping entry, so all but last are deleted and
                // last is reused with the new bounds.
                Entry current = firstOverlappingInterval;
                while (current != lastOverlappingInterval) {
                    Entry next = nextEntry(current);
                    tree.deleteEntry(current);
                    current = next;
                }
                current.start = start;
                current.end = end;
            }
        }
    }

    /**
     * Removes an interval from the interval set.
     * 
     * @param first
     *            The first integer of the interval to remove.
     * @param last
     *            The last integer of the interval to remove.
     */
    public void remove(int first, int last) {
        int start = first;
        // Same half-open conversion as add.
        int end = last + 1;
        Entry firstOverlappingInterval = null;
        IlvBalancedBinaryTree.Node node = tree.getRoot();
        // Mirrors the first descent of add but with end <= start, so an entry ending exactly at
        // start, which only touches the range, is left untouched.
        while (node != null) {
            int nEntries = node.getEntriesCount();
            if (((Entry) node.getEntry(nEntries - 1)).end <= start) {
                // this node is necessarily to the left
                // of the interval to be removed
                node = node.getRightBranch();
            } else if (nEntries <= 1) {
                firstOverlappingInterval = (Entry) node.getEntry(0);
                node = node.getLeftBranch();
            } else if (((Entry) node.getEntry(0)).end > start) {
                // the leftmost interval in the node
                // is not to the left of the interval
                // to be removed, we need to look
                // further to the left.
                firstOverlappingInterval = (Entry) node.getEntry(0);
                node = node.getLeftBranch();
            } else {
                int low = 1;
                int high = nEntries - 2;
                while (low <= high) {
                    int mid = (low + high) >> 1;
                    Entry midInt = (Entry) node.getEntry(mid);
                    if (midInt.end <= start) {
                        low = mid + 1;
                    } else {
                        high = mid - 1;
                    }
                }
                // the interval that we are looking
                // for is necessarily at low
                firstOverlappingInterval = (Entry) node.getEntry(low);
                break;
            }
        }
        if (firstOverlappingInterval == null) {
            // there is no interval to the left
            // that overlaps
            return;
        }
        // we now search for the rightmost
        // overlapping interval
        Entry lastOverlappingInterval = null;
        node = tree.getRoot();
        while (node != null) {
            // Uses start >= end, so an entry beginning exactly at end is not affected.
            if (((Entry) node.getEntry(0)).start >= end) {
                // this node is necessarily to the right
                // of the interval to be removed
                node = node.getLeftBranch();
            } else {
                int nEntries = node.getEntriesCount();
                if (nEntries <= 1) {
                    lastOverlappingInterval = (Entry) node.getEntry(0);
                    node = node.getRightBranch();
                } else if (((Entry) node.getEntry(nEntries - 1)).start < end) {
                    // the rightmost interval in the node is not to
                    // the right of the interval to be removed
                    lastOverlappingInterval = (Entry) node
                                                        .getEntry(nEntries - 1);
                    node = node.getRightBranch();
                } else {
                    int low = 1;
                    int high = nEntries - 2;
                    while (low <= high) {
                        int mid = (low + high) >> 1;
                        Entry midInt = (Entry) node.getEntry(mid);
                        if (midInt.start < end) {
                            // the interval we are looking for
                            // is necessarily to the right
                            low = mid + 1;
                        } else {
                            high = mid - 1;
                        }
                    }
                    // the interval that we are looking for
                    // is necessarily at high
                    lastOverlappingInterval = (Entry) node.getEntry(high);
                    break;
                }
            }
        }
        if (lastOverlappingInterval == null) {
            // there is no interval to the right that overlaps
            return;
        }
        // first.start < start means part of first lies left of the range and must stay, shortened.
        if (firstOverlappingInterval.start < start) {
            // we have at least one overlapping interval
            // to the left of the removed interval
            if (lastOverlappingInterval.end > end) {
                // we remove the part that overlaps with the
                // first interval
                if (firstOverlappingInterval == lastOverlappingInterval) {
                    // The range lies strictly inside one entry, which is split: the original keeps
                    // the left part and a new entry takes the right part. Example: entry [0,9]
                    // with remove(3, 5) leaves [0,2] and [6,9].
                    ++modCount;
                    // create the new interval
                    Entry after = new Entry(end, lastOverlappingInterval.end);
                    firstOverlappingInterval.end = start;
                    // add the new interval after
                    IlvBalancedBinaryTree.Node holdingNode = firstOverlappingInterval
                                                                                     .getHoldingNode();
                    // The right part must follow the original in order, so it goes into the next
                    // slot, or after the node when the original is the node's last entry.
                    int rank = indexInNode(firstOverlappingInterval) + 1;
                    if (rank == holdingNode.getEntriesCount()) {
                        tree.insertEntryAfter(holdingNode, after);
                    } else {
                        tree.insertEntryInto(holdingNode, rank, after);
                    }
                } else {
                    // remove all intervals between
                    // first and last
                    ++modCount;
                    // Deletes only the entries strictly between first and last; first keeps its
                    // left piece and last its right piece.
                    Entry current = nextEntry(firstOverlappingInterval);
                    while (current != lastOverlappingInterval) {
                        Entry next = nextEntry(current);
                        tree.deleteEntry(current);
                        current = next;
                    }
                    firstOverlappingInterval.end = start;
                    lastOverlappingInterval.start = end;
                }
            } else {
                // remove the intervals after the first
                // overlapping one and shorten it
                ++modCount;
                // last ends inside the range, so every entry from last back to first is deleted
                // and first is cut off at start.
                Entry current = lastOverlappingInterval;
                while (current != firstOverlappingInterval) {
                    Entry prev = previousEntry(current);
                    tree.deleteEntry(current);
                    current = prev;
                }
                firstOverlappingInterval.end = start;
            }
        } else {
            // there is no overlapping interval to the left
            if (lastOverlappingInterval.end > end) {
                // Nothing survives on the left: entries before last are deleted and last keeps
                // only the part from end onward.
                ++modCount;
                // remove the intervals before the last
                // overlapping one and shorten it
                Entry current = firstOverlappingInterval;
                while (current != lastOverlappingInterval) {
                    Entry next = nextEntry(current);
                    tree.deleteEntry(current);
                    current = next;
                }
                lastOverlappingInterval.start = end;
            } else if (lastOverlappingInterval.end >= firstOverlappingInterval.start) {
                // we remove all the overlapping intervals
                ++modCount;
                // Every entry from first to last lies inside the range and is deleted, last
                // included. When last ends before first starts, as with entries [0,2] and [10,12]
                // and remove(5, 6), the range falls in a gap and neither branch runs.
                Entry current = firstOverlappingInterval;
                while (current != lastOverlappingInterval) {
                    Entry next = nextEntry(current);
                    tree.deleteEntry(current);
                    current = next;
                }
                tree.deleteEntry(current);
            }
        }
    }

    /**
     * Removes all the intervals from the set.
     */
    public void clear() {
        tree.deleteAll();
        // Bumped so live iterators throw on their next call.
        ++modCount;
    }

    /**
     * One interval as a tree entry; start is inclusive and end exclusive, so getLast reports end -
     * 1. add and remove change these fields in place on entries already in the tree.
     */
    static class Entry extends IlvBalancedBinaryTree.Entry
                                                          implements
                                                          IlvIntInterval {

        Entry(int start, int end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public int getFirst() {
            return start;
        }

        @Override
        public int getLast() {
            return end - 1;
        }

        @Override
        public String toString() {
            // Prints the inclusive bounds, so start 3 and end 6 print as +[3,5].
            return "+[" + getFirst() + "," + getLast() + "]";
        }

        int start;

        int end;
    }

}
