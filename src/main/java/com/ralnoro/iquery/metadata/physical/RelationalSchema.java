package com.ralnoro.iquery.metadata.physical;

/**
 * A named schema that holds tables.
 */
public class RelationalSchema {

    private final String _name;

    public RelationalSchema(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
