package com.ti.uia.transport.jtag.model;

import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;

/**
 * Minimal event packet header consisting of a single header word.
 * 
 *
 */
public class JTMinEventPacketHeader extends UIAPacket {
	
	/**
	 *  The number of bytes per word.
	 */
	private static final short numBytesPerWord = 4;
	/**
	 * Set from the task for the chosen page and mirrored into the payload endian; only the
	 * constructor that reads the target sets it.
	 */
	private boolean isTargetBigEndian;
	
	/**
	 * The memory page used: 0 if the target has a single memory page, otherwise 1.
	 */
	private short page;

	/**
	 *  The number of bytes per MAU in the memory page used.
	 */
	private short numMAUsPerWord ;
	
	/** Number of words in the header. */
	private static short NUM_WORDS_IN_HEADER = 1;
	/** Maximum packet length. */
	private static final long MAX_PACKET_LENGTH = 65535;
	
	/**
	 *  The endpoint number used as the sender address.
	 */
	private long endpointNumber;

	/**
	 * @return The length of a header in bytes.
	 */
	public static int length() {
		// Equals NUM_WORDS_IN_HEADER times numBytesPerWord, one 4-byte word; getHeaderSize and
		// getPayloadSize both depend on it.
		return NUM_BYTES_IN_HEADER;
	}
	
	/**
	 * Constructs an empty JTMinEventPacketHeader.
	 */
	public JTMinEventPacketHeader() {
		// Header type 3 goes into the top four bits of the header word when the header is written.
		this.hdrType = HDR_TYPE_MIN_EVENT_REC;
	}

	/**
	 * Constructs a new JTMinEventPacketHeader.
	 * 
	 * @param dspTaskItem
	 * @param qd
	 * @param targetEndpointNumber
	 * @param startingSequenceNumber
	 */
	public JTMinEventPacketHeader(JTDspTaskItem dspTaskItem, JTQueueDescriptor qd,int targetEndpointNumber, int startingSequenceNumber) {
		// The queue descriptor supplies the logger module, instance and priority; the sequence
		// number is set afterwards because the delegated constructor does not take one.
		this(dspTaskItem, qd.loggerModuleId, qd.getInstanceId(), qd.getQueuePriority() ,targetEndpointNumber);
		this.pktSequenceNum = startingSequenceNumber;
	}

	/**
	 * Constructs a new JTMinEventPacketHeader.
	 * 
	 * @param dspTaskItem
	 * @param targetEndpointNumber
	 * @param startingSequenceNumber
	 */
	public JTMinEventPacketHeader(JTDspTaskItem dspTaskItem, int targetEndpointNumber, int startingSequenceNumber) {
		// With no queue descriptor, logger id 0, instance 1 and standard priority are used.
		this(dspTaskItem, 0, 1, EnumQueuePriority.STANDARD, targetEndpointNumber);
		this.pktSequenceNum = startingSequenceNumber;
	}
	
	/**
	 * Constructs a new JTMinEventPacketHeader.
	 * 
	 * @param dspTaskItem
	 * @param loggerModuleId
	 * @param loggerInstanceId
	 * @param loggerPriority
	 * @param endpointNumber
	 */
	public JTMinEventPacketHeader(JTDspTaskItem dspTaskItem, long loggerModuleId, long loggerInstanceId, EnumQueuePriority loggerPriority, int endpointNumber) {
		super();
		this.hdrType = HDR_TYPE_MIN_EVENT_REC;
	
		// If the task is disconnected or its memory server is missing or disposed, every field
		// stays at its default: page 0, little endian payload, sender address 0.
		if(!dspTaskItem.isDisconnected()) {
			if(dspTaskItem.getMemoryServer() != null && !dspTaskItem.getMemoryServer().isDisposed()) {
				TargetHandler targetHdlr = dspTaskItem.getMemoryServer().targetHdlr;
				
				// Page 0 is used only when the target has exactly one memory page; every other
				// count selects page 1.
				this.page = (targetHdlr.getDspUser().numberOfMemoryPages() == 1) ? (short)0 : (short)1;
				this.endpointNumber = endpointNumber;			
				// The MAU size and endianness must be read for the same page chosen above.
				this.numMAUsPerWord = targetHdlr.info.getNumBytesPerMauInMemoryPage(page);			
				this.isTargetBigEndian = dspTaskItem.getDspTask().isBigEndian(page);
				
				if(this.isTargetBigEndian) {
					setPayloadEndian(TargetType.Endianess.BIG);
				} else {
					setPayloadEndian(TargetType.Endianess.LITTLE);		
				}
	
				// The ids are narrowed to int, so values beyond the int range lose their high
				// bits.
				setLoggerId((int)loggerModuleId);
				setInstanceId((int)loggerInstanceId);
				// Destination -1 is the same key the stream reader uses to look up the master
				// receiver.
				setDestAdrs(-1);
				setSenderAdrs((int)this.endpointNumber);
				setPriority(loggerPriority);			
			}
		}
	}

	/**
	 * Sets the target endpoint number.
	 * 
	 * @param value
	 */
	public void setTargetEndpointID(int value) { 
		// Only the stored endpoint number changes; the sender address already set in the header is
		// left as it was.
		this.endpointNumber = value;
	}
	
	/**
	 * Write the header into a byte array
	 * @param byteStream
	 * @throws JTEventPacketHeaderException
	 */
	public void writeHeader(byte[] byteStream, int numBytesInPayload) throws JTEventPacketHeaderException {
		int numBytesInByteArray = byteStream.length;
		// Example: a 60-byte payload gives 1 * 4 + 60 = 64 bytes of packet.
		int packetLength = NUM_WORDS_IN_HEADER * numBytesPerWord + numBytesInPayload;
		
		if(numBytesInByteArray < packetLength) {
			throw new JTEventPacketHeaderException("JTEventPacketHeaderException: byteStream length must be >= " 
					+ Long.toString(packetLength) + " bytes (was " 
					+ Long.toString(numBytesInByteArray) + " bytes).");			
		}
		// The length field in the header word is 16 bits wide, so 65535 is the largest length it
		// can hold.
		if(packetLength > MAX_PACKET_LENGTH) {
			throw new JTEventPacketHeaderException("JTEventPacketHeaderException: event packet length must be <= " 
					+ Long.toString(MAX_PACKET_LENGTH) + " bytes (was " 
					+ Long.toString(packetLength) + " bytes).");			
		}
		// The length has to be stored before write(), since write() reads pktLength into the
		// header word.
		setPacketLength(packetLength);
		
		write(byteStream, 0);
	}
	
	/**
	 * Whether the payload is little endian or not.
	 */
	boolean payloadLittleEndian = true;
	/**
	 *  The endianness of the payload.
	 */
	private TargetType.Endianess payloadEndian = TargetType.Endianess.LITTLE;
	/**
	 * the pktLength.
	 */
	int pktLength = 0;
	/**
	 * the pktSequenceNum in the header.
	 */
	int pktSequenceNum = 0;
	/**
	 * the Event Priority in the header.
	 */
	EnumQueuePriority priority = EnumQueuePriority.STANDARD;
	
	/**
	 * the first event sequence in the header.
	 */
	int firstEventSequenceNum = 0;
	/**
	 * the loggerId in the header.
	 */
	int loggerId = 0;
	/**
	 * the instanceId in the  header.
	 */
	int instanceId = 0;
	/**
	 * the destAddr in the header.
	 */
	int destAddr = 0;
	/**
	 * the srcAddr in the header.
	 */
	int srcAddr = 0;

	
	/** The Mask for the payload endian. */
	final static int PAYLOAD_ENDIAN_MASK =      0x8000000;
	/** The Mask for the source address. */
	final static int SRC_ADDR_MASK =            0x7C00000;
	/** The Mask for the priority. */
	final static int PRIORITY_MASK =            0x0100000;
	/** The Mask for the instance ID. */
	final static int INSTANCE_ID_MASK =         0x00F0000;
	/** The Mask for the Event length. */
	final static int EVENT_LENGTH_MASK =        0x000FFFF;

	/** Number of bytes per header. */
	final static int NUM_BYTES_IN_HEADER = 4;
	
	
	/**
	 * Reads the header from the buffer.
	 * @param buffer
	 * @param offset 
	 * @throws IllegalPacketException
	 */
	@Override
	public void read(final byte[] buffer, final int offset) throws IllegalPacketException {
		// The check also needs at least 4 bytes after the offset.
		if ((buffer == null) || ((buffer.length - offset) < getHeaderSize())) {
			throw new IllegalPacketException(new IllegalSize(buffer.length - offset));
		}

		// The header is a single word.
		int word1 = (int) hdrDec.decodeBytes(buffer, offset, 4, false);

		// Word 1
		setPayloadEndian(TargetType.Endianess.values()[readVal(word1, PAYLOAD_ENDIAN_MASK)]);
		pktLength = readVal(word1, EVENT_LENGTH_MASK);
		priority = EnumQueuePriority.fromInt(readVal(word1, PRIORITY_MASK));
		// Logger id and destination are not carried in the minimal header, so they are reset to 0
		// on each read.
		loggerId = 0;
		instanceId = readVal(word1, INSTANCE_ID_MASK);			
		destAddr = 0;
		srcAddr = readVal(word1, SRC_ADDR_MASK);
	}
	
	/**
	 *  Prints the header.
	 */
	@Override
	public void print() {
	    System.out.println("======================================");
	    System.out.println("Min Event Packet Header");
	    System.out.println("  payloadEndian: " + getPayloadEndian() + " eventLength: " + pktLength);
	    System.out.println("  seqNum: " + pktSequenceNum + " instanceId: " + instanceId + " priority: " + priority);  
	    System.out.println("  FirstEventSeqNum: " + firstEventSequenceNum + " srcAddr: " + srcAddr);
	    System.out.println("======================================");
	}	
	

	/**
	 * Shifts and masks the intValue according to the mask specified.
	 * @param intValue The value you wish to mask.
	 * @param mask The mask you wish applied to the intValue.
	 * @return The intValue shifted and masked according to the specified mask.
	 */
	int maskInt(final int intValue, final int mask) {
		// The value is shifted up by the mask's shift count and then clipped to the mask, so bits
		// above the field width are dropped.
		return ((intValue << getShiftCount(mask)) & mask);
	}
	
	/**
	 *  Encodes the header as a byte array into bytes and places them into the buffer passed in.
	 * @param buffer
	 * @param offset
	 */
	@Override
	public void write(final byte [] buffer, final int offset) {
		// Word 1
		int word1 = maskInt(this.hdrType, HDR_TYPE_MASK);
		// Fields are ORed into one word; values wider than their mask are cut off, for example
		// srcAddr uses only 5 bits.
		word1 = word1 | maskInt(getPayloadEndian().ordinal(), PAYLOAD_ENDIAN_MASK); 
		int priorityIntValue = priority.getInt();
		word1 = word1 | maskInt(priorityIntValue, PRIORITY_MASK);
		word1 = word1 | maskInt(srcAddr, SRC_ADDR_MASK);
		word1 = word1 | maskInt(instanceId, INSTANCE_ID_MASK);
		word1 = word1 | maskInt(pktLength, EVENT_LENGTH_MASK);

		// Exactly 4 bytes are written, matching NUM_BYTES_IN_HEADER.
		hdrEnc.encodeBytes(buffer, offset, word1, 4);
	}

	
	/**
	 * @return The eventLength as specified by the EventPacket.
	 */
	public int getEventLength() {
		return pktLength;
	}

	@Override
	public void setPacketLength(int value) {
		pktLength = value;
	}

	@Override
	public int getPacketSeqNum() {
		return pktSequenceNum;
	}

	@Override
	public void setPacketSeqNum(int value) {
		pktSequenceNum = value;
	}

	public int getFirstEventSeqNum() {
		return firstEventSequenceNum;
	}

	public void setFirstEventSeqNum(int value) {
		firstEventSequenceNum = value;
	}

	@Override
	public EnumQueuePriority getPriority() {
		return priority;
	}

	@Override
	public void setPriority(EnumQueuePriority value) {
		this.priority = value;
	}

	public int getLoggerId() {
		return loggerId;
	}

	public void setLoggerId(int loggerId) {
		this.loggerId = loggerId;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	@Override
	public int getSenderAdrs() {
		return srcAddr;
	}

	@Override
	public void setSenderAdrs(int senderAdrs) {
		this.srcAddr = senderAdrs;
	}

	@Override
	public int getDestAdrs() {
		return destAddr;
	}

	@Override
	public void setDestAdrs(int destAdrs) {
		this.destAddr = destAdrs;
	}

	@Override
	public int getPayloadSize() {
		// Example: a packet length of 64 leaves 60 bytes of payload.
		return pktLength - JTMinEventPacketHeader.length();
	}


	@Override
	public void setPayloadEndian(TargetType.Endianess value) {
		this.payloadEndian = value;
	}


	@Override
	public TargetType.Endianess getPayloadEndian() {
		return this.payloadEndian;
	}

	@Override
	public int getHeaderSize() {
		return JTMinEventPacketHeader.length();
	}

	@Override
	public int getPacketLength() {
		return pktLength;
	}	
}
