package com.ti.uia.host.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ti.dvt.rta.interfaces.IDecoder.InsufficientDataException;
import com.ti.uia.host.core.EventRecord;

import org.junit.Test;

/**
 * The logger decoder reads a record's header word, optional timestamp, event word and arguments
 * in the target's byte order.
 */
public class BaseLoggerDecoderTest {

	/**
	 * Packs each value as one 4-byte target word, so five values give a 20-byte record.
	 */
	static byte[] words(TargetEncoder enc, long... w) {
		byte[] b = new byte[4 * w.length];
		for (int i = 0; i < w.length; i++)
			enc.encodeBytes(b, 4 * i, w[i], 4);
		return b;
	}

	@Test
	public void decodesABigEndianRecordWithA64BitTimestamp() throws Exception {
		BaseLoggerDecoder dec = new BaseLoggerDecoder();
		// The decoder's byte order must match the encoder's, or every word reads byte-swapped.
		dec.setDec(new TargetDecoder(TargetType.Endianess.BIG, 8));
		// type 1 (64-bit timestamp), 24 bytes, sequence 3; timestamp low then high word;
		// event 0x10 of module 0x20; one argument
		byte[] rec = words(new TargetEncoder(TargetType.Endianess.BIG, 8),
				(1L << 27) | (20 << 16) | 3, 0x10, 0x2, (0x10 << 16) | 0x20, 99);
		EventRecord r = dec.decode(rec, 0);
		assertEquals(3, r.sequenceNum);
		// The low word 0x10 and the high word 0x2 combine to 0x2_0000_0010.
		assertEquals(0x200000010L, r.timestamp);
		assertEquals(0x10, r.eventID);
		assertEquals(0x20, r.moduleID);
		assertEquals(1, r.args.length);
		assertEquals(99, r.args[0]);
	}

	@Test
	public void aRecordWithEndpointIDCountsOnlyItsArguments() throws Exception {
		BaseLoggerDecoder dec = new BaseLoggerDecoder();
		dec.setDec(new TargetDecoder(TargetType.Endianess.LITTLE, 8));
		// type 4 (endpoint and process ID), 20 bytes; endpoint 7, process 9; one argument
		byte[] rec = words(new TargetEncoder(TargetType.Endianess.LITTLE, 8),
				(4L << 27) | (20 << 16) | 1, 7, 9, (0x10 << 16) | 0x20, 99);
		EventRecord r = dec.decode(rec, 0);
		assertEquals(7, r.endpointID);
		// Of the 20 bytes, the header, endpoint, process and event words take 16. Only the last 4
		// bytes count as one argument.
		assertEquals(1, r.args.length);
		assertEquals(99, r.args[0]);
	}

	@Test
	public void aTruncatedRecordReportsInsufficientData() {
		BaseLoggerDecoder dec = new BaseLoggerDecoder();
		dec.setDec(new TargetDecoder(TargetType.Endianess.LITTLE, 8));
		// The header word declares a 32-byte record, but the buffer is much shorter, so decoding
		// must throw rather than read past the end.
		byte[] rec = words(new TargetEncoder(TargetType.Endianess.LITTLE, 8), (32 << 16) | 1, 0x10);
		try {
			dec.decode(rec, 0);
			fail();
		} catch (InsufficientDataException e) {
			assertEquals("Need 32 bytes to decode but only get 12.", e.getMessage());
		}
	}
}
