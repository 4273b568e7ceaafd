/*
 * Creates data selections as DataSelectionImpl objects, each serving as its own business model, so
 * items and rules added through the selection land in the model that getBusinessModel returns.
 */
package com.ralnoro.iquery.metadata.business;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.impl.DataSelectionImpl;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.Locale;

/**
 * Makes data selections.
 */
public final class DataSelectionFactory {

    private DataSelectionFactory() {
    }

    /** @return a new, empty data selection for the session */
    public static DataSelection newDataSelection(SessionContextInterface session,
                                                 IntelligentQueryMetadataServiceInterface metadataService,
                                                 Locale locale) {
        // Each call returns a new selection with no data sources, items, rules or filters.
        return new DataSelectionImpl(session, metadataService);
    }
}
