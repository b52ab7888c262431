/*
 * Models the four-word, 16-byte header of a UIA message packet and moves it to and from byte
 * arrays in big-endian order. read splits each word into fields with the masks here, and write
 * packs the fields back with the same shifts, so the two stay mirror images. writeHeader is the
 * sending path: it checks the buffer and the length limit, fills in length, command id, type and
 * the next sequence number, then calls write at offset 0. The constructor taking a task item
 * presets service id, sender address, destination -1 and a big-endian payload before any header is
 * written.
 */
package com.ti.uia.transport.jtag.services;

import com.ti.ccstudio.debug.memoryserver.target.TargetHandler;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.transport.jtag.enums.EnumQueuePriority;
import com.ti.uia.transport.jtag.model.JTDspTaskItem;
import com.ti.uia.transport.jtag.model.UIAPacket;

public class JTMessagePacketHeader extends UIAPacket {

	/**
	 * Message types occupy codes 0 to 15, matching every value of the 4-bit type field.
	 */
	public enum EnumMsgType {
		ACK(0, "Ack"), CMD(1, "Command"), RESULT(2, "Result"), PARTIAL_RESULT(3, "Partial Resulot"), NOTIFY(
				4, "Notify"), FLOW_CONTROL(5, "Flow control"), DATA(6, "Data"), RESERVED7(7, "Reserved"), RESERVED8(
						8, "Reserved"), RESERVED9(9, "Reserved"), RESERVED10(10, "Reserved"), RESERVED11(11,
								"Reserved"), RESERVED12(12, "Reserved"), RESERVED13(13, "Reserved"), NACK_BAD_DATA(
										14, "NACK: Bad Data"), NACK_WITH_ERROR_CODE(15, "NACK With Error Code");

		/**
		 * Linear search by code; values outside 0 to 15 throw IndexOutOfBoundsException rather
		 * than returning null.
		 */
		public static EnumMsgType fromInt(final int i) {
			for (final EnumMsgType msgTypeValue : EnumMsgType.values()) {
				if (msgTypeValue.getMsgType() == i)
					return msgTypeValue;
			}
			throw new IndexOutOfBoundsException("itemMsgType.fromInt: Invalid integer value ("
					+ Integer.toString(i) + ")");
		}

		/**
		 * Matches the caption exactly and case-sensitively; since several entries share
		 * "Reserved", that caption returns the first of them, RESERVED7.
		 */
		public static EnumMsgType fromString(final String inputValue) {
			for (final EnumMsgType value : EnumMsgType.values())
				if (value.caption.contentEquals(inputValue))
					return value;
			throw new IndexOutOfBoundsException("EnumMsgType.fromString(" + inputValue
					+ "): Invalid String value for EnumMsgType");
		}

		private String caption;

		int msgType;

		EnumMsgType(final int value, final String caption) {
			msgType = value;
			this.caption = caption;
		}

		/**
		 * getInt and getMsgType return the same code; write uses getInt.
		 */
		public int getInt() {
			return msgType;
		}

		public int getMsgType() {
			return msgType;
		}

		public String getString() {
			return caption;
		}

		@Override
		public String toString() {
			return caption;
		}
	}

	/***********************************************************************************************
	 * Local Fields
	 **********************************************************************************************/
	public int sequenceNumber = 1;

	/***********************************************************************************************
	 * Local Constants
	 **********************************************************************************************/
	private final short numBytesPerWord = 4;

	/**
	 * 4 words of 4 bytes give the 16 bytes of NUM_BYTES_IN_HEADER that read requires.
	 */
	private static final short NUM_WORDS_IN_HEADER = 4;

	/**
	 * Upper bound used only by writeWord; writeHeader applies the much smaller limit derived from
	 * MESSAGE_LENGTH_MASK.
	 */
	private static final long MAX_PACKET_LENGTH = (0x7FFFFFF);

	/**
	 * Copied into the sender address only by the task-item constructor; setTargetEndpointID
	 * changes this field alone and leaves senderAddr as it was.
	 */
	private long endpointNumber;

	/**
	 * Fields keep their declared defaults (type CMD, payload LITTLE, addresses and length 0) until
	 * read or the setters change them.
	 */
	public JTMessagePacketHeader() {
		super();
		hdrType = HDR_TYPE_MSG;
	}

	public JTMessagePacketHeader(final JTDspTaskItem dspTaskItem, final long serviceId, final int endpointNumber) {
		super();
		hdrType = HDR_TYPE_MSG;
		final TargetHandler targetHdlr = dspTaskItem.getMemoryServer().targetHdlr;
		// Page is 0 for a target with a single memory page and 1 otherwise; write never puts it
		// into the header and clone does not copy it.
		page = targetHdlr.getDspUser().numberOfMemoryPages() == 1 ? (short) 0 : 1;
		this.endpointNumber = endpointNumber;
		setPayloadEndian(TargetType.Endianess.BIG);

		setServiceId((int) serviceId);
		// write packs -1 as 0xFFFF in the destination half, so a later read returns 65535, not -1.
		setDestAdrs(-1);
		setSenderAdrs((int) this.endpointNumber);
	}

	public void setTargetEndpointID(final int value) {
		endpointNumber = value;
	}

	/***********************************************************************************************
	 * Fills in the header fields for the message and writes the header at the start of byteStream.
	 **********************************************************************************************/
	public void writeHeader(final byte[] byteStream, final int numBytesInPayload, final long cmdId,
			final EnumMsgType msgType) throws IllegalPacketException {

		final int length = byteStream.length;
		final int msgLength = numBytesPerWord * NUM_WORDS_IN_HEADER + numBytesInPayload;

		// byteStream must hold the whole message, header plus payload, although only the 16 header
		// bytes are written here. Example: 100 payload bytes need 116.
		if (length < msgLength)
			throw new IllegalMessageException("IllegalMessageException: byteStream length must be >= " + Long.toString(msgLength)
			+ " bytes (was " + Long.toString(length) + " bytes).");
		// The length field is 11 bits, so 0x07FF0000 >>> 16 gives 2047; with the 16-byte header,
		// payloads above 2031 bytes are rejected.
		final long maxMsgLength = MESSAGE_LENGTH_MASK >>> UIAPacket.getShiftCount(MESSAGE_LENGTH_MASK);
		if (msgLength > maxMsgLength)
			throw new IllegalMessageException("IllegalMessageException: msg packet length must be <= "
					+ Long.toString(maxMsgLength) + " bytes (was " + Long.toString(msgLength) + " bytes).");

		setMsgLength(msgLength);
		setCmdId((int) cmdId);
		setMsgType(msgType);
		// Post-increment: the first header carries 1, the next 2, and so on. Only the low 16 bits
		// reach the wire, so 65536 goes out as 0.
		setPacketSeqNum(sequenceNumber++);

		write(byteStream, 0);
	}

	/***********************************************************************************************
	 * Writes a 4-byte word into byteStream at offset.
	 **********************************************************************************************/
	public void writeWord(final byte[] byteStream, final int offset, final long data)
			throws IllegalMessageException {
		final int length = byteStream.length;
		final int msgLength = offset + 3;
		if (length < msgLength)
			throw new IllegalMessageException("IllegalMessageException: byteStream length must be >= " + Long.toString(msgLength)
			+ " bytes (was " + Long.toString(length) + " bytes).");
		if (msgLength > MAX_PACKET_LENGTH)
			throw new IllegalMessageException("IllegalMessageException: msg packet length must be <= "
					+ Long.toString(MAX_PACKET_LENGTH) + " bytes (was " + Long.toString(msgLength) + " bytes).");
		// Uses the big-endian header encoder whatever payloadEndian says.
		hdrEnc.encodeBytes(byteStream, offset, data, 4);
	}

	/***********************************************************************************************
	 * Fields
	 **********************************************************************************************/
	private short page;
	/**
	 * The declared default is LITTLE; the task-item constructor overrides it with BIG.
	 */
	TargetType.Endianess payloadEndian = TargetType.Endianess.LITTLE;
	int msgLen = 0;
	EnumMsgType msgType = EnumMsgType.CMD;
	int serviceId = 0;
	int pktSequenceNum;
	int cmdId;
	/**
	 * Word 3 is the tag in full, with no subfields.
	 */
	int tag = 0;
	int senderAddr = 0;
	int destAdrs = 0;

	/**
	 * Fixed size checked by read and subtracted by getPayloadSize.
	 */
	static final int NUM_BYTES_IN_HEADER = 16;

	/***********************************************************************************************
	 * Masks
	 **********************************************************************************************/
	static final int PAYLOAD_ENDIAN_MASK = 0x08000000;
	/**
	 * Word 1 layout: type bits 31-28, endian bit 27, length bits 26-16, message type bits 15-12,
	 * service id bits 11-0. Word 2 holds the sequence number in the high half and the command id
	 * in the low half.
	 */
	static final int MESSAGE_LENGTH_MASK = 0x07FF0000;
	static final int MESSAGE_TYPE_MASK = 0x0000F000;
	static final int SERVICE_ID_MASK = 0x00000FFF;
	static final int SEQ_NUM_MASK = 0xFFFF0000;
	static final int COMMAND_ID_MASK = 0x0000FFFF;
	static final int DEST_ADDR_MASK = 0xffff0000;
	static final int SRC_ADDR_MASK = 0x0000ffff;

	public static int length() {
		return NUM_BYTES_IN_HEADER;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds a new header through the no-arg constructor rather than Object.clone. page,
		// endpointNumber and sequenceNumber are not copied, so the copy numbers its next header
		// from 1.
		final JTMessagePacketHeader newObj = new JTMessagePacketHeader();
		newObj.hdrType = hdrType;
		newObj.payloadEndian = payloadEndian;
		newObj.msgLen = msgLen;
		newObj.msgType = msgType;
		newObj.serviceId = serviceId;
		newObj.pktSequenceNum = pktSequenceNum;
		newObj.cmdId = cmdId;
		newObj.tag = tag;
		newObj.senderAddr = senderAddr;
		newObj.destAdrs = destAdrs;
		return newObj;
	}

	/***********************************************************************************************
	 * Functions
	 **********************************************************************************************/
	@Override
	public void print() {
	}

	@Override
	public void read(final byte[] buffer, final int offset) throws IllegalPacketException {
		// Needs 16 bytes from offset; a short or null buffer is reported as IllegalSize carrying
		// the bytes left, or 0 for null.
		if ((buffer == null) || (buffer.length - offset < getHeaderSize()))
			throw new IllegalPacketException(new IllegalSize(buffer == null ? 0 : (buffer.length - offset)));

		// Get all the words
		final int word1 = (int) hdrDec.decodeBytes(buffer, offset, 4, false);
		final int word2 = (int) hdrDec.decodeBytes(buffer, offset + 4, 4, false);
		final int word3 = (int) hdrDec.decodeBytes(buffer, offset + 8, 4, false);
		final int word4 = (int) hdrDec.decodeBytes(buffer, offset + 12, 4, false);

		// Parse word 1
		hdrType = UIAPacket.readVal(word1, UIAPacket.HDR_TYPE_MASK);
		// Bit 27 indexes TargetType.Endianess by ordinal, as write does, so both depend on that
		// enum's declaration order.
		payloadEndian = TargetType.Endianess.values()[UIAPacket.readVal(word1, PAYLOAD_ENDIAN_MASK)];
		// Example: word1 0x90106005 gives type 9, endian bit 0, length 16, message type 6 (DATA)
		// and service id 5.
		msgLen = UIAPacket.readVal(word1, MESSAGE_LENGTH_MASK);
		// The 4-bit field always matches an EnumMsgType, so fromInt does not throw here.
		msgType = EnumMsgType.fromInt(UIAPacket.readVal(word1, MESSAGE_TYPE_MASK));
		serviceId = UIAPacket.readVal(word1, SERVICE_ID_MASK);

		// Word 2
		pktSequenceNum = UIAPacket.readVal(word2, SEQ_NUM_MASK);
		cmdId = UIAPacket.readVal(word2, COMMAND_ID_MASK);

		// Word 3
		tag = word3;

		// Word 4
		destAdrs = UIAPacket.readVal(word4, DEST_ADDR_MASK);
		senderAddr = UIAPacket.readVal(word4, SRC_ADDR_MASK);
	}

	@Override
	public void write(final byte[] buffer, final int offset) throws IllegalPacketException {
		// Fields are shifted in without masking, so each must already fit its width; a sender
		// address above 0xFFFF, for instance, would spill into the destination bits.
		int word1 = 0;
		word1 |= (hdrType << UIAPacket.getShiftCount(UIAPacket.HDR_TYPE_MASK));
		word1 |= (payloadEndian.ordinal() << UIAPacket.getShiftCount(PAYLOAD_ENDIAN_MASK));
		word1 |= (msgLen << UIAPacket.getShiftCount(MESSAGE_LENGTH_MASK));
		word1 |= (msgType.getInt() << UIAPacket.getShiftCount(MESSAGE_TYPE_MASK));
		word1 |= (serviceId << UIAPacket.getShiftCount(SERVICE_ID_MASK));

		int word2 = 0;
		word2 |= (pktSequenceNum << UIAPacket.getShiftCount(SEQ_NUM_MASK));
		word2 |= cmdId << UIAPacket.getShiftCount(COMMAND_ID_MASK);

		int word3 = 0;
		word3 |= tag;

		int word4 = 0;
		word4 |= (destAdrs << UIAPacket.getShiftCount(DEST_ADDR_MASK));
		word4 |= (senderAddr << UIAPacket.getShiftCount(SRC_ADDR_MASK));

		// The caller must provide 16 bytes from offset; only writeHeader checks the buffer length
		// before calling.
		hdrEnc.encodeBytes(buffer, offset, word1, 4);
		hdrEnc.encodeBytes(buffer, offset + 4, word2, 4);
		hdrEnc.encodeBytes(buffer, offset + 8, word3, 4);
		hdrEnc.encodeBytes(buffer, offset + 12, word4, 4);
	}

	@Override
	public TargetType.Endianess getPayloadEndian() {
		return payloadEndian;
	}

	public int getMsgLength() {
		return msgLen;
	}

	public void setMsgLength(final int value) {
		msgLen = value;
	}

	@Override
	public int getHeaderSize() {
		return JTMessagePacketHeader.length();
	}

	public EnumMsgType getMsgType() {
		return msgType;
	}

	public void setMsgType(final EnumMsgType value) {
		msgType = value;
	}

	public int getCmdId() {
		return cmdId;
	}

	public void setCmdId(final int cmdId) {
		this.cmdId = cmdId;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(final int serviceId) {
		this.serviceId = serviceId;
	}

	@Override
	public int getPacketSeqNum() {
		return pktSequenceNum;
	}

	@Override
	public void setPacketSeqNum(final int value) {
		pktSequenceNum = value;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(final int value) {
		tag = value;
	}

	@Override
	public int getPacketLength() {
		// The packet-length accessors share msgLen with getMsgLength and setMsgLength.
		return msgLen;
	}

	@Override
	public void setPacketLength(final int value) {
		msgLen = value;
	}

	@Override
	public EnumQueuePriority getPriority() {
		// Always STANDARD; setPriority below discards its argument.
		return EnumQueuePriority.STANDARD;
	}

	@Override
	public void setPriority(final EnumQueuePriority priority) {
	}

	@Override
	public int getSenderAdrs() {
		return senderAddr;
	}

	@Override
	public void setSenderAdrs(final int value) {
		senderAddr = value;
	}

	@Override
	public int getDestAdrs() {
		return destAdrs;
	}

	@Override
	public void setDestAdrs(final int value) {
		destAdrs = value;
	}

	@Override
	public int getPayloadSize() {
		// Example: msgLen 116 gives 100 payload bytes; before a length is set, msgLen 0 gives -16.
		return getMsgLength() - length();
	}

	@Override
	public void setPayloadEndian(final TargetType.Endianess value) {
		payloadEndian = value;
	}
}
