/*
 * Both tests use UDP on the loopback interface. A bare UDPTransport must return a datagram's bytes
 * from read, and a session with a UDP event transport must pass a record built by eventRecord to a
 * receiver on the endpoint's event agent, which decodes it. Each port comes from a probe socket
 * bound to port 0 and closed at once, so it was free just before use. The session test resends the
 * record until one decodes, since a datagram that arrives before the transport listens is lost.
 */
package com.ti.uia.host.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ti.uia.host.config.SessionManager;
import com.ti.uia.host.core.Endpoint;
import com.ti.uia.host.core.EventRecord;
import com.ti.uia.host.core.EvtRecHeader;
import com.ti.uia.host.core.IEventAgent;
import com.ti.uia.host.core.Session;
import com.ti.uia.host.decoder.BaseLoggerDecoder;
import com.ti.uia.host.decoder.TargetEncoder;
import com.ti.uia.host.decoder.TargetType;
import com.ti.uia.host.transferagent.EventAgent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A session with a UDP event transport on this machine hands the events a target sends to the
 * endpoint's event agent, whose receiver decodes them.
 */
public class UDPTransportTest {

	/**
	 * One UIA event record as a target sends it: the transport's big-endian header, then a
	 * logger record in little-endian target words (header word, event word, arguments).
	 */
	public static byte[] eventRecord(int srcAddr, int seq, int evtId, int modId, int... args) {
		TargetEncoder enc = new TargetEncoder(TargetType.Endianess.LITTLE, 8);
		// Four bytes each for the header word, the event word and every argument; with two
		// arguments that is 4 * 4 = 16 bytes.
		int recLen = 4 * (2 + args.length);
		// The first 16 bytes are left for the transport header, copied in once packed at the end.
		byte[] rec = new byte[16 + recLen];
		// Record length in the upper 16 bits, sequence number in the lower 16; recLen 16 and seq 7
		// give 0x00100007.
		enc.encodeBytes(rec, 16, (recLen << 16) | seq, 4);
		// Event ID in the upper half, module ID in the lower; 0x12 and 0x34 give 0x00120034.
		enc.encodeBytes(rec, 20, (evtId << 16) | modId, 4);
		for (int i = 0; i < args.length; i++)
			enc.encodeBytes(rec, 24 + 4 * i, args[i], 4);
		EvtRecHeader hdr = new EvtRecHeader();
		// The transport header's length covers the whole array, its own 16 bytes included: 32
		// bytes in the session test.
		hdr.setEventLength(rec.length);
		hdr.setEventSequenceCount(seq);
		hdr.setDestAdrs(0xFFFF);
		hdr.setSenderAdrs(srcAddr);
		hdr.pack();
		System.arraycopy(hdr.getRaw(), 0, rec, 0, 16);
		return rec;
	}

	/** Registers a receiver that decodes each record with the endpoint's word decoder. */
	static BlockingQueue<EventRecord> decodeInto(final Endpoint ep) {
		final BlockingQueue<EventRecord> out = new LinkedBlockingQueue<EventRecord>();
		final BaseLoggerDecoder decoder = new BaseLoggerDecoder();
		decoder.setDec(ep.getTargetWordDecoder());
		((EventAgent) ep.getEventTransferAgent()).registerReceiver(-1, new IEventAgent.EventOutputStream() {
			public void write(IEventAgent.OutputHeader h, byte[] b, int off, int len) throws IOException {
				try {
					EventRecord r = new EventRecord();
					// Only this write decodes. It reads from off and ignores len, and it wraps any
					// decoding failure in IOException, the only checked exception the signature
					// allows; the other three methods do nothing.
					decoder.decode(r, b, off);
					// The queue is unbounded, so add never blocks the transport's delivering
					// thread.
					out.add(r);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
			public void write(byte[] b, int off, int len) {}
			public void flush() {}
			public void close() {}
		});
		return out;
	}

	@Test(timeout = 10000)
	public void readReturnsTheDatagramsBytes() throws Exception {
		int port;
		// Binding to port 0 lets the system pick a free port; the probe closes before the
		// transport binds that port.
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		UDPTransport transport = new UDPTransport("udpRead", "localhost", port);
		try (DatagramSocket target = new DatagramSocket()) {
			// The transport already exists when this is sent, and read must return exactly the
			// three payload bytes.
			target.send(new DatagramPacket(new byte[] {1, 2, 3}, 3, InetAddress.getByName("localhost"), port));
			assertArrayEquals(new byte[] {1, 2, 3}, transport.read());
		} finally {
			transport.close();
		}
	}

	@Test
	public void udpSessionDeliversTargetEventsToTheDecoder() throws Exception {
		int port;
		try (DatagramSocket probe = new DatagramSocket(0)) {
			port = probe.getLocalPort();
		}
		Session.Config cfg = new Session.Config();
		cfg.setName("udpTest");
		Session.Config.Transport t = new Session.Config.Transport();
		t.setType(Session.TRANSPORT_UDP);
		t.setAddress("localhost");
		t.setPort(port);
		cfg.setEventTransport(t);
		Session.Config.Endpoint ep = new Session.Config.Endpoint();
		ep.setName("cpu0");
		ep.setDestID(1);
		cfg.addEndpoint(ep);

		// The session is created through the default SessionManager, so finally both closes it and
		// removes it from the manager.
		Session session = SessionManager.getDefault().createSession("udpTest");
		session.config(cfg);
		try {
			// The receiver is registered before connect, so no record decoded after connecting can
			// bypass it.
			BlockingQueue<EventRecord> events = decodeInto(session.getEndpoints().get("cpu0"));
			session.connect();
			byte[] rec = eventRecord(1, 7, 0x12, 0x34, 100, 200);
			try (DatagramSocket target = new DatagramSocket()) {
				EventRecord r = null;
				// Up to 20 sends, each followed by a 250 ms wait, give about five seconds in all.
				for (int i = 0; i < 20 && r == null; i++) {
					target.send(new DatagramPacket(rec, rec.length, InetAddress.getByName("localhost"), port));
					r = events.poll(250, TimeUnit.MILLISECONDS);
				}
				assertNotNull(r);
				assertEquals(0x12, r.eventID);
				assertEquals(0x34, r.moduleID);
				assertEquals(7, r.sequenceNum);
				// The second argument, 200, sits after the two header words and the first
				// argument, so this checks the offsets used when decoding.
				assertEquals(200, r.args[1]);
			}
		} finally {
			session.close();
			SessionManager.getDefault().removeSession(session);
		}
	}
}
