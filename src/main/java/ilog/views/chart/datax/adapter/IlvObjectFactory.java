package ilog.views.chart.datax.adapter;

/**
 * Creates the objects of the rows that an adapter inserts into an object
 * model.
 */
public interface IlvObjectFactory {

    /** Returns a new object. */
    Object create();
}
