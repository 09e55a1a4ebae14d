/*
 * Checks that pointing a tree list filter at a new underlying model reaches the filter's listeners
 * as a single event series. In that series the old root and the old columns leave first, then the
 * new root and columns arrive, and from then on the old model's changes are no longer forwarded.
 * The test also shows that a filter built with one mask number refuses another filter built with a
 * different one.
 */
package ilog.views.chart.datax.tree.list;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterTreeListModelTest {

    @Test
    void aNewUnderlyingModelIsToldAsTheOldRootAndColumnsLeavingAndTheNewOnesComing() {
        IlvDefaultTreeListModel first = IlvDefaultTreeListModelTest.sample();
        IlvDefaultTreeListModel second = new IlvDefaultTreeListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("w", Object.class) });
        second.setRoot("s");
        IlvFilterTreeListModel filter = new IlvFilterTreeListModel(15);
        filter.setFilteredModel(first);
        TreeListRecorder rec = new TreeListRecorder();
        filter.addTreeListModelListener(rec);
        first.addChild("b", "b1");
        // While the filter follows the first model, adding b1 under b is forwarded as a single
        // change event whose parent is b and whose new objects are [b1], at index 0.
        assertEquals(List.of("CHANGED b[][b1]@0"), rec.log);

        rec.log.clear();
        filter.setFilteredModel(second);
        // Columns leave from the highest index down, 1 then 0, so each removal reports an index
        // that is still valid at that point.
        assertEquals(List.of("BEGIN", "BEFORE_REMOVED null[r][]@0", "DURING_REMOVED null[r][]@0", "CHANGED null[r][]@0",
                             "COLUMN_REMOVED 1 name", "COLUMN_REMOVED 0 v", "CHANGED null[][s]@0", "COLUMN_ADDED 0 w",
                             "END"), rec.log);
        assertEquals("s", filter.getRoot());
        rec.log.clear();
        first.addChild("b", "b2");
        assertEquals(List.of(), rec.log, "the previous model is no longer listened to");

        IlvFilterTreeListModel all = new IlvFilterTreeListModel(15);
        // A filter built with 15 throws when handed a filter built with 1.
        assertThrows(IllegalArgumentException.class, () -> all.setFilteredModel(new IlvFilterTreeListModel(1)));
    }
}
