/*
 * Checks that switching a tree set filter to another underlying model appears to listeners as one
 * series. The old root and columns are removed, then the new root is added, and the old model is
 * no longer followed.
 */
package ilog.views.chart.datax.tree.set;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class IlvFilterTreeSetModelTest {

    @Test
    void aNewUnderlyingModelIsToldAsTheOldRootAndColumnsLeavingAndTheNewOnesComing() {
        IlvDefaultTreeSetModel first = IlvDefaultTreeSetModelTest.model(true);
        first.setRoot("r");
        IlvDefaultTreeSetModel second = new IlvDefaultTreeSetModel(0);
        second.setRoot("s");
        // The filter is built with the second model's own mask, so both models are accepted.
        IlvFilterTreeSetModel filter = new IlvFilterTreeSetModel(second.getSupportedEventsMask());
        filter.setFilteredModel(first);
        IlvDefaultTreeSetModelTest.Recorder rec = new IlvDefaultTreeSetModelTest.Recorder();
        filter.addTreeSetModelListener(rec);
        first.addChild("a", "r");
        filter.setFilteredModel(second);
        first.addChild("b", "r");
        // b's addition is missing because the filter no longer follows first. The second model has
        // no columns, so the series removes first's two columns, last first, and adds none.
        assertEquals(List.of("ADDED r[a]", "BEGIN", "BEFORE_REMOVED null[r]", "REMOVED null[r]", "COLUMN_REMOVED 1",
                             "COLUMN_REMOVED 0", "ADDED null[s]", "END"), rec.log);
        assertEquals("s", filter.getRoot());
        // A filter built with 4 refuses a model that the one built with second's mask accepted.
        assertThrows(IllegalArgumentException.class, () -> new IlvFilterTreeSetModel(4).setFilteredModel(second));
    }
}
