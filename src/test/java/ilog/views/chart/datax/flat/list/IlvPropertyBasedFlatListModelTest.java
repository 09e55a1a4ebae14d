/*
 * Tests the property-based list model, whose rows are Maps. An IlvCollectionsConnector reads and
 * writes them by column name, so the values live in the row objects themselves, and the model
 * holds no storage of its own.
 */
package ilog.views.chart.datax.flat.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.connector.IlvCollectionsConnector;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModelTest.Recorder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IlvPropertyBasedFlatListModelTest {

    @Test
    void rowsBackedByMaps() {
        // The map is a mutable copy because setValueAt writes into it; a Map.of map cannot be
        // changed.
        Map<String, Object> row = new HashMap<>(Map.of("age", 42));
        IlvPropertyBasedFlatListModel model = new IlvPropertyBasedFlatListModel(List.of(row),
            new IlvCollectionsConnector(), new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("age", Integer.class) });
        assertEquals(42, model.getValueAt(row, 0));
        model.setValueAt(43, row, 0);
        assertEquals(43, row.get("age"));
        // The Integer stored in the map is also readable as a double.
        assertEquals(43.0, model.getDoubleAt(row, 0));
    }

    @Test
    void rowsComeAndGoWithoutStorageAndOwnWritesSkipTheBeforeEvent() {
        IlvPropertyBasedFlatListModel model = new IlvPropertyBasedFlatListModel(new IlvCollectionsConnector(),
            new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("age", Integer.class) });
        Map<String, Object> a = new HashMap<>(Map.of("age", 1));
        Map<String, Object> b = new HashMap<>(Map.of("age", 2));
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        model.addObject(a);
        model.insertObject(b, 0);
        // setDoubleAt puts a Double into the map even though the column is typed Integer, as the
        // expected 5.0 and the {age=5.0} log entries show.
        model.setDoubleAt(5, a, 0);
        assertEquals(5.0, a.get("age"));
        model.setObjects(List.of(a, b));
        model.removeObject(b);
        model.clear();
        assertEquals(List.of(), model.getObjects());
        // The model's own writes send DATA_CHANGED without a BEFORE_DATA_CHANGE. Single removals
        // are not wrapped in BEGIN and END. setObjects uses two series, just as the default list
        // does.
        assertEquals(List.of("OBJECTS_ADDED [{age=1}] 0", "OBJECTS_ADDED [{age=2}] 0",
                             "DATA_CHANGED {age=5.0} 0",
                             "BEGIN", "BEFORE_OBJECTS_REMOVED [{age=2}, {age=5.0}] 0", "END", "BEGIN",
                             "OBJECTS_REMOVED [{age=2}, {age=5.0}] 0", "OBJECTS_ADDED [{age=5.0}, {age=2}] 0", "END",
                             "BEFORE_OBJECTS_REMOVED [{age=2}] 1", "OBJECTS_REMOVED [{age=2}] 1",
                             "BEFORE_OBJECTS_REMOVED [{age=5.0}] 0", "OBJECTS_REMOVED [{age=5.0}] 0"), rec.log);
    }
}
