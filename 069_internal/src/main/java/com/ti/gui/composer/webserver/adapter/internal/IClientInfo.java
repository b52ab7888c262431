package com.ti.gui.composer.webserver.adapter.internal;

/**
 * What the server knows of a connected client.
 */
public interface IClientInfo {
	/**
	 * True when the client connects from this machine.
	 */
	boolean isLocalAddress();
}
