/*
 * Records events from flat list, set and table models as one string each, in arrival order, so a
 * test can compare a whole sequence against a list of expected strings. Three private formatters
 * give each model family its own layout. Column events use fixed words, and the begin and end of
 * an event series become BEGIN and END markers. take hands over the record and empties it, so each
 * check sees only the events that arrived since the previous one.
 */
package ilog.views.chart.datax.adapter;

import ilog.views.chart.datax.flat.list.event.FlatListModelEvent;
import ilog.views.chart.datax.flat.list.event.FlatListModelListener;
import ilog.views.chart.datax.flat.set.event.FlatSetModelEvent;
import ilog.views.chart.datax.flat.set.event.FlatSetModelListener;
import ilog.views.chart.datax.flat.table.event.FlatTableModelEvent;
import ilog.views.chart.datax.flat.table.event.FlatTableModelListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records the events of list, set and table models as short strings. */
class EventLog implements FlatListModelListener, FlatSetModelListener, FlatTableModelListener {
    /**
     * Shared by every listener method; one instance may listen to several models at once, and
     * their entries then interleave.
     */
    final List<String> log = new ArrayList<>();

    /**
     * Events that carry an object array give the array and the first index, such as "OBJECTS_ADDED
     * [6] 2"; single-object events give the object and the column, such as "DATA_CHANGED 4 0".
     */
    private void list(FlatListModelEvent e) {
        log.add(e.getType().getName() + " " + (e.getObjects() != null
                ? Arrays.toString(e.getObjects()) + " " + e.getFirstIndex() : e.getObject() + " " + e.getColumn()));
    }

    /**
     * Like list but with no index, since a set has no positions: "OBJECTS_ADDED [4]" or
     * "DATA_CHANGED 4 0".
     */
    private void set(FlatSetModelEvent e) {
        log.add(e.getType().getName() + " " + (e.getObjects() != null
                ? Arrays.toString(e.getObjects()) : e.getObject() + " " + e.getColumn()));
    }

    /**
     * Gives the row range and the column, such as "ROWS_ADDED 2..2 -1".
     */
    private void table(FlatTableModelEvent e) {
        log.add(e.getType().getName() + " " + e.getFirstRow() + ".." + e.getLastRow() + " " + e.getColumn());
    }

    /**
     * The markers let tests check that several changes arrive grouped in one series.
     */
    public void eventSeriesBegin() { log.add("BEGIN"); }
    public void eventSeriesEnd() { log.add("END"); }

    public void dataChanged(FlatListModelEvent e) { list(e); }
    public void beforeDataChange(FlatListModelEvent e) { list(e); }
    public void objectsAdded(FlatListModelEvent e) { list(e); }
    public void objectsRemoved(FlatListModelEvent e) { list(e); }
    public void beforeObjectsRemoved(FlatListModelEvent e) { list(e); }
    /**
     * Column events log only the column, under fixed words rather than the event's type name.
     */
    public void columnAdded(FlatListModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn()); }
    public void columnRemoved(FlatListModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn()); }
    public void beforeColumnRemoved(FlatListModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
    /**
     * A property change logs the event's own type name plus the column.
     */
    public void columnPropertyChanged(FlatListModelEvent e) { log.add(e.getType().getName() + " " + e.getColumn()); }

    public void dataChanged(FlatSetModelEvent e) { set(e); }
    public void beforeDataChange(FlatSetModelEvent e) { set(e); }
    public void objectsAdded(FlatSetModelEvent e) { set(e); }
    public void objectsRemoved(FlatSetModelEvent e) { set(e); }
    public void beforeObjectsRemoved(FlatSetModelEvent e) { set(e); }
    public void columnAdded(FlatSetModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn()); }
    public void columnRemoved(FlatSetModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn()); }
    public void beforeColumnRemoved(FlatSetModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
    public void columnPropertyChanged(FlatSetModelEvent e) { log.add(e.getType().getName() + " " + e.getColumn()); }

    public void dataChanged(FlatTableModelEvent e) { table(e); }
    public void beforeDataChange(FlatTableModelEvent e) { table(e); }
    public void rowsAdded(FlatTableModelEvent e) { table(e); }
    public void rowsRemoved(FlatTableModelEvent e) { table(e); }
    public void beforeRowsRemoved(FlatTableModelEvent e) { table(e); }
    public void columnAdded(FlatTableModelEvent e) { log.add("COLUMN_ADDED " + e.getColumn()); }
    public void columnRemoved(FlatTableModelEvent e) { log.add("COLUMN_REMOVED " + e.getColumn()); }
    public void beforeColumnRemoved(FlatTableModelEvent e) { log.add("BEFORE_COLUMN_REMOVED " + e.getColumn()); }
    public void columnPropertyChanged(FlatTableModelEvent e) { log.add(e.getType().getName() + " " + e.getColumn()); }

    /** Returns the recorded events and starts a new record. */
    List<String> take() {
        // Copied before clearing; returning log itself would hand back a list that clear has just
        // emptied.
        List<String> taken = new ArrayList<>(log);
        log.clear();
        return taken;
    }
}
