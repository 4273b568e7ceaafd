/*
 * Keeps a selection's state in plain lists: data sources, selected items and filters here, and
 * business items and rules in the inherited model. QueryConnector takes the server, schema and
 * table from the first data source and builds its SQL from the selected items and filters, so at
 * least one data source must be added before a query runs. The setters copy into the existing
 * lists, and dispose empties every list, the model's included, so a disposed selection must be
 * filled again before it can serve a query.
 */
package com.ralnoro.iquery.metadata.business.impl;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceTable;
import com.ralnoro.iquery.metadata.business.FilterItem;
import com.ralnoro.iquery.metadata.business.SelectedItem;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The data selection that DataSelectionFactory makes.
 */
public class DataSelectionImpl extends AbstractBusinessModel implements DataSelection {

    private final SessionContextInterface _session;
    private final IntelligentQueryMetadataServiceInterface _metadataService;
    private final List<DataSourceTable> _dataSources = new ArrayList<DataSourceTable>();
    private final List<SelectedItem> _selectedItems = new ArrayList<SelectedItem>();
    private final List<FilterItem> _filters = new ArrayList<FilterItem>();

    public DataSelectionImpl(SessionContextInterface session, IntelligentQueryMetadataServiceInterface metadataService) {
        _session = session;
        _metadataService = metadataService;
    }

    public SessionContextInterface getSession() {
        return _session;
    }

    public IntelligentQueryMetadataServiceInterface getMetadataService() {
        return _metadataService;
    }

    public DataSourceTable newDataSourceTable(AccessPathToRelationalData accessPath, Table table) {
        return new DataSourceTable(accessPath, table);
    }

    public void addDataSource(DataSourceTable dataSource) {
        _dataSources.add(dataSource);
    }

    public List<DataSourceTable> getDataSources() {
        return _dataSources;
    }

    /**
     * Linear search in the order sources were added, so with duplicate IDs the earliest source
     * wins; id must not be null because equals is called on it, and sources with no ID never
     * match.
     */
    public DataSourceTable getDataSourceByID(String id) {
        for (final DataSourceTable dataSource : _dataSources) {
            if (id.equals(dataSource.getIntraModelID())) {
                return dataSource;
            }
        }
        return null;
    }

    /**
     * The contents are copied, so later changes to the caller's list leave the selection
     * unchanged, while the list returned by getSelectedItems stays the same object and sees the
     * new contents.
     */
    public void setSelectedItems(List<SelectedItem> selectedItems) {
        _selectedItems.clear();
        _selectedItems.addAll(selectedItems);
    }

    public List<SelectedItem> getSelectedItems() {
        return _selectedItems;
    }

    /**
     * Same copying as setSelectedItems; filters are later joined with AND in their list order, and
     * each filter's values are bound in that order.
     */
    public void setFilters(List<FilterItem> filters) {
        _filters.clear();
        _filters.addAll(filters);
    }

    public List<FilterItem> getFilters() {
        return _filters;
    }

    public void dispose() {
        _dataSources.clear();
        _selectedItems.clear();
        _filters.clear();
        _businessItems.clear();
        _businessRules.clear();
    }
}
