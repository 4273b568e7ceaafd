// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

/** Stand-in: a named metadata object. */
public class Root {

    private final String _name;

    public Root(String name) {
        _name = name;
    }

    public String getName() {
        return _name;
    }
}
