/*
 * Builds and runs a host-side session that links a set of target endpoints to message and event
 * transports, from a Config that can be stored to and loaded from XML. config() turns the Config
 * into endpoint objects, transports, per-endpoint transfer agents, optional services and an
 * optional broadcaster, then moves the session to Initialized. connect() and disconnect() connect
 * or disconnect those transports and start or stop the agents, optionally teeing event data into a
 * capture file. State changes, config changes and custom property changes are pushed to registered
 * listeners. The nested Config classes are plain beans; load() checks the XML before decoding it.
 */
package com.ti.uia.host.core;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.IFactory.FactoryException;
import com.ti.uia.host.core.ITransferAgent.InvalidTransportException;
import com.ti.uia.host.core.ITransportAdaptor.PortType;
import com.ti.uia.host.endpoint.EndpointBroadcaster;
import com.ti.uia.host.endpoint.ProcessEndpoint;
import com.ti.uia.host.endpoint.RuntimeEndpoint;
import com.ti.uia.host.service.RtaService;
import com.ti.uia.host.servicesframework.EnumCmdType;
import com.ti.uia.host.transferagent.EventAgent;
import com.ti.uia.host.transferagent.MsgAgent;
import com.ti.uia.host.transferagent.STMAgent;
import com.ti.uia.host.transport.TCPTransport;
import com.ti.uia.host.transport.TransportCapture;
import com.ti.uia.host.transport.UDPTransport;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Session
{
	// Types of Session state. If a new state is added, check changeState and make sure all listeners
	// are notified when appropriate.
	public enum State 
	{
		/**
		 * Empty means no endpoints or transports are held, and Initialized means config()
		 * finished. Connected is set by connect(), and Error is never set by the code shown.
		 */
		Empty, Initialized, Connected, Running, Error 
	}

	// Session listener interface. Be careful when listening to multiple sessions.
	public interface IChangeListener 
	{
		/**
		 * Called under the listener list's lock after config() has built every endpoint and agent.
		 */
		void onConfigChanged();
		/**
		 * Fired only when the state actually changes, with the previous and new values.
		 */
		void onStateChanged(Session.State oldState, Session.State NewState);
		/**
		 * Fired on every set or remove, even when the value did not change.
		 */
		void onCustomPropertyChanged(String propertyKey);
	}	

	/**
	 * Guarded by its own monitor for registration and notification. Listeners must not register or
	 * unregister from inside a callback, since the list is being iterated at that moment.
	 */
	ArrayList<IChangeListener> changeListeners;

	// Define a set of names for use in config files and in the UI.
	public static String UNKNOWN = "Unknown";
	/**
	 * Endpoint type names as they appear in Config.Endpoint.type. XDCRuntime is the default type
	 * for a new Config.Endpoint.
	 */
	public static String ENDPOINT_XDC = "XDCRuntime";
	public static String ENDPOINT_PROCESS = "Process";
	/**
	 * Transport type names are compared case-insensitively by the isXxxTransport helpers and
	 * Config.Endpoint.isEventTransportType.
	 */
	public static String TRANSPORT_NONE = "None";
	public static String TRANSPORT_UDP = "UDP";
	public static String TRANSPORT_TCPIP = "TCPIP";
	public static String TRANSPORT_UART = "UART";
	public static String TRANSPORT_USB = "USB";
	public static String TRANSPORT_JTAG = "JTAG";
	public static String TRANSPORT_FILE = "FILE";
	public static String TRANSPORT_STM = "STM";
	public static String SERVICE_RTA = "RTA";
	
	/**
	 * Keys into the session's custom properties. They are read as integer, long and boolean values
	 * when a capture file is opened in connectTransports.
	 */
	public static String CAPTURE_NUM_FILES = "CAP_NUM_FILES";
	public static String CAPTURE_FILE_SIZE = "CAP_FILE_SIZE"; 
	public static String CAPTURE_NEWEST = "CAP_NEWEST_DATA";       

	/**
	 * A listener added twice is kept only once, so one event reaches it only once.
	 */
	public void registerChangeListener(IChangeListener listener) {
		synchronized(changeListeners) {
			if( !changeListeners.contains( listener) ) {
				changeListeners.add( listener);
			}
		}
	}

	public void unregisterChangeListener(IChangeListener listener) {
		synchronized(changeListeners) {
			changeListeners.remove( listener);
		}
	}

	/**
	 * The session starts Empty with no config. config(Config) or setConfig plus config() must be
	 * called before connect().
	 */
	public Session(String name)
	{
		changeListeners = new ArrayList<Session.IChangeListener>();
		this.name = name;		
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setParent(Session parent)
	{
		this.parent = parent;
	}
	
	public Session getParent()
	{
		return parent;
	}
	
	/**
	 * Endpoints are keyed by name in a TreeMap with natural ordering. A null name makes put throw
	 * NullPointerException, and a repeated name replaces the earlier endpoint.
	 */
	public void addEndpoint(String endpointName, com.ti.uia.host.core.Endpoint endpoint)
	{
		endpoints.put(endpointName, endpoint);
	}

	public TreeMap<String, com.ti.uia.host.core.Endpoint> getEndpoints()
	{
		return endpoints;
	}
	
	public Config getConfig()
	{
		return config;
	}
	
	public void setConfig(Config config)
	{
		this.config = config;
	}

	/**
	 * Closing first releases the previous endpoints, transports and agents, so nothing from the
	 * old config survives into the new one.
	 */
	public void config(Config config)
	{
	    close();

		setConfig(config);
		
		config();
	}
	
	/**
	 * This function is called after the Session Config is completed.
	 * This configures the afore said Session object.
	 */
	public void config()
	{
		// Shared by the per-endpoint RTA service setup and the broadcaster, which uses the fixed
		// ID 3.
		int serviceID;

		Config config = getConfig();
		// With no config there is nothing to build: the state and listeners are left untouched.
		if(config == null) return;

		// A non-empty config name overrides the name given to the constructor.
		if(config.name != null && config.name.length() > 0) name = config.name;
		
		// Reset on every run; the FILE event transport case below sets it again.
		noCapture =  false;
		
		// Create all configured endpoints
		if(config.endpoints != null)
		{
			// Endpoint objects are built first because every later step iterates the endpoints map
			// to attach transports, agents and services.
			for(Config.Endpoint endpoint : config.endpoints)
			{
				String type = UNKNOWN;
				if(endpoint.type != null) type = endpoint.type.trim();
				
				com.ti.uia.host.core.Endpoint e = null;
				
				// A registered factory for the trimmed type takes precedence. Otherwise a nonzero
				// processEndpointID selects ProcessEndpoint and anything else gets
				// RuntimeEndpoint.
				IEndpointFactory factory = SessionManager.getDefault().getEndpointFactory(type);
				if( factory != null)
				{
					try 
					{
						e = factory.createInstance();
					} 
					catch (FactoryException e1) 
					{
						e1.printStackTrace();
					}
				}
				else
				{
					if(endpoint.isOSProcess()) e = new ProcessEndpoint();
					else e = new RuntimeEndpoint();
				}

				// Name and destID are copied before e.config so the endpoint's own configuration
				// can see its identity and its owning session.
				e.name = endpoint.name;
				e.destID = endpoint.destID;
				e.setSession(this);
				
				e.config(endpoint);
				
				addEndpoint(endpoint.name, e);
			}
		}
		
		// If the message transport is defined
		if(config.msgTransport != null && config.msgTransport.type != null)
		{
			// The trimmed type is written back into the Config, so later lookups and a later
			// store() see the trimmed value.
			config.msgTransport.type = config.msgTransport.type.trim();
			ITransportAdaptorFactory factory = SessionManager.getDefault().getTransportAdaptorFactory(config.msgTransport.type);
			if(factory != null)
			{
				try 
				{
					// One ControlOnly message transport is shared by every endpoint's MsgAgent and
					// by the broadcaster. Only UDP and TCP adaptors are opened here with the
					// configured address and port.
					msgTransport = factory.createInstance(this, null, PortType.ControlOnly);
					if(msgTransport instanceof UDPTransport) 
						((UDPTransport)msgTransport).open(config.msgTransport.address, config.msgTransport.port);
					else if(msgTransport instanceof TCPTransport) 
						((TCPTransport)msgTransport).open(config.msgTransport.address, config.msgTransport.port);
				} 
				catch (IOException e) 
				{
					// Any failure tears down what was built so far and rethrows unchecked, so the
					// caller sees the session Empty.
					close();
					throw new RuntimeException("Unable to open Message Transport " + config.msgTransport.address + ":" + String.valueOf(config.msgTransport.port) + " : " + e.getMessage());
				}
				catch (FactoryException e) 
				{
					close();
					throw new RuntimeException("Unable to create Message Transport type: " + config.msgTransport.type + " : " + e.getMessage());
				}
			}
		}
		
		// Looked up up front for the special-monitoring pass further down, which runs only when no
		// session event transport is configured.
		ITransportAdaptorFactory factory = SessionManager.getDefault().getTransportAdaptorFactory(TRANSPORT_JTAG);
		
		// If the event transport is defined
		if(config.eventTransport != null && config.eventTransport.type != null)
		{
			config.eventTransport.type = config.eventTransport.type.trim();
			// Create the default transport adaptor then connect it.
			ITransportAdaptorFactory factory2 = SessionManager.getDefault().getTransportAdaptorFactory(config.eventTransport.type);
			if(factory2 != null)
			{
				// Determine if this is a FILE adaptor. If so we do not want to enable capturing.
				if(isFileTransport(config.eventTransport.type))
				{
					// Replaying from a FILE transport must not be captured again, so capture is
					// disabled and the configured file is dropped. JTAG and every other type keep
					// the configured capture file.
					noCapture = true;
					setCfgEventCapFile(null);
				}
				else if(isJTAGTransport(config.eventTransport.type))
				{
					noCapture = false;
					setCfgEventCapFile(config.eventTransport.file);
				}
				else
				{
					noCapture = false;
					setCfgEventCapFile(config.eventTransport.file);
				}

				try 
				{
					// JTAG has a transport per endpoint.
					// Handle special monitoring for Target Monitor
					if(isJTAGTransport(config.eventTransport.type))
					{
						// With JTAG each endpoint gets its own Default-port transport and
						// EventAgent. The session-level eventTransport stays unset, so the open
						// step below does nothing for JTAG.
						Collection<com.ti.uia.host.core.Endpoint> eps = endpoints.values();
						for(com.ti.uia.host.core.Endpoint e : eps)
						{
							e.setJtagMonitor(false);
							ITransportAdaptor transport = factory2.createInstance(this, e, PortType.Default);
							if(e != null)
							{
							    EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(this, e);
                                try 
                                {
                                    agent.setTransport(transport);
                                } 
                                catch (InvalidTransportException e1) 
                                {
                                    close();
                                    throw new RuntimeException(e1.getMessage());
                                }
                                e.setEventTransferAgent(agent);
                                e.setEventTransport(transport);
							}
						}
					}
					else
					{
						// Every other type uses one DataOnly transport for the whole session. It
						// is opened below only if it is UDP or TCP and is shared by each
						// endpoint's EventAgent in the later pass.
						eventTransport = factory2.createInstance(this, null, PortType.DataOnly);
					}

					// Open the event transport at the configured address and port
					if(eventTransport != null && eventTransport instanceof UDPTransport) 
					    ((UDPTransport)eventTransport).open(config.eventTransport.address, config.eventTransport.port);
					else if(eventTransport != null && eventTransport instanceof TCPTransport)
					    ((TCPTransport)eventTransport).open(config.eventTransport.address, config.eventTransport.port);
				} 
				catch (IOException e1) 
				{
					close();
					throw new RuntimeException("Unable to open Event Transport " + config.eventTransport.address + ":" + String.valueOf(config.eventTransport.port) + " : " + e1.getMessage());
				}
				catch (FactoryException e2) 
				{
					close();
					throw new RuntimeException("Unable to create Event Transport type: " + config.eventTransport.type + " : " + e2.getMessage());
				}
			}
		}
		
		// Runs when the session has no event transport or its type is None, including a null type.
		// Per-endpoint event paths are then built from each endpoint's own settings.
		if(config.eventTransport == null || (config.eventTransport != null && isNoneTransport(config.eventTransport.type)))
		{
			// If this endpoint is configured for special monitoring then setup the tranport and agent now.
			Collection<com.ti.uia.host.core.Endpoint> eps = endpoints.values();
			for(com.ti.uia.host.core.Endpoint e : eps)
			{
				if(e == null) 
				{
					continue;
				}
				// A JTAG-monitored endpoint uses the JTAG factory fetched earlier. If no JTAG
				// factory is registered, the endpoint is left without an event path here and gets
				// a transport-less agent at the end.
				if(e.isJtagMonitor())
				{
					if(factory != null)
					{
						try 
						{
							ITransportAdaptor transport = factory.createInstance(this, e, PortType.Default);
							EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(this, e);
							agent.setTransport(transport);
							e.setEventTransferAgent(agent);
							e.setEventTransport(transport);
						} 
						catch (InvalidTransportException e1) 
						{
							close();
							e1.printStackTrace();
							// In this pass a failure closes the session and returns quietly after
							// printing the trace. No exception reaches the caller, and listeners
							// see the state go to Empty instead of Initialized.
							return;
						}
						catch (FactoryException e1) 
						{
							close();
							e1.printStackTrace();
							return;
						}
					}
				}
				else
				{
					// The endpoint's own Config entry decides between UART and USB. In both cases
					// a DataOnly transport is created from the factory registered under that
					// endpoint's own transport type.
					Config.Endpoint ep = config.getEndpoint(e.getName());
					if(ep != null && (ep.isEventTransportType(TRANSPORT_UART)))
					{
						// Create the default transport adaptor then connect it.
						ITransportAdaptorFactory factory3 = SessionManager.getDefault().getTransportAdaptorFactory(ep.eventTransport.type);
						if(factory3 != null)
						{
							try 
							{
								ITransportAdaptor transport = factory3.createInstance(this, e, PortType.DataOnly);
								EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(this, e);
								agent.setTransport(transport);
								e.setEventTransferAgent(agent);
                                e.setEventTransport(transport);
							} 
							catch (InvalidTransportException e1) 
							{
								close();
								e1.printStackTrace();
								return;
							}
							catch (FactoryException e2) 
							{
                                close();
								e2.printStackTrace();
								return;
							}
						}					
					}
					else if(ep != null && (ep.isEventTransportType(TRANSPORT_USB)))
					{
						// Create the default transport adaptor then connect it.
						ITransportAdaptorFactory factory3 = SessionManager.getDefault().getTransportAdaptorFactory(ep.eventTransport.type);
						if(factory3 != null)
						{
							try 
							{
								ITransportAdaptor transport = factory3.createInstance(this, e, PortType.DataOnly);
								EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(this, e);
								agent.setTransport(transport);
								e.setEventTransferAgent(agent);
                                e.setEventTransport(transport);
							} 
							catch (InvalidTransportException e1) 
							{
                                close();
								e1.printStackTrace();
								return;
							}
							catch (FactoryException e2) 
							{
                                close();
								e2.printStackTrace();
								return;
							}
						}					
					}					
				}
			}
		}
		
		// Configure transports within endpoint
		// This must happen after parent endpoints are created
		Collection<com.ti.uia.host.core.Endpoint> eps = endpoints.values();
		// Runs after all endpoints and per-endpoint transports exist, so each endpoint can be
		// given agents that share the session-level transports.
		for(com.ti.uia.host.core.Endpoint e : eps)
		{
			try 
			{
				// Create Message Transfer Agent per endpoint
				if(msgTransport != null)
				{
				    // Each endpoint gets its own MsgAgent, but all of them share the single
				    // session message transport.
				    MsgAgent agent = (MsgAgent) MsgAgent.getFactory().createInstance(this, e);
		            agent.setTransport(msgTransport);
		            e.setMessageTransferAgent(agent);

		            // Create the services per endpoint
		            Config.Endpoint ep = config.getEndpoint(e.name);
		            // Services are created only when a message transport exists. Only a service
		            // type of RTA, compared case-insensitively, registers an RtaService under the
		            // endpoint's configured serviceID.
		            if(ep != null && ep.serviceType != null)
		            {
		                if(ep.serviceType.trim().compareToIgnoreCase(SERVICE_RTA) == 0)
		                {
		                    serviceID = ep.serviceID;
		                    RtaService service = new RtaService(serviceID, e);
		                    service.reset();
		                    e.getServiceMgr().registerService(serviceID, service);
		                }
		            }
				}

				// JTAG endpoints already received their own agents above. Here every endpoint gets
				// an EventAgent on the shared session event transport, replacing any agent set
				// earlier.
				if(eventTransport != null && isJTAGTransport(config.eventTransport.type) == false)
				{
				    EventAgent agent = (EventAgent) EventAgent.getFactory().createInstance(this, e);
                    agent.setTransport(eventTransport);
                    e.setEventTransferAgent(agent);
					if(factory != null && e.isJtagMonitor())
					{
					}
				}
			}
			catch (InvalidTransportException e1) 
			{
                close();
				throw new RuntimeException(e1.getMessage());
			}
			catch (FactoryException e2) 
			{
                close();
				throw new RuntimeException(e2.getMessage());
			}
		}

		// Create the broadcast agent if needed
		if(useEndpointBroadcaster && endpoints.values().size() > 1 && msgTransport != null) 
		{
			// Matches the default serviceID of Config.Endpoint. The broadcaster is created only if
			// the first endpoint registered an RTA service under this ID.
			serviceID = 3;
			// This is the first entry in TreeMap order, which is the alphabetically smallest name.
			// For endpoints named "core1" and "core0", "core0" is the one used.
			com.ti.uia.host.core.Endpoint e = endpoints.values().toArray(new com.ti.uia.host.core.Endpoint[0])[0];
			if(e.getServiceMgr().getService(serviceID) != null)
			{
				try
				{
					endpointBroadcaster = new EndpointBroadcaster();
					endpointBroadcaster.name = "broadcaster";
					endpointBroadcaster.destID = -2; // Invalid Endpoint Address. Should never be used to route.
					endpointBroadcaster.setSession(this);
					
					// The broadcaster borrows the first endpoint's word encoder and decoder, so
					// all endpoints are assumed to share one target word format.
					endpointBroadcaster.targetWordEncoder = e.getTargetWordEncoder();
					endpointBroadcaster.targetWordDecoder = e.getTargetWordDecoder();
					
					// The broadcast agent shares the session message transport
		            MsgAgent agent = (MsgAgent) MsgAgent.getFactory().createInstance(this, endpointBroadcaster);
		            // The broadcaster sends over the same message transport as the endpoints, so
		            // one send can reach several targets.
		            agent.setTransport( msgTransport);
		            endpointBroadcaster.setMessageTransferAgent( agent);

					RtaService service = new RtaService(serviceID, endpointBroadcaster);
					service.reset();
					endpointBroadcaster.getServiceMgr().registerService(serviceID, service);
				} 
				catch (InvalidTransportException e1)
				{
                    // If the broadcaster cannot be built, broadcastCommand falls back to sending
                    // the command to each endpoint in turn.
                    endpointBroadcaster = null;
				} 
				catch (FactoryException e1) 
				{
	                endpointBroadcaster = null;
				}
			}			
		}

		try 
		{
		    // The STMAgent is created without an endpoint and is attached to the session event
		    // transport when there is one.
		    sysAgent = (STMAgent) STMAgent.getFactory().createInstance( this, null);
		    if( eventTransport != null) sysAgent.setTransport( eventTransport);
		    
		    // Create an event transfer agent for each Endpoint that does not have one yet.
		    for( com.ti.uia.host.core.Endpoint e : endpoints.values()) {
		        // Every endpoint ends with an EventAgent, even one without a transport, so later
		        // calls that reach the event agent find one. This loop is skipped if the STMAgent
		        // setup throws first.
		        if( e.getEventTransferAgent() == null) {
		            e.setEventTransferAgent((EventAgent) EventAgent.getFactory().createInstance(this, e));
		        }
		    }
		} 
		catch( FactoryException e2) 
		{
		    sysAgent = null;
		}
		catch( InvalidTransportException e1) 
		{
            sysAgent = null;
		}
		
		// Moving to Initialized happens before onConfigChanged, so listeners see the new state
		// when they react to the config change.
		changeState( State.Initialized); // Session is loaded and ready
		
		// Alert the listeners that the config has changed
		synchronized( changeListeners) {
    		for(IChangeListener l : changeListeners) 
    		{
    			l.onConfigChanged();
    
    		}
		}
	}
	
	/**
	 * Connects the session.
	 */
	public void startup()
	{
	    // Only connects. It does not run config(), so the session must already be Initialized for
	    // transports and agents to exist.
	    connect();
	}
		
	/**
	 * This function is called to close the Session and release any resources allocated by this session.
	 */
	public void close()
	{
	    // Disconnecting first sets the state to Initialized before the final Empty. Closing an
	    // Empty session therefore notifies Empty to Initialized and then Initialized to Empty.
	    disconnect();

	    if( msgTransport != null) msgTransport = null;	        
		
	    if( eventTransport != null) eventTransport = null;
	    
	    if( sysAgent != null) sysAgent = null;
	    
	    // Dropping the endpoints also drops their agents and per-endpoint transports, which
	    // disconnect() has already disconnected.
	    endpoints.clear();		

        changeState(State.Empty);

		endpointBroadcaster = null;
	}
	
	/*
	 * This function returns true if the Session is in the Connected or Running states.
	 */
	public boolean isConnected()
	{
	    // Running counts as connected too, although nothing in this class sets it.
	    return (state == State.Connected || state == State.Running);
	}

    /*
     * This function returns true if the Session is in the any but the Empty state.
     */
    public boolean isInitialized()
    {
        return state != State.Empty;
    }

	/*
	 * This function returns the event transport object. If there is one
	 * there must be only one. Otherwise it returns null.
	 */
	public ITransportAdaptor getEventTransport()
	{
	    return eventTransport;
	}
	
	public void setEventTransport(ITransportAdaptor value)
	{
	    eventTransport = value;
	}

    /*
     * This function returns the message transport object. If there is one
     * there must be only one. Otherwise it returns null.
     */
    public ITransportAdaptor getMsgTransport()
    {
        return msgTransport;
    }
    
    public void setMsgTransport(ITransportAdaptor value)
    {
        msgTransport = value;
    }
	
	public boolean isUseEndpointBroadcaster() {
        return useEndpointBroadcaster;
    }

    public void setUseEndpointBroadcaster(boolean value) {
        useEndpointBroadcaster = value;
    }

    /**
	 * This function returns the System Transfer Agent.
	 */
	public STMAgent getSysAgent()
	{
        return sysAgent;
    }

    /**
     * This function allows the session to update its current state.
     * This function will notify listeners of the state change.
     *  
     * @param state
     */
    void changeState(State state) 
    {
        // The field is updated before listeners run, so a listener that queries the session sees
        // the new state.
        State old = this.state;
        
        this.state = state;
        
        // Setting the same state again is silent, so repeated connect() calls notify only once.
        if(old != state)
        {
            synchronized(changeListeners) {
                for(IChangeListener l : changeListeners)
                    l.onStateChanged(old, state);
            }
        }
    }
    
    public void connect()
    {
        // Transports are connected before agents start, so the agents have a live link when they
        // begin.
        connectTransports();
        
        startAgents((String)null);

        changeState( State.Connected); // Connecting to Target
    }

    public void disconnect()
    {
        // The reverse order of connect(): agents stop before their transports are disconnected.
        stopAgents((String)null);

        disconnectTransports();
        
        changeState( State.Initialized); // Disconnected from Target
    }

    public void shutdown()
    {
        disconnect();

        // Leaves endpoints and transports in place, unlike close(), which also drops them.
        changeState( State.Empty);
    }
	
	private void startAgents(com.ti.uia.host.core.Endpoint endpoint)
    {
	    // A null endpoint is rejected. This is reached when a named lookup finds no endpoint.
	    if( endpoint == null) throw new IllegalArgumentException();
	    
	    if( endpoint.getMessageTransferAgent() != null) endpoint.getMessageTransferAgent().start();
	    if( endpoint.getEventTransferAgent() != null) endpoint.getEventTransferAgent().start();
    }

    private void stopAgents(com.ti.uia.host.core.Endpoint endpoint)
    {
        if( endpoint == null) throw new IllegalArgumentException();
        
        if( endpoint.getMessageTransferAgent() != null) endpoint.getMessageTransferAgent().stop();
        if( endpoint.getEventTransferAgent() != null) endpoint.getEventTransferAgent().stop();
    }

    public void startAgents(String endpointName)
	{
	    // A null name means every endpoint. An unknown name yields null from the map and throws
	    // IllegalArgumentException.
	    if( endpointName == null) {
	        for(com.ti.uia.host.core.Endpoint e : endpoints.values()) {
	            startAgents( e);
	        }
	    }
	    else {
	        startAgents( endpoints.get(endpointName));
	    }
	}
	
    public void stopAgents(String endpointName)
	{
        if( endpointName == null) {
            for(com.ti.uia.host.core.Endpoint e : endpoints.values()) {
                stopAgents( e);
            }
        }
        else {
            stopAgents( endpoints.get(endpointName));
        }
	}
	
	// Transport capture configuration methods
	Long getEventCapBufferSize()
	{
		Long size = null;
		// Returns null when the property is missing or empty. A value such as "1048576" yields
		// 1048576L. A non-numeric value yields null and trips the assertion when assertions are
		// enabled.
		String val = getCustomProperty(CAPTURE_FILE_SIZE);
		
		if(!isStrEmpty(val))
		{
			try
			{
				size = Long.parseLong(val);
			}
			catch(NumberFormatException nfe)
			{
				size = null;
				assert(false);
			}
		}
		return size;
	}
	
	Integer getEventCapNumBuffer()
	{
		// Parsed the same way as the buffer size: null when missing, empty or not an int.
		Integer i = null;
		String val = getCustomProperty(CAPTURE_NUM_FILES);
		
		if(!isStrEmpty(val))
		{
			try
			{
				i = Integer.parseInt(val);
			}
			catch(NumberFormatException nfe)
			{
				i = null;
				assert(false);
			}
		}
		
		return i;
	}
	
	Boolean getEventCapNewest()
	{
		Boolean newest = null;
		String val = getCustomProperty(CAPTURE_NEWEST);
		
		if(!isStrEmpty(val))
		{
			try
			{
				// Any value other than "true", in any letter case, parses to false. Only a missing
				// or empty value gives null.
				newest = Boolean.parseBoolean(val);
			}
			catch(NumberFormatException nfe)
			{
				newest = null;
				assert(false);
			}
		}
		
		return newest;
	}
	
	public String getUserEventCapFile()
	{
		return userEventCapFile;
	}
	
	public void setUserEventCapFile(String value)
	{
		userEventCapFile = value;
		// An empty string is stored as null, so the configured file is used as the fallback.
		if(value != null && value.length() == 0) 
		{
			userEventCapFile = null;
			return;
		}

	}
	
	public String getCfgEventCapFile()
	{
		return cfgEventCapFile;
	}
	
	public void setCfgEventCapFile(String value)
	{
		cfgEventCapFile = value;
		// Same empty-to-null rule as the user file, so an empty file name in the Config means no
		// configured capture.
		if(value != null && value.length() == 0) 
		{
			cfgEventCapFile = null;
			return;
		}
	}
	
	boolean isStrEmpty(String str)
	{
		// Treats null and "" alike as empty.
		if(str == null) return true;
		return (str.length() > 0 ? false : true);
	}
	
	boolean isFileTransport(String str)
	{
		if(str == null) return false;
		if(str.compareToIgnoreCase(TRANSPORT_FILE) == 0) return true;
		return false;
	}
	
	boolean isJTAGTransport(String str)
	{
		if(str == null) return false;
		if(str.compareToIgnoreCase(TRANSPORT_JTAG) == 0) return true;
		return false;
	}
	
	boolean isNoneTransport(String str)
	{
		// Unlike the FILE and JTAG checks, a null type counts as None, so an event transport with
		// no type takes the per-endpoint path in config().
		if(str == null) return true;
		if(str.compareToIgnoreCase(TRANSPORT_NONE) == 0) return true;
		return false;
	}

	/**
	 * Returns null while noCapture is set. Otherwise the user's file wins over the configured one:
	 * with user "a.bin" and configured "b.bin" the result is "a.bin", and with no user file it is
	 * "b.bin".
	 */
	private String getEventCapFile()
	{
		if(noCapture) return null;
		String file = null;
		if(!isStrEmpty(userEventCapFile)) file = userEventCapFile;
		else if(!isStrEmpty(cfgEventCapFile)) file = cfgEventCapFile;
		return file;
	}

	/**
	 * This function is called to connect all transports. This function is usually called by the Session connect
	 * method. This is public so that it can be overridden by a subclass.
	 */
	public void connectTransports()
	{
		// Connect Transports for this endpoint
		if(getMsgTransport() != null) getMsgTransport().connect();
		
		// A new capture is built on every connect from the current file and capture properties.
		// Any previous capture was closed by disconnectTransports.
		String file = getEventCapFile();
		eventCapture = null;
		
		if(!isStrEmpty(file))
		{
			// The buffer count, buffer size and newest flag may each be null when their custom
			// property is unset.
			eventCapture = new TransportCapture(file
					, getEventCapNumBuffer()
					, getEventCapBufferSize()
					, getEventCapNewest());
		}
		// Configure event transport based on Session config.
		if(getEventTransport() != null)
		{
			// The capture is registered under receiver ID -1 before connect, so it sees data from
			// the first packet on.
			if(eventCapture != null) getEventTransport().registerReceiver(-1, eventCapture);
			getEventTransport().connect();
		}
		
		// Connect Transports for each endpoint
		for( com.ti.uia.host.core.Endpoint e : endpoints.values())
		{
			// The same capture instance is attached to each endpoint's own event transport, so
			// JTAG, UART and USB data all reach one capture.
			if( e.getEventTransport() != null)
			{
				if(eventCapture != null) e.getEventTransport().registerReceiver(-1, eventCapture);
				e.getEventTransport().connect();
			}
            // Endpoint message transports are connected after their event transports. This differs
            // from the session-level order, where the message transport connects first.
            if( e.getMsgTransport() != null) e.getMsgTransport().connect();
		}

	}

	/**
	 * This function is called to disconnect all transports. This function is usually called by the Session disconnect
	 * method. This is public so that it can be overridden by a subclass.
	 */
	public void disconnectTransports()
	{
		// Disconnect Transports for this endpoint
        if( getMsgTransport() != null) getMsgTransport().disconnect();
	
		// The file is recomputed here. The capture receivers are removed only when both a file
		// name and an open capture exist.
		String file = getEventCapFile();
		if(getEventTransport() != null) 
		{
			// Registering null under ID -1 detaches the capture before the transport disconnects.
			if(!isStrEmpty(file) && eventCapture != null) getEventTransport().registerReceiver(-1, null);
			getEventTransport().disconnect();
		}
		// Disconnect Transports for each endpoint
		for( com.ti.uia.host.core.Endpoint e : endpoints.values())
		{
			if( e.getEventTransport() != null) 
			{
				if(!isStrEmpty(file) && eventCapture != null) e.getEventTransport().registerReceiver(-1, null);
				e.getEventTransport().disconnect();
			}
            if( e.getMsgTransport() != null) e.getMsgTransport().disconnect();
		}
	
		// The capture is closed after all transports are disconnected, so no receiver writes to a
		// closed capture.
		if(eventCapture != null)
		{
			eventCapture.close();
			eventCapture = null;
		}

		// The user's file lasts for one connection only; the next connect falls back to the
		// configured file.
		userEventCapFile = null;
	}

	private void sendCommand( com.ti.uia.host.core.Endpoint ep, int serviceID, String cmd, String[] args, EnumCmdType cmdType)
	{
		if(ep == null) throw new IllegalArgumentException();

		// Endpoints without a service under this ID are skipped silently.
		if(ep.getServiceMgr().getService(serviceID) != null)
		{
			ep.getServiceMgr().getService(serviceID).sendCmd( cmdType, cmd, args);
		}
	}
	
	public void broadcastCommand(int serviceID, String cmd, String[] args)
	{
		// With a broadcaster, each endpoint's service is handed the command as ACK_ONLY, and then
		// the broadcaster alone is handed it as SEND_ONLY over the shared message transport.
		if(endpointBroadcaster != null)
		{
		    for( com.ti.uia.host.core.Endpoint e : endpoints.values()) {
		        sendCommand( e, serviceID, cmd, args, EnumCmdType.ACK_ONLY);
		    }
		    sendCommand( endpointBroadcaster, serviceID, cmd, args, EnumCmdType.SEND_ONLY);
		}
		else
		{
            // Without a broadcaster each endpoint is sent the command individually with NORAML.
            for( com.ti.uia.host.core.Endpoint e : endpoints.values()) {
                sendCommand( e, serviceID, cmd, args, EnumCmdType.NORAML);
            }
		}
	}
	
	public void sendCommand(String epName, int serviceID, String cmd, String[] args)
	{
	    // If no endpoint, broadcast to all.
	    if( epName == null) {
	        // A null endpoint name turns a single send into a broadcast.
	        broadcastCommand( serviceID, cmd, args);
	        return;
	    }
	    
		com.ti.uia.host.core.Endpoint ep = endpoints.get(epName);
		// An unknown endpoint name is ignored without error.
		if(ep != null) sendCommand( ep, serviceID, cmd, args, EnumCmdType.NORAML);
	}

	/**
	 * Returns the shared resource registered under the given key, or null.
	 */
	public Object getResource(String key)
	{
		return resources.get(key);
	}
	
	public void addResource(String key, Object rsrc)
    throws IllegalArgumentException
	{
        // Keys are first come, first kept: a second add under the same key throws instead of
        // replacing. Being a Hashtable, it rejects null keys and values with NullPointerException.
        if(resources.containsKey(key)) throw new IllegalArgumentException("Resource already exists.");
		resources.put(key, rsrc);
	}
	
	public void removeResource(String key)
	{
		resources.remove(key);
	}
	
	public Properties getCustomProperties()
	{
		return customProperties;
	}
	
	public String getCustomProperty(String key)
	{
		return customProperties.getProperty(key);
	}

	public void removeCustomProperty(String key)
	{
	    setCustomProperty( key, null);
	}
	
    /**
     * A null value removes the key. Listeners are notified in every case, with only the key, so
     * they must read the value back themselves.
     */
    public void setCustomProperty(String key, String value)
    {
        if( value == null) {
            customProperties.remove(key);
        }
        else {
            customProperties.setProperty(key, value);
        }
        synchronized( changeListeners) {
            for(IChangeListener l : changeListeners) {
                l.onCustomPropertyChanged( key);
            }
        }
    }
	
	/* members */
	String name; 
	Session parent = null;
	
	/**
	 * Iteration follows name order. That order decides which endpoint supplies the broadcaster's
	 * settings and the order of connects and commands.
	 */
	TreeMap<String, com.ti.uia.host.core.Endpoint> endpoints = new TreeMap<String, com.ti.uia.host.core.Endpoint>();
	
	/**
	 * Set only when the configured event transport is not JTAG. With JTAG, per-endpoint transports
	 * are held by the endpoints themselves.
	 */
	ITransportAdaptor eventTransport = null;
    ITransportAdaptor msgTransport = null;
	
	State state = State.Empty;
	
	boolean useEndpointBroadcaster = true;
	EndpointBroadcaster endpointBroadcaster = null;

	STMAgent sysAgent = null;
	
	private Config config = null;
	
	String userEventCapFile = null;
	String cfgEventCapFile = null;
	/**
	 * Non-null only between a connectTransports that found a capture file and the next
	 * disconnectTransports.
	 */
	TransportCapture eventCapture = null;
	/**
	 * Set by config() when the event transport type is FILE. While set, getEventCapFile returns
	 * null whatever file names are held.
	 */
	boolean noCapture = false;
	
	/**
	 * Lookups go through getResource, addResource and removeResource, keyed by string.
	 */
	Hashtable<String, Object> resources = new Hashtable<String, Object>();
	
	Properties customProperties = new Properties();
	
	/**
	 * This is a serializable class that is used to configure the Session. This class can
	 * be saved to a file or loaded from a file. 
	 */
	public static class Config
	{
		/**
		 * Runs once when Config is first initialized. It builds an XMLEncoder on standard output
		 * and registers the persistence delegate on it.
		 */
		static 
			{
            new XMLEncoder(System.out).setPersistenceDelegate(Config.class, new ConfigPersistenceDelegate());
			}
		
		public Config()
		{
			eventTransport = null;
			msgTransport = null;
		}
		
		public static class Transport
		{
			public Transport()
			{
				// Defaults for a new transport: UDP to localhost on port 8080 with no capture
				// file.
				type = TRANSPORT_UDP;
				address = "localhost";
				file = null;
				port = 8080;
			}
			
			String type;

			public String getType()
			{
				return type;
			}

			public void setType(String type)
			{
				this.type = type;
			}

			public String getAddress()
			{
				return address;
			}

			public void setAddress(String address)
			{
				this.address = address;
			}

			public int getPort()
			{
				return port;
			}

			public void setPort(int port)
			{
				this.port = port;
			}

			public String getFile()
			{
				return file;
			}

			public void setFile(String file)
			{
				this.file = file;
			}

			public Properties getCustomProperties()
			{
				return customProperties;
			}

			public void setCustomProperties(Properties customProperties)
			{
				this.customProperties = customProperties;
			}

			String address;
			int port;
			String file;	
			
			public Properties customProperties = new Properties();
		}
		
		public static class Endpoint
		{
			public Endpoint() 
			{
				type = ENDPOINT_XDC;
				name = null;
				destID = 0;
				rtaFile = null;
				uiaFile = null;
				outFile = null;
				serviceType = "RTA";
				// The default service is RTA with ID 3, which is the ID config() checks when
				// deciding whether to build the broadcaster.
				serviceID = 3;
				clockFreq = 0;
				cyclePerTick = 1;
				
				eventTransport = null;
				
				processEndpointID = 0;
			};

			String type;
			
			public String getType()
			{
				return type;
			}

			public void setType(String type)
			{
				this.type = type;
			}

			public int getDestID()
			{
				return destID;
			}

			public void setDestID(int destID)
			{
				this.destID = destID;
			}

			public String getRtaFile()
			{
				return rtaFile;
			}

			public void setRtaFile(String rtaFile)
			{
				this.rtaFile = rtaFile;
			}

			public String getUiaFile()
			{
				return uiaFile;
			}

			public void setUiaFile(String uiaFile)
			{
				this.uiaFile = uiaFile;
			}

			public String getOutFile()
			{
				return outFile;
			}

			public void setOutFile(String outFile)
			{
				this.outFile = outFile;
			}

			public String getServiceType()
			{
				return serviceType;
			}

			public void setServiceType(String serviceType)
			{
				this.serviceType = serviceType;
			}

			public int getServiceID()
			{
				return serviceID;
			}

			public void setServiceID(int serviceID)
			{
				this.serviceID = serviceID;
			}

			public String getName()
			{
				return name;
			}

			public void setName(String name)
			{
				this.name = name;
			}

			public Properties getCustomProperties()
			{
				return customProperties;
			}

			public void setCustomProperties(Properties customProperties)
			{
				this.customProperties = customProperties;
			}
			
			public long getClockFreq()
            {
                return clockFreq;
            }

            public void setClockFreq(long value)
            {
                this.clockFreq = value;
            }

            public long getCyclePerTick()
            {
                return cyclePerTick;
            }

            public void setCyclePerTick(long value)
            {
                this.cyclePerTick = value;
            }

			/**
			 * True only when the event transport type is JTAG, ignoring letter case.
			 */
			public boolean isJtagMonitor()
			{
				return isEventTransportType(TRANSPORT_JTAG);
			}
			
			/**
			 * Enabling creates a transport if none exists. Disabling only turns a JTAG type into
			 * None and leaves any other type unchanged.
			 */
			public void setJtagMonitor(boolean value)
			{
				if(value)
				{
					if(eventTransport == null) eventTransport = new Transport();
					eventTransport.type = TRANSPORT_JTAG;
				}
				else
				{
					if(isJtagMonitor()) eventTransport.type = TRANSPORT_NONE;
				}
				
			}
			
			public Transport getEventTransport()
			{
				return eventTransport;
			}

			public void setEventTransport(Transport value)
			{
				this.eventTransport = value;
			}

            public boolean isEventTransportType(String typeStr)
			{
				if(typeStr == null || eventTransport == null) return false;
				// The comparison ignores case, so "uart" matches UART. A null argument or a
				// missing transport gives false.
				return typeStr.compareToIgnoreCase(eventTransport.type) == 0;
			}
			
			public void resetProcessEndpointID() {
			    processEndpointID = 0;
			}
			
			public int getProcessEndpointID() {
                return processEndpointID;
            }

			public void setProcessEndpointID( int value) {
			    processEndpointID = value;
			}
			
			/**
			 * A nonzero ID makes config() build a ProcessEndpoint when no factory is registered
			 * for the endpoint type.
			 */
			public boolean isOSProcess() {
			    return( processEndpointID != 0);
			}
			
			long clockFreq;
			long cyclePerTick;
			String name;
			String rtaFile;
			String uiaFile;
			String outFile;
			String serviceType;
			int destID;
			int serviceID;
			Transport eventTransport;
            public Properties customProperties = new Properties();
            int processEndpointID;
		}
		
		public String getName()
		{
			return name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public Transport getEventTransport()
		{
			return eventTransport;
		}

		public void setEventTransport(Transport eventTransport)
		{
			this.eventTransport = eventTransport;
		}

		public Transport getMsgTransport()
		{
			return msgTransport;
		}

		public void setMsgTransport(Transport msgTransport)
		{
			this.msgTransport = msgTransport;
		}
		
		public void addEndpoint(Endpoint ep)
		{
			endpoints.add(ep);
		}
		
		public ArrayList<Endpoint> getEndpoints()
		{
			return endpoints;
		}
		
		public void setEndpoints(ArrayList<Endpoint> value)
		{
			endpoints = value;
		}
		
		public Endpoint getEndpoint(String name)
		{
			for(Endpoint ep : endpoints)
			{
				// Matches are case-sensitive, and the first entry with an equal name is returned.
				// Entries with a null name are skipped.
				if(ep.name != null && ep.name.compareTo(name) == 0) return ep;
			}
			return null;
		}
		
		public void store(String filePathName, ExceptionListener l)
		throws FileNotFoundException
		{
		    XMLEncoder encoder = null;
			try 
			{
				// FileNotFoundException from opening the file reaches the caller. Encoding errors
				// go to the listener instead.
				encoder = new XMLEncoder(
                            new BufferedOutputStream(
                                      new FileOutputStream(filePathName)));
				// Set before writeObject so that failures while writing this object reach the
				// listener.
				encoder.setExceptionListener(l);
				encoder.writeObject(this);
			} 
			finally
			{
			    if(encoder != null)
			    {
			        encoder.close();
			    }
			}
		}

		public static Config load(String filePathName, ExceptionListener l)
        throws FileNotFoundException
		{
		    XMLDecoder decoder = null;
		    Object obj = null;
			try 
			{
				// The whole file is read and checked before decoding, so the decoder parses
				// exactly the bytes that passed the check.
				byte[] xml = check(new BufferedInputStream(new FileInputStream(filePathName)), l);
				// A file that fails the check yields null; the listener has already been told why.
				if(xml == null) return null;
				decoder = new XMLDecoder(new ByteArrayInputStream(xml));
				decoder.setExceptionListener(l);
				obj = decoder.readObject();
			}
			finally
			{
			    if(decoder != null)
			    {
			        decoder.close();
			    }
			}
			// A well-formed file holding some other allowed type, such as a bare ArrayList, also
			// yields null.
			if(obj instanceof Config) return (Config)obj;
			return null;
		}

		/**
		 * Reads and closes a file that store wrote and returns its bytes, or reports to the listener
		 * and returns null if it has a DOCTYPE or names a class, element or method that store does not
		 * write for a Config.
		 */
		static byte[] check(InputStream in, ExceptionListener l)
		{
			// The try-with-resources statement closes the caller's stream whether the check passes
			// or fails.
			try(in)
			{
				byte[] xml = in.readAllBytes();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// With this feature set, any DOCTYPE declaration makes the parse throw, and the
				// catch below turns that into a null result.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				factory.newSAXParser().parse(new ByteArrayInputStream(xml), new DefaultHandler()
				{
					StringBuilder text = new StringBuilder();

					@Override
					public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
					{
						// The text buffer is cleared at each element start so that endElement sees
						// only the text of a <class> element.
						text.setLength(0);
						String type = atts.getValue("class"), method = atts.getValue("method");
						// An element is rejected if its name is not in ELEMENTS, or its class
						// attribute is not a config class, or its method is not in METHODS, or it
						// sets a property named "class". <object class="java.util.ArrayList">
						// passes, while <object class="java.io.File"> and <void method="invoke">
						// fail.
						if(!ELEMENTS.contains(name) || type != null && !isConfigClass(type)
							|| method != null && !METHODS.contains(method) || "class".equals(atts.getValue("property")))
							throw new SAXException("Not a session configuration: <" + name + "> " + (type != null ? type : method));
					}

					@Override
					public void characters(char[] ch, int start, int length)
					{
						text.append(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String name) throws SAXException
					{
						// A class named in element text, as in <class>java.io.File</class>, gets
						// the same check as a class attribute.
						if(name.equals("class") && !isConfigClass(text.toString().trim()))
							throw new SAXException("Not a session configuration class: " + text);
					}
				});
				return xml;
			}
			catch(Exception e)
			{
				// Parser errors, IO errors and rejections all reach the listener, if one is given,
				// and give null.
				if(l != null) l.exceptionThrown(e);
				return null;
			}
		}

		static boolean isConfigClass(String type)
		{
			// Config itself and any nested class match through the "$" prefix. For example,
			// com.ti.uia.host.core.Session$Config$Transport starts with
			// com.ti.uia.host.core.Session$Config$ and passes.
			return type.equals(Config.class.getName()) || type.startsWith(Config.class.getName() + "$")
				|| CLASSES.contains(type);
		}

		/**
		 * Element names that XMLEncoder writes for beans, collections and primitive values.
		 */
		static final List<String> ELEMENTS = Arrays.asList("java", "object", "void", "array", "class", "null",
			"string", "char", "boolean", "byte", "short", "int", "long", "float", "double");
		/**
		 * The only method names a document may call: adds and puts for lists and Properties, plus
		 * property and field access.
		 */
		static final List<String> METHODS = Arrays.asList("add", "put", "set", "get", "getField");
		/**
		 * The only classes outside Config that a document may name: the decoder itself, strings,
		 * the endpoint list and the custom properties.
		 */
		static final List<String> CLASSES = Arrays.asList("java.beans.XMLDecoder", "java.lang.String",
			"java.util.ArrayList", "java.util.Properties");

		public Properties getCustomProperties()
		{
			return customProperties;
		}

		public void setCustomProperties(Properties customProperties)
		{
			this.customProperties = customProperties;
		}
		
		/**
		 * Starts empty, never null, unless setEndpoints is given null. getEndpoint and config()
		 * iterate it directly.
		 */
		ArrayList<Endpoint> endpoints = new ArrayList<Endpoint>();
		Transport eventTransport;
		Transport msgTransport;
		public Properties customProperties = new Properties();
		
		String name;
		
		/**
		 * Defers entirely to the default bean initialization, so properties are written through
		 * their public getters and setters.
		 */
		private static class ConfigPersistenceDelegate extends DefaultPersistenceDelegate
		{
		    @Override
		    protected void initialize(Class<?> type, Object oldInstance, Object newInstance, Encoder out)
			{
				super.initialize(type, oldInstance, newInstance, out);
			}
		}
	}

}
