package com.ti.dvt.httpcgiconnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The CGI client against a board's web server, here a server on this machine answering
 * running.pl with the IDs of the processes running the posted command.
 */
public class HttpCGIConnectionTest {

	private HttpServer server;
	private String posted;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back with getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/running.pl", exchange -> {
			// The body is URL-decoded, so the assertion compares the plain "command=tracedaemon".
			posted = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
			byte[] reply = "101 102\n".getBytes(StandardCharsets.UTF_8);
			// The length sent is exactly the reply's byte count.
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void processRunningReturnsProcessIds() throws Exception {
		HttpCGIConnection connection = new HttpCGIConnection("http://localhost:" + server.getAddress().getPort() + "/");
		int[] ids = null;
		// the reply is read from what has arrived, so ask until it has
		for (int i = 0; i < 20 && ids == null; i++) {
			ids = connection.processRunning("tracedaemon");
		}
		// The reply "101 102" yields both IDs in order.
		assertArrayEquals(new int[] { 101, 102 }, ids);
		assertEquals("command=tracedaemon", posted);
	}

	@Test
	public void connectionIsFreeAfterReadMemory() throws Exception {
		HttpCGIConnection connection = new HttpCGIConnection("http://localhost:" + server.getAddress().getPort() + "/");
		// The result is ignored; the test checks only that the next request still gets through.
		connection.readMemory(0, 4);
		int[] ids = null;
		// Up to 20 attempts, as in the test above.
		for (int i = 0; i < 20 && ids == null; i++) {
			ids = connection.processRunning("tracedaemon");
		}
		assertArrayEquals(new int[] { 101, 102 }, ids);
	}
}
