package ilog.views.chart.renderer;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDataConverter;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class for color mapping that normalizes values.
 * Default column-based implementation of the methods
 * {@link #createContinuousDistribution(IlvTreeListModel, IlvDataColumnInfo, IlvDataConverter)}
 * and {@link #createEnumeratedDistribution(IlvTreeListModel, IlvDataColumnInfo, Collection)}
 * are provided, the derived class has only to provide a {@link Evaluator evaluator}
 * in order to get the values to be normalized.
 * @see IlvContinuousColorDistribution
 * @see IlvEnumeratedColorDistribution
 */
public abstract class IlvNormalizedValueColorScheme extends IlvValueColorScheme {

    /**
     * Constructor for IlvNormalizedValueColorScheme.
     */
    protected IlvNormalizedValueColorScheme() {
        super();
    }

    /**
     * Creates a {@link IlvContinuousColorDistribution}.
     * @param model Treelist model of the symbols
     * @param valueColumn Data column info of the value column
     * @param valueEvaluator Value evaluator
     * @param converter Data converter for the value column.
     * @return colormapping and normalization distribution
     * @see IlvContinuousColorDistribution
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, IlvDataColumnInfo valueColumn,
        Evaluator valueEvaluator, IlvDataConverter converter);

    /**
     * Creates a {@link IlvContinuousColorDistribution}.
     * @param model Treelist model of the symbols
     * @param evaluator Value evaluator
     * @param m minimum of value column (normalization parameter)
     * @param M maximum of value column (normalization parameter)
     * @return colormapping and normalization distribution
     * @see IlvContinuousColorDistribution
     */
    public abstract IlvContinuousColorDistribution createContinuousDistribution(
        IlvTreeListModel model, Evaluator evaluator, double m, double M);

    /**
     * Creates a {@link IlvContinuousColorDistribution} when all values are only known by a single column.
     * The values are read from the column as doubles and passed on through an {@link Evaluator}.
     *
     * @param model Treelist model of the symbols
     * @param valueColumn Data column info of the value column
     * @param converter Data converter for the value column.
     * @return colormapping and normalization distribution
     * @see IlvContinuousColorDistribution
     */
    public IlvContinuousColorDistribution createContinuousDistribution(
        final IlvTreeListModel model, final IlvDataColumnInfo valueColumn,
        IlvDataConverter converter)
    {
        final int columnIndex =
            IlvColumnUtilities.getColumnIndex(model, valueColumn);
        assert(columnIndex >= 0);

        return createContinuousDistribution(model, valueColumn,
            new Evaluator() {
                public double evaluate(Object line) {
                    return model.getDoubleAt(line, columnIndex);
                }
            }, converter);
    }

    /**
     * Creates a {@link IlvEnumeratedColorDistribution} when all values are only known by a single column.
     *
     * This default implementation maps each value to its position in the given collection, normalized in the (0,1] range, and applies the color distribution obtained from the derived class' implementation. Values not in the collection are mapped to 0.
     *
     * @param model Treelist model of the symbols
     * @param valueColumn Data column info of the value column
     * @param values values given that will need to undergo normalization and color mapping
     * @return color mapping from value to fill color
     * @see IlvEnumeratedColorDistribution
     */
    public IlvEnumeratedColorDistribution createEnumeratedDistribution(
        final IlvTreeListModel model, final IlvDataColumnInfo valueColumn,
        Collection values)
    {
        final int columnIndex =
            IlvColumnUtilities.getColumnIndex(model, valueColumn);
        assert(columnIndex >= 0);

        // We map all the given values to (0,1] using
        // the position of the entry in the collection
        final Collection collection = values;
        final int size = collection.size();

        final HashMap positions = new HashMap();

        int pos = 1;
        for (Iterator i = collection.iterator(); i.hasNext(); ++pos)
            positions.put(i.next(), new Double(((double) pos) / size));

        final IlvContinuousColorDistribution distribution =
            createContinuousDistribution(model, new Evaluator() {
                    public double evaluate(Object line) {
                        Object value = model.getValueAt(line, columnIndex);
                        Double position = (Double) positions.get(value);
                        return (position == null) ? 0 : position.doubleValue();
                    }
                }, 0, 1);

        return new IlvEnumeratedColorDistribution() {
            public Collection allValues() {
                return collection;
            }

            public double normalize(Object value) {
                Double position = (Double) positions.get(value);
                return (position == null) ? 0 : position.doubleValue();
            }

            public Color getFillColor(Object value) {
                Double position = (Double) positions.get(value);
                return
                    distribution.getFillColor((position == null) ? 0 :
                                              position.doubleValue());
            }
        };
    }


    /**
     * Interface for a value evaluator for a given line.
     */
    public interface Evaluator {
        /**
         * Returns the value associated to the given symbol (line).
         * @param line The symbol/line for which we need the value
         */
        public double evaluate(Object line);
    }
}
