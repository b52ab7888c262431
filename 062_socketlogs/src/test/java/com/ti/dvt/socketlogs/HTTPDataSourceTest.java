package com.ti.dvt.socketlogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;
import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UByteArray;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * Capture and stream modes: the source reads fixed-size packets from a web server on this machine.
 */
public class HTTPDataSourceTest {

	@Test
	public void capturesAPacketThatArrivesInTwoReadsOnce() throws Exception {
		HttpServer server = server(new byte[] { 1, 2, 3, 4 }, 500, new byte[] { 5, 6, 7, 8 });
		try {
			DataModel dm = new DataModel();
			UnlimitedBuffer buffer = packets(dm, new HTTPDataSource(), "capture", server);

			dm.startAllSources();
			for (int i = 0; i < 100 && buffer.count() < 1; i++) {
				Thread.sleep(50);
			}
			// a record sent for the second read would come 500 ms after the first
			Thread.sleep(1000);
			dm.stopAllSources();

			assertEquals(1, buffer.count());
			assertEquals(new UByteArray(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }).toString(), buffer.getField(0, 0).toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void captureEndsAtStopWhenTheServerClosesInsideAPacket() throws Exception {
		assertStopEndsAHalfPacketRead("capture", 0, 0);
	}

	@Test
	public void streamEndsAtStopWhenTheServerStallsInsideAPacket() throws Exception {
		assertStopEndsAHalfPacketRead("stream", 1, 5000);
	}

	@Test
	public void captureWaitsForTheHeaderOfAPacketThatComesLate() throws Exception {
		// the header, little-endian, gives the packet's length in 32-bit words, its own included
		HttpServer server = server(new byte[0], 500, new byte[] { 2, 0, 0, 0, 5, 6, 7, 8 });
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			UnlimitedBuffer buffer = packets(dm, source, "capture", server);
			source.setPacketSize(0);

			dm.startAllSources();
			source.getModes().get(0).getThread().join(2000);
			dm.stopAllSources();

			assertEquals(1, buffer.count());
			assertEquals(new UByteArray(new byte[] { 5, 6, 7, 8 }).toString(), buffer.getField(0, 0).toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void captureSendsTheStartRequestOnce() throws Exception {
		HttpServer server = server(new byte[0], 0, null);
		AtomicInteger starts = requests(server, "/once.cgi");
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			packets(dm, source, "capture", server);
			source.setStartUrl("http://localhost:" + server.getAddress().getPort() + "/once.cgi");

			dm.startAllSources();
			Thread.sleep(500);
			dm.stopAllSources();

			assertEquals(1, starts.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void stopSendsTheStopRequestOnce() throws Exception {
		HttpServer server = server(new byte[] { 1, 2, 3, 4 }, 5000, null);
		AtomicInteger stops = requests(server, "/stop.cgi");
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			packets(dm, source, "capture", server);
			source.setStopUrl("http://localhost:" + server.getAddress().getPort() + "/stop.cgi");

			dm.startAllSources();
			Thread.sleep(500);
			dm.stopAllSources();

			assertEquals(1, stops.get());
			// the capture, waiting for the rest of a packet, ends at stop too
			source.getModes().get(0).getThread().join(2000);
			assertFalse(source.getModes().get(0).getThread().isAlive());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void captureSendsEndOfDataWhenTheStartUrlFails() throws Exception {
		HttpServer server = server(new byte[0], 0, null);
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			packets(dm, source, "capture", server);
			source.setStartUrl("http://localhost:" + server.getAddress().getPort() + "/missing.cgi");
			AtomicInteger ends = new AtomicInteger();
			source.addDiscontinuityEventListener(msg -> ends.incrementAndGet());

			dm.startAllSources();
			source.getModes().get(0).getThread().join(2000);

			assertEquals(1, ends.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void streamEndsWhenTheConnectionBreaks() throws Exception {
		HttpServer server = server(new byte[0], 0, null);
		// a chunked response that breaks off after four bytes
		server.createContext("/broken.cgi", exchange -> {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[] { 1, 2, 3, 4 });
			exchange.getResponseBody().flush();
			throw new IOException("broken off");
		});
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			packets(dm, source, "stream", server);
			source.setStartUrl("http://localhost:" + server.getAddress().getPort() + "/broken.cgi");
			source.setPacketSize(-1);

			dm.startAllSources();
			Thread thread = source.getModes().get(1).getThread();
			thread.join(2000);
			boolean alive = thread.isAlive();
			dm.stopAllSources();

			assertFalse(alive);
		} finally {
			server.stop(0);
		}
	}

	/** The server sends four bytes of an eight-byte packet, then holds the response for holdMillis and ends it. */
	private static void assertStopEndsAHalfPacketRead(String mode, int modeIndex, long holdMillis) throws Exception {
		HttpServer server = server(new byte[] { 1, 2, 3, 4 }, holdMillis, null);
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			UnlimitedBuffer buffer = packets(dm, source, mode, server);

			dm.startAllSources();
			Thread.sleep(500);
			dm.stopAllSources();
			Thread thread = source.getModes().get(modeIndex).getThread();
			thread.join(2000);

			assertFalse(thread.isAlive());
			assertEquals(0, buffer.count());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * A server on this machine whose response is eight bytes long: it sends the first bytes, holds
	 * the response for holdMillis, then sends the rest if given and ends it.
	 */
	private static HttpServer server(byte[] first, long holdMillis, byte[] rest) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/start.cgi", exchange -> {
			exchange.sendResponseHeaders(200, 8);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(first);
				out.flush();
				Thread.sleep(holdMillis);
				if (rest != null)
					out.write(rest);
			} catch (InterruptedException e) {
				// the server is stopping; the test looks at the records
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	/** Adds a context at path that answers each request with an empty response, and returns the count of requests. */
	private static AtomicInteger requests(HttpServer server, String path) {
		AtomicInteger count = new AtomicInteger();
		server.createContext(path, exchange -> {
			count.incrementAndGet();
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		return count;
	}

	/** Adds the source, reading eight-byte packets from the server in the given mode, and a buffer of its packets to the model. */
	private static UnlimitedBuffer packets(DataModel dm, HTTPDataSource source, String mode, HttpServer server) throws Exception {
		source.setName("http");
		source.setMode(mode);
		source.setStartUrl("http://localhost:" + server.getAddress().getPort() + "/start.cgi");
		source.setPacketSize(8);
		dm.addSource(source);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("packets");
		dm.addProcessor(buffer);
		dm.connectOutput(source.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);
		return buffer;
	}
}
