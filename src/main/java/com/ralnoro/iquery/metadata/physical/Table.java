package com.ralnoro.iquery.metadata.physical;

import java.util.List;

/**
 * A named table with its columns' names.
 */
public class Table {

    private final String _name;
    private final List<String> _columnNames;

    public Table(String name, List<String> columnNames) {
        _name = name;
        _columnNames = columnNames;
    }

    public String getName() {
        return _name;
    }

    public List<String> getColumnNames() {
        return _columnNames;
    }

    /**
     * @param schema the schema of the access path the table is read through
     * @return the table as it stands in a FROM clause: libref.name
     */
    public String getFromClause(RelationalSchema schema) {
        return schema.getName() + "." + _name;
    }
}
