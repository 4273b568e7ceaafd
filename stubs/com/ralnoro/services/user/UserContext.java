// Stand-in for the session services' user context, which cannot be had here.
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;

/** Stand-in: a user context that holds its authentication server. */
public class UserContext implements UserContextInterface {

    private final ServerInterface _authServer;

    public UserContext(ServerInterface authServer) {
        _authServer = authServer;
    }

    public ServerInterface getAuthServer() {
        return _authServer;
    }
}
