/*
 * Abstract base for a target endpoint that subclasses launch and terminate. It holds the
 * endpoint's identity, transports, event and message transfer agents, logger decoders, lookup
 * manager, time domain and event-selection listeners. config turns the attached EndpointMetaModel
 * and an optional session config entry into word decoders and encoders, a fresh lookup manager and
 * a time domain, so setMetaModel must be called first. UIA headers are always read and written
 * with the fixed big-endian 8-bit coder, while target words use the coder built by config.
 */
package com.ti.uia.host.core;

import com.ti.uia.host.decoder.DefaultLookupManager;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.host.servicesframework.UIAServiceManager;
import com.ti.uia.time.TimeDomain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

abstract public class Endpoint {
		
	public class LoggerDecoderManager {
		// multiple log t registered under same logger, one just wins when disptached.
		HashMap<String, ILoggerDecoder> loggerDecoders = new HashMap<String, ILoggerDecoder>();
		
		public void reset() {
			loggerDecoders.clear();
		}
		
		public void registerLoggerDecoder (String logger, ILoggerDecoder loggerDecoder) {
			ILoggerDecoder ld = loggerDecoders.get(logger); 
			if (ld != null) {
				// Already a log receiver there
			}
			// put overwrites, so the decoder registered last for a logger is the one kept; the
			// lookup above does not change that.
			loggerDecoders.put(logger, loggerDecoder);
		}
	}
	
	/**
	 * Holds at most one event agent and one message agent. reset resets the message agent and then
	 * the event agent, skipping any that is not set.
	 */
	public class TransferAgentManager {
		// agent mngt
		IEventAgent 			eventTransferAgent = null;	// dispatch parsed events
		IMsgAgent 		messageTransferAgent = null; // dispatch parsed messages
		
		public void reset () {
			if (messageTransferAgent != null)
				messageTransferAgent.reset();
			if (eventTransferAgent != null)
				eventTransferAgent.reset();
		}
		
		public IEventAgent getEventTransferAgent() {
			if (eventTransferAgent!=null)
				return eventTransferAgent;
			return null;
		}
		
		public void setEventTransferAgent(IEventAgent eventTransferAgent) {
			this.eventTransferAgent = eventTransferAgent;
		}
		
		public IMsgAgent getMessageTransferAgent () {
			if (messageTransferAgent!=null)
				return messageTransferAgent;
			return null;
		}

		public void setMessageTransferAgent (IMsgAgent messageTransferAgent) {
			this.messageTransferAgent = messageTransferAgent;
		}	
	}
	
	public void config (Session.Config.Endpoint cfgEndpoint) {
		
		// Without a meta model, config returns at once, leaving targetWordDecoder,
		// targetWordEncoder and timeDomain null and the initial lookup manager in place.
		if (metaModel == null)
			return;

		// setup decoding and encoding
		TargetType.Endianess endian = TargetType.Endianess.LITTLE;
		// Only an explicit Big in the header selects big-endian; any other value keeps LITTLE.
		if (metaModel.getHeader().endian == EndpointMetaModel.Endian.Big)
			endian = TargetType.Endianess.BIG;
		
		targetWordDecoder = new TargetDecoder(endian, metaModel.getHeader().bitsPerChar);
		targetWordEncoder = new TargetEncoder(endian, metaModel.getHeader().bitsPerChar);
		
		// Replaces the field's initial manager with one whose parent is this endpoint, which
		// discards anything set earlier through setLookupManager.
		lookupManager = new DefaultLookupManager();
		lookupManager.setParentEndpoint(this);
		
		// allocate a time domain
		timeDomain = new TimeDomain(name);
		
		// Extract from config if available
		if (cfgEndpoint != null) {
			timeDomain.setClockFrequency(cfgEndpoint.clockFreq);
			timeDomain.setClockPerTick(cfgEndpoint.cyclePerTick);
			// endpoint attributes
			jtagMonitor = cfgEndpoint.isJtagMonitor();
		}
		
	}


	
	Session session;
	
	LoggerDecoderManager decoderMgr = new LoggerDecoderManager();
	/**
	 * Created per endpoint, with this endpoint passed in during field initialisation, before any
	 * subclass constructor body runs.
	 */
	public UIAServiceManager serviceMgr	= new UIAServiceManager(this);
	
	/**
	 * These names are static, so every endpoint in the process shares them.
	 */
	static String defaultEventsAgent = "EventsAgent";
	static String defaultMessagesAgent = "MessagesAgent";
	
	static String eventsAgentName = defaultEventsAgent; 
	static String messagesAgentName = defaultMessagesAgent;
	
	TransferAgentManager agentMgr = new TransferAgentManager();

	static public enum EndPointType {NULL, CPU, STM};

	protected String name;
	protected String description;	
	
	protected int destID = -1; 						// not set
	/**
	 * 0 means not a process endpoint, since isProcessEndpoint tests for a non-zero value.
	 */
	protected int processEndpointID = 0;
	
	protected EndpointMetaModel metaModel = null;		// lots of attached information
	protected TimeDomain timeDomain;
	protected DefaultLookupManager lookupManager = new DefaultLookupManager();

	protected TargetDecoder uiaHdrDecoder = new TargetDecoder(TargetType.Endianess.BIG, 8); 	// UIA headers use fixed 8-bit big-endian encoding
	protected TargetEncoder uiaHdrEncoder = new TargetEncoder(TargetType.Endianess.BIG, 8);
	protected TargetDecoder targetWordDecoder = null;		// model defines number format (8/16/32/64, endian)
	protected TargetEncoder targetWordEncoder = null;		// model defines number format (8/16/32/64, endian)
	
	protected String outFile;			// target stored logs goes here
	protected boolean jtagMonitor = false;
	protected Properties customProperties = new Properties();
	
	/**
	 * Kept separately from the endian that config derives from the meta model; config does not
	 * change it.
	 */
	private TargetType.Endianess targetEndianess = TargetType.Endianess.LITTLE;
	
	// ALL ADAPTORS
	ITransportAdaptor eventTransport = null;
	ITransportAdaptor msgTransport = null;

	/**
	 * Each listener is held once, in insertion order. The fire methods iterate this list directly,
	 * so a listener must not add or remove listeners from inside its callback.
	 */
	ArrayList<IEventSelectionListener> evtSelListeners = new ArrayList<IEventSelectionListener>();
	public void addEventSelectionListener(IEventSelectionListener l) {
		if (evtSelListeners.contains(l))
			return;
		evtSelListeners.add(l);
	}
	
	public void removeEventSelectionListener(IEventSelectionListener l) {
		evtSelListeners.remove(l);
	}
	protected void removeAllEventSelectionListener () {
		// Listeners get onTerminate before the list is cleared; with the two steps reversed, no
		// listener would be left to notify.
		fireTermination();
		evtSelListeners.clear();
	}
	protected void fireTermination() {
		for (IEventSelectionListener l : evtSelListeners)
			l.onTerminate();
	}
	public void fireEventSelection(IEventSelectionListener.Selection s) {
		for (IEventSelectionListener l : evtSelListeners)
			l.onSelect(s);
	}
	
	public abstract void launch ();
	public abstract void terminate();
	
	////////////////////////////////////////////////////////////////////////
	// Getters & Accessors
	////////////////////////////////////////////////////////////////////////

	public String getName() {
		return name;
	}
	
	public ITransferAgent getTransferAgent (String agentName) {
		return null;
	}
	
	public IEventAgent getEventTransferAgent() {
		return agentMgr.getEventTransferAgent();
	}

	public void setEventTransferAgent(IEventAgent eventTransferAgent) {
		agentMgr.setEventTransferAgent(eventTransferAgent);
	}

	public IMsgAgent getMessageTransferAgent() {
		return agentMgr.getMessageTransferAgent();
	}

	public void setMessageTransferAgent(IMsgAgent messageTransferAgent) {
		agentMgr.setMessageTransferAgent(messageTransferAgent);
	}

	public LoggerDecoderManager getDecoderMgr() {
		return decoderMgr;
	}
	
	public UIAServiceManager getServiceMgr() {
		return serviceMgr;
	}

	public TransferAgentManager getAgentMgr() {
		return agentMgr;
	}
	
	public DefaultLookupManager getLookupManager() {
		return lookupManager;
	}

	public void setLookupManager(DefaultLookupManager lookupManager) {
		this.lookupManager = lookupManager;
	}

	public TargetType.Endianess getTargetEndianess() {
		return targetEndianess;
	}

	public void setTargetEndianess(TargetType.Endianess targetEndianess) {
		this.targetEndianess = targetEndianess;
	}

	public ITransportAdaptor getEventTransport() {
		return eventTransport;
	}

	public void setEventTransport(ITransportAdaptor eventTransport) {
		this.eventTransport = eventTransport;
	}

	public ITransportAdaptor getMsgTransport() {
		return msgTransport;
	}

	public void setMsgTransport(ITransportAdaptor msgTransport) {
		this.msgTransport = msgTransport;
	}


	public String getDescription() {
		return description;
	}


	public int getDestID() {
		return destID;
	}


	public int getProcessEndpointID() {
		return processEndpointID;
	}

	public void setProcessEndpointID(int processEndpointID) {
		this.processEndpointID = processEndpointID;
	}


	public boolean isProcessEndpoint() {
		return (processEndpointID !=0);
	}


	public EndpointMetaModel getMetaModel() {
		return metaModel;
	}


	public void setMetaModel(EndpointMetaModel metaModel) {
		this.metaModel = metaModel;
	}


	public TimeDomain getTimeDomain() {
		return timeDomain;
	}


	public TargetDecoder getUiaHdrDecoder() {
		return uiaHdrDecoder;
	}


	public TargetEncoder getUiaHdrEncoder() {
		return uiaHdrEncoder;
	}


	public TargetDecoder getTargetWordDecoder() {
		return targetWordDecoder;
	}


	public TargetEncoder getTargetWordEncoder() {
		return targetWordEncoder;
	}


	

	public Properties getCustomProperties() {
		return customProperties;
	}

	public String getOutFile() {
		return outFile;
	}

	public void setOutFile(String outFile) {
		this.outFile = outFile;
	}

	public boolean isJtagMonitor() {
		return jtagMonitor;
	}

	public void setJtagMonitor(boolean jtagMonitor) {
		this.jtagMonitor = jtagMonitor;
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}
	
}
