// Stand-in for the session services' own interface, which cannot be had here.
package com.ralnoro.services.information;

/** Stand-in: any server a user can authenticate with. */
public interface ServerInterface {
}
