package com.ti.gui.composer.webserver.internal;

/**
 * Asks the user whether a remote address may use the web server.
 */
public interface IAccessiblePrompter {
	/**
	 * Only remember outlasts the current run.
	 */
	enum Result {
		/** Allowed for this run. */
		allow,
		/** Allowed and remembered in the accessible file. */
		remember,
		/** Refused. */
		deny
	}

	Result prompt(String address, int port);
}
