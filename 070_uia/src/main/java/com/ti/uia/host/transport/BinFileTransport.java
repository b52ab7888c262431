/*
 * Reads a binary file of packets on its own thread and dispatches each complete record to the
 * streams registered for the record's source address and to those registered under -1. The factory
 * takes the file name from the session's event transport configuration. connect starts the thread,
 * which opens the file, waits for receivers, and then reads the file in blocks. Within a block,
 * each header is parsed with the decoder set by setTargetCodec, and a record cut off at the block
 * end is pushed back into the PushbackInputStream so that it starts the next block. Reading ends
 * at end of file, on a malformed or unsupported header, on a destination other than 65535, on a
 * nonpositive length, on an I/O error, or on disconnect. The receiver map is shared with
 * registering threads and guarded by its own monitor.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.ArrayList;
import java.util.TreeMap;

public class BinFileTransport extends Thread implements ITransportAdaptor{
	String fileName = null;
    /**
     * Keyed by the ID passed to registerReceiver; a record goes to the list under its source
     * address and also to the list under -1.
     */
    TreeMap<Integer, ArrayList<TransportOutputStream> > receivers = new TreeMap<Integer, ArrayList<TransportOutputStream> >();

	/**
	 * At most this many bytes are read per block, so a record longer than this cannot be
	 * dispatched.
	 */
	int maxBlockSize = 1048704;
	public long totalReceived = 0;
    static BinFileTransportFactory binFileTransportFactory = null; 
	boolean endpointBased = false;
	TargetDecoder dec = null;
	TargetEncoder enc = null;
 	static String _traceLogHeader = "[File] ";
 	/**
 	 * 32 * 0x400 = 32768 bytes; a pushed-back tail larger than this makes unread throw
 	 * IOException, which ends reading.
 	 */
 	static int pushbackSize = 32*0x400;
 	
	public static BinFileTransportFactory getFactory(){
		if (binFileTransportFactory==null)
			binFileTransportFactory = new BinFileTransportFactory();
		return binFileTransportFactory;
	}

 	public static class BinFileTransportFactory implements ITransportAdaptorFactory{
		@Override
		public ITransportAdaptor createInstance(
				com.ti.uia.host.core.Session session,
				Endpoint endpoint, PortType portType) throws IFactory.FactoryException {
            if (session == null)
            	throw new IFactory.FactoryException("Cannot create BinFileTransport with NULL session.");
            // Only Default and DataOnly ports are supported, and only for the whole session, not
            // for one endpoint.
            if (portType != PortType.Default && portType != PortType.DataOnly)
            	throw new IFactory.UnsupportedTypeException("Cannot create BinFileTransport for portType = "+portType.toString());
            if (endpoint != null)
            	throw new IFactory.UnsupportedTypeException("Unsupported endpoint specific file transport.");
			Session.Config.Transport eventTransport = session.getConfig().getEventTransport(); 
			if (eventTransport == null)
            	throw new IFactory.FactoryException("Cannot create BinFileTransport with NULL transport configuration.");
			BinFileTransport transport = new BinFileTransport("File");
			transport.fileName = eventTransport.getFile();
			return transport;
		}
		
	}
	
	public BinFileTransport(){
	}
    public BinFileTransport(String name){
        super(name);
    }
    
    public BinFileTransport(String name, String fileName){
        super(name);
        setFileName(fileName);
    }
    public void setFileName(String fileName){
    	this.fileName = fileName;
    }
    public void connect(){
        // Resets the byte count, then calls start, which launches the thread only while stop is
        // true.
        totalReceived=0;
        this.start();
	}
	public void disconnect() {
		// The read loop checks stop only between blocks, so the current block is still dispatched.
		stop = true;
	}
	public void startTransfer() {
		
	}
	public void stopTransfer() {
		
	}
    
	@Override
    public void registerReceiver(int sessID, TransportOutputStream receiverStream) {
		synchronized(receivers){
		ArrayList<TransportOutputStream> receiverStreams = receivers.get(sessID);
		if (receiverStreams==null){
			receiverStreams = new ArrayList<TransportOutputStream>();
			receivers.put(sessID, receiverStreams);
		}
		// Registering the same stream twice under one ID stores it once.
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
		// The list stays in the map even when it becomes empty.
		receiverStreams.remove(receiverStream);
		}
	}

	@Override
	public void setTargetCodec(TargetDecoder dec, TargetEncoder enc) {
		this.dec = dec;
		this.enc = enc; 
	}

    public void write(byte[] data) throws IOException{
	}
    
    @Override
    public synchronized void start() {
    	// run clears stop once reading begins, so a call made during reading does not start the
    	// thread again.
    	if (stop)
    		super.start();
    }
    
    private String getFullPath(String fileName){
    	return fileName;
    }
    
    boolean stop = true;
    public boolean isDone(){
    	return stop;
    }
    
    @Override
    public void run(){
        PushbackInputStream in = null; 
        int bytesRead = 0;
		byte[] buffer = new byte[maxBlockSize];
		String fullPath = null;
		
		// Ten waits of 500 ms give at most 5 s. Once a receiver is registered, retryCount becomes
		// 0, the current sleep still runs, and the loop ends, so at least 500 ms pass before
		// reading.
		int retryCount = 10;
		//Wait up to 5 seconds for receivers to register before reading
        try {
			 fullPath = getFullPath(fileName);
			 File file = new File(fullPath);
             in = new PushbackInputStream(new FileInputStream(file), pushbackSize);                                                                             
		 } catch (FileNotFoundException e) {
			 UIATrace.logString(_traceLogHeader+" File not found: "+fullPath);
			 // Returns with stop still true, so isDone reports the transfer as finished.
			 return;
		 }
		while (retryCount>0){
            try {
				if (receivers.size()>0)
					retryCount=0;
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			retryCount--;
		}

		// stop is cleared only now, so isDone stays true during the wait.
		stop = false;
        totalReceived=0;
        boolean ncnl=false;
        int rawDestAddr = 0;
        int rawMsgLength = 0;
        int rawSrcAddr = -1;
        int offset = 0;
    	UIATrace.logString(_traceLogHeader+" Start reading file: "+fullPath);
        
        while (!stop){
            try{
            	int available = in.available();
            	// Zero available bytes is taken as end of file.
            	if (available==0){
            		stop = true;
            		break;
            	}
            	// PushbackInputStream returns pushed-back bytes first, so the block starts with
            	// any record left unfinished by the previous block.
            	bytesRead = in.read(buffer, 0, Math.min(available, maxBlockSize));
                ncnl=false;
                offset = 0;
                while (!ncnl){
                    int headerType = UAPacket.peekHeaderType(dec, buffer, offset);
                    switch (headerType){
                    case 0://skip this record
                    	// A skip may run past the block: with bytesRead 100, offset 90 and
                    	// skipSize 20, offset becomes 110 and the remaining 10 bytes are skipped
                    	// in the stream.
                    	int skipSize = UAPacket.peekRecLength(dec, buffer, offset);
                    	offset+=skipSize;
                    	totalReceived+=skipSize;
                    	if (offset>bytesRead)
                    		in.skip(offset-bytesRead);
                    	if (offset>=bytesRead)
                    		ncnl=true;
                    	continue;
                    case 2:
                    case 10:
                    case 11:
                    case 12:
                        EvtRecHeader evtRecHeader = new EvtRecHeader();
                        // A header cut off at the block end is pushed back so it is parsed again
                        // at the start of the next block.
                        if (evtRecHeader.getRawSize()+offset>bytesRead){
                            in.unread(buffer, offset, bytesRead - offset);
                        	ncnl=true;
                            break;
                        }
        	            try {
        	            	evtRecHeader.read(buffer, offset);
        	            	rawMsgLength = evtRecHeader.getEventLength();
        	            	rawDestAddr = UAPacket.peekDestAddr(dec, buffer, offset);
        	            	rawSrcAddr = UAPacket.peekSrcAddr(dec, buffer, offset);
        	            } catch (AbstractMessage.IllegalMessageException e) {
        	            	// A malformed header stops the whole transfer, not just this block.
        	            	ncnl=true;
        	            	stop = true;
        	            	UIATrace.logString(_traceLogHeader+" IllegalMessageException: "+e.getMessage());
        	            	break;
        	            }
        	        	break;
        	        case 9:
                        // Type 9 is parsed with UAMsgHeader and its message length; the other
                        // steps match the event record case.
                        UAMsgHeader msgHeader = new UAMsgHeader();
                        if (msgHeader.getRawSize()+offset>bytesRead){
                            in.unread(buffer, offset, bytesRead - offset);
                        	ncnl=true;
                            break;
                        }
        	            try {
        	            	msgHeader.read(buffer, offset);
        	            	rawMsgLength = msgHeader.getMsgLength();
        	            	rawDestAddr = UAPacket.peekDestAddr(dec, buffer, offset);
        	            	rawSrcAddr = UAPacket.peekSrcAddr(dec, buffer, offset);
        	            } catch (AbstractMessage.IllegalMessageException e) {
        	            	ncnl=true;
        	            	stop = true;
        	            	UIATrace.logString(_traceLogHeader+" IllegalMessageException: "+e.getMessage());
        	            	break;
        	            }
        	        	break;
        	        default:
            	    	// Any other header type stops reading.
            	    	ncnl=true;
            	    	stop = true;
        	        	UIATrace.logString(_traceLogHeader+" Unsupported UAPacket header type: "+headerType);
            	    	break;
                    }
                    if (!ncnl){
                    	if (rawDestAddr != 65535){
                    		ncnl = true;
                    		stop = true;
                        	UIATrace.logString(_traceLogHeader+" Invalid destination: "+Integer.toHexString(rawDestAddr));
                    		break;
                    	}
                    	// A nonpositive length would leave offset unchanged and repeat the same
                    	// record forever, so reading stops instead.
                    	if (rawMsgLength <= 0){
                    		stop = true;
                    		ncnl = true;
                        	UIATrace.logString(_traceLogHeader+" Invalid message length "+Integer.toHexString(rawMsgLength));
                    		break;
                    	}
                    	// With bytesRead 1000, offset 900 and length 300, the 100 bytes from
                    	// offset 900 are pushed back and the record is read whole in the next
                    	// block.
                    	if (rawMsgLength+offset>bytesRead){
                            in.unread(buffer, offset, bytesRead - offset);
                        	ncnl=true;
                            break;
                    	}
                    	// Holding the lock keeps registration from changing the lists during
                    	// dispatch; a stream registered under both the source address and -1 gets
                    	// the record twice.
                    	synchronized(receivers){
                    	ArrayList<TransportOutputStream> receiverList = receivers.get(rawSrcAddr);
                    	if (receiverList != null){
                    		for (TransportOutputStream stream : receiverList)
                                stream.write(buffer, offset, rawMsgLength);
                    	}
                    	receiverList = receivers.get(-1);
                    	if (receiverList != null){
                    		for (TransportOutputStream stream : receiverList)
                                stream.write(buffer, offset, rawMsgLength);
                    	}
                    	}
                    	offset += rawMsgLength;
                    	// totalReceived counts skipped and dispatched bytes alike.
                    	totalReceived+=rawMsgLength;
                    	if (offset>=bytesRead)
                    		ncnl=true;
                    }
                }
                // Only the pushed-back tail remains, so no further record can complete.
                if (offset<bytesRead && in.available()==bytesRead-offset){
                	stop = true;
                	UIATrace.logString(_traceLogHeader+" Incomplete record at end of file: "+fullPath);
                }
            }catch(IOException e){
            	stop = true;
            	UIATrace.logString(_traceLogHeader+" IOException: "+e.getMessage());
            	break;
            }
        }
        // stop is true by now, so isDone reports the end of the transfer.
        if (in != null)
			try {
				in.close();
			} catch (IOException e) {}
    }
}
