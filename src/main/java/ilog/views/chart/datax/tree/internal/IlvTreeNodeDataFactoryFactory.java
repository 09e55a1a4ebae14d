package ilog.views.chart.datax.tree.internal;

import ilog.views.chart.datax.IlvDataColumnInfo;
import ilog.views.chart.datax.IlvDefaultDataColumnInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Gives the node data factory of a tree model for its columns. This class
 * makes {@link IlvSimpleTreeNodeDataFactory simple} node data; the singleton
 * generates a node data class for each list of column types, unless class
 * generation fails.
 */
public class IlvTreeNodeDataFactoryFactory {
    private static IlvTreeNodeDataFactoryFactory singleton;

    /**
     * Returns the shared factory factory: an
     * {@link IlvBytecodedTreeNodeDataFactoryFactory}, or a factory factory of
     * simple node data if the generated classes cannot be made.
     */
    public static synchronized IlvTreeNodeDataFactoryFactory getSingleton() {
        if (singleton == null) {
            IlvTreeNodeDataFactoryFactory factoryFactory;
            try {
                factoryFactory = new IlvBytecodedTreeNodeDataFactoryFactory();
                List<IlvDataColumnInfo> columns = Arrays.<IlvDataColumnInfo>asList(
                        new IlvDefaultDataColumnInfo("d", Double.class),
                        new IlvDefaultDataColumnInfo("o", Object.class));
                factoryFactory.getTreeNodeDataFactory(columns).create();
            } catch (RuntimeException e) {
                factoryFactory = new IlvTreeNodeDataFactoryFactory();
            } catch (LinkageError e) {
                factoryFactory = new IlvTreeNodeDataFactoryFactory();
            }
            singleton = factoryFactory;
        }
        return singleton;
    }

    /**
     * Returns a node data factory for the given columns: columns of type
     * <code>Double</code> keep their values as doubles.
     */
    public IlvTreeNodeDataFactory getTreeNodeDataFactory(List<IlvDataColumnInfo> columns) {
        int[] columnMap = new int[columns.size()];
        int objectCount = 0;
        int doubleCount = 0;
        for (int i = 0; i < columnMap.length; i++) {
            if (columns.get(i).getType() == Double.class) {
                columnMap[i] = (doubleCount++ << 1) | 1;
            } else {
                columnMap[i] = objectCount++ << 1;
            }
        }
        return new IlvSimpleTreeNodeDataFactory(columnMap);
    }
}
