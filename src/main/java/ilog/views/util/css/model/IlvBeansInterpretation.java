package ilog.views.util.css.model;

import ilog.views.util.beans.IlvConvertForSetters;
import ilog.views.util.beans.editor.IlvPaintPropertyEditor;
import ilog.views.util.css.IlvApplicableDeclarationCollection;
import ilog.views.util.css.IlvBeanUtil;
import ilog.views.util.css.IlvCSSEngine;
import ilog.views.util.css.IlvCSSModel;
import ilog.views.util.cssbeans.IlvApplicableDeclarationsStatus;
import ilog.views.util.styling.IlvStylingException;

import java.awt.Color;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Styles beans with CSS: finds the declarations that apply to an element of
 * a CSS model and sets them on a bean, each value converted to the type of
 * the bean property of that name and set through its setter.
 */
public class IlvBeansInterpretation implements Serializable {

    private static final Logger LOG = LoggerFactory.getLogger(IlvBeansInterpretation.class);
    private static final IlvConvertForSetters CONVERTER = new IlvConvertForSetters();

    private String[] styleSheets;
    private IlvCSSEngine engine;
    /** The cache that records the values the styling replaces, set by {@link IlvBeanStateCache#register}. */
    transient IlvBeanStateCache stateCache;

    /**
     * Sets the style sheets. Each is the text of a sheet if it holds a
     * <code>{</code>, else the URL or file name of a sheet to read.
     * <code>null</code> sets no style sheets: nothing is styled.
     * @throws IlvStylingException if a sheet cannot be read or has a syntax
     *         error; the style sheets are then left as they were.
     */
    public void setStyleSheets(String[] sheets) throws IlvStylingException {
        if (sheets == null) {
            engine = null;
            styleSheets = null;
            return;
        }
        String[] texts = new String[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            texts[i] = (sheets[i].indexOf('{') >= 0) ? sheets[i] : read(sheets[i]);
        }
        engine = new IlvCSSEngine(texts);
        styleSheets = sheets.clone();
    }

    private static String read(String location) throws IlvStylingException {
        try {
            URL url;
            try {
                url = new URL(location);
            } catch (MalformedURLException e) {
                url = new File(location).toURI().toURL();
            }
            try (InputStream in = url.openStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IlvStylingException("cannot read the style sheet " + location, e);
        }
    }

    /** Returns the style sheets, or <code>null</code>. */
    public String[] getStyleSheets() {
        return (styleSheets == null) ? null : styleSheets.clone();
    }

    /** Returns the engine of the style sheets, or <code>null</code> when there are none. */
    public IlvCSSEngine getCSSengine() {
        return engine;
    }

    /**
     * Returns the declarations that apply to an element, the winning one for
     * each property.
     * @param model The model of the element.
     * @param element The element.
     * @param classes CSS classes the element has besides those of the model
     *        (separated by white space in its string form), or <code>null</code>.
     * @param ids IDs the element matches besides that of the model, or <code>null</code>.
     * @return The declarations, or <code>null</code> when no style sheets are set.
     */
    public IlvApplicableDeclarationCollection getDeclarations(IlvCSSModel model, Object element,
                                                              Object classes, String[] ids) {
        if (engine == null) {
            return null;
        }
        return engine.getDeclarations(model, element, (classes == null) ? null : classes.toString(), ids);
    }

    /**
     * Sets declarations on a bean, but those whose property the status tells
     * set already. A declaration whose property the bean lacks, or whose value
     * does not convert to the property type, is ignored (and logged). The
     * values replaced on a bean that the state cache logs are recorded first.
     * @param model The model of the element the declarations apply to.
     * @param classes The CSS classes given with that element, or <code>null</code>.
     * @param bean The bean.
     * @param declarations The declarations, or <code>null</code> to set none.
     * @param status The properties set so far, to which this adds.
     * @param element The element, or <code>null</code>; with the model and the
     *        classes, it names the element in the log.
     */
    public void applyDeclarations(IlvCSSModel model, Object classes, Object bean,
                                  IlvApplicableDeclarationCollection declarations,
                                  IlvApplicableDeclarationsStatus status, Object element) {
        if (declarations == null) {
            return;
        }
        Map<String, PropertyDescriptor> descriptors = IlvBeanUtil.getPropertyDescriptors(bean.getClass());
        declarations.reset();
        while (declarations.next()) {
            String name = declarations.getPropertyName();
            if (status.isApplied(name)) {
                continue;
            }
            PropertyDescriptor pd = descriptors.get(name);
            Method setter = (pd == null) ? null : pd.getWriteMethod();
            if (setter == null) {
                LOG.debug("{}: {} has no property {}", describe(model, element, classes), bean, name);
                continue;
            }
            String value = declarations.getDeclarationValue();
            try {
                Object converted = convert(value, pd.getPropertyType(), bean, name);
                if (stateCache != null) {
                    stateCache.record(bean, pd);
                }
                setter.invoke(bean, converted);
                status.setApplied(name);
            } catch (Exception e) {
                LOG.warn("{}: cannot set {} to \"{}\": {}", describe(model, element, classes), name, value, e.toString());
            }
        }
    }

    private static String describe(IlvCSSModel model, Object element, Object classes) {
        if (element == null) {
            return "?";
        }
        String id = model.getID(element);
        return model.getType(element) + ((id == null) ? "" : "#" + id)
            + ((classes == null) ? "" : "." + classes.toString().trim().replaceAll("\\s+", "."));
    }

    /**
     * Converts a declaration value: a color by the name of a constant of
     * {@link Color} or in the forms of {@link IlvPaintPropertyEditor}, any
     * other value through {@link IlvConvertForSetters}.
     */
    private static Object convert(String value, Class<?> type, Object bean, String name) throws Exception {
        if (type != Object.class && type.isAssignableFrom(Color.class)) {
            try {
                Field field = Color.class.getField(value.toUpperCase(Locale.ROOT));
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == Color.class) {
                    return field.get(null);
                }
            } catch (NoSuchFieldException e) {
                // not a color name
            }
            IlvPaintPropertyEditor editor = new IlvPaintPropertyEditor();
            editor.setAsText(value);
            return editor.getValue();
        }
        return CONVERTER.convert(value, type, bean, name);
    }
}
