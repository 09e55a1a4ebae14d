package ilog.views.chart.data;

import java.util.Arrays;
import java.util.Objects;

/**
 * A base class for the data sources whose data sets are read from the
 * columns of a table.
 */
public abstract class IlvAbstractTableDataSource extends IlvAbstractDataSource {

    /**
     * Tells which columns of a table make data sets: an optional X column, an
     * optional labels column and the Y columns, one data set each. Columns are
     * given by name or by index.
     */
    public static class Mapping {

        private final String xColumn;
        private final String labelsColumn;
        private final String[] yColumns;

        /**
         * Creates a mapping.
         * @param xColumn The X column, <code>null</code> to use the row indexes.
         * @param labelsColumn The labels column, or <code>null</code>.
         * @param yColumns The Y columns.
         */
        public Mapping(String xColumn, String labelsColumn, String[] yColumns) {
            this.xColumn = xColumn;
            this.labelsColumn = labelsColumn;
            this.yColumns = yColumns;
        }

        /**
         * Returns the X column, or <code>null</code>.
         */
        public String getXColumn() { return xColumn; }

        /**
         * Returns the labels column, or <code>null</code>.
         */
        public String getLabelsColumn() { return labelsColumn; }

        /**
         * Returns the Y columns.
         */
        public String[] getYColumns() { return yColumns; }

        /**
         * Two mappings are equal when they have the same columns.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof Mapping))
                return false;
            Mapping m = (Mapping) obj;
            return Objects.equals(xColumn, m.xColumn)
                && Objects.equals(labelsColumn, m.labelsColumn)
                && Arrays.equals(yColumns, m.yColumns);
        }

        public int hashCode() {
            return Objects.hash(xColumn, labelsColumn) * 31 + Arrays.hashCode(yColumns);
        }
    }
}
