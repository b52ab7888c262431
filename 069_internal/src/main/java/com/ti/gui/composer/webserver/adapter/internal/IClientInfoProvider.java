/*
 * Gives access to what the server knows of a client.
 */
package com.ti.gui.composer.webserver.adapter.internal;

public interface IClientInfoProvider {
	IClientInfo getClientInfo();
}
