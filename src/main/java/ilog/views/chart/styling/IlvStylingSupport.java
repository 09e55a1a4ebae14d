/*
 * Attaches CSS styling to a chart. The constructor registers the instance as a chart client
 * property, where the static get finds it later. customizeChart builds a CSS model through the
 * overridable createCSSModel and runs it, and customizeBeans applies matching declarations to
 * child beans. Transient state (data set styles, bean state cache, styling flag) is rebuilt by
 * initialize, both at construction and after deserialization.
 */
package ilog.views.chart.styling;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.util.css.IlvApplicableDeclarationCollection;
import ilog.views.util.css.IlvBeanUtil;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.css.IlvMapBasedApplicableDeclarationCollection;
import ilog.views.util.css.model.IlvAbstractCSSModel;
import ilog.views.util.css.model.IlvBeanStateCache;
import ilog.views.util.css.model.IlvBeansInterpretation;
import ilog.views.util.cssbeans.IlvApplicableDeclarationsStatus;
import ilog.views.util.styling.IlvStylingException;
import ilog.views.util.styling.IlvSymbolStyle;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IlvStylingSupport extends IlvBeansInterpretation implements Serializable {

    /**
     * Client property key under which the constructor registers this instance on the chart and
     * under which get looks it up.
     */
    private static final String STYLING_KEY = "_IlvStyling_";
    private transient IlvBeanStateCache stateCache;
    private IlvChart chart;
    /**
     * Per data set styles keyed by data set; transient, so deserialization yields a fresh empty
     * map from initialize.
     */
    private transient Map<IlvDataSet, IlvDataSetStyle> dataSetStyles;
    private transient boolean styling;
    /**
     * Package-private so that IlvDataSetStyle can hand it to its CSS model as the fallback source
     * of parameter values; it is transient and not reset by initialize, so it is null after
     * deserialization.
     */
    transient IlvSymbolStyle parentSymbolStyle;

    public IlvStylingSupport(IlvChart chart) {
        if (chart == null) {
            throw new IllegalArgumentException("Null chart");
        }
        this.chart = chart;
        try {
            // A styling exception here is only logged at debug level, so construction still
            // completes.
            this.setStyleSheets(null);
        } catch (IlvStylingException e) {
            Logger l = LoggerFactory.getLogger(IlvStylingSupport.class);
            l.debug(e.getLocalizedMessage(), e);
        }
        chart.putClientProperty(STYLING_KEY, this);
        initialize();
    }

    public final IlvChart getChart() {
        return this.chart;
    }

    public JComponent getChartBean() {
        return (JComponent)this.getChart();
    }

    /**
     * Returns the parent symbol style.
     */
    public IlvSymbolStyle getParentSymbolStyle() {
        return this.parentSymbolStyle;
    }
    /**
     * Sets the parent symbol style.
     */
    public void setParentSymbolStyle(IlvSymbolStyle symbolStyle) {
        this.parentSymbolStyle = symbolStyle;
    }

    /**
     * Sets the beans values in a style context.
     * 
     * @param cssModel the CSS model used to define the context
     * @param parentType the context element type 
     * @param parentClasses the context element classes
     * @param children the child beans
     * @param ids the identifiers passed to the declaration lookup
     */
    public void customizeBeans(IlvCSSModel cssModel, Object parentType, Object parentClasses, Object[] children, String[] ids) {
        // Nothing is applied without a CSS engine or without children.
        if (this.getCSSengine()==null) return;
        if (children == null || children.length == 0) return;
        IlvApplicableDeclarationCollection dcol = this.getDeclarations(cssModel, parentType, parentClasses, ids);
        // The collection is rewound and probed once; if it yields no declaration at all, no child
        // is touched.
        dcol.reset();
        if (!dcol.next()) { // no declaration found
            return;
        }
        int count = children.length;
        IlvMapBasedApplicableDeclarationCollection[] decls = new IlvMapBasedApplicableDeclarationCollection[count];
        // All children are filtered first, then declarations are applied per child; a child whose
        // bean class matches none of the declared property names is skipped.
        for (int i = 0; i < count; i++) {
            IlvMapBasedApplicableDeclarationCollection filteredDecls = collectMatchingDeclarations(dcol, children[i]);
            decls[i] = filteredDecls;
        }
        for (int i = 0; i < count; i++) {
            IlvMapBasedApplicableDeclarationCollection declsForProperty = decls[i];
            if (declsForProperty.size() > 0) {
                this.applyDeclarations(cssModel, parentClasses, children[i], declsForProperty, new IlvApplicableDeclarationsStatus(), null);
            }
        }
    }
    
    private IlvMapBasedApplicableDeclarationCollection collectMatchingDeclarations(IlvApplicableDeclarationCollection dcol, Object bean) {
        Map pdescriptors = IlvBeanUtil.getPropertyDescriptors(bean.getClass());
        // The capacity lets the map hold one entry per bean property without growing: for 12
        // properties it is 12*4/3+1 = 17, and 17*0.75 = 12.75 exceeds 12.
        IlvMapBasedApplicableDeclarationCollection filteredDecls = new IlvMapBasedApplicableDeclarationCollection(pdescriptors.size()*4/3 + 1, 0.75f);
        dcol.reset();
        while (dcol.next()) {
            String pname = dcol.getPropertyName();
            if (pdescriptors.containsKey(pname)) {
                filteredDecls.put(pname, dcol.getDeclarationValue());
            }
        }
        return filteredDecls;
    }
    
    public void customizeChart() {
        try {
            IlvAbstractCSSModel cssModel = this.createCSSModel();
            // Exceptions from creating or running the model are printed rather than thrown to the
            // caller.
            cssModel.customize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected IlvChartCSSModel createCSSModel() {
        return new IlvChartCSSModel(this);
    }

    public final boolean hasStyles() {
        return this.getStyleSheets() != null;
    }

    public final boolean isStyling() {
        return this.styling;
    }

    public final void setStyling(boolean value) {
        this.styling = value;
    }

    public final boolean isLogging(Object bean) {
        // A bean counts as logged while it is in the state cache; setLogging adds it to the cache
        // or removes it.
        return this.stateCache.contains(bean);
    }

    public void setLogging(Object bean, boolean value) {
        if (value) {
            this.stateCache.add(bean);
        } else {
            this.stateCache.remove(bean);
        }
    }

    public boolean restoreBeanState(Object bean) {
        return this.stateCache.restore(bean, true);
    }

    public static IlvStylingSupport get(JComponent chart) {
        // Returns null for a null component or for one on which no styling support was registered.
        return (IlvStylingSupport)((chart == null) ? null : chart.getClientProperty(STYLING_KEY));
    }

    public IlvDataSetStyle createDataSetStyle(IlvDataSet ds, IlvChartRenderer renderer) {
        return new IlvDataSetStyle(ds, renderer, this);
    }
    
    public IlvDataSetStyle getDataSetStyle(IlvDataSet ds) {
        return this.dataSetStyles.get(ds);
    }

    public void setDataSetStyle(IlvDataSet ds, IlvDataSetStyle style) {
        // A null style removes the data set's entry, so getDataSetStyle then returns null for it.
        if (style == null) {
            this.dataSetStyles.remove(ds);
        } else {
            this.dataSetStyles.put(ds, style);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject does not restore transient fields, so the cache, style map and flag
        // are recreated here; the chart field itself is serialized.
        this.initialize();
    }

    private void initialize() {
        this.stateCache = new IlvBeanStateCache();
        this.stateCache.register(this);
        this.dataSetStyles = new HashMap<IlvDataSet, IlvDataSetStyle>(5);
        this.styling = false;
    }

    /**
     * Lets a chart carry an object that creates styling support, stored and fetched under its own
     * client property key; get returns null when none was set.
     */
    public abstract static class Factory {

        private static final String FACTORY_KEY = "_IlvStylingFactory_";

        public abstract IlvStylingSupport createStylingSupport(IlvChart chart);


        public static void set(Factory factory, IlvChart chart) {
            chart.putClientProperty(FACTORY_KEY, factory);
        }

        public static Factory get(IlvChart chart) {
            return (Factory)chart.getClientProperty(FACTORY_KEY);
        }
    }
}
