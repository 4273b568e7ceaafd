// Stand-in for the session services' own class, which cannot be had here.
package com.ralnoro.services;

/** Stand-in: a failure of a service call, such as a metadata search it cannot answer. */
public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
