// Stand-in for the session services' session, which cannot be had here.
package com.ralnoro.services.session;

import com.ralnoro.services.user.UserContextInterface;

/** Stand-in: a session that holds its user context. */
public class SessionContext implements SessionContextInterface {

    private final UserContextInterface _userContext;

    public SessionContext(UserContextInterface userContext) {
        _userContext = userContext;
    }

    public UserContextInterface getUserContext() {
        return _userContext;
    }
}
