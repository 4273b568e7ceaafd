package com.ralnoro.iquery.metadata.expr.iqtextparser;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.QualifiedColumn;
import com.ralnoro.iquery.metadata.business.impl.AbstractBusinessModel;

/**
 * Works on trees of parsed nodes.
 */
public final class ParsedNodeUtil {

    private ParsedNodeUtil() {
    }

    /**
     * Replaces each column name in the trees, the roots included, with the data source's column of
     * that name, matched without regard to case.
     * @throws MetadataException naming a column that the table lacks
     */
    public static void replaceResources(ParsedNode[] nodes, AbstractBusinessModel businessModel,
                                        DataSourceTable dataSource, NodeParser parser)
    throws MetadataException {
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = replaceResource(nodes[i], dataSource);
        }
    }

    private static ParsedNode replaceResource(ParsedNode node, DataSourceTable dataSource) throws MetadataException {
        if (node._name == null) {
            for (int i = 0; i < node._operands.length; i++) {
                node._operands[i] = replaceResource(node._operands[i], dataSource);
            }
            return node;
        }
        for (final QualifiedColumn column : dataSource.getColumns()) {
            if (column.getSasName().equalsIgnoreCase(node._name)) {
                return ParsedNode.leaf(node._name, column);
            }
        }
        throw new MetadataException("The column '" + node._name + "' of the predicate is not in the table \""
                                    + dataSource.getTable().getName() + "\"");
    }
}
