package com.ti.uia.host.core;

import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;

import java.io.IOException;

public interface ITransportAdaptor {

    enum PortType{
        Default,
        DataOnly,
        ControlOnly,
        DatAndControl
    };
    
    /**
     * Extends this package's OutputStream, whose flush and close declare no IOException, so
     * implementations cannot throw it from them.
     */
    public abstract class TransportOutputStream extends OutputStream{
        public abstract boolean isReady();
        public abstract void write(byte[] hdr, byte []msg, int off, int len)throws IOException;
    }
    

    void connect();
    void disconnect();

    void startTransfer();
    void stopTransfer();

    /**
     * Receivers are keyed by an int type; unregisterReceiver takes the same type and stream pair.
     */
    void registerReceiver(int type, TransportOutputStream out);
    void unregisterReceiver(int type, TransportOutputStream out);

    void write(byte[] msg) throws IOException;

    /**
     * Releases the transport's port or socket; transports that hold none keep this no-op.
     */
    default void close() throws IOException {}

    /**
     * Reads what the target sent; transports that only push to their receivers do not support it.
     */
    default byte[] read() throws IOException { throw new IOException("read is not supported by this transport"); }

    void setTargetCodec(TargetDecoder decoder, TargetEncoder encoder);
}
