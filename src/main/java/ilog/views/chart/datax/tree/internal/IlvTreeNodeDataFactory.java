package ilog.views.chart.datax.tree.internal;

/**
 * Creates the node data of a tree model for a given list of columns.
 */
public interface IlvTreeNodeDataFactory {

    /** Creates the data of a node, with empty values. */
    IlvTreeNodeData create();

    /**
     * Creates a copy of the data of a node made for the columns before
     * <code>columnCount</code> columns were inserted at <code>startIndex</code>;
     * the inserted columns are left empty.
     */
    IlvTreeNodeData cloneInsertingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount);

    /**
     * Creates a copy of the data of a node made for the columns before
     * <code>columnCount</code> columns were removed at <code>startIndex</code>.
     */
    IlvTreeNodeData cloneRemovingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount);
}
