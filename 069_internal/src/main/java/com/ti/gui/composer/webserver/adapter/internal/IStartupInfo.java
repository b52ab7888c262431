package com.ti.gui.composer.webserver.adapter.internal;

/**
 * How the web server is started.
 */
public interface IStartupInfo {
	/**
	 * WebServerApplication reads this from gc.webserver.port, 8008 by default.
	 */
	int getPort();

	/** The first segment of the served URLs, for example "gc". */
	String getTopContext();
}
