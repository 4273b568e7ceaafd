// Stand-in for the session services' own interface, which cannot be had here.
package com.ralnoro.services.information.metadata;

import java.rmi.RemoteException;

/** Stand-in: a search result, wrapping the metadata server's object. */
public interface MetadataInterface {

    Object getRepositoryEntity() throws RemoteException;
}
