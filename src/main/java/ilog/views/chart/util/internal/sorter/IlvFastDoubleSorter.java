package ilog.views.chart.util.internal.sorter;

/**
 * An {@link IlvDoubleSorter} kept in two parallel arrays. A pair is placed by
 * binary search, so adding values in increasing order only appends. The map
 * from original index to position is rebuilt when first needed after a change.
 */
public class IlvFastDoubleSorter implements IlvDoubleSorter {

    private double[] xValues = new double[16];

    private int[] indices = new int[16];

    private int size;

    /**
     * Sorted position of each original index; valid only while
     * <code>positionsValid</code> is true.
     */
    private int[] positions = new int[0];

    private boolean positionsValid = true;

    /**
     * Creates an empty sorter.
     */
    public IlvFastDoubleSorter() {
    }

    @Override
    public int add(double x, int index) {
        // First position whose value is greater than x; Double.compare puts NaN last.
        int low = 0;
        int high = size;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (Double.compare(xValues[mid], x) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (size == xValues.length) {
            int capacity = 2 * size;
            double[] newX = new double[capacity];
            int[] newIndices = new int[capacity];
            System.arraycopy(xValues, 0, newX, 0, size);
            System.arraycopy(indices, 0, newIndices, 0, size);
            xValues = newX;
            indices = newIndices;
        }
        System.arraycopy(xValues, low, xValues, low + 1, size - low);
        System.arraycopy(indices, low, indices, low + 1, size - low);
        xValues[low] = x;
        indices[low] = index;
        ++size;
        positionsValid = false;
        return low;
    }

    @Override
    public void remove(int position) {
        System.arraycopy(xValues, position + 1, xValues, position, size - position - 1);
        System.arraycopy(indices, position + 1, indices, position, size - position - 1);
        --size;
        positionsValid = false;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public double getX(int position) {
        return xValues[position];
    }

    @Override
    public int getIndex(int position) {
        return indices[position];
    }

    @Override
    public int inverse(int index) {
        if (!positionsValid) {
            int maxIndex = -1;
            for (int i = 0; i < size; i++) {
                maxIndex = Math.max(maxIndex, indices[i]);
            }
            if (positions.length <= maxIndex) {
                positions = new int[maxIndex + 1];
            }
            for (int i = 0; i < size; i++) {
                positions[indices[i]] = i;
            }
            positionsValid = true;
        }
        return positions[index];
    }
}
