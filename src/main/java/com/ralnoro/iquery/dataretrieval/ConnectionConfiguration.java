package com.ralnoro.iquery.dataretrieval;

/**
 * How a query connector uses its connections.
 */
public class ConnectionConfiguration {

    private int _connectionLifetime;

    /** @return how many retrievals a connection serves; 0 or less for no limit */
    public int getConnectionLifetime() {
        return _connectionLifetime;
    }

    public void setConnectionLifetime(int connectionLifetime) {
        _connectionLifetime = connectionLifetime;
    }
}
