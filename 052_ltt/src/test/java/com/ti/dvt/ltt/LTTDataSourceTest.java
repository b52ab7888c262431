package com.ti.dvt.ltt;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.ti.dvt.datamodel.core.DataModel;

/**
 * The LTT source starts the board's trace daemon through the daemon's control socket (a server
 * on this machine here), then opens its trace with the native reader, which this host lacks.
 */
public class LTTDataSourceTest {

	@Test
	public void startsTraceDaemonThenNeedsNativeReader() throws Exception {
		final String[] command = new String[1];
		// The source connects to this fixed loopback port, so the test fails when another process
		// holds 15042.
		try (ServerSocket agent = new ServerSocket(15042, 1, InetAddress.getLoopbackAddress())) {
			Thread board = new Thread(() -> {
				try (Socket s = agent.accept()) {
					PrintWriter out = new PrintWriter(s.getOutputStream(), true);
					// The agent sends its version line, reads one command written with writeUTF,
					// answers "success", then reads a line so the socket stays open.
					out.println("LTT_0_9_6");
					command[0] = new DataInputStream(s.getInputStream()).readUTF();
					out.println("success");
					new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				} catch (Exception e) {
					// the test fails on the command
				}
			});
			board.start();

			DataModel dm = new DataModel();
			LTTDataSource ltt = new LTTDataSource();
			ltt.setName("ltt");
			dm.addSource(ltt);
			ltt.setMode("File");
			ltt.setNetworkAddress("localhost");
			try {
				ltt.initialize();
				fail("the trace was opened without the native reader");
			} catch (UnsatisfiedLinkError e) {
				// the reader library is absent
			}
			// The received command is the failure message, so a wrong command shows what arrived.
			assertTrue(command[0], command[0].startsWith("s "));
		}
	}
}
