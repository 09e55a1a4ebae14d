/*
 * Builds tree node data objects of one generated class through its no-argument constructor, and
 * clones node data while columns are inserted or removed. The column count is read from the class
 * name once, and both clone methods copy the links of the source node, then copy its values into
 * their shifted positions.
 */
package ilog.views.chart.datax.tree.internal;

/**
 * A node data factory that creates instances of a node data class generated
 * by {@link IlvBytecodedTreeNodeDataFactoryFactory}.
 */
public class IlvBytecodedTreeNodeDataFactory implements IlvTreeNodeDataFactory {
    private final Class dataClass;
    private final int columnCount;

    /**
     * Creates a factory of instances of the given generated class, whose name
     * ends with one character per column after the last '_'.
     */
    public IlvBytecodedTreeNodeDataFactory(Class dataClass) {
        this.dataClass = dataClass;
        String name = dataClass.getName();
        // For a class named Data_abc the name length is 8 and the last '_' is at 4, so 8 - 4 - 1 =
        // 3 columns.
        columnCount = name.length() - name.lastIndexOf('_') - 1;
    }

    @Override
    public IlvTreeNodeData create() {
        try {
            return (IlvTreeNodeData) dataClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a missing no-argument constructor, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * The new node shares the converter, parent, path and children of the source but holds no
     * copied values yet.
     */
    private IlvTreeNodeData copyLinks(IlvTreeNodeData treeNodeData) {
        IlvTreeNodeData result = create();
        result.setDataConverter(treeNodeData.getDataConverter());
        result.setParentAndPath(treeNodeData.getParent(), treeNodeData.getPath());
        result.insertChildren(treeNodeData.getChildren().toArray(), 0);
        return result;
    }

    @Override
    public IlvTreeNodeData cloneInsertingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount) {
        IlvTreeNodeData result = copyLinks(treeNodeData);
        for (int i = 0; i < startIndex; i++) {
            result.setValueAt(treeNodeData.getValueAt(i), i, true);
        }
        // Values after the gap move right by columnCount; with startIndex 1, count 2 and 5
        // columns, slots 3 and 4 get source values 1 and 2, and slots 1 and 2 keep their initial
        // values.
        for (int i = startIndex + columnCount; i < this.columnCount; i++) {
            result.setValueAt(treeNodeData.getValueAt(i - columnCount), i, true);
        }
        return result;
    }

    @Override
    public IlvTreeNodeData cloneRemovingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount) {
        IlvTreeNodeData result = copyLinks(treeNodeData);
        for (int i = 0; i < startIndex; i++) {
            result.setValueAt(treeNodeData.getValueAt(i), i, true);
        }
        // Values after the removed range move left; with startIndex 1 and count 2, slot 1 gets
        // source value 3.
        for (int i = startIndex; i < this.columnCount; i++) {
            result.setValueAt(treeNodeData.getValueAt(i + columnCount), i, true);
        }
        return result;
    }
}
