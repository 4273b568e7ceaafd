package com.ralnoro.iquery.metadata;

/**
 * A failure to find or interpret metadata: a server, a table, a column, or a predicate.
 */
public class MetadataException extends Exception {

    private static final long serialVersionUID = 1L;

    public MetadataException(String message) {
        super(message);
    }

    public MetadataException(String message, Throwable cause) {
        super(message, cause);
    }
}
