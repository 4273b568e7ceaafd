package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.physical.SASLibrary;

/**
 * A library that has no metadata: its libref is assigned on the workspace server already.
 */
public class InMemorySASLibrary extends SASLibrary {

    InMemorySASLibrary(String libref) {
        super(libref);
    }
}
