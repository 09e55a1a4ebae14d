/*
 * Checks IlvTreeTableDataSource over flat list models with typed columns. Default mappings come
 * from the column types, and explicit Mapping arrays name columns by name or by index. A filter or
 * partitioner factories fire an event and rebuild the sets and the tree model. Sets relay the
 * model's changes until sorting replaces them, and convertToDouble handles nulls, booleans, dates
 * and text.
 */
package ilog.views.chart.data;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.data.IlvAbstractTableDataSource.Mapping;
import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.partition.IlvPartitionerFactory;
import ilog.views.chart.datax.adapter.partition.IlvStringPartitionerFactory;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.event.TreeTableDataSourceEvent;
import ilog.views.util.filter.IlvFilter;
import ilog.views.util.filter.event.FilterListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class IlvTreeTableDataSourceTest {

    /** Rows r0, r1... of the given columns and values. */
    static IlvDefaultFlatListModel rows(IlvDataColumnInfo[] columns, Object[]... values) {
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(columns);
        for (int i = 0; i < values.length; i++)
            model.addObject(("r" + i).intern(), values[i]);
        return model;
    }

    static IlvDataColumnInfo col(String name, Class<?> type) {
        return new IlvDefaultDataColumnInfo(name, type);
    }

    static IlvDefaultFlatListModel years() {
        return rows(new IlvDataColumnInfo[] { col("name", String.class), col("year", Integer.class),
                                              col("a", Double.class), col("b", Double.class) },
                    new Object[] { "x", 2000, 1.0, 10.0 }, new Object[] { "y", 2001, 2.0, 20.0 },
                    new Object[] { "x", 2002, 3.0, 30.0 });
    }

    /**
     * Renders a node as node[child, ...] depth first, and a leaf as its text.
     */
    static String render(IlvTreeListModel tree, Object node) {
        List<?> children = tree.getChildren(node);
        if (children.isEmpty())
            return String.valueOf(node);
        StringBuilder sb = new StringBuilder(node + "[");
        for (int i = 0; i < children.size(); i++)
            sb.append(i > 0 ? ", " : "").append(render(tree, children.get(i)));
        return sb.append("]").toString();
    }

    /** Keeps the rows whose column "a" is below a limit. */
    static IlvFilter below(IlvDefaultFlatListModel model, double limit) {
        return new IlvFilter() {
            // Column 2 is a.
            public boolean evaluate(Object row) { return (Double) model.getValueAt(row, 2) < limit; }
            public void addFilterListener(FilterListener l) { }
            public void removeFilterListener(FilterListener l) { }
        };
    }

    @Test
    void columnModelFilteredAndPartitioned() {
        IlvDefaultFlatListModel model = years();
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(model);
        IlvDataSet[] sets = source.getDataSets();
        // Year serves as X and name as labels, so only a and b become sets.
        assertEquals(2, sets.length);
        assertEquals("a", sets[0].getName());
        assertEquals("b", sets[1].getName());
        assertEquals(2001.0, sets[0].getXData(1));
        assertEquals(2.0, sets[0].getYData(1));
        assertEquals(30.0, sets[1].getYData(2));
        assertEquals("y", sets[1].getDataLabel(1));

        List<TreeTableDataSourceEvent> events = new ArrayList<>();
        source.addTreeTableDataSourceListener(events::add);
        // Below 2.5 keeps r0 (1.0) and r1 (2.0) and drops r2 (3.0), firing one event.
        source.setFilterCriterion(below(model, 2.5));
        assertEquals(1, events.size());
        assertSame(source, events.get(0).getSource());
        sets = source.getDataSets();
        assertEquals(2, sets[0].getDataCount());
        // The second remaining point of b is r1's 20.
        assertEquals(20.0, sets[1].getYData(1));

        source.setPartitionerFactories(new IlvPartitionerFactory[] {
            new IlvStringPartitionerFactory(model.getColumn(0)) });
        assertEquals(2, events.size());
        IlvTreeListModel tree = source.getTreeModel();
        // With r2 filtered out, the name x holds only r0 and y holds r1.
        assertEquals("(root)[x[r0], y[r1]]", render(tree, tree.getRoot()));
    }

    @Test
    void defaultMappingsFollowTheColumnTypes() {
        // a single numeric column: Y over the row indexes, no labels without a String column
        IlvDataSet one = new IlvTreeTableDataSource(
            rows(new IlvDataColumnInfo[] { col("v", Double.class) },
                 new Object[] { 1.0 }, new Object[] { 2.0 })).getDataSet(0);
        assertEquals("v", one.getName());
        // With no X column, point 1 has X 1.
        assertEquals(1.0, one.getXData(1));
        assertNull(one.getDataLabel(0));
        // with a single numeric column and a date column, the date is X and marked as times
        Date t = new Date(1000);
        IlvTreeTableDataSource dated = new IlvTreeTableDataSource(
            rows(new IlvDataColumnInfo[] { col("when", Date.class), col("v", Double.class) },
                 new Object[] { t, 1.0 }));
        assertEquals(1, dated.getDataSetCount());
        assertEquals(1000.0, dated.getDataSet(0).getXData(0));
        // The date column marks the set with xTimeSeries only.
        assertEquals(Boolean.TRUE, dated.getDataSet(0).getProperty("xTimeSeries"));
        assertNull(dated.getDataSet(0).getProperty("yTimeSeries"));
        // no numeric column, no data set
        assertEquals(0, new IlvTreeTableDataSource(
            rows(new IlvDataColumnInfo[] { col("s", String.class) }, new Object[] { "x" })).getDataSetCount());
    }

    @Test
    void explicitMappingsByNameOrIndex() {
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(years());
        assertNull(source.getMappings());
        // The null X gives the row index as X, "0" makes the name column the labels, and the Y
        // columns are b by name and a by index 2.
        Mapping[] mappings = { new Mapping(null, "0", new String[] { "b", "2" }) };
        source.setMappings(mappings);
        IlvDataSet[] sets = source.getDataSets();
        assertEquals("b", sets[0].getName());
        assertEquals("a", sets[1].getName());
        assertEquals(2.0, sets[1].getXData(2));
        assertEquals("x", sets[0].getDataLabel(2));
        // an equal array keeps the data sets
        source.setMappings(new Mapping[] { new Mapping(null, "0", new String[] { "b", "2" }) });
        // An equal array keeps the same sets, and getMappings returns an array other than the
        // first one passed.
        assertSame(sets[0], source.getDataSet(0));
        assertNotSame(mappings, source.getMappings());
        source.setMappings(null);
        // null brings back the default mappings, with a first.
        assertEquals("a", source.getDataSet(0).getName());
        assertEquals(2, source.getDataSetCount());
    }

    @Test
    void setsRelayTheChangesOfTheirTableUntilReplaced() {
        IlvDefaultFlatListModel model = years();
        IlvTreeTableDataSource source = new IlvTreeTableDataSource(model);
        IlvDataSet a = source.getDataSet(0);
        IlvAbstractDataSetTest.Recorder rec = new IlvAbstractDataSetTest.Recorder();
        a.addDataSetListener(rec);
        model.setValueAt(4.0, "r1", 2);
        model.setValueAt(40.0, "r1", 3);
        model.setValueAt("w", "r1", 0);
        model.addObject("r3", new Object[] { "z", 2003, 5.0, 50.0 });
        // On set a, the a cell gives type 3 and the name cell type 5, both on index 1; the b cell
        // gives nothing, and the added row gives type 6 with range 0-0.
        assertEquals(List.of("3:1-1", "5:1-1", "6:0-0"), rec.events);
        assertEquals(4.0, a.getYData(1));
        assertEquals(4, a.getDataCount());
        assertFalse(a.isEditable());
        // Sorting replaces the sets, so the old set a receives no more events.
        source.setSorting(true);
        rec.events.clear();
        model.setValueAt(6.0, "r1", 2);
        assertEquals(List.of(), rec.events);
    }

    @Test
    void valuesConvertedToDoubles() {
        IlvTreeTableDataSource source = new IlvTreeTableDataSource();
        assertEquals(0, source.getDataSetCount());
        // null gives NaN, true gives 1, and a Date gives its milliseconds.
        assertTrue(Double.isNaN(source.convertToDouble(null)));
        assertEquals(1.0, source.convertToDouble(Boolean.TRUE));
        assertEquals(5.0, source.convertToDouble(new Date(5)));
        // Character codes are packed high first: A is 65 times 256, plus B's 66.
        assertEquals(65 * 256 + 66, source.convertToDouble("AB"));
        // only the first 7 bytes count
        assertEquals(source.convertToDouble("abcdefg"), source.convertToDouble("abcdefgh"));
    }
}
