package com.ralnoro.iquery.metadata.expr;

/**
 * What an expression's resources are named by.
 */
public enum ResourceScope {
    /** The physical names of the columns. */
    PHYSICAL_SCOPE
}
