/*
 * Builds a tree of CSS nodes over a chart so that style sheets can select and customize its parts.
 * The constructor stores the styling support before calling initialize(), which reaches the chart
 * through that field. The root "chart" node wraps the chart bean and holds the chartArea,
 * chart3DView and chartLegend nodes plus one chartRenderer node per renderer. The chartArea node
 * holds a scale node and a grid node for the X axis and for each Y axis. Value lookups fall back
 * to the styling support's parentSymbolStyle when the CSS nodes yield nothing.
 */
package ilog.views.chart.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvScale;
import ilog.views.util.css.model.IlvAbstractCSSNode;
import ilog.views.util.css.model.IlvCSSNode;
import ilog.views.util.css.model.IlvDefaultCSSModel;
import ilog.views.util.css.model.IlvDefaultCSSNode;
import ilog.views.util.styling.IlvSymbolStyle;

import java.awt.Component;
import java.awt.ComponentOrientation;

import javax.swing.JComponent;

public class IlvChartCSSModel extends IlvDefaultCSSModel
{
    private IlvStylingSupport stylingSupport;

    public IlvChartCSSModel(IlvStylingSupport stylingSupport)
    {
        // This must be assigned before initialize(), because getChart() and getChartBean() read it
        // while the tree is built.
        this.stylingSupport = stylingSupport;
        initialize();
        setBeansInterpreter(this.stylingSupport);
    }

    protected IlvStylingSupport getStylingSupport()
    {
        return stylingSupport;
    }

    protected final IlvChart getChart()
    {
        return getStylingSupport().getChart();
    }

    protected final JComponent getChartBean()
    {
        return getStylingSupport().getChartBean();
    }

    /**
     * Renderer and Y axis counts are read once here, so renderers or axes added later get no node
     * until a new model is built. Most nodes still resolve their beans lazily when styles are
     * applied.
     */
    protected void initialize()
    {
        IlvChart chart = getChart();
        IlvDefaultCSSNode.ComponentProxy chartProxy = createChartProxy();

        IlvDefaultCSSNode chartNode =
            new IlvDefaultCSSNode(chartProxy.getComponent(),
                                  "chart",
                                  "chart",
                                  chartProxy);
        setRoot(chartNode);

        // "chartArea" node.
        IlvChart.Area chartArea = chart.getChartArea();
        // The chart area object serves as the bean, while the chart proxy added below supplies the
        // component.
        IlvDefaultCSSNode chartAreaNode =
            new IlvDefaultCSSNode(chartArea, "chartArea", "chartArea", chartArea);
        // Sets chart as the component.
        chartAreaNode.addComponent(chartProxy);

        chartNode.addChild(chartAreaNode);

        // "chart3DView" node.
        IlvDefaultCSSNode.BeanProxy view3DProxy =
            new IlvDefaultCSSNode.BeanProxy()
            {
                // The 3D view is looked up on each call, so the node follows whatever view the
                // chart holds when styling runs, possibly null.
                public Object getBean()
                {
                    return getChart().get3DView();
                }
            };
        chartNode.addChild(new IlvDefaultCSSNode(view3DProxy, "chart3DView",
                                                 "chart3DView", chartProxy));

        // "chartLegend" node.
        class LegendProxy
            implements IlvDefaultCSSNode.BeanProxy,
                       IlvDefaultCSSNode.ComponentProxy
        {
            /**
             * The legend is both bean and component, and getBean delegates to getComponent so the
             * two always agree on the legend currently installed.
             */
            public Object getBean() { return getComponent(); }

            public JComponent getComponent()
            {
                return getChart().getLegend();
            }

        };
        LegendProxy legendProxy = new LegendProxy();
        IlvDefaultCSSNode
            legendNode = new IlvDefaultCSSNode(legendProxy,
                                               "chartLegend",
                                               "chartLegend",
                                               legendProxy);
        // Sets chart as the component.
        legendNode.addComponent(chartProxy);
        chartNode.addChild(legendNode);

        // "chartRenderer" nodes.
        int rendererCount = chart.getRendererCount();
        // Indexes run from 0 to rendererCount - 1; with two renderers, the nodes carry "index"
        // values 0 and 1.
        for (int i = 0; i < rendererCount; i++)
        {
            RendererNode n = new RendererNode(i);
            chartNode.addChild(n);
        }

        // "chartScale" and "chartGrid" nodes.
        int axisCount = chart.getYAxisCount();
        // The loop starts at -1 so the X axis comes first. With two Y axes it adds the pairs
        // xScale/xGrid, yScale/yGrid and yScale1/yGrid1, all under chartArea.
        for (int i = -1; i < axisCount; i++)
        {
            chartAreaNode.addChild(createScaleNode(i));
            chartAreaNode.addChild(createGridNode(i));
        }
    }

    /**
     * Each call wraps the chart bean in a new proxy, and every ChartCSSNode gets its own proxy
     * through this method.
     */
    protected final IlvDefaultCSSNode.ComponentProxy createChartProxy()
    {
        return new IlvDefaultCSSNode.BasicComponentProxy(getChartBean());
    }

    /**
     * This is an overridable hook; axisIndex -1 stands for the X axis, and 0 and up for Y axes.
     */
    protected IlvCSSNode createScaleNode(int axisIndex)
    {
        return new ScaleNode(axisIndex);
    }

    protected IlvCSSNode createGridNode(int axisIndex)
    {
        return new GridNode(axisIndex);
    }

    @Override
    protected Object customizeImpl(Object bean,
                                   String[] componentNameParts,
                                   boolean update,
                                   boolean ignoreDynamicProperties)
    {
        // The update flag is always passed as false.
        return super.customizeImpl(bean,
                                   componentNameParts,
                                   false,
                                   ignoreDynamicProperties);
    }

    /**
     * The CSS model is consulted first, and only a null result falls through to the parent symbol
     * style. That style is read from the styling support on each call, so a change to it takes
     * effect on the next lookup.
     */
    public String getValue(Object node, String property)
    {
        String value = super.getValue(node, property);
        if(value!=null) return value;
        IlvSymbolStyle parentSymbolStyle = stylingSupport.parentSymbolStyle;
        if(parentSymbolStyle!=null) return parentSymbolStyle.getParameterValue(property);
        return null;
    }

    /**
     * This applies the same fallback order as getValue, but returns typed objects instead of
     * strings.
     */
    public Object getValueAsObject(Object node, String property)
    {
        Object value = super.getValueAsObject(node, property);
        if(value!=null) return value;
        IlvSymbolStyle parentSymbolStyle = stylingSupport.parentSymbolStyle;
        if(parentSymbolStyle!=null) return parentSymbolStyle.getParameterValueAsObject(property);
        return null;
    }

    /**
     * The node is ignored, so every node reports the chart's locale.
     */
    public ULocale getULocale(Object node)
    {
        return getChart().getULocale();
    }

    public ComponentOrientation getComponentOrientation(Object node)
    {
        // The chart is cast to an AWT Component, and its orientation applies to every node.
        return ((Component)getChart()).getComponentOrientation();
    }

    /**
     * The node has no id and the style type chartRenderer; its "index" value lets selectors match
     * a renderer by position.
     */
    private final class RendererNode extends ChartCSSNode
    {
        private int rendererIndex;

        RendererNode(int index)
        {
            super(null, "chartRenderer");
            setValue("index", new Integer(index));
            rendererIndex = index;
        }

        public Object getBean()
        {
            // The guard yields null instead of failing when the chart has fewer renderers than
            // when the tree was built.
            return (rendererIndex < getChart().getRendererCount()) ?
                getChart().getRenderer(rendererIndex) :
                null;
        }
    }

    private final class GridNode extends ChartCSSNode
    {
        private int axisIndex;

        // index==-1 means X axis.
        GridNode(int index)
        {
            // The id is derived from the index: -1 gives xGrid, 0 gives yGrid and 2 gives yGrid2.
            super(index == -1 ? "xGrid" :
                  index == 0 ? "yGrid" :
                  "yGrid"+index, "chartGrid");
            setValue("axisIndex", new Integer(index));
            axisIndex = index;
        }

        public Object getBean()
        {
            return axisIndex == -1 ?
                getChart().getXGrid() :
                getChart().getYGrid(axisIndex);
        }
    }

    private final class ScaleNode extends ChartCSSNode
    {
        private int axisIndex;

        // index==-1 means X axis.
        ScaleNode(int index)
        {
            super(index == -1 ? "xScale" :
                  index == 0 ? "yScale" :
                  "yScale" + index, "chartScale");
            setValue("axisIndex", new Integer(index));
            axisIndex = index;
            // The "axis" child resolves through the enclosing scale node's current bean and yields
            // null when that scale is absent.
            addChild(new IlvAbstractCSSNode(null, "axis")
                     {
                         public Object getBean()
                         {
                             IlvScale eScale = (IlvScale)ScaleNode.this.getBean();
                             return (eScale == null) ? null : eScale.getAxis();
                         }
                     });
        }

        public Object getBean()
        {
            return axisIndex == -1 ?
                getChart().getXScale() :
                getChart().getYScale(axisIndex);
        }
    }


    /**
     * This base class passes a null bean to the superclass and a fresh chart proxy as the
     * component, so each subclass must supply its bean through getBean().
     */
    private abstract class ChartCSSNode extends IlvDefaultCSSNode
    {
        public ChartCSSNode(String id, String styleType)
        {
            super(null, id, styleType, createChartProxy());
        }

        public abstract Object getBean();
    }
}
