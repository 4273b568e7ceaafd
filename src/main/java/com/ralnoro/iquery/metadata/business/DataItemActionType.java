package com.ralnoro.iquery.metadata.business;

/**
 * How a data item is sorted and used.
 */
public enum DataItemActionType {
    SORT_DESCENDING,
    USAGE_DETAIL
}
