package com.ti.dvt.uia.core;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * A trace snapshot's packets, numbered down to 0, are gathered in order; a packet missing from
 * the countdown is counted as dropped.
 */
public class PacketAccumulatorTest {

	@Test
	public void aMissingPacketInTheCountdownIsCountedAsDropped() {
		PacketAccumulator log = new PacketAccumulator("STM", 0);
		log.reset(7, 6, -1, 3);
		assertEquals(PacketAccumulator.Mode.Normal, log.write(2, new byte[] { 1, 2 }, 0, 2));
		// Packet 1 is missing, so packet 0 counts 1 dropped. Offset 1 writes only the bytes 5 and
		// 6.
		assertEquals(PacketAccumulator.Mode.Dropped, log.write(0, new byte[] { 9, 5, 6 }, 1, 2));

		ByteBuffer data = log.getBuffer();
		assertEquals(4, data.remaining());
		// The buffer holds 1, 2, 5, 6, so index 2 is 5.
		assertEquals(5, data.get(2));
		assertEquals(1, log.getDroppedPackets());
		assertEquals(2, log.getCount());
	}
}
