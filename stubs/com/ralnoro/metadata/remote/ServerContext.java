// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a server context with its data packages. The JDBC URL of its workspace server stands
 * in for the server's connection in metadata.
 */
public class ServerContext extends Root {

    private final String _jdbcUrl;
    private final List<DeployedDataPackage> _dataPackages = new ArrayList<DeployedDataPackage>();

    public ServerContext(String name, String jdbcUrl) {
        super(name);
        _jdbcUrl = jdbcUrl;
    }

    public String getJdbcUrl() {
        return _jdbcUrl;
    }

    /** The association list itself: adding to it registers a package. */
    public List<DeployedDataPackage> getDataPackages() {
        return _dataPackages;
    }
}
