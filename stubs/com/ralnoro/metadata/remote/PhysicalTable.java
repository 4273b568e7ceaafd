// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

import java.util.Arrays;
import java.util.List;

/** Stand-in: a stored table, with its columns' names. */
public class PhysicalTable extends DataTable {

    private final List<String> _columnNames;

    public PhysicalTable(String name, String... columnNames) {
        super(name);
        _columnNames = Arrays.asList(columnNames);
    }

    public List<String> getColumnNames() {
        return _columnNames;
    }
}
