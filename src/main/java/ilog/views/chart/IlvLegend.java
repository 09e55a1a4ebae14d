package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * The legend of a chart: one item per data set drawn by the chart renderers,
 * followed by the items a caller adds.
 */
public class IlvLegend extends JComponent {

    private final IlvChart chart;

    IlvLegend(IlvChart chart) {
        this.chart = chart;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    }

    /** Replaces the items of the data sets by those of the current renderers. */
    void updateItems() {
        for (Component c : getComponents()) {
            if (c instanceof DataSetItem) {
                remove(c);
            }
        }
        int index = 0;
        for (int i = 0; i < chart.getRendererCount(); i++) {
            IlvChartRenderer renderer = chart.getRenderer(i);
            Iterator<IlvDataSet> it = renderer.getDataSource().getDataSetIterator();
            while (it.hasNext()) {
                add(new DataSetItem(renderer, it.next()), index++);
            }
        }
        revalidate();
        repaint();
    }

    private static final class DataSetItem extends IlvLegendItem {
        private final IlvChartRenderer renderer;
        private final IlvDataSet dataSet;

        DataSetItem(IlvChartRenderer renderer, IlvDataSet dataSet) {
            super(dataSet.getName() != null ? dataSet.getName() : "");
            this.renderer = renderer;
            this.dataSet = dataSet;
        }

        @Override
        public void drawSymbol(Graphics g, Rectangle r) {
            renderer.drawLegendSymbol(dataSet, g, r);
        }
    }
}
