package com.ti.dvt.httpcgiconnection;

import java.util.ArrayList;

public final class HttpCGIConnectionManager
{

	protected static final String	DEFAULT_HTTP_ADDRESS = "http://localhost:80/";				// default address for connections
	/**
	 * The lazy singleton is not synchronized, so the first call to get must not race on more than
	 * one thread.
	 */
	private static HttpCGIConnectionManager	m_mgr = null;				// HttpCGIConnectionManager is a singleton	
 
	private String m_sHTTPConnectionAddress = new String(DEFAULT_HTTP_ADDRESS);			// default http_port_address for interface panel connections
	/**
	 * Connections are added and never removed, so each stays reachable and keeps getting address
	 * updates.
	 */
	private ArrayList<HttpCGIConnection> m_sConnectionList = new ArrayList<HttpCGIConnection>();	// List of all HttpCGIConnections 
	private HttpCGIConnectionState m_httpCGIConnectionState = null;
			
	public static HttpCGIConnectionManager get()
	{
		if(m_mgr == null)
			m_mgr = new HttpCGIConnectionManager();
		return m_mgr;
	}
	
	public HttpCGIConnection[] getList(){
		return m_sConnectionList.toArray(new HttpCGIConnection[0]);
	}

	protected void setState(HttpCGIConnectionState httpCGIConnectionState){
		// The new state's address is pushed to all connections before the state is stored, and
		// writing it back to the state is skipped because the old state is still null at that
		// point.
		setHTTPConnectionAddress(httpCGIConnectionState.getHTTPConnectionAddress());
		m_httpCGIConnectionState = httpCGIConnectionState;
	}
	protected HttpCGIConnectionState getState(){
		return this.m_httpCGIConnectionState;
	}
	public String getHTTPConnectionAddress(){
		// Once a state is set, its address overrides the locally stored one.
		if(m_httpCGIConnectionState == null){
			return m_sHTTPConnectionAddress;
		}
		return m_httpCGIConnectionState.getHTTPConnectionAddress();
	}

	/**
	 * setHTTPConnectionAddress will set the m_sHTTPConnectionAddress of all HttpCGIConnections in the 
	 * m_sConnectionList (Note: ALL HTTPCGIConnectionMust be made through the addHTTPCGIConnection method 
	 */
	public void setHTTPConnectionAddress(String sHTTPConnectionAddress){
		m_sHTTPConnectionAddress = sHTTPConnectionAddress;
		if(m_httpCGIConnectionState != null){
			m_httpCGIConnectionState.setHTTPConnectionAddress(m_sHTTPConnectionAddress);
		}
		for (HttpCGIConnection connection : m_sConnectionList){
			connection.setHTTPConnectionAddress(m_sHTTPConnectionAddress);
		}
	}
    /**
     * addHTTPCGIConnection is a method that will add an HttpCGIConnection to the list of known HttpCGIConnections
     * 
     * @param httpCGIConnection  [IN] the HttpCGIConnection to add to the m_sConnectionList
     */
	public void addHTTPCGIConnection(HttpCGIConnection httpCGIConnection) {
		m_sConnectionList.add(httpCGIConnection);
	}
}
