// Stand-in for the session services' own interface, which cannot be had here.
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.MetadataInterface;

import java.rmi.RemoteException;
import java.util.List;

/** Stand-in: a metadata server that answers searches for metadata objects. */
public interface MetadataServerInterface extends ServerInterface {

    List<MetadataInterface> search(Filter filter) throws ServiceException, RemoteException;
}
