package com.ralnoro.iquery.metadata.physical;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A workspace server that runs queries.
 */
public interface SASWorkspaceServer {

    /** @return a new connection to the server, to be closed by the caller */
    Connection getConnection() throws SQLException;
}
