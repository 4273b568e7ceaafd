// Stand-in for the session services' own interface, which cannot be had here.
package com.ralnoro.services.user;

import com.ralnoro.services.information.ServerInterface;

/** Stand-in: a user, with the server that authenticated the user. */
public interface UserContextInterface {

    ServerInterface getAuthServer();
}
