/*
 * Holds a query connector's settings; the connection configuration is created with the policy and
 * never replaced, so callers change it in place.
 */
package com.ralnoro.iquery.dataretrieval;

/**
 * The values a query connector is given.
 */
public class RetrievalPolicy {

    private final ConnectionConfiguration _connectionConfiguration = new ConnectionConfiguration();
    private int _policyValue;

    public ConnectionConfiguration getConnectionConfiguration() {
        return _connectionConfiguration;
    }

    public void setPolicyValue(int policyValue) {
        _policyValue = policyValue;
    }
}
