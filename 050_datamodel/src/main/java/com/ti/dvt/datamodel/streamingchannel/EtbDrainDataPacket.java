package com.ti.dvt.datamodel.streamingchannel;

import java.nio.ByteBuffer;

/**
 * EtbDrainDataPacket.java
 * 
 * A data (of a particular) type packet. 
 *
 */
public class EtbDrainDataPacket implements IDataPacket 
{
	
	/**
	 * Tells the receiver how to interpret the bytes in data.
	 */
	public enum DataType {CPU_TRACE, STM_TRACE, MERGED_TRACE, STM_CONFIG};
	
	private int[] endpointIds;
	private boolean firstPacket;
	private DataType dataType;
	private int snapshotNumber;
	private int packetNumber;
	/**
	 * The buffer is held as passed, so changes made by the sender through its own reference are
	 * visible to the receiver.
	 */
	private final ByteBuffer data;
	

	public EtbDrainDataPacket(ByteBuffer data, int[] endpointIds, boolean firstPacket, DataType dataType, int snapshotNumber, int packetNumber) 
	{
		this.data = data;
		this.endpointIds = endpointIds;
		this.firstPacket = firstPacket;
		this.dataType = dataType;
		this.snapshotNumber = snapshotNumber;
		this.packetNumber = packetNumber;
	}
	
	//accessors and mutators

	/**
	 * @return the endpointIds
	 */
	public synchronized int[] getEndpointIds() {
		// Returns the same array, not a copy, so callers share and can modify it.
		return endpointIds;
	}

	/**
	 * @param endpointIds the endpointIds to set
	 */
	public synchronized void setEndpointIds(int[] endpointIds) {
		this.endpointIds = endpointIds;
	}

	/**
	 * @return the firstPacket
	 */
	public synchronized boolean isFirstPacket() {
		return firstPacket;
	}

	/**
	 * @param firstPacket the firstPacket to set
	 */
	public synchronized void setFirstPacket(boolean firstPacket) {
		this.firstPacket = firstPacket;
	}

	/**
	 * @return the packetNumber
	 */
	public synchronized int getPacketNumber() {
		return packetNumber;
	}

	/**
	 * @param packetNumber the packetNumber to set
	 */
	public synchronized void setPacketNumber(int packetNumber) {
		this.packetNumber = packetNumber;
	}
	
	// a packet number of zero marks the last packet
	public synchronized boolean isLastPacket() {
		// Numbering therefore never uses zero for a packet that still has data to follow.
		if (packetNumber == 0) {
			return true;
		}
		return false;
	}

	/**
	 * @return the dataType
	 */
	public synchronized DataType getDataType() {
		return dataType;
	}

	/**
	 * @param dataType the dataType to set
	 */
	public synchronized void setDataType(DataType dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return the snapshotNumber
	 */
	public synchronized int getSnapshotNumber() {
		return snapshotNumber;
	}

	/**
	 * @param snapshotNumber the snapshotNumber to set
	 */
	public synchronized void setSnapshotNumber(int snapshotNumber) {
		this.snapshotNumber = snapshotNumber;
	}
	
	/**
	 * Gets the raw packet data as a byte buffer
	 * @return byte stream of the packet data
	 */
	public synchronized ByteBuffer getData() {
		return data;
	}
}
