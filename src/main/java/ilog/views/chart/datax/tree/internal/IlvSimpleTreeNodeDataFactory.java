/*
 * Creates IlvSimpleTreeNodeData nodes for one column layout and rebuilds nodes when columns are
 * inserted or removed. The constructor counts each storage kind in the column map so every node
 * gets arrays of the right size. Every created node receives this factory's own columnMap array.
 * The clone methods build a node for this factory's layout and fill it from a node laid out for a
 * different column count.
 */
package ilog.views.chart.datax.tree.internal;

public class IlvSimpleTreeNodeDataFactory implements IlvTreeNodeDataFactory {
    private int[] columnMap;
    private int objectCount;
    private int doubleCount;

    @Override
    public IlvTreeNodeData create() {
        return new IlvSimpleTreeNodeData(columnMap, objectCount, doubleCount);
    }

    @Override
    public IlvTreeNodeData cloneInsertingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount) {
        // The new node takes over the source's converter, parent, path and children before any
        // value is copied.
        IlvTreeNodeData result = create();
        result.setDataConverter(treeNodeData.getDataConverter());
        result.setParentAndPath(treeNodeData.getParent(), treeNodeData.getPath());
        result.insertChildren(treeNodeData.getChildren().toArray(), 0);
        int colCount = columnMap.length;
        // columnMap describes the layout after insertion; each column is read with the accessor
        // that matches its new storage kind, and forReal is true so the value is stored.
        for (int i = 0; i < startIndex; i++) {
            int info = columnMap[i];
            if ((info & 0x1) != 0) {
                result.setDoubleAt(treeNodeData.getDoubleAt(i), i, true);
            } else {
                result.setValueAt(treeNodeData.getValueAt(i), i, true);
            }
        }
        // Example: 3 old columns, 2 inserted at 1, 5 new: new 3 takes old 1 and new 4 takes old 2,
        // while new 1 and 2 keep the empty default (null or 0.0).
        for (int i = startIndex + columnCount; i < colCount; i++) {
            int info = columnMap[i];
            if ((info & 0x1) != 0) {
                result.setDoubleAt(treeNodeData.getDoubleAt(i - columnCount), i, true);
            } else {
                result.setValueAt(treeNodeData.getValueAt(i - columnCount), i, true);
            }
        }
        return result;
    }

    @Override
    public IlvTreeNodeData cloneRemovingColumns(IlvTreeNodeData treeNodeData, int startIndex, int columnCount) {
        IlvTreeNodeData result = create();
        result.setDataConverter(treeNodeData.getDataConverter());
        result.setParentAndPath(treeNodeData.getParent(), treeNodeData.getPath());
        result.insertChildren(treeNodeData.getChildren().toArray(), 0);
        int colCount = columnMap.length;
        for (int i = 0; i < startIndex; i++) {
            int info = columnMap[i];
            if ((info & 0x1) != 0) {
                result.setDoubleAt(treeNodeData.getDoubleAt(i), i, true);
            } else {
                result.setValueAt(treeNodeData.getValueAt(i), i, true);
            }
        }
        // Example: 5 old columns, 2 removed at 1, 3 new: new 1 takes old 3 and new 2 takes old 4.
        for (int i = startIndex; i < colCount; i++) {
            int info = columnMap[i];
            if ((info & 0x1) != 0) {
                result.setDoubleAt(treeNodeData.getDoubleAt(i + columnCount), i, true);
            } else {
                result.setValueAt(treeNodeData.getValueAt(i + columnCount), i, true);
            }
        }
        return result;
    }

    public IlvSimpleTreeNodeDataFactory(int[] columnMap) {
        this.columnMap = columnMap;
        int objectValuesSize = 0;
        int doubleValuesSize = 0;
        for (int i = 0; i < columnMap.length; i++) {
            // Example: map {0, 1, 2, 3} has two entries with the low bit set, giving doubleCount 2
            // and objectCount 2.
            if ((this.columnMap[i] & 0x1) != 0) {
                doubleValuesSize++;
            } else {
                objectValuesSize++;
            }
        }
        objectCount = objectValuesSize;
        doubleCount = doubleValuesSize;
    }
}
