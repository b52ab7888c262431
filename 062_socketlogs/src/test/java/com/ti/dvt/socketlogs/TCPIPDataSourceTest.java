package com.ti.dvt.socketlogs;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.ti.dvt.datamodel.core.DataModel;
import com.ti.dvt.datamodel.core.UnlimitedBuffer;

/**
 * Capture mode: the source reads fixed-size packets from a server on this machine.
 */
public class TCPIPDataSourceTest {

	/** Captures 8-byte packets from the server until the count is reached or 5 s pass. */
	private static UnlimitedBuffer capture(ServerSocket server, int count) throws Exception {
		DataModel dm = new DataModel();
		TCPIPDataSource source = new TCPIPDataSource();
		source.setName("tcpip");
		source.setMode("capture");
		source.setHost("localhost");
		source.setPort(server.getLocalPort());
		// Each 8 bytes read become one record.
		source.setPacketSize(8);
		dm.addSource(source);
		UnlimitedBuffer buffer = new UnlimitedBuffer();
		buffer.setName("packets");
		dm.addProcessor(buffer);
		dm.connectOutput(source.getOutput(0), buffer.getInput(0));
		dm.configureProcessor(null);

		dm.startAllSources();
		// This polls for up to 5 s (100 × 50 ms) for the wanted record count.
		for (int i = 0; i < 100 && buffer.count() < count; i++) {
			Thread.sleep(50);
		}
		dm.stopAllSources();
		return buffer;
	}

	@Test
	public void capturesPacketsFromLocalServer() throws Exception {
		// Port 0 picks a free port. The backlog is 1 and only loopback is bound.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			Thread agent = new Thread(() -> {
				try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
					// 16 bytes make two full 8-byte packets; the second holds 9 to 16.
					out.write(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
					out.flush();
					// The connection is held open for 2 s, so both packets are read before the
					// server closes.
					Thread.sleep(2000);
				} catch (Exception e) {
					// the test fails on the record count
				}
			});
			agent.start();

			UnlimitedBuffer buffer = capture(server, 2);
			// The agent thread is joined so it has finished before the socket is closed.
			agent.join();

			assertEquals(2, buffer.count());
			// Record 1, field 0 is the second packet's bytes.
			assertEquals(buffer.getField(1, 0).toString(), new com.ti.dvt.datamodel.core.UByteArray(new byte[] { 9, 10, 11, 12, 13, 14, 15, 16 }).toString());
		}
	}

	@Test
	public void endsTheLastPacketWhenServerCloses() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = server.accept()) {
					// 12 bytes then close: one full packet plus 4 bytes.
					s.getOutputStream().write(new byte[12]);
				} catch (Exception e) {
					// the test fails on the record count
				}
			}).start();
			UnlimitedBuffer buffer = capture(server, 2);
			// the second packet ends early with the 4 bytes that came
			assertEquals(2, buffer.count());
		}
	}
}
