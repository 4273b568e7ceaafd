// Stand-in for the session services' own interface, which cannot be had here.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

/** Stand-in: the session of a signed-in user. */
public interface SessionContextInterface {

    UserContextInterface getUserContext();
}
