package com.ralnoro.iquery.metadata;

/**
 * The metadata service of a data selection, handed on to the objects made for it.
 */
public interface IntelligentQueryMetadataServiceInterface {
}
