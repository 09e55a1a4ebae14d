package ilog.views.chart.datax.tree;

import ilog.views.chart.datax.IlvObjectModelWithColumns;

/**
 * An object model with columns whose objects are the nodes of a tree.
 */
public interface IlvTreeModelWithColumns extends IlvObjectModelWithColumns {
}
