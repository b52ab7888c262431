/*
 * Describes an object that owns a target-side buffer. It reports the buffer's start address, byte
 * length and write pointer, returns its bytes as read from the target, and supplies the decoder,
 * encoder, endianness, queue descriptor and transport tied to it. Because it extends
 * IClientRefreshRequiredEventHandler, each implementer also receives the memory server's
 * refresh-required callbacks.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.public_events.IClientRefreshRequiredEventHandler;
import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.JTAGTransport;

import java.io.IOException;

public interface IStopModeBufferOwner extends IClientRefreshRequiredEventHandler
{
    public byte[] getByteArrayFromTarget(); 

    public long getWritePointer(); 

    public long getBufferStartAddress(); 

    public long getBufferLengthInBytes(); 
    
    public boolean readInstanceState() ; 
       
    /**
     * Unlike readInstanceState, which reports only through its boolean result, readBuffer can also
     * fail with IOException.
     */
    public boolean  readBuffer() throws IOException ; 

    public TargetType.Endianess getEndianness(); 

    public JTQueueDescriptor getQueueDescriptor(); 

    public JTAGTransport getJTAGTransport();

    public int           getPacketSequenceNumber();

    public long          getFirstEventSequenceNumber();

    public int           getTargetEndpointId();

    public TargetDecoder getTargetDecoder();

    public TargetEncoder getTargetEncoder();

    public String        getName();

    public int           getTargetEventPktHdrLength();


    public boolean       isLoggerMin();

    public boolean       isDisposed();

}
