// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

/** Stand-in: a table of any kind. */
public class DataTable extends Root {

    public DataTable(String name) {
        super(name);
    }
}
