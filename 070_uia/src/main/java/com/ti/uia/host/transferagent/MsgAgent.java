/*
 * Sends command messages to a target through a transport adaptor and matches replies back to the
 * caller's listener. sendMsg sets the header length, packs it, copies header and args into one
 * buffer, records the message with its listener, and writes the buffer unless the message is a
 * shadow. The transport calls TransportReceiver.write, which parses into the shared hdr field and
 * hands the payload to onAck; onAck finds the pending entry with the same command id and tag,
 * removes it, stores the payload as the message's args and calls the listener. Registration only
 * happens when setTransport runs with the endpoint already set.
 */
package com.ti.uia.host.transferagent;

import com.ti.uia.host.core.AbstractMessage;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.IFactory;
import com.ti.uia.host.core.IMsgAgent;
import com.ti.uia.host.core.ITransferAgent;
import com.ti.uia.host.core.ITransferAgentFactory;
import com.ti.uia.host.core.ITransportAdaptor;
import com.ti.uia.host.core.OutputStream;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAMsgHeader;
import com.ti.uia.host.util.UIATrace;

import java.io.IOException;
import java.util.ArrayList;

public class MsgAgent implements IMsgAgent {

    /**
     * Sub-class MsgAgent sub-classes should declare this as their own
     * UATplEndpoint.
     */
    Endpoint endpoint = null;

    String name = "UIA_Msg_Agent";
    OutputStream receiver = null;
    ITransportAdaptor transport = null;

    /**
     * Reused for every incoming message, so its contents are overwritten by each write.
     */
    UAMsgHeader hdr = new UAMsgHeader();
    /**
     * Created lazily in registerTransport, so it stays null until a transport is set while an
     * endpoint is present.
     */
    TransportReceiver transportReceiver = null;

    public static class Factory implements ITransferAgentFactory {
        @Override
        public ITransferAgent createInstance(Session session, Endpoint endpoint) throws IFactory.FactoryException {
            MsgAgent agent = new MsgAgent();
            agent.endpoint = endpoint;
            return agent;
        }
    }

    /**
     * Returns a factory that creates MsgAgent instances.
     * 
     * @return The factory
     */
    public static Factory getFactory() {
        return new Factory();
    }

    static String _traceLogHeader = "[MsgAgent] ";

    /** Unregister from transport adaptor. */
    private void unregisterTransport() {

        // A null transportReceiver means registration never happened, so there is nothing to
        // remove.
        if (endpoint == null || transport == null || transportReceiver == null) return;

        transport.unregisterReceiver(endpoint.getDestID(), transportReceiver);
    }

    /** Register as receiver with transport adaptor. */
    private void registerTransport() {

        if (endpoint == null || transport == null) return;

        /* Create a new transport receiver if one hasn't been created yet (only the first time) */
        if (transportReceiver == null) transportReceiver = new TransportReceiver();

        // Registers under the endpoint's destination id and installs the endpoint's header codecs
        // on the transport.
        transport.registerReceiver(endpoint.getDestID(), transportReceiver);
        transport.setTargetCodec(endpoint.getUiaHdrDecoder(), endpoint.getUiaHdrEncoder());
    }

    /**
     * Sets the transport, unregisters from the old transport, and registers
     * with the new one.
     */
    @Override
    public void setTransport(ITransportAdaptor transport) throws ITransferAgent.InvalidTransportException {
        /* Unregister with the current transport */
        unregisterTransport();

        // Swapped between unregister and register so the old transport is released first; passing
        // null only unregisters.
        this.transport = transport;

        /* Register with the new transport */
        registerTransport();
    }

    public void reset() {

        }

    /**
     * Start sending and receiving messages. Subclasses may override
     * start/stop for processing.
     */
    public void start() {

        if (receiver == null) return;
        if (transport == null) return;

    }

    /**
     * Stop sending and receiving messages. Subclasses may override
     * start/stop for post-processing.
     */
    public void stop() {
        if (transport != null) {
        }
    }

    /**
     * Unregister and free all resources
     */
    public void terminate() {
        stop();
        unregisterTransport();
    }

    @Override
    public int msgInQueue() {
        // Counts only messages sent with a listener and not yet acknowledged.
        return sentMsgs.size();
    }

    class SentMsg {
        Msg msg;
        IAckListener listener;
        
        public SentMsg (Msg msg, IAckListener listener ) {
            this.msg = msg;
            this.listener = listener;
        }
    }
    /**
     * Pending messages in send order; onAck takes the first entry matching command id and tag.
     */
    ArrayList<SentMsg> sentMsgs = new ArrayList<SentMsg>();
    
    @Override
    public void sendMsg(Msg msg, IAckListener listener)  {
        if (msg == null) return;

        // Null args gives a header-only message.
        int args_len = 0;
        if (msg.args != null) args_len = msg.args.length;

        int msgHeaderLen = msg.header.getRawSize();
        // E.g. a 12-byte header with 8 bytes of args gives a 20-byte buffer, args starting at
        // offset 12.
        int msgLength = msgHeaderLen + args_len;
        // Length is set before pack so the packed header carries the total size.
        msg.header.setMsgLength(msgLength);
        msg.header.pack();

        byte[] raw_msg = new byte[msgLength];

        try {
            msg.header.write(raw_msg, 0);
            if (args_len > 0) System.arraycopy(msg.args, 0, raw_msg, msgHeaderLen, args_len);
        } catch (AbstractMessage.IllegalMessageException e) {
            throw new RuntimeException("Corrupted or unrecognized message", e.getCause());            
        }

        // Messages without a listener are not tracked; tracked shadow messages stay pending even
        // though they are never sent.
        if (listener != null) sentMsgs.add(new SentMsg(msg, listener));
        try {
            UIATrace.logString(_traceLogHeader + "Send command " + msg.header.getCmdId() + " to " + msg.header.getDestAddr());
            
            // Shadow messages are recorded and traced but not written to the transport.
            if (!msg.shadow) {
                transport.write(raw_msg);
            }

        } catch (IOException ioe) {
            throw new RuntimeException(ioe.getMessage(), ioe.getCause());
        }
    }

    /**
     * Transport adaptor will call this with messages from target.
     */
    public class TransportReceiver extends ITransportAdaptor.TransportOutputStream {

        void onAck(UAMsgHeader hdr, byte[] buf, int offset, int length) {
            UIATrace.logString(_traceLogHeader + "Received target Msg/Ack ");
            SentMsg sm = null;

            // The remove inside the for-each is followed at once by break, so the iterator never
            // advances after the list changes.
            for (SentMsg sentMsg : sentMsgs)  {
                if (sentMsg.msg.header.getCmdId() == hdr.getCmdId()) {
                    if (sentMsg.msg.header.getTag() == hdr.getTag()) {
                        sm = sentMsg;
                        sentMsgs.remove(sentMsg);
                        break;
                    }
                }
            }

            // A reply with no matching pending message, e.g. one already acknowledged, throws.
            if (sm == null || sm.listener == null) {
                throw new RuntimeException("Error: Unsupported scenario.");
            }

            // The reply payload replaces the original args, so the listener reads the reply data
            // from msg.args.
            sm.msg.args = new byte[length];

            for (int i = 0; i < length; i++)
                sm.msg.args[i] = buf[offset + i];

            sm.listener.onAck(sm.msg);
        }

        @Override
        public void close() {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            try {
                // The payload follows the header, so a 32-byte buffer with a 12-byte header gives
                // a 20-byte payload at offset + 12.
                hdr.read(buffer, offset);
                int msgHdrLen = hdr.getRawSize();
                onAck(hdr, buffer, offset + msgHdrLen, length - msgHdrLen);
            } catch (AbstractMessage.IllegalMessageException e) {
                throw new RuntimeException("Corrupted or unrecognized message", e.getCause());
            }
        }

        @Override
        /**
         * Handles a message from the target whose header and payload are in separate buffers.
         */
        public void write(byte[] reqHeaderRaw, byte[] buffer, int offSet, int len) throws IOException {

            // Assume MsgAgent is only getting UATplMsg packets from the transport. 
            try {
                // Header and payload arrive separately, so all len bytes of buffer from offSet are
                // payload.
                hdr.read(reqHeaderRaw, 0);
                onAck(hdr, buffer, offSet, len);
            } catch (AbstractMessage.IllegalMessageException e) {
                throw new RuntimeException("Corrupted or unrecognized message", e.getCause());
            }

        }

        @Override
        public boolean isReady() {
            // Reports ready even with no receiver set, since replies go to listeners rather than
            // to receiver.
            return true;
        }
    }
}
