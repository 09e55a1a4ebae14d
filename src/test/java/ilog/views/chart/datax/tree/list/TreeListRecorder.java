/*
 * Turns each tree list model callback into one short string and appends it to a public log. A test
 * can then check a whole event sequence with one list comparison, clearing the log between steps.
 */
package ilog.views.chart.datax.tree.list;

import ilog.views.chart.datax.tree.list.event.TreeListModelEvent;
import ilog.views.chart.datax.tree.list.event.TreeListModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records the events of a tree list model as short strings. */
public class TreeListRecorder implements TreeListModelListener {
    /**
     * Public and mutable so tests can read and clear it directly; entries stay in the order the
     * model fired them.
     */
    public final List<String> log = new ArrayList<>();

    private static String objects(TreeListModelEvent e) {
        return e.getParent() + Arrays.toString(e.getOldObjects()) + Arrays.toString(e.getNewObjects()) + "@"
               + e.getFirstIndex();
    }

    public void eventSeriesBegin() { log.add("BEGIN"); }
    public void eventSeriesEnd() { log.add("END"); }
    public void dataChanged(TreeListModelEvent e) { log.add("DATA_CHANGED " + e.getObjectPath() + " " + e.getColumn()); }
    public void beforeDataChange(TreeListModelEvent e) { log.add("BEFORE_DATA_CHANGE " + e.getObjectPath() + " " + e.getColumn()); }
    public void objectsChanged(TreeListModelEvent e) { log.add("CHANGED " + objects(e)); }
    public void beforeObjectsRemoved(TreeListModelEvent e) { log.add("BEFORE_REMOVED " + objects(e)); }
    public void duringObjectsRemoved(TreeListModelEvent e) { log.add("DURING_REMOVED " + objects(e)); }
    public void columnAdded(TreeListModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
    public void columnRemoved(TreeListModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn() + " " + e.getColumnInfo().getName()); }
    public void beforeColumnRemoved(TreeListModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
    /**
     * A single method serves every column property change, so the event type's name is written in
     * front of the column to tell the kinds apart.
     */
    public void columnPropertyChanged(TreeListModelEvent e) { log.add(e.getType().getName() + " " + e.getColumn()); }
}
