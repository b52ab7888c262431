/*
 * Receives UDP datagrams from a target on a background thread, splits each datagram into records
 * and passes each record to the streams registered for its source address; write sends raw bytes
 * back to the target. open must run before connect, because start does nothing while the socket is
 * null. The loop runs while stop is false. disconnect, or a first close call, sets stop, and the
 * loop exits within its 500 ms receive timeout. Its final close call then releases the socket. The
 * receivers map is shared by the loop and by register/unregister callers, and each of them locks
 * it.
 */
package com.ti.uia.host.transport;

import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.ITransportAdaptorFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAPacket;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

//UDPTransport: the "stopTransfer" method is left empty.
//   Use 'close()' to stop the UDP transport.
public class UDPTransport extends Thread implements ITransportAdaptor
{
	/**
	 * Destination for write, resolved from the host name in open; null until open runs.
	 */
	private InetAddress addrTarget = null;
	
	/**
	 * Target UDP port #
	 */
	int port = 8080;
	/**
	 * Streams keyed by record source address; key -1 receives every record. Lists are changed and
	 * read only while holding this map's lock.
	 */
	TreeMap<Integer,ArrayList<TransportOutputStream>> receivers
	 	= new TreeMap<Integer,ArrayList<TransportOutputStream>>();

	int maxBuffSize = 1048704;

	/**
	 * Buffer for UDP packets received from the target
	 */
	byte[] receiveData = new byte[maxBuffSize];
	
	/**
	 * Packet used by the receiving loop
	 */
	DatagramPacket receivePacket = new DatagramPacket(receiveData, 0,receiveData.length);
	int		socketBufferSize = maxBuffSize;
	/**
	 * Running byte count of datagrams taken by the loop, reset by open and shown in level-3 trace
	 * lines.
	 */
	public long	totalReceived = 0;

	public UDPTransport(){}
	public UDPTransport(String name){ super(name); }
	public UDPTransport(String name,String host,int port) throws IOException{
		super(name);
		open(host,port);
	}
	
	/**
	 * @param host  -- host name, such as 127.0.0.1
	 */
	public void open(String host,int port) throws IOException {
		addrTarget = InetAddress.getByName(host);
		this.port = port;
		// The local port is the target port number, so the loop receives on the same port number
		// that write sends to.
		socket = new DatagramSocket(this.port);
		socket.setReceiveBufferSize(socketBufferSize);
		totalReceived = 0;
	}
	@Override
	public void close() {
		// Two-step: while the loop runs (stop false), this only asks it to stop and leaves the
		// socket open; the loop's exit path calls close again with stop true, which releases the
		// socket.
		if(!stop) {
			stop = true;
			return;
		}
		if(socket!=null){
			socket.disconnect();
			socket.close();
			socket = null;
		}
	}

	@Override
	public void write(byte[] b) throws IOException {
		if(socket==null){
			throw new IOException("UDP Transport: no socket opened.");
		}
		DatagramPacket día = new DatagramPacket(b,b.length,addrTarget,port);
		socket.send(día);
	}

	@Override
	public byte[] read() throws IOException {
		// Returns a new array sized to the datagram, received apart from the loop's buffer.
		DatagramPacket día = new DatagramPacket(new byte[maxBuffSize],maxBuffSize);
		socket.receive(día);
		return Arrays.copyOf(día.getData(),día.getLength());
	}
	
	private DatagramSocket socket = null;
	
	static UDPTransportAdaptorFactory udpTransportFactory = null;
	
	TargetDecoder	dec = null;
	TargetEncoder	enc = null;
	
	@Override
	public void setTargetCodec(TargetDecoder decoder, TargetEncoder encoder) {
		dec = decoder;
		enc = encoder;
	}
	
	@Override
	public void registerReceiver(int channelAddr, TransportOutputStream buffOut) {
		synchronized(receivers){
		// A null stream empties the channel's list first; the null is then stored, and the
		// delivery loops in run skip null entries.
		if(buffOut==null){
			unregisterReceiver(channelAddr,buffOut);
		}
		ArrayList<TransportOutputStream> alOut = receivers.get(channelAddr);
		if(alOut==null){
			alOut = new ArrayList<TransportOutputStream>();
			receivers.put(channelAddr, alOut);
		}
		if(!alOut.contains(buffOut)) { 
			alOut.add(buffOut); 
		}
		}
	}
	
	@Override
	public void unregisterReceiver(int channelAddr, TransportOutputStream buffOut){
		synchronized(receivers){
		ArrayList<TransportOutputStream> alOut = receivers.get(channelAddr);
		if(alOut==null){ return; }
		if(buffOut==null){ alOut.clear(); }
		else if(alOut.contains(buffOut)){ alOut.remove(buffOut); }
		}
	}
	
	@Override
	public void  connect(){ this.start(); }
	@Override
	public void disconnect(){ stop = true; }

	/**
	 * UDP transport does not track the explicit start/stop transfer.
	 */
	@Override
	public void startTransfer() {}
	@Override
	public void stopTransfer() {}
	
	@Override
	public synchronized void start() {
		// The thread launches only when a socket is open and stop is true, that is, when the loop
		// is not already running.
		if(socket==null) return;
		if(stop){
			super.start();
		}
	}

	static String _traceLogHeader = "[UDP] ";
	boolean	stop = true;
	@Override
	public void run() {
		// A failure to set the timeout sets stop back to true, so the loop body is skipped and the
		// socket is closed.
		stop = false;
		try{ socket.setSoTimeout(500); }
		catch(SocketException t){ stop = true; }
		UIATrace.logString(_traceLogHeader+" Start receiving loop, port "+socket.getPort());
		while(!stop){
			// With no receivers registered, the loop spins without reading, and datagrams wait in
			// the socket buffer.
			if(receivers.size()<=0) continue;
			try{
				// Blocks at most 500 ms; a timeout restarts the loop so stop is checked again.
				socket.receive(receivePacket);
				int trafSize = receivePacket.getLength();
				totalReceived += trafSize;
				int addrParse = 0, addrDest, addrSrc;
				int recSize, recHeaderType;
				// Records are read back to back. A 120-byte datagram with records of 40 and 80
				// bytes is parsed at offsets 0 and 40 and ends at 120. Had the second claimed 100
				// bytes, 40+100 exceeds 120 and the rest of the datagram is dropped.
				while(addrParse<trafSize){
					recHeaderType = UAPacket.peekHeaderType(dec,receiveData,addrParse);
					// Header type 0 marks a junk record
					if(recHeaderType==0){
						recSize = UAPacket.peekRecLength(dec,receiveData,addrParse);
						if(recSize==0){
							UIATrace.logString(_traceLogHeader+" Correupted junk record, size = 0");
							break;
						}
						else{
							UIATrace.logString(_traceLogHeader+" Junk record, size: "+recSize);
							addrParse += recSize;
							continue;
						}
					}
					// Any other nonzero header type ends parsing of this datagram, and its
					// remaining records are dropped.
					if( recHeaderType!=9 
						&& recHeaderType!=10
						&& recHeaderType!=2 
						&& recHeaderType!=11
						&& recHeaderType!=12) {
						UIATrace.logString(_traceLogHeader+" Unhandled packet header type: "+recHeaderType);
						break;
					}
					addrDest = UAPacket.peekDestAddr(dec,receiveData,addrParse);
					// All messages from the target must be sent to the broadcast address 0xFFFF
					if(addrDest!=0xFFFF) {
						UIATrace.logString(_traceLogHeader+"Invalid UDP destination: "+Integer.toHexString(addrDest));
						// The generic catch below handles this exception: it sets stop and ends
						// the receiving loop.
						throw new RuntimeException("Invalid UDP destination: "+Integer.toHexString(addrDest));
					}
					addrSrc = UAPacket.peekSrcAddr(dec,receiveData,addrParse);
					recSize = UAPacket.peekRecLength(dec,receiveData,addrParse);
					// A zero length would never advance addrParse, and an overlong one would pass
					// streams bytes beyond what was received.
					if(recSize==0 || (recSize+addrParse)>trafSize){
						UIATrace.logString(_traceLogHeader+"Partial/corrupted UDP record.");
						break;
					}
					UIATrace.logString(3,_traceLogHeader+"Packet received from "+addrSrc
							+", "+recSize+"/"+totalReceived);
					// Delivery holds the map lock, so registration changes wait until this record
					// has reached all its streams.
					synchronized(receivers){
					ArrayList<TransportOutputStream> alOut = receivers.get(addrSrc);
					if(alOut!=null){
						for(TransportOutputStream out:alOut){
							if(out!=null) { out.write(receiveData, addrParse, recSize); }
						}
					}
					// Receivers registered under -1 get records from every source
					alOut = receivers.get(-1);
					if(alOut!=null){
						for(TransportOutputStream out:alOut){
							if(out!=null) { out.write(receiveData, addrParse, recSize); }
						}
					}
					}
					// Advance to the next record in the packet
					addrParse += recSize;
				}
			}
			catch(SocketTimeoutException t){ continue; }
			catch(IOException t){ assert(false); }
			catch(Exception t){ stop = true; assert(false); }
		}
		try{ socket.setSoTimeout(0); }
		catch(SocketException t){ stop = true; }
		UIATrace.logString(_traceLogHeader+" End receiving loop");
		// stop is true here, so close takes its second branch and closes the socket.
		done();
	}

	/**
	 * Closes the socket; the registered receivers are kept.
	 */
	void done() {
		close();
	}
	
	public static UDPTransportAdaptorFactory getFactory() {
		if(udpTransportFactory==null){ udpTransportFactory = new UDPTransportAdaptorFactory(); }
		return udpTransportFactory;
	}

	/**
	 * Builds unopened transports; callers must call open before connect.
	 */
	public static class UDPTransportAdaptorFactory implements ITransportAdaptorFactory {
		@Override
		public ITransportAdaptor createInstance(Session session,Endpoint ep,ITransportAdaptor.PortType portType) throws IFactory.FactoryException {
			if(portType!=ITransportAdaptor.PortType.Default&&portType!=ITransportAdaptor.PortType.DataOnly) {
				throw new IFactory.UnsupportedTypeException("Cannot create com.ti.uia.host.transport.UDPTransport for portType = "+portType.toString());
			}
			// Only the endpoint-less (broadcast) transport is supported
			if(ep!=null){ throw new IFactory.UnsupportedTypeException(); }
			UDPTransport transAda = new UDPTransport("UDP");
			// The receiving thread gets one priority step above the creating thread's priority.
			transAda.setPriority(transAda.getPriority()+1);
			return transAda;
		}
	}

	public InetAddress getAddrTarget() { return addrTarget; }

}
