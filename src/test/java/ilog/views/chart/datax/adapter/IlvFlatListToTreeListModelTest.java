/*
 * Tests the adapter that groups the rows of a flat list into a tree of clusters, using one or more
 * partitioners that factories build over columns. render prints a node as node[child, ...], so a
 * whole tree shape can be compared as one string. rows builds lettered rows with a key column k
 * and a string column s. The tests cover each factory kind, stacked partitioners and removal
 * events that prune emptied clusters. They also cover a sorted base, writes through the tree, the
 * placement of rows no partitioner can classify, and rebuilding when scale bounds change.
 */
package ilog.views.chart.datax.adapter;

import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.adapter.connector.IlvCollectionsConnector;
import ilog.views.chart.datax.adapter.partition.*;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;
import ilog.views.chart.datax.flat.list.IlvPropertyBasedFlatListModel;
import ilog.views.chart.datax.tree.list.IlvTreeListModel;
import ilog.views.chart.datax.tree.list.TreeListRecorder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

class IlvFlatListToTreeListModelTest {

    /** Rows a, b, c... holding the given values in column "k" (of the given type); column "s" holds strings. */
    static IlvDefaultFlatListModel rows(Class<?> type, Object... values) {
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(new IlvDataColumnInfo[] {
            new IlvDefaultDataColumnInfo("k", type), new IlvDefaultDataColumnInfo("s", String.class) });
        // Keys are interned one-character strings, so each key is the same object as a literal
        // such as "a" used later in the tests.
        for (int i = 0; i < values.length; i++) {
            String row = String.valueOf((char) ('a' + i)).intern();
            // Each row is appended at the end before its k value is set.
            model.insertObjects(new Object[] { row }, i);
            model.setValueAt(values[i], row, 0);
        }
        return model;
    }

    static String render(IlvTreeListModel tree, Object node) {
        List<?> children = tree.getChildren(node);
        // A childless node prints as its own string, so rows appear as a, b, c, and a cluster with
        // no children would print the same way.
        if (children.isEmpty())
            return String.valueOf(node);
        StringBuilder sb = new StringBuilder(node + "[");
        for (int i = 0; i < children.size(); i++)
            sb.append(i > 0 ? ", " : "").append(render(tree, children.get(i)));
        return sb.append("]").toString();
    }

    static String render(IlvTreeListModel tree) {
        return render(tree, tree.getRoot());
    }

    static IlvFlatListToTreeListModel partition(IlvDefaultFlatListModel rows, int direction, IlvPartitionerFactory... factories) {
        // Sibling clusters are ordered by the default cluster id comparator; the tests expect a
        // direction of 1 or -1 to put unclassified rows after or before the clusters.
        return new IlvFlatListToTreeListModel(rows, factories, new IlvDefaultClusterIdComparator(), direction);
    }

    @Test
    void rowsGroupedByCountry() {
        IlvDefaultFlatListModel rows = rows(String.class, "FR", "US", "FR");
        // Rows a and c share FR, so the FR cluster holds both.
        IlvFlatListToTreeListModel tree = partition(rows, 1, new IlvStringPartitionerFactory(rows.getColumn(0)));
        assertEquals("(root)[FR[a, c], US[b]]", render(tree));
        TreeListRecorder rec = new TreeListRecorder();
        tree.addTreeListModelListener(rec);
        rows.removeObjects(new Object[] { "a" }, 0);
        assertEquals("(root)[FR[c], US[b]]", render(tree));
        // After a is gone, c sits at source index 1; removing it empties FR, so FR is also removed
        // from the root.
        rows.removeObjects(new Object[] { "c" }, 1);
        assertEquals("(root)[US[b]]", render(tree));
        // Three notifications for each removal, in order: row a leaving FR, row c leaving FR, then
        // the emptied FR cluster leaving the root.
        assertEquals(List.of("BEFORE_REMOVED FR[a][]@0", "DURING_REMOVED FR[a][]@0", "CHANGED FR[a][]@0",
                             "BEFORE_REMOVED FR[c][]@0", "DURING_REMOVED FR[c][]@0", "CHANGED FR[c][]@0",
                             "BEFORE_REMOVED (root)[FR][]@0", "DURING_REMOVED (root)[FR][]@0",
                             "CHANGED (root)[FR][]@0"), rec.log);
    }

    static Date day(int year, int month, int day) {
        // GregorianCalendar months start at 0, so a month argument of 2 means the third month.
        return new GregorianCalendar(year, month, day).getTime();
    }

    static Arguments kind(Class<?> type, Function<IlvDataColumnInfo, IlvPartitionerFactory> factory, String tree,
                          Object... values) {
        return Arguments.of(type, factory, tree, values);
    }

    /**
     * Each case gives the column type, a factory over column k, the expected tree and the values
     * for rows a, b, c and so on.
     */
    static Stream<Arguments> factoryKinds() {
        return Stream.of(
            kind(Double.class, c -> new IlvUniformScalePartitionerFactory(c, 2, 2),
                 "(root)[[0.0, 5.0][[0.0, 2.5][a, b]], [5.0, 10.0][[5.0, 7.5][c], [7.5, 10.0][d]]]", 0.0, 2.0, 5.0, 10.0),
            kind(Double.class, c -> new IlvCustomScalePartitionerFactory(c, List.of(7, 3)),
                 "(root)[[-\u221e, 3.0][a], [3.0, 7.0][b, c], [7.0, +\u221e][d]]", 0.0, 3.0, 5.0, 7.0),
            kind(Date.class, c -> new IlvDatePartitionerFactory(c, new int[] { Calendar.YEAR, Calendar.MONTH }, Locale.US),
                 "(root)[2020[Jan[a], Mar[b]], 2021[Jan[c]]]", day(2020, 0, 5), day(2020, 2, 1), day(2021, 0, 1)),
            kind(String.class, c -> new IlvPathPartitionerFactory(c, "/"),
                 "(root)[etc[c], usr[bin[b], lib[a]]]", "/usr/lib/x.so", "/usr/bin/ls", "/etc/hosts"),
            kind(String.class, IlvFilenamePartitionerFactory::new,
                 "(root)[docs[a, b], c]", "docs/a.txt", "docs/b.txt", "c.txt"),
            kind(String.class, IlvURLPartitionerFactory::new,
                 "(root)[ftp[g.org[c]], http[h.com[d[p[a]], b]]]", "http://h.com/d/p?x=1", "http://h.com/e", "ftp://g.org/f"),
            kind(String.class, IlvHostnamePartitionerFactory::new,
                 "(root)[10[1[2[3[c]], 9[9[d]]]], com[example[mail[b], www[a]]], e]",
                 "www.example.com", "mail.example.com", "10.1.2.3", "10.1.9.9", "a..b"));
    }

    @ParameterizedTest
    @MethodSource("factoryKinds")
    void eachFactoryKind(Class<?> type, Function<IlvDataColumnInfo, IlvPartitionerFactory> factory, String expected,
                            Object[] values) {
        IlvDefaultFlatListModel rows = rows(type, values);
        assertEquals(expected, render(partition(rows, 1, factory.apply(rows.getColumn(0)))));
    }

    @Test
    void twoStackedPartitionersWithARowTheFirstCannotClassify() {
        // c has no directory: the path partitioner leaves it, so the country makes a cluster beside "usr"
        IlvDefaultFlatListModel rows = rows(String.class, "usr/x", "usr/y", "readme");
        // Column s supplies the country for the second partitioner.
        rows.setValueAt("FR", "a", 1);
        rows.setValueAt("US", "b", 1);
        rows.setValueAt("FR", "c", 1);
        IlvFlatListToTreeListModel tree = partition(rows, 1, new IlvPathPartitionerFactory(rows.getColumn(0), "/"),
                                                    new IlvStringPartitionerFactory(rows.getColumn(1)));
        assertEquals("(root)[usr[FR[a], US[b]], FR[c]]", render(tree));
        // With both partitioners on column k, the string partitioner splits usr by full value, and
        // readme, which the path partitioner leaves, is clustered by its own string.
        tree = partition(rows, 1, new IlvPathPartitionerFactory(rows.getColumn(0), "/"),
                         new IlvStringPartitionerFactory(rows.getColumn(0)));
        assertEquals("(root)[usr[usr/x[a], usr/y[b]], readme[c]]", render(tree));
    }

    @Test
    void rowsLeaveWhenTheBaseSendsNoBeforeRemovalEvent() {
        IlvDefaultFlatListModel rows = rows(String.class, "FR", "US", "FR");
        IlvSortedFlatListModel sorted = new IlvSortedFlatListModel(rows, null, 8);
        IlvFlatListToTreeListModel tree = partition(rows, 1, new IlvStringPartitionerFactory(rows.getColumn(0)));
        IlvFlatListToTreeListModel sortedTree = new IlvFlatListToTreeListModel(sorted,
            new IlvStringPartitionerFactory(rows.getColumn(0)), null, 1);
        assertEquals(4, sortedTree.getSupportedEventsMask() & 6);
        // Removing b must drop it, and its now empty US cluster, from the tree built on the sorted
        // view just as from the tree built on rows.
        rows.removeObjects(new Object[] { "b" }, 1);
        assertEquals("(root)[FR[a, c]]", render(sortedTree));
        assertEquals(render(tree), render(sortedTree));
    }

    @Test
    void writesGoToRowsOnlyAndMapRowsKeepTheirPlaceWhenEdited() {
        // A mutable map, because the tree's write has to change it; the collections connector
        // reads each column by key.
        Map<String, Object> row = new HashMap<>(Map.of("country", "FR", "age", 1));
        IlvPropertyBasedFlatListModel rows = new IlvPropertyBasedFlatListModel(List.of(row), new IlvCollectionsConnector(),
            new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("country", String.class),
                                      new IlvDefaultDataColumnInfo("age", Integer.class) });
        IlvFlatListToTreeListModel tree = new IlvFlatListToTreeListModel(rows,
            new IlvStringPartitionerFactory(rows.getColumn(0)), null, 1);
        Object fr = tree.getChildren(tree.getRoot()).get(0);
        // Writing age through the tree sets it in the map; country is unchanged, so the row stays
        // under the same FR cluster object.
        tree.setValueAt(2, row, 1);
        assertEquals(2, row.get("age"));
        assertEquals(List.of(tree.getRoot(), fr, row), List.of(tree.getPath(row).getPath()));

        IlvDefaultFlatListModel plain = rows(String.class, "FR");
        IlvFlatListToTreeListModel plainTree = partition(plain, 1, new IlvStringPartitionerFactory(plain.getColumn(0)));
        Object cluster = plainTree.getChildren(plainTree.getRoot()).get(0);
        // A write addressed to a cluster is dropped, and the cluster's cell still reads null
        // below.
        plainTree.setValueAt("US", cluster, 0);
        // A write addressed to row a reaches the underlying list.
        plainTree.setValueAt("DE", "a", 0);
        assertNull(plainTree.getValueAt(cluster, 0));
        assertEquals("DE", plain.getValueAt("a", 0));
    }

    @Test
    void unclassifiedRowsStandAfterOrBeforeTheClustersByDirection() {
        // a.org and a.net can be classified; x..y and b..c cannot, so rows a and c go after the
        // clusters for direction 1 and before them for -1.
        for (int direction : new int[] { 1, -1 }) {
            IlvDefaultFlatListModel rows = rows(String.class, "x..y", "a.org", "b..c", "a.net");
            IlvFlatListToTreeListModel tree = partition(rows, direction, new IlvHostnamePartitionerFactory(rows.getColumn(0)));
            assertEquals(direction > 0 ? "(root)[net[a[d]], org[a[b]], a, c]" : "(root)[a, c, net[a[d]], org[a[b]]]",
                         render(tree));
        }
    }

    @Test
    void aBoundsChangeRebuildsTheTree() {
        IlvDefaultFlatListModel rows = rows(Double.class, 0.0, 4.0);
        // The values 0 and 4 set the scale's bounds, giving two buckets of width 2.
        IlvFlatListToTreeListModel tree = partition(rows, 1, new IlvUniformScalePartitionerFactory(rows.getColumn(0), 1, 2));
        assertEquals("(root)[[0.0, 2.0][a], [2.0, 4.0][b]]", render(tree));
        TreeListRecorder rec = new TreeListRecorder();
        tree.addTreeListModelListener(rec);
        // Raising b to 8 widens the bounds to 0..8, so every bucket changes and the tree is
        // rebuilt; the log is expected to hold a change entry that names the root.
        rows.setValueAt(8.0, "b", 0);
        assertEquals("(root)[[0.0, 4.0][a], [4.0, 8.0][b]]", render(tree));
        assertTrue(rec.log.contains("CHANGED null[(root)][]@0"));
    }
}
