package com.ralnoro.iquery.metadata.physical;

/**
 * How a table is reached: the server that runs the query and the schema that qualifies the table.
 */
public class AccessPathToRelationalData {

    private final SASWorkspaceServer _server;
    private final RelationalSchema _schema;

    public AccessPathToRelationalData(SASWorkspaceServer server, RelationalSchema schema) {
        _server = server;
        _schema = schema;
    }

    public SASWorkspaceServer getServer() {
        return _server;
    }

    public RelationalSchema getSchema() {
        return _schema;
    }
}
