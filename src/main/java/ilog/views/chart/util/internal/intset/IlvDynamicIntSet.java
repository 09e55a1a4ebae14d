package ilog.views.chart.util.internal.intset;

/**
 * An {@link IlvIntSet} that grows as integers are added.
 */
@SuppressWarnings("serial")
public class IlvDynamicIntSet extends IlvCountedBitSet {

    /**
     * Creates an empty set.
     */
    public IlvDynamicIntSet() {
        super();
    }
}
