/*
 * Provides the shared base for UIA packet headers: the 4-bit header type in the top nibble of the
 * first word, the 16-bit destination and source addresses in the fourth word, the exception types
 * that header parsing and building throw, and mask-based bit extraction. Static peek methods
 * decode one field straight from a byte array without building a packet, while subclasses
 * implement read and write for a full header. Every field read goes through readVal, which relies
 * on getShiftCount to move the masked bits down to bit 0.
 */
package com.ti.uia.transport.jtag.model;

import com.ti.uia.host.decoder.TargetDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;

public abstract class UIAPacket implements IPacketHeader {

	/***********************************************************************************************
	 * Types
	 **********************************************************************************************/
	public static class UnsupportedType extends Throwable {
		private static final long serialVersionUID = 1L;

		/**
		 * Extends Throwable rather than Exception, so it is checked and must be declared or
		 * caught; the message carries the rejected type value.
		 */
		public UnsupportedType(final int type) {
			super("UIA - Unsupported header type: " + type);
		}
	}

	public static class IllegalPacketException extends Exception {
		private static final long serialVersionUID = 1L;

		public IllegalPacketException() {
		}

		public IllegalPacketException(final String message) {
			super(message);
		}

		public IllegalPacketException(final String message, final Throwable cause) {
			super(message, cause);
		}

		public IllegalPacketException(final Throwable cause) {
			super(cause);
		}

	}

	/**
	 * Also a checked Throwable; JTMessagePacketHeader.read wraps it as the cause of
	 * IllegalPacketException, passing the bytes left after offset, or 0 for a null buffer.
	 */
	public static class IllegalSize extends Throwable {
		private static final long serialVersionUID = 1L;

		public IllegalSize(final int size) {
			super("UIA - Illegal raw message size: " + size);
		}
	}

	/**
	 * Thrown by JTMessagePacketHeader when a message does not fit its buffer or the length limits;
	 * being a subclass, it is caught by any handler for IllegalPacketException.
	 */
	public static class IllegalMessageException extends IllegalPacketException {
		private static final long serialVersionUID = 1L;

		public IllegalMessageException(final String message) {
			super(message);
		}
	}

	/***********************************************************************************************
	 * Packet header types
	 **********************************************************************************************/
	public static final int HDR_TYPE_MASK = 0xf0000000;
	/**
	 * Type codes 0 to 15 cover every value the 4-bit field can hold, so any decoded type equals
	 * one of these constants.
	 */
	public static final int HDR_TYPE_RESERVED_0 = 0;
	public static final int HDR_TYPE_RESERVED_1 = 1;
	public static final int HDR_TYPE_RESERVED_2 = 2;
	public static final int HDR_TYPE_MIN_EVENT_REC = 3;
	public static final int HDR_TYPE_RESERVED_4 = 4;
	public static final int HDR_TYPE_RESERVED_5 = 5;
	public static final int HDR_TYPE_RESERVED_6 = 6;
	public static final int HDR_TYPE_RESERVED_7 = 7;
	public static final int HDR_TYPE_CHANNELIZED_DATA = 8;
	public static final int HDR_TYPE_MSG = 9;
	public static final int HDR_TYPE_EVENT_REC = 10;
	public static final int HDR_TYPE_CPU_TRACE = 11;
	public static final int HDR_TYPE_STM_TRACE = 12;
	public static final int HDR_TYPE_USER1 = 13;
	public static final int HDR_TYPE_USER2 = 14;
	public static final int HDR_TYPE_USER3 = 15;
	/**
	 * Fourth-word address masks: destination in the high 16 bits, source in the low 16 bits, as
	 * used by peekDestAdrs and peekSrcAdrs.
	 */
	static final int DEST_ADRS_MASK = 0xffff0000;

	static final int SRC_ADRS_MASK = 0x0000ffff;
	/**
	 * Set by subclass constructors and by read; holds 0 to 15 after a decode.
	 */
	protected int hdrType;

	/**
	 * Header words are always big-endian, independent of the payload byte order a packet declares.
	 */
	protected TargetDecoder hdrDec = new TargetDecoder(TargetType.Endianess.BIG, 8);
	protected TargetEncoder hdrEnc = new TargetEncoder(TargetType.Endianess.BIG, 8);

	protected TargetDecoder payloadDec;
	protected TargetEncoder payloadEnc;

	/**
	 * Any value other than LITTLE, including null, maps to BIG.
	 */
	public static TargetType.Endianess getEndianess(final TargetType.Endianess endian) {
		if (endian == TargetType.Endianess.LITTLE)
			return TargetType.Endianess.LITTLE;
		else
			return TargetType.Endianess.BIG;
	}

	/***********************************************************************************************
	 * @return 0 for little endian, 1 otherwise
	 **********************************************************************************************/
	public static int getEndianessValue(final TargetType.Endianess endian) {
		if (endian == TargetType.Endianess.LITTLE)
			return 0;
		else
			return 1;
	}

	public int getHdrType() {
		return hdrType;
	}

	@Override
	public abstract void read(byte[] buffer, int offset) throws IllegalPacketException;

	/***********************************************************************************************
	 * @return the header type held in the given first header word
	 **********************************************************************************************/
	public static int peekHeaderType(final int word) {
		// Example: word 0x90000000 gives 9, HDR_TYPE_MSG.
		return UIAPacket.readVal(word, UIAPacket.HDR_TYPE_MASK);
	}

	/***********************************************************************************************
	 * @return the header type of the packet at offset, or -1 if no decoder is given
	 **********************************************************************************************/
	public static int peekHeaderType(final TargetDecoder dec, final byte[] b, final int offset) {
		if (dec == null)
			return -1;
		// Decodes only the first 4 bytes at offset, then narrows to int; b must hold them.
		final int word1 = (int) dec.decodeBytes(b, offset, 4, false);
		return peekHeaderType(word1);
	}

	/***********************************************************************************************
	 * @return the source address of the packet at offset, or -1 if no decoder is given
	 **********************************************************************************************/
	public static int peekSrcAdrs(final TargetDecoder dec, final byte[] b, final int offset) {
		if (dec == null)
			return -1;
		// The address word is the fourth, 12 bytes past the header start.
		final int word4 = (int) dec.decodeBytes(b, offset + 12, 4, false);
		return UIAPacket.readVal(word4, UIAPacket.SRC_ADRS_MASK);
	}

	/***********************************************************************************************
	 * @return the destination address of the packet at offset, or -1 if no decoder is given
	 **********************************************************************************************/
	public static int peekDestAdrs(final TargetDecoder dec, final byte[] b, final int offset) {
		if (dec == null)
			return -1;
		final int word4 = (int) dec.decodeBytes(b, offset + 12, 4, false);
		// Example: word 0x00030007 yields destination 3, while peekSrcAdrs yields 7.
		return UIAPacket.readVal(word4, UIAPacket.DEST_ADRS_MASK);
	}

	/***********************************************************************************************
	 * @return the number of trailing zero bits in mask
	 **********************************************************************************************/
	protected static int getShiftCount(final int mask) {
		int shiftCount = 0;
		int m = mask;
		// mask must be nonzero: for 0 the loop never finds a set bit and never ends. The
		// arithmetic shift does no harm because the loop stops at the lowest set bit, e.g.
		// 0xF0000000 gives 28.
		while ((m & 0x1) == 0) {
			m = m >> 1;
			shiftCount++;
		}
		return shiftCount;
	}

	/***********************************************************************************************
	 * @return the bits of word selected by mask, shifted down to bit 0
	 **********************************************************************************************/
	protected static int readVal(final int word, final int mask) {
		// Widening to an unsigned long keeps high-bit masks from sign-extending during the shift:
		// for word 0xF0000000 the int path would give -1, the long path gives type 15.
		final long lword = word & 0xFFFFFFFFL;
		return (int) ((lword & mask) >> getShiftCount(mask));
	}

}
