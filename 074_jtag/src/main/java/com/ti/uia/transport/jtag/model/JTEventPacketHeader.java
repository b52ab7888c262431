package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;

/**
 * This class handles the Event Packet header.
 * Use this class and call the {@link #writeHeader(byte[], int)} method when
 * building an event packet.
 * 
 */
public class JTEventPacketHeader extends UIAPacket
{
	private boolean isTargetBigEndian;
	private short page;
    private short numMAUsPerWord;
	private final static short numBytesPerWord = 4;
	private static short NUM_WORDS_IN_HEADER = 4; 
	
	/**
	 * Matches EVENT_LENGTH_MASK, the widest length the 27-bit length field of the first header
	 * word can hold.
	 */
	private static final long MAX_PACKET_LENGTH = 0x07ffffffL; 
	private static final int EVENT_PKT_HDR_TYPE = 0xa;
	private long endpointNumber;
	
	public JTEventPacketHeader(JTDspTaskItem dspTaskItem, JTQueueDescriptor qd, int targetEndpointNumber, int startingSequenceNumber) 
	{
		this(dspTaskItem, qd.loggerModuleId, qd.getInstanceId(), qd.getQueuePriority(), targetEndpointNumber, startingSequenceNumber);
	}

	public JTEventPacketHeader(JTDspTaskItem dspTaskItem,  int targetEndpointNumber, int startingSequenceNumber) 
	{
		// Without a queue descriptor, logger module id 0, instance id 1 and STANDARD priority are
		// used.
		this(dspTaskItem, 0x0L,  0x1L, EnumQueuePriority.STANDARD, targetEndpointNumber, startingSequenceNumber);
	}
	
	public JTEventPacketHeader(JTDspTaskItem dspTaskItem, long loggerModuleId, long loggerInstanceId, EnumQueuePriority loggerPriority, int endpointNumber, int startingSequenceNumber) 
	{
		// Fields are filled only when the target is connected with a live memory server. Otherwise
		// they keep their defaults: little-endian, length 0, STANDARD priority.
		if(dspTaskItem.isDisconnected() == false && dspTaskItem.getMemoryServer()!= null && dspTaskItem.getMemoryServer().isDisposed() == false)
		{
			TargetHandler targetHdlr = dspTaskItem.getMemoryServer().targetHdlr;
			// A target with one memory page uses page 0; any other page count uses page 1 for the
			// word size and endianness queries below.
			this.page = (targetHdlr.getDspUser().numberOfMemoryPages() == 1) ? (short)0 : (short)1;
			this.endpointNumber = endpointNumber;
			this.packetSeqNum = startingSequenceNumber;
			
			this.numMAUsPerWord = targetHdlr.info.getNumBytesPerMauInMemoryPage(this.page);
			
			this.isTargetBigEndian = dspTaskItem.getDspTask().isBigEndian(this.page);
			
			if (this.isTargetBigEndian)
			{
				this.setPayloadEndian(TargetType.Endianess.BIG);
			}
			else
			{
				this.setPayloadEndian(TargetType.Endianess.LITTLE);
			}
			
			this.setLoggerId((int) loggerModuleId);
			this.setInstanceId((int) loggerInstanceId);
			// -1 sets every bit, and maskInt keeps only the 16-bit destination field of the fourth
			// word.
			this.setDestAdrs(-1);
			this.setSenderAdrs((int)this.endpointNumber);
			this.setPriority(loggerPriority);
			this.setHeaderType(EVENT_PKT_HDR_TYPE);
		}
	}
	
	
	public void setTargetEndpointID(int value){
		this.endpointNumber = value;
	}
	
	public int getFirstWordOfHeader()
	{
		return this.word1;
	}
	private int word1 = 0;
	/**
	 * Sets the packet length from the payload size and writes the header into the byteStream.
	 * <p>
	 * If byteStream size is less than the header size plus the payload size, or the
	 * resulting packet length exceeds the maximum, an exception is thrown.
	 * 
	 * @param byteStream bytes representing data packet
	 * @param numBytesInPayload number of payload bytes following the header
	 * @throws JTEventPacketHeaderException 
	 */
	public void writeHeader(byte[] byteStream, int numBytesInPayload) throws JTEventPacketHeaderException
	{
		int length = byteStream.length;

		// Retrieve the actual packetLength
        int pktLength = (NUM_WORDS_IN_HEADER*numBytesPerWord) + numBytesInPayload;	

		// If the actual packetLength is greater than the number of bytes in the byte stream,
		// then the packet declared length is wrong. 
		if(length < pktLength)
			throw new JTEventPacketHeaderException("JTEventPacketHeaderException: byteStream length must be >= " + Long.toString(pktLength) + " bytes (was "
					+ Long.toString(length) + " bytes).");
		
		// if packet length is too long, then throw and warn
		if (pktLength > MAX_PACKET_LENGTH)
		{
			throw new JTEventPacketHeaderException("JTEventPacketHeaderException: event packet length must be <= " + Long.toString(EVENT_LENGTH_MASK) + " bytes (was "
				+ Long.toString( pktLength) + " bytes).");
		}
		
		// The length is stored before write because write packs packetLength into the first word.
		setPacketLength( pktLength);
		
		// Write to our private Payload data
        write(byteStream, 0);
	}
	
	boolean payloadLittleEndian = true;
	private TargetType.Endianess payloadEndian = TargetType.Endianess.LITTLE;
	int packetLength = 0;
	int packetSeqNum = 0;
	EnumQueuePriority priority = EnumQueuePriority.STANDARD;
	int loggerId = 0;
	int instanceId = 0;
	int destAddr = 0;
	int srcAddr = 0;
	private int firstEventSeqNum = 0;
	static final int PAYLOAD_ENDIAN_MASK     = 0x08000000;
	static final int EVENT_LENGTH_MASK       = 0x07ffffff;
	static final int PACKET_SEQ_NUM_MASK     = 0xffff0000;
	static final int FIRST_EVENT_SEQ_NUM_MASK = 0x0000fffc;
	static final int PRIORITY_MASK           = 0x00000003;
	static final int LOGGER_ID_MASK          = 0x0000ffff;
	static final int INSTANCE_ID_MASK        = 0xffff0000;
	static final int DEST_ADDR_MASK          = 0xffff0000;
	static final int SRC_ADDR_MASK           = 0x0000ffff;
	public static final long OFFSET_TO_PACKET_SEQ_NUM = 4L;
	
	/**
	 * Reads the header fields from the buffer.
	 */
	@Override
	public void read(byte[] buffer, int offset) throws IllegalPacketException {
		// The buffer must hold the full 16-byte header from the offset onward.
		if (buffer == null || buffer.length - offset < getHeaderSize()) {
			throw new IllegalPacketException(new IllegalSize(buffer.length - offset));
		} else {           	
			// Header words are always decoded as four 4-byte words at offsets 0, 4, 8 and 12,
			// independent of payload endianness.
			word1 = (int)hdrDec.decodeBytes(buffer, offset, 4, false);			
			int word2 = (int)hdrDec.decodeBytes(buffer, offset + 4, 4, false);			
			int word3 = (int)hdrDec.decodeBytes(buffer, offset + 8, 4, false);			
			int word4 = (int)hdrDec.decodeBytes(buffer, offset + 12, 4, false);	
			// The endian bit value 0 or 1 is used as an ordinal of TargetType.Endianess, mirroring
			// write, which encodes the ordinal.
			setPayloadEndian(TargetType.Endianess.values()[readVal(word1,PAYLOAD_ENDIAN_MASK)]);
			packetLength = readVal(word1,EVENT_LENGTH_MASK);
			packetSeqNum = readVal(word2,PACKET_SEQ_NUM_MASK);
			firstEventSeqNum = readVal(word2,FIRST_EVENT_SEQ_NUM_MASK);
			priority = EnumQueuePriority.fromInt(readVal(word2,PRIORITY_MASK));
			loggerId = readVal(word3,LOGGER_ID_MASK);
			instanceId = readVal(word3,INSTANCE_ID_MASK);
			destAddr = readVal(word4,DEST_ADDR_MASK); 
			srcAddr = readVal(word4,SRC_ADDR_MASK); 
		}
	}

	/**
	 * Print the header fields.
	 */
	@Override
	public void print() {
		System.out.println("======================================");
		System.out.println("Event Packet Header");
		System.out.println("  payloadEndian: " + getPayloadEndian() + " eventLength: " + packetLength);
		System.out.println("  seqNum: " + packetSeqNum + " loggerId: " + loggerId + " instanceId: " + instanceId + " priority: " + priority);        
		System.out.println("  destAddr: " + destAddr + " srcAddr: " + srcAddr);                
		System.out.println("======================================");
	}

	/**
	 * Shift the value as needed for field placement and mask the result.
	 */
	int maskInt(int value, int mask) {
		// The value is shifted up to the lowest set bit of the mask, then masked. For example, a
		// sequence number of 3 with mask 0xffff0000 becomes 0x00030000, and excess high bits are
		// dropped.
		return (value<<(getShiftCount(mask))) & mask;
	}

	@Override
	public void write(byte[] buffer, int offset) {
		// The first word packs the header type in the top 4 bits, the endian flag in bit 27 and
		// the packet length in the low 27 bits.
		word1 = 
				(maskInt(this.hdrType,HDR_TYPE_MASK)) |
				(maskInt(getPayloadEndian().ordinal(),PAYLOAD_ENDIAN_MASK)) |
				(maskInt(packetLength,EVENT_LENGTH_MASK));

		int word2 = 
				(maskInt(packetSeqNum,PACKET_SEQ_NUM_MASK)) |
				(maskInt(firstEventSeqNum,FIRST_EVENT_SEQ_NUM_MASK)) |
				(maskInt(priority.getInt(),PRIORITY_MASK));
		
		int word3 = 
				(maskInt(loggerId,LOGGER_ID_MASK)) |
				(maskInt(instanceId,INSTANCE_ID_MASK));
		
		int word4 = 
				(maskInt(destAddr,DEST_ADDR_MASK)) |
				(maskInt(srcAddr,SRC_ADDR_MASK));
		
		hdrEnc.encodeBytes(buffer, offset, word1, 4);
		hdrEnc.encodeBytes(buffer, offset+4, word2, 4);
		hdrEnc.encodeBytes(buffer, offset+8, word3, 4);
		hdrEnc.encodeBytes(buffer, offset+12, word4, 4);	
	}

	public void setHeaderType(int headerType) {
		this.hdrType = headerType;
	}

	/**
	 * Get the length of the event packet.
	 * 
	 * @return
	 */
	public int getEventLength() {
		return packetLength;
	}

	@Override
	public void setPacketLength(int value) {
		packetLength = value;
	}

	/**
	 * Get the packet sequence number.
	 * 
	 * @return
	 */
	@Override
	public int getPacketSeqNum() {
		return packetSeqNum;
	}
	
	@Override
	public void setPacketSeqNum(int value) {
		packetSeqNum = value;
	}

	/**
	 * Get the first event sequence number.
	 * 
	 * @return
	 */
	public int getFirstEventSeqNum() {
		return firstEventSeqNum;
	}
	
	public void setFirstEventSeqNum(int value) {
		firstEventSeqNum = value;
	}

	/**
	 * Get the priority number.
	 * 
	 * @return
	 */
	@Override
	public EnumQueuePriority getPriority() {
		return priority;
	}

	@Override
	public void setPriority(EnumQueuePriority value) {
		priority = value;
	}

	/**
	 * Get the logger id.
	 * 
	 * @return
	 */
	public int getLoggerId() {
		return loggerId;
	}

	public void setLoggerId(int loggerId) {
		this.loggerId = loggerId;
	}

	/**
	 * Get the instance id.
	 * 
	 * @return
	 */
	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * Get the src address.
	 * 
	 * @return
	 */
	@Override
	public int getSenderAdrs() {
		return srcAddr;
	}

	@Override
	public void setSenderAdrs(int senderAdrs) {
		this.srcAddr = senderAdrs;
	}
	
	/**
	 * Get the end point.
	 * 
	 * @return
	 */
	@Override
	public int getDestAdrs() {
		return destAddr;
	}

	@Override
	public void setDestAdrs(int destAdrs) {
		this.destAddr = destAdrs;
	}

	/**
	 * Gets the payload size by subtracting the event packet header. 
	 * Event version of UIAPaket override: 
	 * @see UIAPacket.getPayloadSize
	 * 
	 * @return <value>Actual payload size</value>
	 */
	@Override
	public int getPayloadSize() {
		// The packet length includes the 16-byte header, so this is negative if no length has been
		// set.
		return packetLength - getHeaderSize();
	}

	@Override
	public void setPayloadEndian(TargetType.Endianess payloadEndian) {
		this.payloadEndian = payloadEndian;
	}

	@Override
	public TargetType.Endianess getPayloadEndian() {
		return this.payloadEndian;
	}
	
	@Override
	public int getHeaderSize()
	{
		// Return the header total length
		return length();
	}
    
    @Override
    public int getPacketLength()
    {
    	return this.packetLength;
    }
    
	// Static / Length Getter
	public static int length()
	{
		return (NUM_WORDS_IN_HEADER * numBytesPerWord); // Size IN Bytes 
	}
}
