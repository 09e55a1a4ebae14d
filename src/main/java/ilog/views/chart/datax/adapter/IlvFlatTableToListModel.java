package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.flat.table.IlvFlatTableModel;

/**
 * Holds the row handle shared by the views that show the rows of a flat
 * table model as list objects.
 */
public class IlvFlatTableToListModel {

    /**
     * A row of a flat table model, known by its current index; the view that
     * owns the row updates the index when rows before it are added or removed.
     */
    static class Row {
        final IlvFlatTableModel model;
        int index;

        Row(IlvFlatTableModel model, int index) {
            this.model = model;
            this.index = index;
        }
    }
}
