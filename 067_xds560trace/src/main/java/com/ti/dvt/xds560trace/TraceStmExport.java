/*
 * Groups STM trace rows that share one cycle value into StmChannelDataPacket objects and sends
 * them through a DataStreamOutput. Call initialize and findFields before sendToUIA, so that the
 * storage and the field indexes are set. sendToUIA is called once per row: a row with an in-range
 * channel number opens a packet, and later rows with no channel number but the same cycle append
 * data words. A row with a different cycle first sends the pending packet. flush sends the last
 * open packet.
 */
package com.ti.dvt.xds560trace;

import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.LongInt;
import com.ti.dvt.datamodel.core.Numeric;
import com.ti.dvt.datamodel.core.UByte;
import com.ti.dvt.datamodel.core.ULong;
import com.ti.dvt.datamodel.streamingchannel.DataStreamOutput;
import com.ti.dvt.datamodel.streamingchannel.StmChannelDataPacket;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TraceStmExport {
	public static final String STM_CHANNEL_NUMBER = "Channel Number";
	public static final String STM_DATA = "Data";
	public static final String STM_MASTER_NAME = "Master Name";
	public static final String STM_MASTER_ID = "Master ID";
	
	DataStreamOutput dataStreamOutput = new DataStreamOutput();
	int stmChannelNumberFieldIndex;
	int stmDataFieldIndex;
	int stmMasterNameFieldIndex;
	int stmMasterIdFieldIndex;

	boolean enableDataExport = false;
	/**
	 * The range is inclusive at both ends: by default, channels 8 and 64 are exported but 7 and 65
	 * are not.
	 */
	int channelRangeStart = 8;
	int channelRangeEnd   = 64;
	/**
	 * Stays -1 until the first packet opens.
	 */
	long dataPacketTimeStamp = -1;
	StmChannelDataPacket stmChannelDatapacket;
	ByteBuffer stmDataByteBuffer;
	
	private TraceDataSource tds;
	private TraceDataStorage dataStorage;
	
	void initialize(TraceDataSource tds, TraceDataStorage dataStorage) {
		this.tds = tds;
		this.dataStorage = dataStorage;
	}
	
	/**
	 * The lookups stop at the first missing field, so that field and every field after it stay -1.
	 */
	void findFields(ChannelDescriptor channelDescriptor) {
		// Look for STM fields
		stmChannelNumberFieldIndex = -1;
		stmDataFieldIndex = -1;
		stmMasterNameFieldIndex = -1;
		stmMasterIdFieldIndex = -1;
		try {
			stmChannelNumberFieldIndex = channelDescriptor.findField(STM_CHANNEL_NUMBER);
			stmDataFieldIndex = channelDescriptor.findField(STM_DATA);
			stmMasterNameFieldIndex = channelDescriptor.findField(STM_MASTER_NAME);
			stmMasterIdFieldIndex = channelDescriptor.findField(STM_MASTER_ID);
		}
		catch (NoSuchFieldException e) {
		}
	}
	
	/**
	 * Drops the open packet without sending it.
	 */
	void reset() {
		dataPacketTimeStamp = -1;
		stmChannelDatapacket = null;
		stmDataByteBuffer = null;
	}
	
	void enableDataExport(boolean demandEnableDataExport) {
		enableDataExport = demandEnableDataExport;
	}
	
	void setStmDataExportChannelRange(int startChannel, int endChannel) {
		channelRangeStart = startChannel;
		channelRangeEnd = endChannel;
	}
	
	DataStreamOutput getDataStreamOutput() {
		return dataStreamOutput;
	}
	
	boolean sendToUIA(int idx) {
		// Each packet gets a new 2048-byte buffer, which holds 512 four-byte words; putInt past
		// that throws BufferOverflowException.
		int byteBufferSize = 2048;
		boolean stmDataSent = false;
		
		// A packet is sent only when a row with a different cycle arrives, or through flush.
		if ((stmChannelDatapacket != null) && 
			(dataPacketTimeStamp != ((LongInt)dataStorage.getFieldStorage(idx, tds.cycleFieldIndex)).longValue())) {
			dataStreamOutput.sendData(stmChannelDatapacket);
			stmChannelDatapacket = null;
			stmDataByteBuffer = null;
		}
		if (((Numeric)dataStorage.getFieldStorage(idx, stmChannelNumberFieldIndex)).isValidNumber()) {
			int channelNum = ((UByte)dataStorage.getFieldStorage(idx, stmChannelNumberFieldIndex)).intValue();
			// An out-of-range channel opens no packet and makes the method return false.
			if ((channelNum >= channelRangeStart) && (channelNum <= channelRangeEnd)) {
				stmDataByteBuffer = ByteBuffer.allocate(byteBufferSize);
				// Words are stored little-endian, so 0x11223344 is written as the bytes 44 33 22
				// 11.
				stmDataByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
				String masterName = ((Label)dataStorage.getFieldStorage(idx, stmMasterNameFieldIndex)).toString();
				int masterId = ((UByte)dataStorage.getFieldStorage(idx, stmMasterIdFieldIndex)).intValue();
				stmChannelDatapacket = new StmChannelDataPacket(stmDataByteBuffer, masterName, masterId, channelNum);
				// The opening row's cycle is the packet's timestamp, whether or not the row has data.
				dataPacketTimeStamp = ((LongInt)dataStorage.getFieldStorage(idx, tds.cycleFieldIndex)).longValue();
				if (((Numeric)dataStorage.getFieldStorage(idx, stmDataFieldIndex)).isValidNumber()) {
					stmDataByteBuffer.putInt(((ULong)dataStorage.getFieldStorage(idx, stmDataFieldIndex)).intValue());
				}
				stmDataSent = true;
			}
		}
		else if (!((Numeric)dataStorage.getFieldStorage(idx, stmChannelNumberFieldIndex)).isValidNumber() && 
				 ((Numeric)dataStorage.getFieldStorage(idx, tds.cycleFieldIndex)).isValidNumber() && 
				 (((LongInt)dataStorage.getFieldStorage(idx, tds.cycleFieldIndex)).longValue() == dataPacketTimeStamp)) {
			if (((Numeric)dataStorage.getFieldStorage(idx, stmDataFieldIndex)).isValidNumber()) {
				stmDataByteBuffer.putInt(((ULong)dataStorage.getFieldStorage(idx, stmDataFieldIndex)).intValue());
			}
			stmDataSent = true;
		}
		// True when this row opened a packet or added to one.
		return stmDataSent;
	}

	void flush() {
		if (stmChannelDatapacket != null) {
			dataStreamOutput.sendData(stmChannelDatapacket);
			stmChannelDatapacket = null;
			stmDataByteBuffer = null;
		}
	}
}
