// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.List;

/** Stand-in: a library, named by its libref, with its tables. */
public class SASLibrary extends DeployedDataPackage {

    private final List<DataTable> _tables = new ArrayList<DataTable>();

    public SASLibrary(String name) {
        super(name);
    }

    /** The association list itself: adding to it registers a table. */
    public List<DataTable> getTables() {
        return _tables;
    }
}
