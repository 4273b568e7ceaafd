package com.ralnoro.iquery.metadata.physical.inmemory;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.RelationalSchema;
import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;
import com.ralnoro.iquery.metadata.physical.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * A table that has no metadata, defined by a query that the workspace server runs. It stands in a
 * FROM clause as a subquery, and its columns are those of the query's result.
 */
public class InMemoryQueryTable extends Table {

    private final String _queryText;
    private final SASWorkspaceServer _server;
    private final RelationalSchema _schema;

    InMemoryQueryTable(String name, String queryText, SASWorkspaceServer server) {
        super(name, new ArrayList<String>());
        _queryText = queryText;
        _server = server;
        _schema = new RelationalSchema(name);
    }

    /**
     * Asks the workspace server for the query's columns, reading no rows.
     * @throws MetadataException when there is no server or it cannot prepare the query
     */
    public void prepare() throws MetadataException {
        if (_server == null) {
            throw new MetadataException("No workspace server to run the query \"" + _queryText + "\" on");
        }
        try (Connection connection = _server.getConnection();
             PreparedStatement statement = connection.prepareStatement(_queryText)) {
            final ResultSetMetaData columns = statement.getMetaData();
            for (int i = 1; i <= columns.getColumnCount(); i++) {
                getColumnNames().add(columns.getColumnName(i));
            }
        } catch (SQLException e) {
            throw new MetadataException("The query \"" + _queryText + "\" could not be prepared: " + e.getMessage(), e);
        }
    }

    /** @return the table's own schema */
    public RelationalSchema getRelationalSchema() {
        return _schema;
    }

    @Override
    public String getFromClause(RelationalSchema schema) {
        return "(" + _queryText + ") " + getName();
    }
}
