/*
 * Keeps a java.util.BitSet together with a running count of its true bits, and adds index-based
 * queries and shifting on top. Single-bit set and clear change bitCount only when the bit actually
 * flips, while the bulk logical operations recount by scanning every bit up to size(). The rank
 * queries scan linearly, so their cost grows with the index or the capacity. insert and remove
 * move bits through the counting set and clear, so bitCount stays correct as bits shift. Iterators
 * compare a modification stamp to detect changes made outside them.
 */
package ilog.views.chart.util.internal.intset;

import java.util.BitSet;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * This class is an extension of the {@link java.util.BitSet BitSet} class that
 * implements the {@link ilog.views.chart.util.internal.intset.IlvIntSet IlvIntSet} interface.
 */
public class IlvCountedBitSet extends BitSet implements IlvIntSet {

  /**
   * size() is the bit capacity, not the number of true bits, so this scans every stored bit.
   */
  private void recountBits() {
    int sz = size();
    int cnt = 0;
    for (int i = 0; i < sz; i++) {
      if (get(i)) {
        cnt++;
      }
    }
    bitCount = cnt;
    modificationCount++;
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#getBitCount()
   */
  @Override
  public int getBitCount() {
    return bitCount;
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#iterator()
   */
  @Override
  public IlvIntIterator iterator() {
    return new IlvIntIterator()
      {
        private int nextIndex = 0;
        // limit is taken when the iterator is created, so bits set later above that size are not
        // visited.
        private int limit = IlvCountedBitSet.this.size();
        private int lastReturned = -1;
        private int expectedModificationCount = IlvCountedBitSet.this.modificationCount;

        @Override
        public boolean hasNext() {
          // Advances nextIndex to the next true bit without consuming it, so repeated calls give
          // the same answer.
          while (nextIndex < limit) {
            if (IlvCountedBitSet.this.get(nextIndex)) {
              return true;
            }
            nextIndex++;
          }
          return false;
        }

        @Override
        public int next() {
          if (IlvCountedBitSet.this.modificationCount != expectedModificationCount) {
            throw new ConcurrentModificationException();
          }
          while (nextIndex < limit) {
            if (IlvCountedBitSet.this.get(nextIndex)) {
              lastReturned = nextIndex;
              nextIndex++;
              return lastReturned;
            }
            nextIndex++;
          }
          throw new NoSuchElementException();
        }

        @Override
        public void remove() {
          if (lastReturned < 0) {
            throw new IllegalStateException();
          }
          if (IlvCountedBitSet.this.modificationCount != expectedModificationCount) {
            throw new ConcurrentModificationException();
          }
          // Clearing through the outer clear keeps bitCount in step. Resetting lastReturned makes
          // a second remove without a next call fail.
          IlvCountedBitSet.this.clear(lastReturned);
          lastReturned = -1;
          expectedModificationCount = IlvCountedBitSet.this.modificationCount;
        }
      };
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#getElementAt(int)
   */
  @Override
  public int getElementAt(int index) {
    // Returns the position of the index-th true bit, counting from zero. With bits {2, 5, 7},
    // getElementAt(1) returns 5, and any index of 3 or more runs past the end and throws.
    int sz = size();
    int cnt = 0;
    for (int i = 0; i < sz; i++) {
      if (get(i)) {
        if (cnt == index) {
          return i;
        } else {
          cnt++;
        }
      }
    }
    throw new ArrayIndexOutOfBoundsException();
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#getIndexOf(int)
   */
  @Override
  public int getIndexOf(int elementValue) {
    // Inverse of getElementAt: with bits {2, 5, 7}, getIndexOf(5) counts the one bit below it and
    // returns 1. An element that is not set gives -1.
    if (get(elementValue)) {
      int index = 0;
      for (int i = 0; i < elementValue; i++) {
        if (get(i)) {
          index++;
        }
      }
      return index;
    } else {
      return -1;
    }
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#getBitCountBefore(int)
   */
  @Override
  public int getBitCountBefore(int bitIndex) {
    // Counts true bits strictly below bitIndex; with {2, 5, 7}, getBitCountBefore(6) is 2.
    int cnt = 0;
    for (int i = 0; i < bitIndex; i++) {
      if (get(i)) {
        cnt += 1;
      }
    }
    return cnt;
  }

  /**
   * The number of bits set to true in this BitSet.
   */
  private int bitCount = 0;
  /**
   * Modification stamp checked by the iterators.
   */
  private transient int modificationCount;

  /**
   * Creates a bit set whose initial size is large enough to explicitly
   * represent bits with indices in the range <code>0</code> through
   * <code>nbits-1</code>. All bits are initially <code>false</code>.
   *
   * @param     nbits   the initial size of the bit set.
   * @exception NegativeArraySizeException if the specified initial size
   *               is negative.
   */
  public IlvCountedBitSet(int nbits) {
    super(nbits);
  }

  /**
   * Creates a bit set based on a supplied BitSet.
   * @param bitSet A BitSet.
   */
  public IlvCountedBitSet(BitSet bitSet) {
    // or() recounts, so bitCount matches the copied bits.
    this();
    or(bitSet);
  }

  /**
   * Create a new counted bit set that is empty.
   */
  public IlvCountedBitSet() {
    super();
  }

  /**
   * Sets the bit at the specified index to <code>true</code>.
   * @param bitIndex the index of a bit.
   */
  @Override
  public void set(int bitIndex) {
    // Only a change from false to true adds to the count, so setting a bit twice counts it once.
    if (!get(bitIndex)) {
      bitCount += 1;
      modificationCount++;
      super.set(bitIndex);
    }
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#clear(int)
   */
  @Override
  public void clear(int bitIndex) {
    // Clearing a bit that is already clear leaves the count unchanged.
    if (get(bitIndex)) {
      bitCount -= 1;
      modificationCount++;
      super.clear(bitIndex);
    }
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#flip(int)
   */
  @Override
  public void flip(int bitIndex) {
    if (get(bitIndex)) {
      clear(bitIndex);
    } else {
      set(bitIndex);
    }
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#flip(int, int)
   */
  @Override
  public void flip(int fromIndex, int toIndex) {
    super.flip(fromIndex, toIndex);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#set(int, int)
   */
  @Override
  public void set(int fromIndex, int toIndex) {
    super.set(fromIndex, toIndex);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#clear(int, int)
   */
  @Override
  public void clear(int fromIndex, int toIndex) {
    super.clear(fromIndex, toIndex);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#andNot(java.util.BitSet)
   */
  @Override
  public void andNot(BitSet set) {
    super.andNot(set);
    // A bulk operation can change any number of bits, so the count is rebuilt by a full scan.
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#and(java.util.BitSet)
   */
  @Override
  public void and(BitSet set) {
    super.and(set);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#or(java.util.BitSet)
   */
  @Override
  public void or(BitSet set) {
    super.or(set);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#xor(java.util.BitSet)
   */
  @Override
  public void xor(BitSet set) {
    super.xor(set);
    recountBits();
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#clear()
   */
  @Override
  public void clear() {
    super.clear();
    bitCount = 0;
    modificationCount++;
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#insert(int, int)
   */
  @Override
  public void insert(int indexFrom, int nbElements) {
    // Shifts every bit at or above indexFrom up by nbElements, leaving a cleared gap. The loop
    // runs from the top down so each bit is read before anything overwrites it. Example: bits {2,
    // 5} with insert(3, 2) move 5 to 7 and clear 3 and 4, giving {2, 7}. A zero or negative count
    // does nothing.
    if (nbElements > 0) {
      for (int i = size() - 1; i >= indexFrom; i--) {
        if (get(i)) {
          set(i + nbElements);
        } else {
          clear(i + nbElements);
        }
      }
      // Clears the gap from indexFrom through indexFrom+nbElements-1.
      for (int i = indexFrom + nbElements -1; i >= indexFrom; i--) {
        clear(i);
      }
    }
  }

  /* (non-Javadoc)
   * @see ilog.views.chart.util.internal.intset.IlvIntSet#remove(int, int)
   */
  @Override
  public void remove(int indexFrom, int nbElements) {
    // Shifts the bits above the removed range down by nbElements, walking upward so each source
    // bit is read before it is overwritten, then clears the top nbElements positions that lie at
    // or above indexFrom. Example:
    // bits {2, 5, 7} with remove(3, 2) give {2, 3, 5}.
    if (nbElements > 0) {
      int sz = size();
      for (int i = indexFrom; i < sz - nbElements; i++) {
        if (get(i + nbElements)) {
          set(i);
        } else {
          clear(i);
        }
      }
      for (int i = Math.max(indexFrom, sz - nbElements); i < sz; i++) {
        clear(i);
      }
    }

  }

  /* (non-Javadoc)
   * @see java.util.BitSet#clone()
   */
  @Override
  public Object clone() {
    IlvCountedBitSet bs = (IlvCountedBitSet) super.clone();
    // Keeps the clone's count equal to its copied bits.
    bs.bitCount = bitCount;
    return bs;
  }

  /* (non-Javadoc)
   * @see java.util.BitSet#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Any BitSet with the same bits compares equal, in either order.
    if (obj instanceof BitSet) {
      return super.equals(obj);
    }
    return false;
  }
}
