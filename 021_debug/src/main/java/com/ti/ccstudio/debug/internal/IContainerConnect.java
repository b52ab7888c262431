/*
 * Declares any/all connection queries for a container's targets, plus connect and disconnect
 * commands.
 */
package com.ti.ccstudio.debug.internal;

public interface IContainerConnect {

    public boolean canAnyDisconnect();
    public boolean canAnyConnect();
    public boolean isAnyDisconnected();
    public boolean isAllConnected();
    public boolean isAllDisconnected();
    public void connect();
    public void disconnect();
}
