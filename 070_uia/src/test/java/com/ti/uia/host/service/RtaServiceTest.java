/*
 * Runs a session against a fake target on a local TCP port and checks both the command the target
 * receives and the effect of its replies. startTarget accepts one connection on a daemon thread,
 * reads one 16-byte command header, records it in a list shared with the test, and writes one
 * 24-byte ACK for each reply address. session builds and connects a session whose endpoints all
 * use that port, and clockOf polls until a reply has set an endpoint's clock.
 */
package com.ti.uia.host.service;

import static org.junit.Assert.assertEquals;

import com.ti.uia.host.core.Session;
import com.ti.uia.host.core.UAMsgHeader;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A command sent through a session goes from the RTA service over the endpoint's message agent
 * and a TCP transport to a target on this machine; the target's replies come back to the service.
 */
public class RtaServiceTest {

	/**
	 * A target that reads one command and answers it with a CPU speed reply from each of the
	 * given endpoint addresses.
	 */
	static List<UAMsgHeader> startTarget(final ServerSocket socket, final int... replyFrom) {
		// Filled on the target thread and read by the test only after clockOf has waited for a
		// reply, which the target sends after the add.
		final List<UAMsgHeader> received = new ArrayList<UAMsgHeader>();
		Thread target = new Thread() {
			public void run() {
				try (Socket s = socket.accept()) {
					// Reads exactly 16 bytes, the header size used here; any argument bytes after
					// the header are left unread.
					byte[] raw = new byte[16];
					new DataInputStream(s.getInputStream()).readFully(raw);
					UAMsgHeader cmd = new UAMsgHeader();
					cmd.read(raw, 0);
					synchronized (received) {
						received.add(cmd);
					}
					OutputStream out = s.getOutputStream();
					TargetEncoder enc = new TargetEncoder(TargetType.Endianess.LITTLE, 8);
					for (int src : replyFrom) {
						// Each reply starts as a copy of the command, so service id, command id,
						// tag and sequence number match, and the message agent can pair it with
						// the command.
						UAMsgHeader ack = (UAMsgHeader) cmd.clone();
						ack.setMsgType(UAMsgHeader.EnumMsgType.ACK);
						ack.setMsgLength(24);
						// All replies go to the broadcast address and differ only in source
						// address, which decides the endpoint that takes each one.
						ack.setDestAddr(0xFFFF);
						ack.setSrcAddr(src);
						ack.pack();
						byte[] reply = new byte[24];
						ack.write(reply, 0);
						// Payload: the source address, then 0x2A05F200, both as little-endian
						// 32-bit words; the expected clock for source 1 is 0x12A05F200, so the
						// first word becomes the high part and the second the low part.
						enc.encodeBytes(reply, 16, src, 4);
						enc.encodeBytes(reply, 20, 0x2A05F200, 4);
						out.write(reply);
						out.flush();
						Thread.sleep(200);
					}
					// Holds the connection open for five seconds after the replies, before
					// try-with-resources closes the socket.
					Thread.sleep(5000);
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so a target still sleeping does not keep the JVM running after the tests.
		target.setDaemon(true);
		target.start();
		return received;
	}

	/**
	 * Every endpoint shares one TCP message transport; each is named cpu followed by its
	 * destination id.
	 */
	static Session session(int port, int... destIDs) {
		Session.Config cfg = new Session.Config();
		Session.Config.Transport t = new Session.Config.Transport();
		t.setType(Session.TRANSPORT_TCPIP);
		t.setAddress("localhost");
		t.setPort(port);
		cfg.setMsgTransport(t);
		for (int id : destIDs) {
			Session.Config.Endpoint ep = new Session.Config.Endpoint();
			ep.setName("cpu" + id);
			ep.setDestID(id);
			cfg.addEndpoint(ep);
		}
		Session session = new Session("cmdTest");
		session.config(cfg);
		session.connect();
		return session;
	}

	/**
	 * Polls up to 60 times at 50 ms, about three seconds, while the clock is still 0, then returns
	 * whatever value it holds, so a missing reply shows up as 0.
	 */
	static long clockOf(Session s, String ep) throws InterruptedException {
		for (int i = 0; i < 60 && s.getEndpoints().get(ep).getTimeDomain().getClockFrequency() == 0; i++)
			Thread.sleep(50);
		return s.getEndpoints().get(ep).getTimeDomain().getClockFrequency();
	}

	@Test
	public void cpuSpeedCommandReplySetsTheEndpointClock() throws Exception {
		try (ServerSocket targetSocket = new ServerSocket(0)) {
			List<UAMsgHeader> received = startTarget(targetSocket, 1);
			Session session = session(targetSocket.getLocalPort(), 1);
			try {
				session.sendCommand("cpu1", 3, "getCpuSpeed", null);
				assertEquals(0x12A05F200L, clockOf(session, "cpu1"));
				// Command id 4 under service 3 is what getCpuSpeed became on the wire, and
				// destination 1 is the endpoint's destID.
				assertEquals(4, received.get(0).getCmdId());
				assertEquals(3, received.get(0).getServiceId());
				assertEquals(1, received.get(0).getDestAddr());
			} finally {
				session.close();
			}
		}
	}

	@Test
	public void broadcastSendsOneCommandAndEachEndpointTakesItsReply() throws Exception {
		try (ServerSocket targetSocket = new ServerSocket(0)) {
			List<UAMsgHeader> received = startTarget(targetSocket, 1, 2);
			Session session = session(targetSocket.getLocalPort(), 1, 2);
			try {
				// A null endpoint name sends to the broadcast address, and each endpoint takes the
				// reply whose source address is its own.
				session.sendCommand(null, 3, "getCpuSpeed", null);
				assertEquals(0x12A05F200L, clockOf(session, "cpu1"));
				assertEquals(0x22A05F200L, clockOf(session, "cpu2"));
				// Only one command reaches the target, although two endpoints each get a reply.
				assertEquals(1, received.size());
				assertEquals(0xFFFF, received.get(0).getDestAddr());
			} finally {
				session.close();
			}
		}
	}
}
