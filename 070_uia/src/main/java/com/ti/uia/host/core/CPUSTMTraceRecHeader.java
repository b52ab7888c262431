/*
 * Trace record header for CPU or STM trace that adds two 32-bit words, at bytes 20–23 and 24–27 of
 * a 28-byte raw buffer, to what EvtRecHeaderEx handles. unpack decodes both words and splits them
 * by mask into endpoint, first-packet, packet sequence, reserved and snapshot fields. pack
 * rebuilds the words from those fields and encodes them back, in each case after the base class
 * has done its part. Setters change only the fields, so raw reflects them only after pack.
 */
package com.ti.uia.host.core;

public class CPUSTMTraceRecHeader extends EvtRecHeaderEx {

	static public enum TraceType {CPU, STM};
	
	static public class CPU extends CPUSTMTraceRecHeader {
		public CPU() { super(TraceType.CPU); }
	}
	
	static public class STM extends CPUSTMTraceRecHeader {
		public STM() { super (TraceType.STM); }
	}

	/**
	 * Word at byte 20: bits 31–16 hold the endpoint, bit 15 the first-packet flag, bits 14–0 the
	 * packet sequence; the three masks cover all 32 bits without overlap.
	 */
	final static int ENDPOINT_ID_MASK = 0xFFFF0000;
	final static int FIRST_PACKET_MASK = 0x00008000;
	final static int PACKET_ID_MASK =    0x00007FFF;

	/**
	 * Word at byte 24: bits 31–24 are reserved and bits 23–0 hold the snapshot sequence.
	 */
	final static int TRACE_RESERVED_MASK =    0xFF000000;
	final static int SNAPSHOT_ID_MASK =       0x00FFFFFF;

	
	int endpointNo = 0;
	int firstPacket = 0;
	int packetSeqNo = 0;
	int traceReserved = 0;
	int snapshotSeqNo = 0;
	
	
	public CPUSTMTraceRecHeader(TraceType typ) {
		
		switch (typ) {
		case CPU: hdrType = HDR_TYPE_CPU_TRACE;
			break;
		case STM: hdrType = HDR_TYPE_STM_TRACE;
			break;
		// Unreachable with only two enum values; the assert fires only when assertions are
		// enabled.
		default: assert (false);
		}
		
		// allocate new raw array
		raw = new byte [28];
	}


	@Override
	public void read(byte[] b, int offset) throws IllegalMessageException {
		super.read(b, offset);
	}	


	@Override
	public void unpack() {
		super.unpack();
		
		// Reads straight from raw, so raw must already hold the record bytes before unpack is
		// called.
		int field1 = (int)dec.decodeBytes(raw, 20, 4, false);
		int field2 = (int)dec.decodeBytes(raw, 24, 4, false);
		// unpack
		endpointNo = readVal(field1, ENDPOINT_ID_MASK);
		firstPacket = readVal(field1, FIRST_PACKET_MASK);
		packetSeqNo = readVal(field1, PACKET_ID_MASK);
	
		snapshotSeqNo = readVal(field2, SNAPSHOT_ID_MASK);
		traceReserved = readVal(field2, TRACE_RESERVED_MASK);
	}


	@Override
	public void pack() {
		super.pack();
		
		// endpoint and packet fields
		int _field1;
		// No mask is applied here, so keeping each value within its field's width is up to the
		// caller.
		_field1 = endpointNo << getShiftCount(ENDPOINT_ID_MASK);
		_field1 |= firstPacket << getShiftCount(FIRST_PACKET_MASK);
		_field1 |= packetSeqNo << getShiftCount(PACKET_ID_MASK);

		// reserved and snapshot fields
		int _field2;
		_field2 = traceReserved << getShiftCount(TRACE_RESERVED_MASK);
		_field2 |= snapshotSeqNo << getShiftCount(SNAPSHOT_ID_MASK);
		
		// re-encode into entire packet
		enc.encodeBytes(raw, 20, _field1, 4);
		enc.encodeBytes(raw, 24, _field2, 4);
	}
	
	public int getEndpointNo() {
		return endpointNo;
	}


	public void setEndpointNo(int endpointNo) {
		this.endpointNo = endpointNo;
	}


	public int getFirstPacket() {
		return firstPacket;
	}


	public void setFirstPacket(int firstPacket) {
		this.firstPacket = firstPacket;
	}


	public int getPacketSeqNo() {
		return packetSeqNo;
	}


	public void setPacketSeqNo(int packetSeqNo) {
		this.packetSeqNo = packetSeqNo;
	}


	public int getSnapshotSeqNo() {
		return snapshotSeqNo;
	}


	public void setSnapshotSeqNo(int snapshotSeqNo) {
		this.snapshotSeqNo = snapshotSeqNo;
	}


	public int getTraceReserved() {
		return traceReserved;
	}


	public void setTraceReserved(int traceReserved) {
		this.traceReserved = traceReserved;
	}
	
	
	
	
	

}
