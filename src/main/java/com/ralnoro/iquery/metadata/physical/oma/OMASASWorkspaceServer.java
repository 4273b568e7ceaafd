package com.ralnoro.iquery.metadata.physical.oma;

import com.ralnoro.iquery.metadata.physical.SASWorkspaceServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A workspace server defined in metadata, reached through the JDBC URL that its server context holds.
 */
public class OMASASWorkspaceServer implements SASWorkspaceServer {

    private final String _jdbcUrl;

    public OMASASWorkspaceServer(String jdbcUrl) {
        _jdbcUrl = jdbcUrl;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(_jdbcUrl);
    }
}
