/*
 * Supplies the manager's server address, which takes precedence once set, and the folder for
 * downloads that have no destination.
 */
package com.ti.dvt.httpcgiconnection;

public interface HttpCGIConnectionState {
	String	getHTTPConnectionAddress();
	void	setHTTPConnectionAddress(String m_sHTTPConnectionAddress);
	/**
	 * startReadFile joins this folder with the server-sent base file name.
	 */
	String	getFileLocation();
}
