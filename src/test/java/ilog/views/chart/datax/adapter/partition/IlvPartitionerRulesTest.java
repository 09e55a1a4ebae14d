/*
 * Checks the partitioner factories that group the rows of a flat list into nested clusters by one
 * column's value: uniform and custom numeric intervals, date fields, path components, URLs and
 * hostnames. model builds a one-column list. levels walks a partitioner's classifiers from the top
 * level down for one row and collects each level's cluster label. Each assertion therefore lists
 * the clusters one value falls into, outermost first.
 */
package ilog.views.chart.datax.adapter.partition;

import static java.util.Calendar.*;
import static org.junit.jupiter.api.Assertions.*;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;
import ilog.views.chart.datax.flat.list.IlvDefaultFlatListModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class IlvPartitionerRulesTest {

    /** A model of one column "k" whose rows are their own values. */
    static IlvDefaultFlatListModel model(Class<?> type, Object... values) {
        // Rows are the strings "r0", "r1", and so on, each appended at the end and then given its
        // value in column 0.
        IlvDefaultFlatListModel model = new IlvDefaultFlatListModel(
            new IlvDataColumnInfo[] { new IlvDefaultDataColumnInfo("k", type) });
        for (int i = 0; i < values.length; i++) {
            Object row = "r" + i;
            model.insertObjects(new Object[] { row }, i);
            model.setValueAt(values[i], row, 0);
        }
        return model;
    }

    /** The cluster ids of a row down the levels of a partitioner, as labels (full paths for path ids). */
    @SuppressWarnings("unchecked")
    static List<String> levels(IlvPartitionerFactory factory, IlvDefaultFlatListModel model, int row) {
        // The top classifier has no parent object, classifier or id. Each deeper one is built from
        // the row, the previous classifier and the id it gave. The walk ends when there is no
        // further classifier or when the value falls in no cluster.
        IlvPartitioner partitioner = factory.createPartitioner(model);
        Object object = model.getObjects().get(row);
        List<String> labels = new ArrayList<>();
        IlvClassifier classifier = partitioner.createClassifier(null, null, null);
        while (classifier != null) {
            IlvClusterId id = classifier.classify(object);
            if (id == null)
                break;
            // Path ids are shown by their full path, so the labels show the whole prefix at each
            // level.
            labels.add(id instanceof IlvPathClusterId ? ((IlvPathClusterId) id).getFullPath() : id.toString());
            classifier = partitioner.createClassifier(object, classifier, id);
        }
        return labels;
    }

    @Test
    void intervalsIncludeTheirLowerBoundAndTheMaximumFallsInTheLast() {
        IlvDefaultFlatListModel doubles = model(Double.class, 0.0, 10.0, 5.0, 4.99);
        IlvDataColumnInfo k = doubles.getColumn(0);
        // Over the range 0 to 10, arguments 2 and 2 split it into halves and each half into halves
        // again. So 0 goes to [0, 5] then [0, 2.5]; the maximum 10 falls in the last intervals; 5
        // goes to [5, 10] because lower bounds are included.
        assertEquals(List.of("[0.0, 5.0]", "[0.0, 2.5]"), levels(new IlvUniformScalePartitionerFactory(k, 2, 2), doubles, 0));
        assertEquals(List.of("[5.0, 10.0]", "[7.5, 10.0]"), levels(new IlvUniformScalePartitionerFactory(k, 2, 2), doubles, 1));
        assertEquals(List.of("[5.0, 10.0]", "[5.0, 7.5]"), levels(new IlvUniformScalePartitionerFactory(k, 2, 2), doubles, 2));
        // With 1 as the first argument there is only one level, and 4.99 stays below 5 in [0, 5].
        assertEquals(List.of("[0.0, 5.0]"), levels(new IlvUniformScalePartitionerFactory(k, 1, 2), doubles, 3));

        IlvDefaultFlatListModel ints = model(Integer.class, 0, 10, 5);
        // For an Integer column the bounds are whole numbers, and 5 falls in [4, 6].
        assertEquals(List.of("[4, 6]"), levels(new IlvUniformScalePartitionerFactory(ints.getColumn(0), 1, 3), ints, 2));
        IlvDefaultFlatListModel same = model(Double.class, 3.0, 3.0);
        // When every value is equal the range has zero width and the row gets no cluster.
        assertEquals(List.of(), levels(new IlvUniformScalePartitionerFactory(same.getColumn(0), 2, 2), same, 0));

        // The boundaries are given out of order as 5, 0, yet 0 still lands in [0.0, 5.0] and 5 in
        // [5.0, +∞].
        IlvCustomScalePartitionerFactory scale = new IlvCustomScalePartitionerFactory(k, List.of(5, 0));
        assertEquals(List.of("[0.0, 5.0]"), levels(scale, doubles, 0));
        assertEquals(List.of("[5.0, +\u221e]"), levels(scale, doubles, 2));
        assertEquals(List.of("[0.0, 5.0]"), levels(scale, doubles, 3));
        IlvDefaultFlatListModel below = model(Double.class, -1.0);
        // A value below the lowest boundary falls into the interval open to minus infinity.
        assertEquals(List.of("[-\u221e, 0.0]"),
                     levels(new IlvCustomScalePartitionerFactory(below.getColumn(0), List.of(0)), below, 0));

        IlvIntervalClusterId wide = new IlvIntervalClusterId(doubles, k, 0, 5);
        assertEquals(-1, wide.compareTo(new IlvIntervalClusterId(doubles, k, 5, 10)));
        // Side-by-side intervals compare by position (-1 for the lower), but comparing [0, 5] with
        // the interval [1, 4] inside it throws.
        assertThrows(RuntimeException.class, () -> wide.compareTo(new IlvIntervalClusterId(doubles, k, 1, 4)));
    }

    @Test
    void dateLevelsFollowTheFieldsInOrder() {
        // Row 0 holds a Date; row 1 holds the String "2021" in a Date column.
        IlvDefaultFlatListModel dates = model(Date.class, new GregorianCalendar(2021, 2, 4, 7, 0).getTime(), "2021");
        IlvDataColumnInfo k = dates.getColumn(0);
        IlvDatePartitionerFactory pattern = new IlvDatePartitionerFactory(k, "y/M/d H");
        IlvDatePartitionerFactory usPattern = new IlvDatePartitionerFactory(k, new int[] { YEAR, MONTH, DATE, HOUR_OF_DAY }, Locale.US);
        // Two factories with the same fields and locale are equal.
        assertEquals(usPattern, new IlvDatePartitionerFactory(k, new int[] { YEAR, MONTH, DATE, HOUR_OF_DAY }, Locale.US));
        // Each field gives one level in the order given: the year, the month's short name in
        // Locale.US, the day, then the two-digit hour.
        assertEquals(List.of("2021", "Mar", "4", "07"), levels(usPattern, dates, 0));
        assertEquals(4, levels(pattern, dates, 0).size());
        // The patterns "y/M/d H" and "yyyy/MM/dd HH" give the same labels.
        assertEquals(levels(pattern, dates, 0), levels(new IlvDatePartitionerFactory(k, "yyyy/MM/dd HH"), dates, 0));
        assertEquals(List.of("2021", "Mar", "4"),
                     levels(new IlvDatePartitionerFactory(k, new int[] { YEAR, MONTH, DATE }, Locale.US), dates, 0));
        // The factory made from the column alone gives three levels.
        assertEquals(3, levels(new IlvDatePartitionerFactory(k), dates, 0).size());
        // Classifying the String in row 1 throws.
        assertThrows(RuntimeException.class, () -> levels(usPattern, dates, 1));
    }

    @Test
    void pathsSplitAtSeparatorsAndTheLastComponentIsALeaf() {
        IlvDefaultFlatListModel paths = model(String.class, "//usr//lib/x.so/", "a/b", "/a/b", "a/b/c", "a/", "plain");
        IlvDataColumnInfo k = paths.getColumn(0);
        IlvPathPartitionerFactory slash = new IlvPathPartitionerFactory(k, "/");
        // Runs of separators stay inside the labels, and the last component "x.so" is a leaf that
        // gets no cluster of its own.
        assertEquals(List.of("//usr", "//usr//lib"), levels(slash, paths, 0));
        assertEquals(List.of("a"), levels(slash, paths, 1));
        assertEquals(List.of(), levels(slash, paths, 4));
        // "a/" and "plain" each get no cluster under the default settings.
        assertEquals(List.of(), levels(slash, paths, 5));
        // With these arguments the last component also becomes a cluster, so "a/b" gives a and
        // a/b.
        assertEquals(List.of("a", "a/b"), levels(new IlvPathPartitionerFactory(k, "/", true, true, 9, true), paths, 1));
        assertEquals(List.of(), levels(new IlvPathPartitionerFactory(k, "/", false, true, 9, false), paths, 2));
        // Changing the numeric argument from 9 to 1 stops "a/b/c" after one level.
        assertEquals(List.of("a"), levels(new IlvPathPartitionerFactory(k, "/", true, true, 1, false), paths, 3));
        assertEquals(List.of("a"), levels(new IlvPathPartitionerFactory(k, "/", true, false, 9, false), paths, 4));
        IlvDefaultFlatListModel url = model(String.class, "http://h.com/p");
        // The scheme is the first level and scheme plus host the second; the path "p" is a leaf.
        assertEquals(List.of("http", "http://h.com"), levels(new IlvURLPartitionerFactory(url.getColumn(0)), url, 0));
    }

    @Test
    void hostnamesGroupFromTheRightAndAddressesFromTheLeft() {
        IlvDefaultFlatListModel hosts = model(String.class, "192.168.0.1", "10.0", "256.1.1.1", "www.example.com",
                                              "a..b", "", null);
        IlvHostnamePartitionerFactory factory = new IlvHostnamePartitionerFactory(hosts.getColumn(0));
        // A numeric address is grouped part by part from the left, ending with the whole value.
        assertEquals(List.of("192", "192.168", "192.168.0", "192.168.0.1"), levels(factory, hosts, 0));
        assertEquals(List.of("10", "10.0"), levels(factory, hosts, 1));
        // A first part above 255 is not read as an address, so this value is grouped from the
        // right like a hostname.
        assertEquals(List.of("1", "1.1", "1.1.1", "256.1.1.1"), levels(factory, hosts, 2));
        assertEquals(List.of("com", "example.com", "www.example.com"), levels(factory, hosts, 3));
        // An empty label inside a name, an empty string and null each give no cluster.
        for (int row = 4; row < 7; row++)
            assertEquals(List.of(), levels(factory, hosts, row));
    }
}
