package ilog.views.chart.datax;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers on the columns of a model.
 */
public final class IlvColumnUtilities {

    private IlvColumnUtilities() {
    }

    /**
     * Returns the default name of the column at the given index: "A" to "Z",
     * then "AA", "AB", and so on.
     */
    public static String constructColumnName(int columnIndex) {
        StringBuilder name = new StringBuilder();
        for (int n = columnIndex; n >= 0; n = n / 26 - 1) {
            name.insert(0, (char) ('A' + n % 26));
        }
        return name.toString();
    }

    /**
     * Returns the column infos of a model, in column order.
     */
    public static List<IlvDataColumnInfo> getColumnsList(IlvModelWithColumns model) {
        int count = model.getColumnCount();
        List<IlvDataColumnInfo> columns = new ArrayList<IlvDataColumnInfo>(count);
        for (int i = 0; i < count; i++) {
            columns.add(model.getColumn(i));
        }
        return columns;
    }

    /**
     * Returns the column infos of a model, in column order.
     */
    public static IlvDataColumnInfo[] getColumnsArray(IlvModelWithColumns model) {
        return getColumnsList(model).toArray(new IlvDataColumnInfo[0]);
    }

    /**
     * Returns the index of the given column info in a model, compared by
     * identity, or -1 if the model does not have it.
     */
    public static int getColumnIndex(IlvModelWithColumns model, IlvDataColumnInfo column) {
        int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (model.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first column of a model with the given name,
     * or -1 if there is none.
     */
    public static int getColumnIndexByName(IlvModelWithColumns model, String name) {
        int count = model.getColumnCount();
        for (int i = 0; i < count; i++) {
            if (name.equals(model.getColumn(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first column of a model with the given name, or
     * <code>null</code> if there is none.
     */
    public static IlvDataColumnInfo getColumnByName(IlvModelWithColumns model, String name) {
        int index = getColumnIndexByName(model, name);
        return index >= 0 ? model.getColumn(index) : null;
    }
}
