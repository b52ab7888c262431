package com.ti.uia.host.transferagent;

import com.ti.uia.host.core.AbstractMessage;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EndpointMetaModel;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.EvtRecHeaderEx;
import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.ITransferAgent;
import com.ti.uia.host.core.ITransferAgentFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAPacket;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.util.Collection;
import java.util.TreeMap;

/**
 * Routes event records from a transport to a single registered receiver and counts received, lost
 * and discarded packets.
 */
public class EventAgent implements IEventAgent {

    /**
     * Sub-class EventAgent sub-classes can override this declaration with their own.
     */
    protected Endpoint endpoint = null;

    /**
     * An optional name to give this instance.
     */
    protected String name = "UIA_Event_Agent";

    protected EventOutputStream receiver = null;
    protected ITransportAdaptor transport = null; 

    protected EvtRecHeader hdr = new EvtRecHeader();
    protected EvtRecHeaderEx hdrEx = new EvtRecHeaderEx();
    
    /**
     * Use this transport receiver for incoming data/packet from target.
     */
    protected TransportReceiver transportReceiver = null;

    public static class Factory implements ITransferAgentFactory {
        @Override
        public ITransferAgent createInstance(Session session, Endpoint endpoint) throws IFactory.FactoryException {
            EventAgent agent = new EventAgent();
            agent.endpoint = endpoint;
            return agent;
        }
    }

    /**
     * Factory to create Event Agent instances.
     * @return The Event Agent factory
     */
    public static Factory getFactory() {
        return new Factory();
    }

    static String _traceLogHeader = "[EventAgent] ";
    
    PacketFlowMonitor packetFlowMonitor = new PacketFlowMonitor();

    /**
     * Logger id meaning "no child"; counts passed with it update only the parent monitor.
     */
    static int NullChild = -1;

    /**
     * Retrieve the logger packet flow monitor.
     * @return The packet flow monitor of all loggers
     */
    public PacketFlowMonitor getPacketFlowMonitor() {
        return packetFlowMonitor;
    }

    public EventAgent() { 
        transportReceiver = new TransportReceiver();
    }

    /**
     * Register the receiver for all the events.
     */
    public void registerReceiver(int loggerID, EventOutputStream txfrOut) {
        // This is true for any non-null argument, so a null argument clears the receiver. loggerID
        // is ignored.
        if (txfrOut instanceof EventOutputStream) {
            receiver = txfrOut;
        }
        else {
            receiver = null;
        }
    }
    
    /**
     * Reset statistics
     */
    public void reset() {
        packetFlowMonitor.reset();
    }

    /**
     * Unregister from transport adaptor.
     */
    private void unregisterTransport() {

        if (endpoint == null || transport == null) return;

        transport.unregisterReceiver(endpoint.getDestID(), transportReceiver);
    }

    /**
     * Register as receiver with transport adaptor.
     */
    private void registerTransport() {

        // Registration is skipped until both endpoint and transport are set; setEndpoint alone
        // does not register.
        if (endpoint == null || transport == null) return;

        /* Create a new transport receiver if one hasn't been created yet (only the first time) */
        if (transportReceiver == null) transportReceiver = new TransportReceiver();

        transport.registerReceiver(endpoint.getDestID(), transportReceiver);
        // The transport gets the header codecs of this endpoint, so it can decode headers before
        // handing records over.
        transport.setTargetCodec(
                endpoint.getUiaHdrDecoder(),
                endpoint.getUiaHdrEncoder());    
    }

    /**
     * Sets the transport, unregisters from the old transport, and registers with the new one.
     */
    public void setTransport(ITransportAdaptor transport) throws ITransferAgent.InvalidTransportException {
        // Unregister with the current transport
        unregisterTransport();

        this.transport = transport;

        // register with the new transport
        registerTransport();
    }

    @Override
    public void start() {
        if (receiver == null) {
          return;
        }
        if (transport == null) { 
          return;
        }

        // Counters are cleared only when both a receiver and a transport are present.
        packetFlowMonitor.reset();
    }

    @Override
    public void stop() {
        if (transport != null) {
        }
    }

    public void terminate() {
        stop();
        unregisterTransport();
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Retrieve the Event Transport Receiver. 
     */
    public TransportReceiver getTransportReceiver() {
        return transportReceiver;
    }
    
    /**
     * Local class for monitoring the received packet flow.
     */
    public class PacketFlowMonitor {
        
        /**
         * Define a counter data type 
         */
        public class Counter {
            long hits;
            long total;
            
            public Counter() {
                hits = 0;
                total = 0;
            }
            
            /**
             * Increment the hits by 1 and add value to total.
             * @return The new total value
             */
            public long add(long value) {
                // hits counts calls and total sums the values, so for lost packets hits is the
                // number of gaps and total is the number of packets missing.
                hits++;
                total += value;
                return total;
            }
            
            /**
             * Reset the counter
             */
            public void reset() {
                hits = 0;
                total = 0;
            }
            
            /**
             * Return the current number of hits.
             * @return The number of hits
             */
            public long getHits() { 
                return hits;
            }
            
            /**
             * Return the accumulated total value.
             * @return The total value
             */
            public long getTotal() { 
                return total;
            }
        }
        
        int id = NullChild;
        Counter cntrReceived = new Counter();
        Counter cntrLost = new Counter();
        Counter cntrDiscarded = new Counter();
        /**
         * TreeMap keeps the children ordered by logger id.
         */
        TreeMap<Integer, PacketFlowMonitor> children = new TreeMap<Integer, PacketFlowMonitor>();
        
        /**
         * Reset all the counters
         */
        public void reset() {
            cntrReceived.reset();
            cntrLost.reset();
            cntrDiscarded.reset();
            
            /* Also reset all the child loggers */
            for (PacketFlowMonitor child : children.values()) {
                child.reset();
            }
        }
        
        /**
         * Retrieve the Logger id.
         * @return The logger id
         */
        public int getId() {
            return id;
        }
        
        /**
         * Get all the child loggers
         * @return A collection of child loggers
         */
        public Collection<PacketFlowMonitor> getChildren() {
            return children.values();
        }
        
        /**
         * Return the child logger with the given id
         * @param id The logger id
         * @return The logger with the given id
         */
        public PacketFlowMonitor getChild(int id) {
            if (id == NullChild) return null;
            
            return children.get(id);
        }
        
        /**
         * Add a received packet to the counters.
         * @param size The number of bytes in the packet.
         * @param child The originating logger id
         */
        public void addReceived(long size, int child) {
            cntrReceived.add(size);
            
            // Only the parent is counted for NullChild; otherwise the child is created on demand
            // and updated as well.
            if (child == NullChild) return;
            
            PacketFlowMonitor logger = getChild(child);
            if (logger == null) {
                logger = new PacketFlowMonitor();
                logger.id = child;
                children.put(child, logger);
            }
            
            // NullChild here stops the child from creating children of its own.
            logger.addReceived(size, NullChild);
        }
        
        /**
         * Add lost packets to the counters.
         * @param size The number of lost packets.
         */
        public void addLost(long size) {
            cntrLost.add(size);
        }
        
        /**
         * Add a discarded packet to the counters.
         * @param size The number of bytes in the packet.
         */
        public void addDiscarded(long size, int child) {
            cntrDiscarded.add(size);
            
            if (child == NullChild) return;
            
            PacketFlowMonitor logger = getChild(child);
            if (logger == null) {
                logger = new PacketFlowMonitor();
                logger.id = child;
                children.put(child, logger);
            }
            
            logger.addDiscarded(size, NullChild);
        }
        
        /**
         * Get the number of packet loss occurrences (hits)
         * @return The number of packet loss occurrences.
         */        
        public long getLostCount() { 
            return cntrLost.getHits(); 
        }

        /**
         * Get the number of lost packets
         * @return The number of lost packets.
         */
        public long getLostPackets() { 
            return cntrLost.getTotal(); 
        }
        
        /**
         * Get the number of received packets (hits)
         * @return The number of received packets.
         */
        public long getReceivedPackets() { 
            return cntrReceived.getHits(); 
        }
        
        /**
         * Get the number of received bytes.
         * @return The number of received bytes
         */
        public long getReceivedBytes() {
            return cntrReceived.getTotal();
        }
        
        /**
         * Get the number of discarded packets
         * @return The number of discarded packets
         */
        public long getDiscardedPackets() {
            return cntrDiscarded.getHits();
        }
        
        /**
         * Get the number of discarded bytes
         * @return The number of discarded bytes
         */
        public long getDiscardedBytes() {
            return cntrDiscarded.getTotal();
        }
    }

    /**
     * Transport adaptor will call this for packets from target.
     */
    public class TransportReceiver extends ITransportAdaptor.TransportOutputStream  {

        /** the last message's sequence number */
        int lastSeq = -1;

        /** to interpret header */
        EvtRecHeaderEx _headerEx = new EvtRecHeaderEx();

        FrameReference frameReference = new FrameReference();
        
        @Override
        public void close() {
            lastSeq = -1;
        }

        @Override
        public void flush() {
        }
        
        /**
         * Builds an 8-byte header carrying the stream sequence reference; it is only produced for
         * UIA package base version 1.5 or later.
         */
        class FrameReference {
            byte[] header = null;

            TargetEncoder enc;
            int seqRef = 0;
            boolean enable = false;

            private void init() {
                // Without an endpoint, header stays null, so init runs again on the next call.
                if (endpoint == null) return;

                enc = endpoint.getTargetWordEncoder();
                header = new byte [8];

                EndpointMetaModel.PackageVersion pv = endpoint.getMetaModel().getUIAPackageBaseVersion();
                if (pv != null) {
                    if (pv.getId(0) >= 2 ||
                       (pv.getId(0) == 1 && pv.getId(1)>=5)) enable = true;
                }
                
                setStartingSeqNo(0);
            }

            private void update() {
                int subtype = 0xF8080000;
                // The low 16 bits of the sequence reference go into the subtype word; higher bits
                // are dropped.
                subtype |= (seqRef & 0xFFFF);

                // Uses the target word encoder, so the bytes follow the target's byte order.
                enc.encodeBytes(header, 0 /* header offset */, subtype, 4);
                enc.encodeBytes(header, 4 /* header offset */, 0, 4);
            }

            private byte[] setStartingSeqNo(int seqNo) {
                if (header == null) init();

                seqRef = seqNo;
                // Returns null when the version is too old or unknown, so no reference frame is
                // sent.
                if (!enable) return null;  // does not work with this version

                update();
                return header;
            }
        }

        /**
         * Copies the raw bytes of a plain header into the extended one and fills in the process
         * ID, so both header forms go down one path.
         */
        private void extendHeader(EvtRecHeader in, EvtRecHeaderEx out, int processID) {
            byte[] raw = in.getRaw();
            System.arraycopy(raw, 0, out.getRaw(), 0, raw.length);
            out.unpack();
            out.setProcessID(processID);
        }

        public void write(EvtRecHeader header, byte[] buffer, int offset, int length)  throws IOException {
            extendHeader(header, _headerEx, 0);
            write(_headerEx, buffer, offset, length);
        }

        /**
         * Forwards an event record to the registered receiver.
         * Sub-classes may override this to handle the messages from the target.
         */
        public void write(EvtRecHeaderEx header, byte[] buffer, int offset, int length)  throws IOException {
            // If header is null, getLoggerId is still called here.
            if (receiver == null || header == null) {
                packetFlowMonitor.addDiscarded(length, header.getLoggerId());
                return;
            }
            boolean filtered = false;

            // On a process endpoint, records with logger number 0 are kept only when the upper 16
            // bits of the logger ID match this endpoint's process ID. Kept records get logger ID
            // 0; the rest are dropped without being counted.
            if (endpoint.isProcessEndpoint()) {
                int processMask = 0xFFFF;
                int processAddr = endpoint.getProcessEndpointID() & processMask;

                int loggerID = header.getLoggerId();
                int logger = loggerID & processMask;
                int process = (loggerID >> 16) & processMask;

                if (logger == 0) {
                    if (process == processAddr) {
                        header.setLoggerId(0);
                    } else {
                        filtered = true;
                    }
                }
            }

            if (!filtered) {
                OutputHeader hdr = new OutputHeader();
                hdr.loggerID = header.getLoggerId();
                hdr.recordLen = length;
                hdr.seqNum = header.getEventSequenceCount();
                hdr.processID = header.getProcessID();
                hdr.priority = header.getPriority();
                hdr.reserved = header.getReverved();

                if (lastSeq != -1) {
                    // Example: last 10 and this 14 gives 3 lost. A result of -1 is a repeat of the
                    // last number, and anything lower means the sequence went backwards.
                    int dropped = hdr.seqNum - lastSeq - 1;
                    if (dropped > 0) {
                        packetFlowMonitor.addLost(dropped);
                        UIATrace.logString(_traceLogHeader + "Dropped number of packets: " + dropped);
                    } else if (dropped == -1) {
                        UIATrace.logString(_traceLogHeader + "Repeated packet seqNo: " + hdr.seqNum);
                    } else if (dropped < -1) {
                        UIATrace.logString(_traceLogHeader + "Out-of-seq packets: last=" + lastSeq + ", this=" + hdr.seqNum);
                    }
                }

                packetFlowMonitor.addReceived(hdr.recordLen, hdr.loggerID);

                // Set even for repeated or out-of-order records, so the next check compares
                // against this record.
                lastSeq = hdr.seqNum;

                UIATrace.logString(4, _traceLogHeader + "Packet received from logger "
                        + endpoint.getName() + "." + Integer.toHexString(hdr.loggerID) + ", size: "
                        + hdr.recordLen);

                int streamSeqNo = header.getReverved();
                // The reserved field carries the stream sequence number. When a reference frame
                // exists, it is written before the record, with recordLen changed for that frame
                // and then restored.
                byte[] b = frameReference.setStartingSeqNo(streamSeqNo);
                if (b != null) {
                    hdr.recordLen = b.length;
                    receiver.write(hdr, b, 0, b.length);
                    hdr.recordLen = length;
                }

                receiver.write(hdr, buffer, offset, length); // Send to upper layer
            }
        }
        
        @Override
        /**
         * Handle an incoming message.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            
            // Based on buffer's content, create an appropriate header.
            int headerType = UAPacket.peekHeaderType(hdr.getDec(), buffer, offset);
            
            try {
    
                // Type 10 is a plain event header and 2 is an extended one. Any other type is
                // ignored without a count.
                if (headerType == 10) { // EvtRecHeader
                    hdr.read(buffer, offset);
                    
                    // Payload starts just after the header bytes inside the same buffer.
                    write(hdr, buffer, offset + hdr.getRawSize(),hdr.getPayloadSize());
                } else if (headerType == 2) { // EvtRecHeaderEx
                    hdrEx.read(buffer, offset);
                    
                    write(hdrEx, buffer, offset + hdrEx.getRawSize(),hdrEx.getPayloadSize());
                }
            }
            catch (AbstractMessage.IllegalMessageException e) {
                // Header parse errors are rethrown unchecked with only the message.
                throw new RuntimeException(e.getMessage());
            }
        }
        
        /**
         * Handle an incoming message whose header and payload are in separate buffers.
         */
        @Override
        public void write(byte[] reqHeaderRaw, byte[] buffer, int offSet, int len) throws IOException {
            
            int headerType = UAPacket.peekHeaderType(hdr.getDec(), reqHeaderRaw, 0);
            
            try {
                if (headerType == 10) { // EvtRecHeader
                    hdr.read(reqHeaderRaw, 0);
                    write(hdr, buffer, offSet, len);
                } else if (headerType == 2) { // EvtRecHeaderEx
                    hdrEx.read(reqHeaderRaw, 0);
                    write(hdrEx, buffer, offSet, len);
                }
            } catch (AbstractMessage.IllegalMessageException e) {
                throw new RuntimeException(e.getMessage());
            }
        }

        @Override
        public boolean isReady() {
            // Data is accepted only while a receiver is registered.
            return receiver != null;
        }
    }
}
