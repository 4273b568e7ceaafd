package com.ralnoro.iquery.metadata.physical;

/**
 * A SAS library; its name is its libref.
 */
public class SASLibrary extends RelationalSchema {

    public SASLibrary(String libref) {
        super(libref);
    }
}
