package com.ralnoro.iquery.metadata;

/**
 * Makes metadata services.
 */
public final class IntelligentQueryMetadataServiceFactory {

    private IntelligentQueryMetadataServiceFactory() {
    }

    /** @return a new metadata service */
    public static IntelligentQueryMetadataServiceInterface newService() {
        return new IntelligentQueryMetadataServiceInterface() { };
    }
}
