package ilog.views.chart.renderer;

import ilog.views.chart.datax.tree.list.IlvTreeListModel;

import java.awt.Color;

/**
 * An abstract class for the color schemes that only assumes that the colored objects have a color.
 */
public abstract class IlvSimpleValueColorScheme
extends IlvMinMaxNormalizedValueColorScheme {

	/**
	 * Computes the fill color for the specified value.
	 * @param value The value to map to a color.
	 * @return The color for the specified value.
	 */
	public abstract Color getFillColor(double value);

	/**
	 * Creates a continuous color distribution that uses a linear normalizer
	 * between the given bounds.
	 */
	@Override
	public IlvContinuousColorDistribution createContinuousDistribution(IlvTreeListModel model, IlvNormalizedValueColorScheme.Evaluator evaluator, IlvValueNormalizer normalizer, double min, double max) {
		return IlvColorScheme.createContinuousColorDistribution(this, IlvMinMaxNormalizedValueColorScheme.createLinearNormalizer(normalizer, min, max));
	}

	protected IlvSimpleValueColorScheme() {}
}
