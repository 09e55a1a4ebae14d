package ilog.views.chart.renderer;

import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;

/**
 * Base class for composite renderers that create child renderers based the data
 * sets they contain.
 * <p>
 * The {@link #createChild(ilog.views.chart.data.IlvDataSet)} method is called
 * when a data set is added to the renderer, and is expected to return a new
 * instance of a child renderer that will be created to draw this data set.
 * <p>
 * Child renderers are removed once the data sets they display have been
 * removed from this renderer and they are no longer viewable. No call to
 * {@link #createChild(ilog.views.chart.data.IlvDataSet)} is done while a
 * "multiple data sets removed" event is processed.
 */
public abstract class IlvSimpleCompositeChartRenderer
		extends IlvCompositeChartRenderer {

	/**
	 * {@inheritDoc}
	 * <p>
	 * When a data set is added to this renderer through the standard API, the
	 * implementation will call {@link #createChild(ilog.views.chart.data.IlvDataSet)}
	 * and add the returned child renderer to the children of this renderer.
	 * Processing stops at the first data set for which no child is created.
	 */
	@Override
	protected void dataSetsAdded(int fromDataSetIndex, int toDataSetIndex,
			IlvDataSet[] dataSets) {
		startRendererChanges();
		try {
			for (int ds = fromDataSetIndex; ds <= toDataSetIndex; ds++) {
				IlvDataSet dataSet = getDataSource().getDataSet(ds);
				IlvChartRenderer renderer = createChild(dataSet);
				if (renderer == null) {
					break;
				}
				renderer.getDataSource().addDataSet(
						renderer.getDataSource().getDataSetCount(), dataSet);
				addChild(ds, renderer);
			}
		} finally {
			endRendererChanges();
		}
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * When a data set is removed from this renderer through the standard API,
	 * the implementation clears it from the child renderer that displays it
	 * and removes that child once it is no longer viewable.
	 */
	@Override
	protected void dataSetsRemoved(int fromDataSetIndex, int toDataSetIndex,
			IlvDataSet[] dataSets) {
		startRendererChanges();
		boolean childRemoved = false;
		try {
			for (int ds = fromDataSetIndex; ds <= toDataSetIndex; ds++) {
				IlvDataSet dataSet = dataSets[ds];
				IlvChartRenderer renderer = getChild(dataSet);
				if (renderer == null) {
					continue;
				}
				int idx = renderer.getDataSetIndex(dataSet);
				if (idx == -1) {
					continue;
				}
				renderer.getDataSource().setDataSet(idx, null);
				if (!renderer.isViewable()) {
					childRemoved = true;
					removeChild(renderer);
				}
			}
			if (childRemoved) {
				updateChildren();
			}
		} finally {
			endRendererChanges();
		}
	}
}
