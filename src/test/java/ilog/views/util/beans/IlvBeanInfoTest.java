/*
 * Checks the chart's BeanInfo classes against what java.beans.Introspector reports, and the
 * IlvBeanInfo rules for building a descriptor. The first test creates each class listed in
 * BEAN_INFOS, takes the bean class it describes, and requires each declared property to appear in
 * the Introspector's result with the same display name, descriptor class and editor class. A
 * property with an editor must also pass assertRoundTrip, which reads values from beans made by
 * sample. The other tests read values through the introspected read methods, call an indexed write
 * method, and call createPropertyDescriptor directly.
 */
package ilog.views.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvGrid;
import ilog.views.chart.IlvLocalZoomAxisTransformer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.IlvStyleBeanInfo;
import ilog.views.chart.data.IlvDefaultDataSet;
import ilog.views.chart.data.IlvDefaultDataSetBeanInfo;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.DataSetContentsEvent;
import ilog.views.chart.event.DataSetListener;
import ilog.views.chart.event.DataSetPropertyEvent;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.styling.IlvDataPointStyle;
import ilog.views.chart.styling.IlvDataSetStyle;
import ilog.views.chart.util.IlvHandlesSelectionStyle;

import java.awt.Color;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;

class IlvBeanInfoTest {

    /** The BeanInfo classes in the build: a BeanInfo brought in is added here. */
    static final String[] BEAN_INFOS = {
        "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo",
        "ilog.views.chart.IlvChartOwnedDrawableBeanInfo",
        "ilog.views.chart.IlvChartDecorationBeanInfo",
        "ilog.views.chart.IlvChartInteractorBeanInfo",
        "ilog.views.chart.IlvGridBeanInfo",
        "ilog.views.chart.IlvLocalZoomAxisTransformerBeanInfo",
        "ilog.views.chart.util.IlvHandlesSelectionStyleBeanInfo",
        "ilog.views.chart.renderer.IlvAreaChartRendererBeanInfo",
        "ilog.views.chart.renderer.IlvSimpleChartRendererBeanInfo",
        "ilog.views.chart.renderer.IlvSimpleCompositeChartRendererBeanInfo",
        "ilog.views.chart.renderer.IlvSingleChartRendererBeanInfo",
        "ilog.views.chart.graphic.IlvThresholdIndicatorBeanInfo",
        "ilog.views.chart.interactor.IlvChartDataInteractorBeanInfo",
        "ilog.views.chart.styling.IlvDataPointStyleBeanInfo",
        "ilog.views.chart.styling.IlvDataObjectStyleBeanInfo",
        "ilog.views.chart.styling.IlvDataModelStyleBeanInfo",
        "ilog.views.chart.styling.IlvDataSetStyleBeanInfo",
        "ilog.views.chart.IlvStyleBeanInfo",
        "ilog.views.chart.data.IlvDefaultDataSetBeanInfo",
    };

    /** The beans whose values the editors without tags convert, for the beans with no default constructor. */
    private static Object sample(Class beanClass) throws Exception {
        // A grid comes from a new chart's x grid rather than from a constructor.
        if (beanClass == IlvGrid.class)
            return new IlvChart().getXGrid();
        if (beanClass == IlvLocalZoomAxisTransformer.class)
            return new IlvLocalZoomAxisTransformer(2, 4.5, 3, false);
        if (beanClass == IlvThresholdIndicator.class) {
            IlvThresholdIndicator threshold = new IlvThresholdIndicator(0, 1, "t", new String[] { "v" });
            // The series include a comma, a backslash and an empty name, so the text round trip
            // must keep such names intact.
            threshold.setSeries(new String[] { "Sales, 2004", "a\\b", "" });
            return threshold;
        }
        if (beanClass == IlvDataSetStyle.class)
            return new IlvDataSetStyle(null, null);
        // Any IlvDataPointStyle subclass gets a plain IlvDataPointStyle, not an instance of its
        // own class, with a dash array that holds a fraction.
        if (IlvDataPointStyle.class.isAssignableFrom(beanClass)) {
            IlvDataPointStyle style = new IlvDataPointStyle(null, null);
            style.setLineStyle(new float[] { 4, 2.5f });
            return style;
        }
        // All other bean classes must have a no-argument constructor; a reflection error is thrown
        // and fails the test.
        return beanClass.getDeclaredConstructor().newInstance();
    }

    @Test
    void introspectorListsTheDeclaredProperties() throws Exception {
        for (String name : BEAN_INFOS) {
            // A name that is not on the class path throws ClassNotFoundException and stops the
            // test.
            BeanInfo declared = (BeanInfo) Class.forName(name).getDeclaredConstructor().newInstance();
            Class beanClass = declared.getBeanDescriptor().getBeanClass();
            Map<String, PropertyDescriptor> listed = new HashMap<>();
            // Introspector.getBeanInfo finds a BeanInfo named after the bean class and merges it
            // with reflection over the class and its superclasses. The map keys that merged result
            // by property name.
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors())
                listed.put(pd.getName(), pd);
            for (PropertyDescriptor pd : declared.getPropertyDescriptors()) {
                PropertyDescriptor found = listed.get(pd.getName());
                assertNotNull(found, name + ": " + pd.getName());
                assertEquals(pd.getDisplayName(), found.getDisplayName(), name + ": " + pd.getName());
                // Matching descriptor classes means an indexed property must still be an
                // IndexedPropertyDescriptor after the merge.
                assertEquals(pd.getClass(), found.getClass(), name + ": " + pd.getName());
                assertEquals(pd.getPropertyEditorClass(), found.getPropertyEditorClass());
                // Only properties with an editor class have their values converted to text.
                if (found.getPropertyEditorClass() != null)
                    assertRoundTrip(beanClass, found);
            }
        }
    }

    /** Reads the declared properties of a bean through the Introspector's read methods. */
    private static Map<String, Object> read(Object bean, BeanInfo declared) throws Exception {
        Map<String, PropertyDescriptor> listed = new HashMap<>();
        // Every declared property must be in this list and have a read method, or the lookup or
        // the invoke below throws.
        for (PropertyDescriptor pd : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
            listed.put(pd.getName(), pd);
        Map<String, Object> values = new HashMap<>();
        for (PropertyDescriptor pd : declared.getPropertyDescriptors())
            values.put(pd.getName(), listed.get(pd.getName()).getReadMethod().invoke(bean));
        return values;
    }

    @Test
    void dataSetAndStylePropertiesReadBack() throws Exception {
        // With 1 as the second argument, the set reports usingXValues true and x values 1, 2, 3;
        // with 0, as below, it reports false.
        IlvDefaultDataSource source = new IlvDefaultDataSource(new double[][] { { 3, 4, 5 } }, 1,
                                                               new String[] { "Sales" }, null);
        IlvDefaultDataSet set = (IlvDefaultDataSet) source.getDataSet(0);
        set.setDataLabels(new String[] { "a", "b", "c" });
        IlvDefaultDataSetBeanInfo info = new IlvDefaultDataSetBeanInfo();
        Map<String, Object> values = read(set, info);
        assertEquals(Boolean.TRUE, values.get("usingXValues"));
        assertArrayEquals(new double[] { 1, 2, 3 }, (double[]) values.get("x"));
        assertArrayEquals(new double[] { 3, 4, 5 }, (double[]) values.get("y"));
        assertArrayEquals(new String[] { "a", "b", "c" }, (String[]) values.get("label"));
        assertEquals(Boolean.FALSE, read(new IlvDefaultDataSource(new double[][] { { 3 } }, 0, null, null)
                                         .getDataSet(0), info).get("usingXValues"));

        List<DataSetContentsEvent> events = new ArrayList<>();
        set.addDataSetListener(new DataSetListener() {
            public void dataSetContentsChanged(DataSetContentsEvent event) { events.add(event); }
            public void dataSetPropertyChanged(DataSetPropertyEvent event) { }
        });
        for (PropertyDescriptor pd : Introspector.getBeanInfo(IlvDefaultDataSet.class).getPropertyDescriptors()) {
            if (pd.getName().equals("x"))
                ((IndexedPropertyDescriptor) pd).getIndexedWriteMethod().invoke(set, 1, 7.5);
        }
        assertEquals(7.5, set.getXData(1));
        // The last contents event has type 2 and starts at index 1, the index that was written.
        assertEquals(2, events.get(events.size() - 1).getType());
        assertEquals(1, events.get(events.size() - 1).getFirstIdx());

        // The outline style of a new handles selection style serves as a sample whose paints and
        // flags are read back.
        IlvStyle style = new IlvHandlesSelectionStyle().getOutlineStyle();
        values = read(style, new IlvStyleBeanInfo());
        assertEquals(Boolean.TRUE, values.get("absolutePaint"));
        assertEquals(Boolean.TRUE, values.get("strokeOn"));
        assertEquals(Boolean.FALSE, values.get("fillOn"));
        assertEquals(Color.red, values.get("strokePaint"));
        assertNull(values.get("fillPaint"));
        // The read method returns the style's own stroke object, not an equal copy.
        assertSame(style.getStroke(), values.get("stroke"));
    }

    /** The editor converts each of its tags, or else the property's value on a sample bean, to text and back. */
    private static void assertRoundTrip(Class beanClass, PropertyDescriptor pd) throws Exception {
        // With a null bean, createPropertyEditor builds the editor with its no-argument
        // constructor and returns null if there is no editor class.
        PropertyEditor editor = pd.createPropertyEditor(null);
        assertNotNull(editor, pd.getName());
        // An editor with tags is checked only on its tags, and no bean value is read.
        if (editor.getTags() != null) {
            for (String tag : editor.getTags()) {
                editor.setAsText(tag);
                assertEquals(tag, editor.getAsText(), pd.getName());
            }
            return;
        }
        Object value = pd.getReadMethod().invoke(sample(beanClass));
        editor.setValue(value);
        String text = editor.getAsText();
        editor.setAsText(text);
        // deepEquals compares arrays element by element, so float, double and String array values
        // pass when their contents match.
        assertTrue(Objects.deepEquals(value, editor.getValue()), pd.getName() + ": " + text);
    }

    @Test
    void descriptorRules() throws Exception {
        PropertyDescriptor dataSet = null;
        for (PropertyDescriptor pd : Introspector.getBeanInfo(IlvDefaultDataSource.class).getPropertyDescriptors()) {
            if (pd.getName().equals("dataSet"))
                dataSet = pd;
        }
        // the declared indexed property replaces the one the superclass gets by reflection
        assertEquals("data set", dataSet.getDisplayName());
        // The indexed read method must be getDataSetAtPosition, which naming rules alone would not
        // find.
        assertEquals("getDataSetAtPosition", ((IndexedPropertyDescriptor) dataSet).getIndexedReadMethod().getName());

        IlvBeanInfo info = new IlvBeanInfo();
        // a getter alone makes a read-only property; a missing bundle keeps the plain name
        PropertyDescriptor count = info.createPropertyDescriptor(IlvDefaultDataSource.class, "dataSetCount",
                                                                 new Object[] { "resourceBundle", "no.Such" });
        assertEquals("getDataSetCount", count.getReadMethod().getName());
        assertNull(count.getWriteMethod());
        assertEquals("dataSetCount", count.getDisplayName());
        // the bundle entry named after the property wins over the given display name
        count = info.createPropertyDescriptor(IlvDefaultDataSource.class, "dataSetCount",
                                              new Object[] { "displayName", "count",
                                                             "resourceBundle", "ilog.views.util.beans.IlvBeanInfoTest" });
        assertEquals("number of data sets", count.getDisplayName());
        // Asking for a property named color on IlvDefaultDataSource throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                     () -> info.createPropertyDescriptor(IlvDefaultDataSource.class, "color", new Object[0]));
        // a setter with a result is no write method: the property is read-only
        assertNull(info.createPropertyDescriptor(IlvLocalZoomAxisTransformer.class, "zoomFactor",
                                                 new Object[0]).getWriteMethod());
    }
}
