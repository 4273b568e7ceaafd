/*
 * Pairs a business name with its physical column; QueryConnector uses the name as the column's
 * quoted alias and adds a DESC term to ORDER BY when the sort direction is SORT_DESCENDING.
 */
package com.ralnoro.iquery.metadata.business;

/**
 * A column in the business model. Its name labels the column in a query result.
 */
public class DataItem {

    private final String _name;
    private final QualifiedColumn _column;
    /**
     * Null until set; only SORT_DESCENDING puts the column in the ORDER BY clause.
     */
    private DataItemActionType _sortDirection;
    private DataItemActionType _usage;

    public DataItem(String name, QualifiedColumn column) {
        _name = name;
        _column = column;
    }

    public String getName() {
        return _name;
    }

    public QualifiedColumn getColumn() {
        return _column;
    }

    public DataItemActionType getSortDirection() {
        return _sortDirection;
    }

    public void setSortDirection(DataItemActionType sortDirection) {
        _sortDirection = sortDirection;
    }

    public void setUsage(DataItemActionType usage) {
        _usage = usage;
    }
}
