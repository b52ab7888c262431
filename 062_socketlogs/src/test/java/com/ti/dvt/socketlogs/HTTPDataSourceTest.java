package com.ti.dvt.socketlogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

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
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/start.cgi", exchange -> {
			exchange.sendResponseHeaders(200, 8);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[] { 1, 2, 3, 4 });
				out.flush();
				Thread.sleep(500);
				out.write(new byte[] { 5, 6, 7, 8 });
			} catch (InterruptedException e) {
				// the test fails on the record
			}
		});
		// the source opens a second connection for the response code while the first one is read
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
			source.setName("http");
			source.setMode("capture");
			source.setStartUrl("http://localhost:" + server.getAddress().getPort() + "/start.cgi");
			source.setPacketSize(8);
			dm.addSource(source);
			UnlimitedBuffer buffer = new UnlimitedBuffer();
			buffer.setName("packets");
			dm.addProcessor(buffer);
			dm.connectOutput(source.getOutput(0), buffer.getInput(0));
			dm.configureProcessor(null);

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

	/** The server sends four bytes of an eight-byte packet, then holds the response for holdMillis and ends it. */
	private static void assertStopEndsAHalfPacketRead(String mode, int modeIndex, long holdMillis) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/start.cgi", exchange -> {
			exchange.sendResponseHeaders(200, 8);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[] { 1, 2, 3, 4 });
				out.flush();
				Thread.sleep(holdMillis);
			} catch (InterruptedException e) {
				// the server is stopping
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try {
			DataModel dm = new DataModel();
			HTTPDataSource source = new HTTPDataSource();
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
}
