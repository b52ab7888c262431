/*
 * Carries one buffer of STM channel data, tagged with the CPU name, CPU id and channel number it
 * came from, as an IDataPacket that a DataStreamOutput can pass to any IDataStreamInput.
 */
package com.ti.dvt.datamodel.streamingchannel;

import java.nio.ByteBuffer;

public class StmChannelDataPacket implements IDataPacket 
{
	private final ByteBuffer data;
	private final String cpuName;
	private final int cpuId;
	private final int channelNumber;
	
	public StmChannelDataPacket(ByteBuffer data, String cpuName, int cpuId, int channelNumber)
	{
		this.data = data;
		this.cpuName = cpuName;
		this.cpuId = cpuId;
		this.channelNumber = channelNumber;
	}
	
	// the whole backing array; getSize() tells how much of it is filled
	public byte[] getByteData()
	{
		return data.array();
	}
	
	/**
	 * Takes the buffer's position as the filled length, so 12 bytes put into a 64-byte buffer give
	 * 12, and a buffer that has been read back or rewound gives less.
	 */
	public int getSize()
	{
		return data.position();
	}

	public String getCpuName() {
		return cpuName;
	}

	public int getCpuId() {
		return cpuId;
	}

	public int getChannelNumber() {
		return channelNumber;
	}
}
