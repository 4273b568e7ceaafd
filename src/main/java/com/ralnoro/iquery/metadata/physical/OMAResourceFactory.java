package com.ralnoro.iquery.metadata.physical;

import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.physical.oma.OMASASWorkspaceServer;
import com.ralnoro.metadata.remote.PhysicalTable;
import com.ralnoro.metadata.remote.Root;
import com.ralnoro.metadata.remote.ServerContext;
import com.ralnoro.services.information.MetadataServerInterface;
import com.ralnoro.services.session.SessionContextInterface;

import java.util.ArrayList;

/**
 * Makes the physical objects that the metadata server's objects describe.
 */
public final class OMAResourceFactory {

    private OMAResourceFactory() {
    }

    /**
     * @param context the server context of a workspace server
     * @param session the calling session
     * @param metadataServer the metadata server the context came from
     * @param cached accepted for the callers' signature; each call makes a new server object
     * @return the workspace server of the context
     */
    public static SASWorkspaceServer getOMAServerObject(ServerContext context,
                                                        SessionContextInterface session,
                                                        MetadataServerInterface metadataServer,
                                                        boolean cached) {
        return new OMASASWorkspaceServer(context.getJdbcUrl());
    }

    /**
     * @return a physical SASLibrary for a library, a Table with its columns for a physical table
     * @throws MetadataException for any other kind of object
     */
    public static Object getReposObject(Root object,
                                        SessionContextInterface session,
                                        MetadataServerInterface metadataServer)
    throws MetadataException {
        if (object instanceof com.ralnoro.metadata.remote.SASLibrary) {
            return new SASLibrary(object.getName());
        }
        if (object instanceof PhysicalTable) {
            return new Table(object.getName(), new ArrayList<String>(((PhysicalTable) object).getColumnNames()));
        }
        throw new MetadataException("No physical object can be made for the metadata object \"" + object.getName() + "\"");
    }
}
