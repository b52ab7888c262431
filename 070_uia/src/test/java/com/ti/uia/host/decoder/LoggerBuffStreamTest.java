package com.ti.uia.host.decoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The stream serves only the len bytes it was given, from the start of the array or from an offset.
 */
public class LoggerBuffStreamTest {

	@Test
	public void servesOnlyTheGivenLengthFromTheStartOfTheArray() throws Exception {
		LoggerBuffStream in = new LoggerBuffStream(new byte[] { 1, 2, 3, 4, 5, 6 }, 0, 4);
		assertEquals(4, in.bytesAvailable());
		byte[] b = new byte[6];
		assertEquals(4, in.read(b, 0, 6));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 0, 0 }, b);
	}
}
