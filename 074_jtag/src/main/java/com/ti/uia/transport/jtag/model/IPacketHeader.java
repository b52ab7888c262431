/*
 * Defines a packet header that is decoded from and encoded into a byte array at a given offset,
 * either step able to raise UIAPacket.IllegalPacketException. The header carries total length,
 * sequence number, queue priority, sender and destination addresses and payload endianness, while
 * payload size has only a getter.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;

public interface IPacketHeader
{
    public int getHeaderSize();

    /**
     * Both directions work on a caller-owned buffer, starting at offset rather than at index zero.
     */
    public void read(byte[] buffer,  int  offset) throws UIAPacket.IllegalPacketException;

    public void write(byte[] buffer, int  offset) throws UIAPacket.IllegalPacketException;
    
    public void print();    

    // Total size of packet (message header + payload)
    public int getPacketLength();
    public void setPacketLength(int  packetLength);


    public int getPacketSeqNum();
    public void setPacketSeqNum(int  packetSeqNum);

    
    public EnumQueuePriority getPriority();
    public void setPriority(EnumQueuePriority value);

 
    public int  getSenderAdrs();
    public void setSenderAdrs(int  senderAdrs);

    public int  getDestAdrs();
    public void setDestAdrs(int  destAdrs);
    

    // Size of Message Payload
    public int  getPayloadSize();
        
 
    public void setPayloadEndian(TargetType.Endianess payloadEndian) ;
    public TargetType.Endianess getPayloadEndian();        

}   // end of interface
