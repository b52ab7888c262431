/*
 * Round-trips a minimal event packet header with no payload through a four-byte buffer and checks
 * that each field written comes back unchanged.
 */
package com.ti.uia.transport.jtag.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.ti.uia.transport.jtag.enums.EnumQueuePriority;

/**
 * The minimal event packet header is one word: what writeHeader puts in a buffer reads back.
 */
public class JTMinEventPacketHeaderTest {

	@Test
	public void headerOfAnEmptyPacketReadsBackFromItsFourBytes() throws Exception {
		JTMinEventPacketHeader written = new JTMinEventPacketHeader();
		written.setInstanceId(5);
		written.setSenderAdrs(3);
		written.setPriority(EnumQueuePriority.LOW);
		byte[] buffer = new byte[4];
		written.writeHeader(buffer, 0);

		JTMinEventPacketHeader read = new JTMinEventPacketHeader();
		read.read(buffer, 0);
		// With no payload, the event length read back is only the header's own four bytes, and the
		// payload size is zero.
		assertEquals(4, read.getEventLength());
		assertEquals(0, read.getPayloadSize());
		assertEquals(5, read.getInstanceId());
		assertEquals(3, read.getSenderAdrs());
		assertEquals(EnumQueuePriority.LOW, read.getPriority());
	}
}
