package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.impl.AbstractBusinessModel;
import com.ralnoro.iquery.metadata.physical.AccessPathToRelationalData;
import com.ralnoro.iquery.metadata.physical.Table;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.List;

/**
 * What a query asks for: its data sources, the business items and rules of its model, the items
 * selected and the filters that apply.
 */
public interface DataSelection {

    SessionContextInterface getSession();

    IntelligentQueryMetadataServiceInterface getMetadataService();

    AbstractBusinessModel getBusinessModel();

    DataSourceTable newDataSourceTable(AccessPathToRelationalData accessPath, Table table);

    void addDataSource(DataSourceTable dataSource);

    List<DataSourceTable> getDataSources();

    /** @return the data source of that intra-model ID, or null */
    DataSourceTable getDataSourceByID(String id);

    Governing newGoverning();

    void addBusinessRule(Governing rule);

    void addBusinessItem(DataItem item);

    void addBusinessItem(FilterItem item);

    FilterItem newFilterItem();

    void setSelectedItems(List<SelectedItem> selectedItems);

    List<SelectedItem> getSelectedItems();

    void setFilters(List<FilterItem> filters);

    List<FilterItem> getFilters();

    /** Releases the selection's data sources, items and rules. */
    void dispose();
}
