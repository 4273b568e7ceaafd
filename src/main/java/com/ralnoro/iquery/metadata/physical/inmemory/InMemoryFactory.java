package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.IntelligentQueryMetadataServiceInterface;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.List;

/**
 * Makes libraries and tables that have no metadata.
 */
public final class InMemoryFactory {

    private static final InMemoryFactory _instance = new InMemoryFactory();

    private InMemoryFactory() {
    }

    public static InMemoryFactory getInstance() {
        return _instance;
    }

    /**
     * A library that the server has assigned already, so it needs no engine, path or options.
     * @return the library of that libref
     */
    public InMemorySASLibrary newPreassignedLibrary(String libref, String engine, String path, String options,
                                                    SessionContextInterface session,
                                                    IntelligentQueryMetadataServiceInterface metadataService,
                                                    SASWorkspaceServer server) {
        return new InMemorySASLibrary(libref);
    }

    /**
     * @param name the table's name, and its alias in a FROM clause
     * @param queryText the query that defines the table, over libraries assigned on the server
     * @return the table, to be prepared before use
     */
    public InMemoryQueryTable newSimpleQueryTable(String name, DataSelection dataSelection, String queryText,
                                                  List<? extends RelationalSchema> libraries,
                                                  SASWorkspaceServer server) {
        return new InMemoryQueryTable(name, queryText, server);
    }
}
