package com.ralnoro.iquery.dataretrieval;

/**
 * A failure to run a query or to read its result.
 */
public class DataRetrievalException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataRetrievalException(String message, Throwable cause) {
        super(message, cause);
    }
}
