package com.ralnoro.iquery.metadata.business;

/**
 * A data item selected for a query result, in a role.
 */
public class SelectedItem {

    private final DataItem _dataItem;
    private final Role _role;

    public SelectedItem(DataItem dataItem, Role role) {
        _dataItem = dataItem;
        _role = role;
    }

    public DataItem getDataItem() {
        return _dataItem;
    }
}
