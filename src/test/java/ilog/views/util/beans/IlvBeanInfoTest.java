package ilog.views.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvDefaultDataSource;

import java.beans.BeanInfo;
import java.beans.IndexedPropertyDescriptor;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.junit.jupiter.api.Test;

class IlvBeanInfoTest {

    /** The BeanInfo classes in the build: a BeanInfo brought in is added here. */
    static final String[] BEAN_INFOS = {
        "ilog.views.chart.data.IlvDefaultDataSourceBeanInfo",
    };

    @Test
    void introspectorListsTheDeclaredProperties() throws Exception {
        for (String name : BEAN_INFOS) {
            BeanInfo declared = (BeanInfo) Class.forName(name).getDeclaredConstructor().newInstance();
            Class beanClass = declared.getBeanDescriptor().getBeanClass();
            Map<String, PropertyDescriptor> listed = new HashMap<>();
            for (PropertyDescriptor pd : Introspector.getBeanInfo(beanClass).getPropertyDescriptors())
                listed.put(pd.getName(), pd);
            for (PropertyDescriptor pd : declared.getPropertyDescriptors()) {
                PropertyDescriptor found = listed.get(pd.getName());
                assertNotNull(found, name + ": " + pd.getName());
                assertEquals(pd.getDisplayName(), found.getDisplayName(), name + ": " + pd.getName());
                assertEquals(pd.getClass(), found.getClass(), name + ": " + pd.getName());
                assertEquals(pd.getPropertyEditorClass(), found.getPropertyEditorClass());
                if (found.getPropertyEditorClass() != null)
                    assertRoundTrip(beanClass, found);
            }
        }
    }

    /** The editor converts each of its tags, or else the property's value on a new bean, to text and back. */
    private static void assertRoundTrip(Class beanClass, PropertyDescriptor pd) throws Exception {
        PropertyEditor editor = pd.createPropertyEditor(null);
        assertNotNull(editor, pd.getName());
        if (editor.getTags() != null) {
            for (String tag : editor.getTags()) {
                editor.setAsText(tag);
                assertEquals(tag, editor.getAsText(), pd.getName());
            }
            return;
        }
        Object value = pd.getReadMethod().invoke(beanClass.getDeclaredConstructor().newInstance());
        editor.setValue(value);
        String text = editor.getAsText();
        editor.setAsText(text);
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
        assertThrows(IllegalArgumentException.class,
                     () -> info.createPropertyDescriptor(IlvDefaultDataSource.class, "color", new Object[0]));
    }
}
