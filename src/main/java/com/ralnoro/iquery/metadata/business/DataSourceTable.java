/*
 * Binds a physical table to the access path it is read through and holds one QualifiedColumn per
 * column name, made once in the constructor. Those columns are what data items are built on and
 * what predicate column names are resolved against. The intra-model ID is assigned later, so that
 * the selection can find the source by it.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;

import java.util.ArrayList;
import java.util.List;

/**
 * A table as a data source of a selection: the table, the access path it is read through, and its
 * columns.
 */
public class DataSourceTable {

    private final AccessPathToRelationalData _accessPath;
    private final Table _table;
    private final List<QualifiedColumn> _columns = new ArrayList<QualifiedColumn>();
    private String _intraModelID;

    public DataSourceTable(AccessPathToRelationalData accessPath, Table table) {
        _accessPath = accessPath;
        _table = table;
        // Column names are read once, so the column list keeps the table's order from construction
        // time.
        for (final String name : table.getColumnNames()) {
            _columns.add(new QualifiedColumn(name));
        }
    }

    public AccessPathToRelationalData getAccessPath() {
        return _accessPath;
    }

    public Table getTable() {
        return _table;
    }

    public List<QualifiedColumn> getColumns() {
        return _columns;
    }

    public String getIntraModelID() {
        return _intraModelID;
    }

    public void setIntraModelID(String intraModelID) {
        _intraModelID = intraModelID;
    }
}
