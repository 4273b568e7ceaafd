// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

/** Stand-in: a failure reading a metadata object. */
public class MdException extends Exception {

    private static final long serialVersionUID = 1L;
}
