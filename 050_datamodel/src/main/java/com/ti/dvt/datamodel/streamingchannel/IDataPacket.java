package com.ti.dvt.datamodel.streamingchannel;

/**
 * IDataPacket.java
 * 
 * A packet of data received or drained from somewhere.
 *
 */
public interface IDataPacket 
{
}
