/*
 * Checks column handling in IlvDefaultFlatListModel: columns added, inserted and removed along
 * with their values, a computed column, reordering by setColumns, and the events sent for column
 * changes and for renaming a column info. Recorder, taken from IlvDefaultFlatListModelTest, logs
 * the events as strings so whole sequences can be compared.
 */
package ilog.views.chart.datax.flat.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvColumnUtilities;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModelTest.Recorder;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvBasicFlatListModelTest {

    /** price * qty, read from the columns named so. */
    static class Amount extends IlvDefaultDataColumnInfo implements IlvComputedColumnInfo {
        Amount() {
            super("amount", Double.class);
        }

        public Object computeValueAt(IlvDefaultFlatListModel model, Object object) {
            return computeDoubleAt(model, object);
        }

        public double computeDoubleAt(IlvDefaultFlatListModel model, Object object) {
            return model.getDoubleAt(object, IlvColumnUtilities.getColumnIndexByName(model, "price"))
                 * model.getDoubleAt(object, IlvColumnUtilities.getColumnIndexByName(model, "qty"));
        }
    }

    @Test
    void columnManagementAndComputedColumn() {
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel();
        IlvDefaultDataColumnInfo price = new IlvDefaultDataColumnInfo("price", Double.class);
        IlvDefaultDataColumnInfo qty = new IlvDefaultDataColumnInfo("qty", Double.class);
        model.addColumn(price);
        model.addObject("row");
        // The array gives one starting value per existing object, so the row's qty is 4.
        model.addColumn(qty, new double[] { 4 });
        model.setDoubleAt(3, "row", 0);
        // Inserting at 0 moves price to 1 and qty to 2; the amount reads 3 * 4 = 12.
        model.insertColumn(0, new Amount());
        assertEquals(12.0, model.getDoubleAt("row", 0));
        assertEquals(12.0, model.getValueAt("row", 0));
        model.setDoubleAt(99, "row", 0); // a computed column takes no value
        assertEquals(12.0, model.getDoubleAt("row", 0));
        model.removeColumn(0);
        assertEquals(List.of(price, qty), model.getColumns());
        // Once the computed column is gone, qty is back at index 1 and still holds 4.
        assertEquals(4.0, model.getDoubleAt("row", 1));
    }

    @Test
    void setColumnsReinsertsMovedColumnsWithTheirValues() {
        IlvDataColumnInfo a = new IlvDefaultDataColumnInfo("a", Double.class);
        IlvDataColumnInfo b = new IlvDefaultDataColumnInfo("b", Object.class);
        IlvDataColumnInfo c = new IlvDefaultDataColumnInfo("c", Object.class);
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(new IlvDataColumnInfo[] { a, b });
        model.addObject("r", new Object[] { 1.5, "B" });
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        model.setColumns(List.of(b, c, a));
        assertEquals(List.of(b, c, a), model.getColumns());
        assertEquals("B", model.getValueAt("r", 0));
        assertNull(model.getValueAt("r", 1));
        assertEquals(1.5, model.getDoubleAt("r", 2));
        // The moved columns a and b are removed from the highest index down, then all three are
        // added in the new order, in one series. a and b keep their values and the new c reads
        // null.
        assertEquals(List.of("BEGIN", "BEFORE_COLUMN_REMOVED 1", "COLUMN_REMOVED 1 b",
                             "BEFORE_COLUMN_REMOVED 0", "COLUMN_REMOVED 0 a",
                             "COLUMN_ADDED 0 b", "COLUMN_ADDED 1 c", "COLUMN_ADDED 2 a", "END"), rec.log);
    }

    @Test
    void columnInfoChangesAreReportedAtTheColumnsCurrentIndex() {
        // The count constructor creates default columns named A and B.
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(2);
        assertEquals("A", model.getColumn(0).getName());
        assertEquals("B", model.getColumn(1).getName());
        IlvDefaultDataColumnInfo info = (IlvDefaultDataColumnInfo) model.getColumn(1);
        Recorder rec = new Recorder();
        model.addFlatListModelListener(rec);
        model.insertColumn(0, new IlvDefaultDataColumnInfo("first", Object.class));
        // The insertion moved B to index 2, so the rename is reported there. Setting the same name
        // again sends nothing, so only one NAME_CHANGED appears.
        info.setName("renamed");
        info.setName("renamed");
        // Cutting to one column gives one series of before-removal events and then a second series
        // of removals, each going from index 2 down to 1.
        model.setColumnCount(1);
        // The removed info is no longer watched, so this rename sends no event.
        info.setName("gone");
        assertEquals(List.of("COLUMN_ADDED 0 first",
                             "NAME_CHANGED 2 renamed renamed",
                             "BEGIN", "BEFORE_COLUMN_REMOVED 2", "BEFORE_COLUMN_REMOVED 1", "END",
                             "BEGIN", "COLUMN_REMOVED 2 renamed", "COLUMN_REMOVED 1 A", "END"), rec.log);
        // Only column 0 remains, so index 1 is out of range.
        assertThrows(IllegalArgumentException.class, () -> model.removeColumn(1));
    }
}
