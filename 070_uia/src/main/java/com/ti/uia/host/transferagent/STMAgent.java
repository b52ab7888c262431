/*
 * Routes STM packets between a transport, a stream set with setExtInStream, and the event agents
 * of a session's endpoints. TransportReceiver is registered on the transport under each endpoint's
 * destination ID and passes every packet unchanged to that stream. Data written back into
 * ExtTransportReceiver is split into an EvtRecHeader and a payload and handed to receive, which
 * delivers it to each endpoint whose destination ID equals the header's sender address. The
 * session, set by the factory, gates everything: setTransport registers nothing without it, and
 * once terminate clears it, packets are dropped and receive throws.
 */
package com.ti.uia.host.transferagent;

import com.ti.uia.host.core.AbstractMessage;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransferAgent;
import com.ti.uia.host.core.ITransferAgentFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.util.Collection;

public class STMAgent implements IEventAgent{
	protected String name = "STM_Event_Agent";
	protected Endpoint endpoint = null;
	protected Session session = null;
	protected ITransportAdaptor transport = null;

	protected TransportReceiver transportReceiver = null;
	static String _traceLogHeader = "[STM_Agent] ";
	PacketLossSummary packetLossSummary = new PacketLossSummary();
	ExtTransportReceiver extTransportReceiver = null;
	ITransportAdaptor.TransportOutputStream outStreamToExternalDecoder = null;
	
	public static class Factory implements ITransferAgentFactory{

		public ITransferAgent createInstance(Session session, Endpoint endpoint) throws IFactory.FactoryException {
			STMAgent agent = new STMAgent();
			// The session is stored before any transport exists, so a later setTransport can
			// register the receiver under each of the session's endpoints.
			agent.endpoint = endpoint;
			agent.session = session;
			return agent;
		}
		
	}
	public static Factory getFactory(){
		return new Factory();
	}
	
	/**
	 * Created here so getExtOutStream returns a stream even before a session or transport is set.
	 */
	public STMAgent(){
		extTransportReceiver = new ExtTransportReceiver();
	}
	public void registerReceiver(int sessID, EventOutputStream outStream) {}

	public void reset() {}

	public void setTransport(ITransportAdaptor transport) throws InvalidTransportException {
		// Removing the registrations from the previous transport first keeps a replaced transport
		// from still feeding this agent.
		unregisterTransport();
		this.transport = transport;
		registerTransport();
	}

	public void start() {}

	public void stop() {}

	public void terminate() {
		stop();
		// Must run before session is cleared, because unregistering walks the session's endpoints.
		unregisterTransport();
		session = null;
	}

	private void unregisterTransport(){
		if (session != null){
			if (transport != null){
				Collection<Endpoint> endpoints = session.getEndpoints().values();				
				for (Endpoint endpoint : endpoints)
					transport.unregisterReceiver(endpoint.getDestID(), transportReceiver);
			}
		}
	}

	private void registerTransport(){
		if (session != null){
			if (transport != null){
				// One receiver instance is kept and reused, so unregisterTransport removes the
				// same object that was registered.
				if (transportReceiver == null)
					transportReceiver = new TransportReceiver();
				Collection<Endpoint> endpoints = session.getEndpoints().values();				
				for (Endpoint endpoint : endpoints)
					transport.registerReceiver(endpoint.getDestID(), transportReceiver);
			}
		}
	}

	public class ExtTransportReceiver extends ITransportAdaptor.TransportOutputStream{
		int lastSeq = -1;

		@Override
		public void write(byte[] buffer, byte[] data, int off, int len)
				throws IOException {
			EvtRecHeader header = new EvtRecHeader();
			try{
		        header.read(buffer, 0);
				STMAgent.this.receive(header, data, off, len);
			}catch(AbstractMessage.IllegalMessageException e){
				// write may only throw IOException, so a malformed header is rethrown as one.
				throw new IOException(e.getMessage());
			}
		}
		@Override
		public void write(byte[] buffer, int off, int len) throws IOException {
			EvtRecHeader header = new EvtRecHeader();
			try{
				// Header and payload share one buffer here: with a header size of 16, a 100-byte
				// write at offset 0 passes payload offset 16 and length 84 to receive.
				int headerSize = header.getRawSize();
		        header.read(buffer, off);
				STMAgent.this.receive(header, buffer, off + headerSize, len - headerSize);
			}catch(AbstractMessage.IllegalMessageException e){
				throw new IOException(e.getMessage());
			}
		}
		@Override
		public boolean isReady() {
			return true;
		}
		@Override
		public void flush() {}
		@Override
		public void close() {
			lastSeq = -1;
		}
	}
	
	public class TransportReceiver extends ITransportAdaptor.TransportOutputStream{

		@Override
		public boolean isReady() {
			return session != null;
		}
		@Override
		public void write(byte[] header, byte[] data, int off, int len) throws IOException {
			if (session == null || outStreamToExternalDecoder == null)
				return;
			if (isReady()){
				// The reported size is the header array length plus the payload length.
				UIATrace.logString(4,_traceLogHeader+"Packet received from STM"+", size: "+(header.length+len));
				outStreamToExternalDecoder.write(header, data, off, len);	
			}
		}
		@Override
		public void write(byte[] data, int off, int len) throws IOException {
			if (session == null || outStreamToExternalDecoder == null)
				return;
			if (isReady()){
				UIATrace.logString(4,_traceLogHeader+"Packet received from STM"+", size: "+len);
				outStreamToExternalDecoder.write(data, off, len);	
			}
		}
		@Override
		public void flush() {}
		@Override
		public void close() {}

	};    

	// Forwards an event record to the event agent of every endpoint whose ID matches the sender
	public void receive(EvtRecHeader header, byte[] data, int offset, int length) throws IOException{
		
		if (session == null)
			throw new IOException("Write to terminated UIA session.");
       // Only records addressed to 65535 are accepted; any other destination is logged and raised
       // as an unchecked exception.
       if (header.getDestAdrs() != 65535){
            UIATrace.logString(_traceLogHeader+"Invalid destination: "+Integer.toHexString(header.getDestAdrs()));
            throw new RuntimeException("Invalid destination: "+Integer.toHexString(header.getDestAdrs()));
       }
		Collection<Endpoint> endpoints = session.getEndpoints().values();				
		for (Endpoint endpoint : endpoints){
			// Endpoints are matched on destination ID against the sender address, and every
			// matching endpoint gets the record.
			if (endpoint.getDestID()==header.getSenderAdrs()){ 
				EventAgent eventAgent = (EventAgent)endpoint.getEventTransferAgent(); 
				// The endpoint's agent is cast to EventAgent; an agent without a transport
				// receiver is skipped.
				if (eventAgent.getTransportReceiver() != null)
					eventAgent.getTransportReceiver().write(header, data, offset, length);
			}
		}
	}

	public void setExtInStream(ITransportAdaptor.TransportOutputStream outStreamToExternalDecoder) {
		// Until this is set, TransportReceiver discards every packet.
		this.outStreamToExternalDecoder = outStreamToExternalDecoder;
	}

	public ExtTransportReceiver getExtOutStream() {
		return extTransportReceiver;
	}

	/**
	 * Counts calls to add and sums their values; reset zeroes both.
	 */
	class PacketLossSummary{
		long count = 0;
		long total = 0;
		
		public void reset(){
			count = 0;
			total = 0;
		}
		
		public void add(long val){
			count++;
			total=total+val;
		}
	}
	

}
