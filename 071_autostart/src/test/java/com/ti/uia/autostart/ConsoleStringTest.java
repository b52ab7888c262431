/*
 * Parses two console lines from the same core. The line reporting an added network interface
 * yields the address 10.0.0.7. The link status line yields no address, but its link speed reads as
 * "100".
 */
package com.ti.uia.autostart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Lines of the target's console output give the target's address and its link speed.
 */
public class ConsoleStringTest {

	@Test
	public void consoleLinesGiveAddressAndLinkSpeed() {
		ConsoleString ip = new ConsoleString("C66xx_0", new UiaTransportProperties(), "Network Added: If-1:10.0.0.7");
		assertTrue(ip.parseIpAdrs());
		assertEquals("10.0.0.7", ip.getIpAdrs());

		ConsoleString link = new ConsoleString("C66xx_0", new UiaTransportProperties(), "Link Status: 100 Mb/s Full Duplex on PHY 0");
		// The link line carries no address, so parseIpAdrs returns false for it.
		assertFalse(link.parseIpAdrs());
		assertTrue(link.parseLinkStatus());
		assertEquals("100", link.getLinkSpeed());
	}
}
