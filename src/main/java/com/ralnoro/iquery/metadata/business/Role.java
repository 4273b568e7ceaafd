package com.ralnoro.iquery.metadata.business;

/**
 * The part a selected item plays in a result.
 */
public enum Role {
    COLUMN
}
