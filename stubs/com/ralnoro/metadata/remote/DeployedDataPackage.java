// Stand-in for the metadata server's object model, which cannot be had here.
package com.ralnoro.metadata.remote;

/** Stand-in: a data package deployed on a server. */
public class DeployedDataPackage extends Root {

    public DeployedDataPackage(String name) {
        super(name);
    }
}
