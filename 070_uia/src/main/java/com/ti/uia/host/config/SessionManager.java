/*
 * Keeps a registry of named sessions and of named factories for endpoints, logger decoders,
 * transfer agents and transport adaptors, and tells registered listeners when sessions are added
 * or removed. Sessions enter through loadSession, createSession or addSession; the first two end
 * in addSession, which stores the session under its name and notifies listeners. Removal goes
 * through removeSession(String), which takes the session out of the map and then notifies
 * listeners. Factory lookups try an exact key first, then fall back to a suffix match over the
 * keys. A process-wide instance comes from getDefault, and getDefaultSession picks a session by
 * the stored default name or else by alphabetical order.
 */
package com.ti.uia.host.config;

import com.ti.uia.host.core.IEndpointFactory;
import com.ti.uia.host.core.ILoggerDecoderFactory;
import com.ti.uia.host.core.ITransferAgentFactory;
import com.ti.uia.host.core.ITransportAdaptorFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.transport.BinFileTransport;
import com.ti.uia.host.transport.TCPTransport;
import com.ti.uia.host.transport.UARTTransport;
import com.ti.uia.host.transport.UDPTransport;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class SessionManager {
	
	public interface IChangeListener {
		public void onNewSession(Session session);
		public void onRemoveSession(Session session);
	}
	/**
	 * Listeners are kept in registration order, each at most once, since
	 * registerConfigChangeListener skips one already present by equals.
	 */
	ArrayList<IChangeListener> changeListeners = new ArrayList<IChangeListener>();
	
	public void registerConfigChangeListener(IChangeListener listener) {
		if (changeListeners.contains(listener))
			return;
		changeListeners.add(listener);
	}
	
	public void unregisterConfigChangeListener(IChangeListener listener) {
		changeListeners.remove(listener);
	}
	
	/**
	 * Calls each listener in list order on the caller's thread. A listener that registers or
	 * unregisters from inside its callback changes the ArrayList during the for-each loop, which
	 * then throws ConcurrentModificationException.
	 */
	void notifyNewSession(Session session) {
		for (IChangeListener l : changeListeners)
			l.onNewSession(session);
	}
	
	void notifyRemoveSession(Session session) {
		for (IChangeListener l : changeListeners)
			l.onRemoveSession(session);
	}

	
	/**
	 *  Default Session Manager
	 */
	static SessionManager defaultMgr = new SessionManager();
	
	/**
	 * The TreeMap keeps sessions sorted by name, so getSessionNames returns names in ascending
	 * order and the fallback in getDefaultSession takes the alphabetically first one.
	 */
	TreeMap<String, Session> sessions = new TreeMap<String, Session>();
	HashMap<String, IEndpointFactory> endpointFactories = new HashMap<String, IEndpointFactory>();
	HashMap<String, ILoggerDecoderFactory> loggerDecoderFactories = new HashMap<String, ILoggerDecoderFactory>();
	HashMap<String, ITransferAgentFactory> transferAgentFactories = new HashMap<String, ITransferAgentFactory>();
	HashMap<String, ITransportAdaptorFactory> transportAdaptorAgentFactories = new HashMap<String, ITransportAdaptorFactory>();

	String defaultSessionName = null;
	
	public static SessionManager getDefault () {
		return defaultMgr;
	}

	/**
	 * Every manager, including the static default, starts with these five transport keys; the USB
	 * and UART keys both get the factory returned by UARTTransport.getFactory().
	 */
	public SessionManager () {
		
		registerTransportAdaptorFactory(Session.TRANSPORT_UDP, UDPTransport.getFactory());
		registerTransportAdaptorFactory(Session.TRANSPORT_TCPIP, TCPTransport.getFactory());
		registerTransportAdaptorFactory(Session.TRANSPORT_FILE, BinFileTransport.getFactory());
		registerTransportAdaptorFactory(Session.TRANSPORT_UART, UARTTransport.getFactory());
		registerTransportAdaptorFactory(Session.TRANSPORT_USB, UARTTransport.getFactory());
	}
	
	//
	// Endpoint Mgmt
	//
	public void registerEndpointFactory(String name, IEndpointFactory factory) {
		endpointFactories.put(name, factory);
	}
	
	public IEndpointFactory getEndpointFactory (String name) {
		if (name != null && name.length() != 0) {
			IEndpointFactory f = endpointFactories.get(name);
			if (f != null)
				return f;
			
			// search for its partial classname
			for (String n : endpointFactories.keySet()) {
				// Suffix fallback: with a key "a.b.FooFactory" and name "FooFactory", the exact
				// get fails and this test matches. When several keys end with name, the one
				// visited last in the HashMap's unspecified order wins; no match leaves f null.
				if (n.endsWith(name))
					f = endpointFactories.get(n);
			}
			return f;
		}
		return null;
	}
	
	//
	// LoggerDecoder Mgmt
	//
	public void registerLoggerDecoderFactory(String name, ILoggerDecoderFactory factory) {
		loggerDecoderFactories.put(name, factory);
	}

	public ILoggerDecoderFactory getLoggerDecoderFactory (String name) {
		if (name != null && name.length() != 0) {
			ILoggerDecoderFactory f = loggerDecoderFactories.get(name);
			if (f != null)
				return f;
			
			// search for its partial classname
			for (String n : loggerDecoderFactories.keySet()) {
				if (n.endsWith(name))
					f = loggerDecoderFactories.get(n);
			}
			return f;
		}
		return null;
	}
	
	//
	// Transfer Agent Mgmt
	//
	public void registerTransferAgentFactory(String name, ITransferAgentFactory factory) {
		transferAgentFactories.put(name, factory);
	}

	//
	// TransportAdaptor Agent Mgmt
	//
	public void registerTransportAdaptorFactory(String name, ITransportAdaptorFactory factory) {
		transportAdaptorAgentFactories.put(name, factory);
	}

	public ITransportAdaptorFactory getTransportAdaptorFactory (String name) {
		if (name != null && name.length() != 0) {
			ITransportAdaptorFactory f = transportAdaptorAgentFactories.get(name);
			if (f != null)
				return f;
			
			// search for its partial classname
			for (String n : transportAdaptorAgentFactories.keySet()) {
				// This is the same exact-then-suffix lookup as getEndpointFactory, applied to the
				// transport map that the constructor fills.
				if (n.endsWith(name))
					f = transportAdaptorAgentFactories.get(n);
			}
			return f;
		}
		return null;
	}
	
	
	//
	// Sessions Mgmt
	//
	public Session loadSession (String fileNameFull) throws FileNotFoundException {
		if (fileNameFull == null)
			return null;
		
		Session s = null;
		
		Session.Config cfg = Session.Config.load(fileNameFull, null);
		// When load returns null, nothing is created or registered and null is returned.
		if (cfg!=null) {
			s = new Session(cfg.getName());
			// config runs before addSession, so listeners told of the new session receive it
			// already configured.
			s.config(cfg);
			addSession(s);
		}
		return s;
	}
	
	public Session createSession (String name) {
		if (name == null)
			return null;
		
		Session s = new Session(name);
		addSession(s);
		
		return s;
	}
	
	public void addSession (Session s) {
		if (s == null)
			return;
		// An existing session with the same name is replaced without onRemoveSession being fired
		// for it.
		sessions.put(s.getName(), s);
		notifyNewSession(s);
	}
	
	/**
	 * remove from config manager but do not close it
	 * 
	 * @param name
	 */
	public void removeSession (String name) {
		if (name == null)
			return;
		
		Session s = sessions.remove(name);
		// Listeners are notified even when no session had this name, in which case they receive
		// null.
		notifyRemoveSession (s);
	}

	public void removeSession (Session s) {
		if (s == null)
			return;
		removeSession(s.getName());
	}
	
	public Session getSession (String name) {
		if (name == null)
			return null;
		return sessions.get(name);
	}
	
	public String[] getSessionNames () {
		return sessions.keySet().toArray(new String[0]);
	}
	
	public void removeAllSessions() {
		// iterate over a copy, removeSession modifies the map
		for (String key : new ArrayList<String>(sessions.keySet()))
			removeSession(key);
	}
	
	
	
	public String getDefaultSessionName() {
		return defaultSessionName;
	}
	public void setDefaultSessionName(String defaultSessionName) {
		// Stored without checking that a session of that name exists; getDefaultSession resolves
		// it only when called.
		this.defaultSessionName = defaultSessionName;
	}


	public Session getDefaultSession() {
		Session s = null;
		// An empty map returns null here, because firstKey throws NoSuchElementException on an
		// empty TreeMap.
		if (sessions.size()==0)
			return null;

		if (defaultSessionName!=null) {
			s = sessions.get(defaultSessionName);
			if (s!=null)
				return s;
		}
		
		// fail assignment, just use 1st one
		String first = sessions.firstKey();
		return sessions.get(first);

	}
	
}
