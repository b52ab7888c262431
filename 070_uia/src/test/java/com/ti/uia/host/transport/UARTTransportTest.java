/*
 * Configures a session with one UART and one USB endpoint and checks the serial transport that
 * each endpoint gets. The UART address string carries the port, baud rate and frame settings,
 * which end up split into the transport's first port parameter entry. The USB address names only a
 * port, and its entry reads 115200 baud. Configuring the session does not leave the USB
 * transport's thread running.
 */
package com.ti.uia.host.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ti.uia.host.core.Session;

import org.junit.Test;

/**
 * Serial (UART) and USB endpoints each get a serial transport bound to the endpoint, with the
 * port settings of their configuration. No serial port is opened: the machine has none.
 */
public class UARTTransportTest {

	/**
	 * Only the name, destID and event transport are set; the destID is what the UART assertions
	 * later read back as the transport's srcAddr.
	 */
	static Session.Config.Endpoint serialEndpoint(String name, int destID, String type, String address) {
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName(name);
		ep.setDestID(destID);
		Session.Config.Transport t = new Session.Config.Transport();
		t.setType(type);
		t.setAddress(address);
		ep.setEventTransport(t);
		return ep;
	}

	@Test
	public void serialAndUsbEndpointsGetTransportsWithTheirPortSettings() {
		Session.Config cfg = new Session.Config();
		// The assertions below read "/dev/ttyS2:9600/7E2" back as port /dev/ttyS2, 9600 baud, 7
		// data bits and 2 stop bits.
		cfg.addEndpoint(serialEndpoint("uart", 3, Session.TRANSPORT_UART, "/dev/ttyS2:9600/7E2"));
		cfg.addEndpoint(serialEndpoint("usb", 4, Session.TRANSPORT_USB, "/dev/ttyUSB1"));
		Session session = new Session("serialTest");
		session.config(cfg);

		UARTTransport uart = (UARTTransport) session.getEndpoints().get("uart").getEventTransport();
		UARTTransport.PortParam p = uart.portParams.get(0);
		assertEquals("/dev/ttyS2", p.constructPortName());
		assertEquals(9600, p.baud);
		assertEquals(7, p.dataBits);
		assertEquals(2, p.stopBits);
		assertEquals(3, uart.srcAddr);
		UARTTransport usb = (UARTTransport) session.getEndpoints().get("usb").getEventTransport();
		assertEquals("/dev/ttyUSB1", usb.portParams.get(0).constructPortName());
		assertEquals(115200, usb.portParams.get(0).baud);
		assertTrue(!usb.isThreadRunning());
	}
}
