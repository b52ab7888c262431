/*
 * Receives packets from a target over a TCP socket on its own thread and dispatches each complete
 * record to the streams registered for its source address and to those under -1. The socket is
 * connected by open or by the byte-address constructor. connect then starts the thread, and run
 * sets a read timeout, repeatedly reads whatever bytes are available, and splits them using the
 * header type from the target decoder. Bytes that do not yet form a whole header or record are
 * kept in pendingData and placed in front of the next read. When the loop ends, the timeout is
 * reset and the socket closed. The receiver map is shared with registering threads and guarded by
 * its own monitor.
 */
package com.ti.uia.host.transport;

import com.ti.uia.host.core.AbstractMessage;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.ITransportAdaptorFactory;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAMsgHeader;
import com.ti.uia.host.core.UAPacket;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

public class TCPTransport extends Thread implements ITransportAdaptor{
	private InetAddress address = null;
    /**
     * Keyed by the ID passed to registerReceiver; each record goes to the list for its source
     * address and to the list under -1.
     */
    TreeMap<Integer, ArrayList<TransportOutputStream> > receivers = new TreeMap<Integer, ArrayList<TransportOutputStream> >();
	int maxBuffSize = 1048704;
	byte[] receiveData = new byte[maxBuffSize];
	/**
	 * Holds the unparsed tail of the previous read, or null; only the receive thread reads or
	 * writes it.
	 */
	byte[] pendingData = null;
	public long totalReceived = 0;
	/**
	 * A port of 0 or less means no socket is opened, and read and write then do nothing.
	 */
	private int port = 1234;
	private Socket tcpSocket = null;
	private InputStream tcpInputStream;
	private OutputStream tcpOutputStream;
    static TCPTransportAdaptorFactory tcpTransportFactory = null; 
	TargetDecoder dec = null;
	TargetEncoder enc = null;
	/**
	 * In milliseconds; used both as the socket read timeout and as the pause after a read returns
	 * no data.
	 */
	int socketTimeout = 1000;
 	static String _traceLogHeader = "[TCP] ";
 	
	public static TCPTransportAdaptorFactory getFactory(){
		if (tcpTransportFactory==null)
			tcpTransportFactory = new TCPTransportAdaptorFactory();
		return tcpTransportFactory;
	}

 	public static class TCPTransportAdaptorFactory implements ITransportAdaptorFactory{
		@Override
		public ITransportAdaptor createInstance(
				Session session,
				Endpoint endpoint, PortType portType) throws IFactory.FactoryException {
			// Only session-wide transports are made; session and portType are not used otherwise,
			// and the socket must still be opened with open.
			if (endpoint != null)
				throw new IFactory.UnsupportedTypeException();
			TCPTransport transport = new TCPTransport("TCP");
			// The new thread's priority starts from its creator's, so this thread runs one level
			// higher.
			transport.setPriority(transport.getPriority()+1);
			return transport;
		}

	}
	public void open(String host, int port) throws IOException {
		address = InetAddress.getByName(host);
		this.port = port;
		if (port > 0){
			InetSocketAddress endpoint2 = new InetSocketAddress(address, port);
			tcpSocket = new Socket();
			// A connection attempt gives up after 10000 ms with an IOException to the caller.
			tcpSocket.connect(endpoint2, 10000);
	        tcpInputStream = tcpSocket.getInputStream();
	        tcpOutputStream = tcpSocket.getOutputStream();
		}
		totalReceived=0;
	}

	public void close() throws IOException {
		if (tcpSocket != null){
    		// Streams and socket are set to null so that read and write return early after
    		// closing.
    		tcpInputStream.close();
    		tcpOutputStream.close();
    		tcpInputStream=null;
    		tcpOutputStream=null;
    		tcpSocket.close();
    		tcpSocket=null;
		}
	}

	public TCPTransport(){
	}
    public TCPTransport(String name){
        super(name);
    }
    public TCPTransport(byte[] targetIpAddress, int port){
	  try{
		  address = InetAddress.getByAddress(targetIpAddress);
		  this.port = port;
			if (port > 0){
				InetSocketAddress endpoint = new InetSocketAddress(address, port);
		        tcpSocket = new Socket();
		        tcpSocket.connect(endpoint, 10000);
		        tcpInputStream = tcpSocket.getInputStream();
		        tcpOutputStream = tcpSocket.getOutputStream();
	        }
	  }catch(IOException e){
		  // A failed connection is logged and leaves the socket fields null rather than throwing,
		  // so the object is still created but unconnected.
		  if (tcpSocket != null){
			  tcpSocket=null;
			  tcpInputStream=null;
			  tcpOutputStream=null;
			  UIATrace.logString(e.getMessage());
		  }
	  }
    }
    public void write(byte[] data ) throws IOException{
    	// Sends the whole array; without a connection it returns silently.
    	if (port <= 0 || tcpOutputStream == null)
    		return;
    	tcpOutputStream.write(data, 0, data.length);
    }
    
    public byte[] read() throws IOException{
    	if (port <= 0 || tcpInputStream == null)
    		return null;

    	// block for the first byte, then take whatever else is already available
    	int b1 = tcpInputStream.read();
    	if (b1==-1)
    		return null;
    	byte[] data = null;
    	int offset = 0;
    	// Holds the first byte plus whatever is already buffered: with 9 bytes available, the
    	// array holds 10.
    	int size = tcpInputStream.available()+1;
    	if (size>0){
    		data = new byte[size];
    		if (offset == 0)
    			data[offset++]=(byte)b1;
    		try{
    			tcpInputStream.read(data, offset, size-offset);
    		}catch(IOException e){
    			// A failed read returns null, which run handles like no data.
    			data = null;
    			UIATrace.logString(e.getMessage());
    		}
    	}
    	return data;
	}
    
	public void setTargetCodec(TargetDecoder dec, TargetEncoder enc) {
		this.dec = dec;
		this.enc = enc; 
	}
	
	@Override
	public void connect() {
        // open must have succeeded first, because run sets the timeout on tcpSocket.
        this.start();
	}

	@Override
	public void disconnect() {
		// Reads time out after socketTimeout ms, so the loop sees this within about that time.
		stop = true;
	}


	@Override
	public void startTransfer() {
		
	}


	@Override
	public void stopTransfer() {
		
	}

	boolean stop = true;
	@Override
    public synchronized void start() {
    	if (stop)
    		super.start();
    }
    
    @Override
    public void run(){
        int bytesRead = 0;
        int rawDestAddr = 0;
        int rawMsgLength = 0;
        int rawSrcAddr = -1;
        
        // don't fail immediately on receive if no data (for socketTimeout ms)
		try {
			stop = false;
			tcpSocket.setSoTimeout(socketTimeout);
		} catch (SocketException e) {
			// On failure stop stays true, so the loop is skipped and the socket is closed.
			stop = true;
		}
		UIATrace.logString(_traceLogHeader+" Start receiving loop, port "+tcpSocket.getPort());
        while (!stop){
            try{
            	// Until a receiver registers, the loop spins without reading or sleeping, leaving
            	// data in the socket.
            	if (receivers.size()==0)
            		continue;
            	byte[] data = read();
            	if (data != null){
            		bytesRead = data.length;
            		if (bytesRead>0){
                        totalReceived+=bytesRead;
                        // rawSrcAddr here is the source of the last record parsed, or -1 before
                        // any has been parsed.
                        UIATrace.logString(3, _traceLogHeader+"Packet received from "+rawSrcAddr+", "+bytesRead+"/"+totalReceived);
                        if (pendingData != null){
                        	// Pending bytes go first: 3 held over plus 10 read gives a 13-byte
                        	// buffer parsed from offset 0.
                        	byte[] joined = new byte[pendingData.length + data.length];
                        	System.arraycopy(pendingData, 0, joined, 0, pendingData.length);
                        	System.arraycopy(data, 0, joined, pendingData.length, data.length);
                        	data = joined;
                        	pendingData = null;
                        	bytesRead = data.length;
                        }
                        boolean ncnl=false;
                        int offset = 0;
                        while (!ncnl){
                            // Fewer than 4 remaining bytes are held over without being parsed.
                            if (bytesRead - offset < 4){
                            	pendingData = Arrays.copyOfRange(data, offset, bytesRead);
                            	break;
                            }
                            int headerType = UAPacket.peekHeaderType(dec, data, offset);
                            switch (headerType){
                            case 2:
                            case 10:
                            case 11:
                            case 12:
            	            	EvtRecHeader evtRecHeader = new EvtRecHeader();
            	            	// A header or message cut off at the end of a read is kept and
            	            	// joined to the data of the next read.
            	            	if (evtRecHeader.getRawSize() > bytesRead - offset){
            	            		ncnl=true;
            	            		pendingData = Arrays.copyOfRange(data, offset, bytesRead);
            	            		UIATrace.logString(_traceLogHeader+" Incomplete event header at offset "+offset);
            	            		break;
            	            	}
            	            	try {
                                    evtRecHeader.read(data, offset);
                                	rawMsgLength = evtRecHeader.getEventLength();
                                	rawDestAddr = UAPacket.peekDestAddr(dec, data, offset);
                                	rawSrcAddr = UAPacket.peekSrcAddr(dec, data, offset);
            	            	} catch (AbstractMessage.IllegalMessageException e) {
                            		// A malformed header drops the rest of this buffer without
                            		// holding it over.
                            		ncnl=true;
                            		UIATrace.logString(e.getMessage());
            	            		break;
            	            	}
            	            	break;
                            case 9:
                                UAMsgHeader msgHeader = new UAMsgHeader();
                                if (msgHeader.getRawSize() > bytesRead - offset){
                                	ncnl=true;
                                	pendingData = Arrays.copyOfRange(data, offset, bytesRead);
                                	UIATrace.logString(_traceLogHeader+" Incomplete message header at offset "+offset);
                                	break;
                                }
                	            try {
                                    msgHeader.read(data, offset);
                                    rawMsgLength = msgHeader.getMsgLength();
                                    rawDestAddr = UAPacket.peekDestAddr(dec, data, offset);
                                    rawSrcAddr = UAPacket.peekSrcAddr(dec, data, offset);
                	            } catch (AbstractMessage.IllegalMessageException e) {
                                	ncnl=true;
                                	UIATrace.logString(e.getMessage());
                	            	break;
                	            }
            	            	break;
                            default:
                            	// An unknown header type also drops the rest of the buffer.
                            	ncnl=true;
                            	break;
                            }
                            if (ncnl)
                        		continue;

                        	// The assert runs only with assertions enabled; the check below drops
                        	// the rest of the buffer when the destination is not 65535.
                        	assert rawDestAddr == 65535;
                            if (rawDestAddr != 65535){
                            	ncnl=true;
                        		continue;
                            }
    	                    // This exception is not caught in run, so it ends the thread without
    	                    // resetting the timeout or closing the socket.
    	                    if (rawMsgLength <= 0)
    	                        throw new RuntimeException("Invalid massage length "+Integer.toHexString(rawMsgLength));
    	                    // With 500 bytes, offset 450 and length 120, the 50 bytes from offset
    	                    // 450 are held over.
    	                    if (rawMsgLength > bytesRead - offset){
    	                    	ncnl=true;
    	                    	pendingData = Arrays.copyOfRange(data, offset, bytesRead);
    	                    	UIATrace.logString(_traceLogHeader+" Message length "+Integer.toHexString(rawMsgLength)+" exceeds received data");
    	                    	continue;
    	                    }
                        	// The lock keeps registrations from changing the lists during
                        	// dispatch; a stream under both keys gets the record twice.
                        	synchronized(receivers){
    	                    ArrayList<TransportOutputStream> receiverList = receivers.get(rawSrcAddr);
                        	if (receiverList != null){
                        		for (TransportOutputStream stream : receiverList)
                                    stream.write(data, offset, rawMsgLength);
                        	}
                        	receiverList = receivers.get(-1);
                        	if (receiverList != null){
                        		for (TransportOutputStream stream : receiverList)
                                    stream.write(data, offset, rawMsgLength);
                        	}
                        	}
    	                    offset += rawMsgLength;
                            if (offset>=bytesRead)
                            	ncnl=true;
                        }
            	     }
                }else{
                	// End of stream and a failed read both give null; the loop waits socketTimeout
                	// ms and reads again.
                	try {
						Thread.sleep(socketTimeout);
					} catch (InterruptedException e) {}
                }
            }catch(SocketTimeoutException e){
            	// No data arrived within socketTimeout; looping lets stop be checked again.
            	continue;
            }catch(IOException e){
            	UIATrace.logString(e.getMessage());
            	// Any other I/O error ends the loop.
            	stop = true;
            	continue;
            }
        }

    	try {
    		// Restores blocking reads before the socket is closed; a failure here is only logged.
    		tcpSocket.setSoTimeout(0);
		} catch (SocketException e) {
        	UIATrace.logString(e.getMessage());
        	stop = true;
		}
    	UIATrace.logString(_traceLogHeader+" End receiving loop");
        try {
			done();
		} catch (IOException e) {
			UIATrace.logString(e.getMessage());
		}
    }
    
    void done() throws IOException {
        // Closes the streams and socket, so this transport cannot read again until open is called.
        close();
    }

	public InetAddress getAddrTarget() {
		return address;
	}

	public com.ti.uia.host.core.OutputStream getOutputStream() {
		// Returns null; no output stream is provided through this method.
		return null;
	}
	
	@Override
    public void registerReceiver(int sessID, TransportOutputStream receiverStream) {
		synchronized(receivers){
		ArrayList<TransportOutputStream> receiverStreams = receivers.get(sessID);
		if (receiverStreams==null){
			receiverStreams = new ArrayList<TransportOutputStream>();
			receivers.put(sessID, receiverStreams);
		}
		// The same stream is stored once per ID.
		if (!receiverStreams.contains(receiverStream))
			receiverStreams.add(receiverStream);
		}
    }

	@Override
	public void unregisterReceiver(int sessID, TransportOutputStream receiverStream) {
		synchronized(receivers){
		ArrayList<TransportOutputStream> receiverStreams = receivers.get(sessID);
		if (receiverStreams==null)
			return;
		// An emptied list stays in the map.
		receiverStreams.remove(receiverStream);
		}
	}
		
}
