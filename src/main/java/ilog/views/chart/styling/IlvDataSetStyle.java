package ilog.views.chart.styling;

import com.ibm.icu.util.ULocale;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSetPoint;
import ilog.views.chart.data.IlvDataSetProperty;
import ilog.views.util.IlvLocaleUtil;
import ilog.views.util.collections.internal.IlvIntToObjectHashMap;
import ilog.views.util.collections.internal.IlvIntToObjectMap;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.styling.IlvSymbolStyle;

import java.awt.Component;
import java.awt.ComponentOrientation;

/**
 * Defines the style to apply to a data set.
 * Individual data points of the data set can be given their own style,
 * see {@link #getPointStyles}.
 */
public class IlvDataSetStyle extends IlvDataPointStyle {
    
    // implementation of IlvCSSModel
    private DataSetPointCSSModel cssModel;
    
    public DataSetPointCSSModel getCSSModel() { return cssModel; }

    // values returned for undefined or NaN y values
    private static final Object nanValue = new Double(Double.NaN);
    private static final String nanString = String.valueOf(Double.NaN);
        
    public class DataSetPointCSSModel implements IlvCSSModel.Tree {
        
        private final IlvChart chart;
        private final IlvSymbolStyle symbolStyle;
        
        // the current data point, as the only child of the data set
        private Object[] dataPoints;
        
        public DataSetPointCSSModel(IlvChart chart, IlvSymbolStyle symbolStyle) {
            this.chart = chart;
        	this.symbolStyle = symbolStyle;
        }
        
        public void setDataPoint(IlvDataSetPoint p) {
            dataPoints = (p == null) ? null : new Object[] { p };
        }
        
        public String getType(Object obj) {
            String type;
            if (obj == _dataSet) {
                type = "series";
            } else {
                type = "point";
            }
            return type;
        }
        
        public String getID(Object obj) {
            String id = null;
            if (obj == _dataSet) {
                id = getDataSet().getName();
            }
            return id;
        }
        
        public String getCSSclasses(Object obj) {
            String classes = null;
            if (obj == _dataSet) {
                classes = IlvDataSetProperty.getCSSClasses(_dataSet);
            }
            return classes;
        }
        
        public Object getValueAsObject(Object obj, String pname) {
            if (obj == _dataSet) {
                if (pname == "name") {
                    return getDataSet().getName();
                } else if (pname == "index") {
                    return new Integer(indexOfDataSet());
                } else {
                    Object property = getDataSet().getProperty(pname);
                    if (property != null)
                        return property;
                }
            } else {
                if (pname == "x") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return new Double((getDataSet()).getXData(p.getIndex()));
                } else if (pname == "y") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    double value = getDataSet().getYData(p.getIndex());
                    Double undefValue = getDataSet().getUndefValue();
                    if ((undefValue != null && value == undefValue.doubleValue())
                        || Double.isNaN(value)) {
                        return nanValue;
                    } else {
                        return new Double(value);
                    }
                } else if (pname == "index") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return new Integer(p.getIndex());
                } else if (pname == "label") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return getDataSet().getDataLabel(p.getIndex());
                } else if (pname == "name") {
                    return getDataSet().getName();
                } else if (pname == "seriesName") {
                    return getDataSet().getName();
                } else if (pname == "seriesIndex") {
                    return new Integer(indexOfDataSet());
                } else {
                    Object property = getDataSet().getProperty(pname);
                    if (property != null)
                        return property;
                }
            }
            // fall back to the parent symbol style
            if (symbolStyle != null)
                return symbolStyle.getParameterValueAsObject(pname);
            return null;
        }
        
        public String getValue(Object obj, String pname) {
            if (obj == _dataSet) {
                if (pname == "name") {
                    return getDataSet().getName();
                } else if (pname == "index") {
                    return String.valueOf(indexOfDataSet());
                } else {
                    Object property = getDataSet().getProperty(pname);
                    if (property != null)
                        return property.toString();
                }
            } else {
                if (pname == "x") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return String.valueOf((getDataSet()).getXData(p.getIndex()));
                } else if (pname == "y") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    double value = getDataSet().getYData(p.getIndex());
                    Double undefValue = getDataSet().getUndefValue();
                    if ((undefValue != null && value == undefValue.doubleValue())
                        || Double.isNaN(value)) {
                        return nanString;
                    } else {
                        return String.valueOf(value);
                    }
                } else if (pname == "index") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return String.valueOf(p.getIndex());
                } else if (pname == "label") {
                    IlvDataSetPoint p = (IlvDataSetPoint)obj;
                    return getDataSet().getDataLabel(p.getIndex());
                } else if (pname == "name") {
                    return getDataSet().getName();
                } else if (pname == "seriesName") {
                    return getDataSet().getName();
                } else if (pname == "seriesIndex") {
                    return String.valueOf(indexOfDataSet());
                } else {
                    Object property = getDataSet().getProperty(pname);
                    if (property != null)
                        return property.toString();
                }
            }
            // fall back to the parent symbol style
            if (symbolStyle != null)
                return symbolStyle.getParameterValue(pname);
            return null;
        }
        
        public Object[] getChildrenAsArray(Object obj) {
            if (obj == _dataSet) {
                return dataPoints;
            }
            return null;
            
        }
        
        public ULocale getULocale(Object obj) {
            return (chart != null) ? chart.getULocale() : 
                                     IlvLocaleUtil.getCurrentULocale();
        }
        
        public ComponentOrientation getComponentOrientation(Object obj) {
            return (chart != null) ? 
                ((Component)chart).getComponentOrientation() : 
                ComponentOrientation.UNKNOWN;
        }
        
        public Object getParent(Object obj) {
            return (obj == _dataSet) ? null : _dataSet;
        }
    }
    
    private int renderingType = 5;
    
    /**
     * Returns the rendering type of the data set.
     * @return The rendering type of the data set.
     */
    public final int getRenderingType() {
        return renderingType;
    }

    /**
     * Sets the rendering type of the data set.
     * @param renderingType The rendering type of the data set.
     */
    public final void setRenderingType(int renderingType) {
        this.renderingType = renderingType;
    }
    
    // Labeling
    private int labeling = 2;
    
    /**
     * Returns the labeling mode of this data set style.
     * @return The labeling mode of this data set style. 
     */
    public final int getLabeling() {
        return labeling;
    }

    /**
     * Controls how labels are rendered on data points.
     * @param labeling the labeling mode
     */
    public void setLabeling(int labeling) {
        this.labeling = labeling;
    }

    //
    //  Data Label Layout
    //
    
    private int labelLayout = 1;

    /**
     * Returns the label layout.
     * @return The layout algorithm.
     */
    public final int getLabelLayout() {
        return labelLayout;
    }

    /**
     * Sets the data label layout for the data set style.
     * @param labelLayout The label layout.
     */
    public void setLabelLayout(int labelLayout) {
        this.labelLayout = labelLayout;
    }

    int indexOfDataSet() {
        if (_mainRenderer != null) {
            return _mainRenderer.getDataSource().getDataSetIndex(_dataSet);
        } else {
            return -1;
        }
    }

    public IlvDataSetStyle(IlvDataSet ds, IlvChartRenderer renderer) {
        this(ds, renderer, null, null);
    }
    
    public IlvDataSetStyle(IlvDataSet ds, IlvChartRenderer renderer, IlvStylingSupport css) {
        this(ds, renderer, css.getChart(), css.parentSymbolStyle);
    }
    
    public IlvDataSetStyle(IlvDataSet ds, IlvChartRenderer renderer, IlvChart chart, IlvSymbolStyle symbolStyle) {
        super(ds, renderer);
        this.cssModel = new DataSetPointCSSModel(chart, symbolStyle);
    }
    
    /**
     * Gets the style associated with a data set.
     * This method has the same behavior as 
     * {@link IlvStylingSupport#getDataSetStyle}.
     * @param c The chart
     * @param ds The data set.
     * @return A data set style.
     */
    public static IlvDataSetStyle get(IlvChart c, IlvDataSet ds) {
        IlvStylingSupport css = IlvStylingSupport.get(c);
        return (css == null) ? null : css.getDataSetStyle(ds);
    }
    
    /**
     * Associates a style with a data set.  This method has the same behavior
     * as {@link IlvStylingSupport#setDataSetStyle}.
     * @param c The chart
     * @param ds The data set.
     * @param dss The data set style to apply.
     */
    public static void set(IlvChart c, IlvDataSet ds, IlvDataSetStyle dss) {
        IlvStylingSupport css = IlvStylingSupport.get(c);
        if (css != null) {
            css.setDataSetStyle(ds, dss);
        }
    }
    
    /**
     * Stores the style of individual data points
     * of the data set, by index.
     */
    private IlvIntToObjectMap<IlvDataPointStyle> pointStyles = new IlvIntToObjectHashMap<IlvDataPointStyle>();

    /**
     * Returns the custom style for each data point
     * for this data set style.
     * @return The style for each data point.
     */
    public final IlvIntToObjectMap<IlvDataPointStyle> getPointStyles() {
        return pointStyles;
    }
    
    /**
     * Returns the style associated with a specific data point.
     * @param index Index of the data point
     * @return The style associated with the data point,
     * or null if the style has not been set
     */
    public final IlvDataPointStyle getPointStyle(int index) {
        return (pointStyles == null) ? null : pointStyles.get(index);
    }

    public final boolean holdsAnnotation() {
        if (getAnnotation() != null) return true;
        IlvIntToObjectMap<IlvDataPointStyle> anns = getPointStyles();
        return (anns != null && anns.size() > 0);
    }
}
